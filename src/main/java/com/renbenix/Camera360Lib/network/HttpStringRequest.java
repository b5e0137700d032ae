/*
 * Turns the raw body into a String, taking the charset from the Content-Type header with UTF-8 as
 * the default. It always reports success, with cache headers parsed from the response.
 */
package com.renbenix.Camera360Lib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Request whose answer is the body as text, in the charset the server names, else UTF-8.
 */
public abstract class HttpStringRequest extends HttpRequestBase<String> {

    public HttpStringRequest(int method, String url) {
        super(method, url);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform default, so
            // decoding never produces an error response.
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
