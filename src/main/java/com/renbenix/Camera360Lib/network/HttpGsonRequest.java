/*
 * Decodes the response body as text in the server's charset and maps it to T with Gson. T is found
 * once, at construction, from the type argument that the direct HttpGsonRequest subclass supplies.
 */
package com.renbenix.Camera360Lib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Request whose JSON answer is parsed with Gson into T. T is read from the subclass's generic
 * superclass, so callers subclass it, e.g. {@code new HttpGsonRequest<Response>(POST, url) {...}}.
 */
public abstract class HttpGsonRequest<T> extends HttpRequestBase<T> {
    private final Type mType;

    public HttpGsonRequest(int method, String url) {
        super(method, url);
        // Climbs from the runtime class to the class that extends HttpGsonRequest directly, so
        // deeper subclasses still find T. A subclass that extends it raw has no ParameterizedType
        // there, and the cast fails.
        Class<?> c = getClass();
        while (c.getSuperclass() != HttpGsonRequest.class) {
            c = c.getSuperclass();
        }
        mType = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // An unknown charset name or malformed JSON becomes a ParseError, which Volley
            // delivers on its error path rather than throwing.
            T result = new Gson().fromJson(json, mType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
