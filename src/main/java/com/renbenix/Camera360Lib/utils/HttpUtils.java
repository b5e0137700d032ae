package com.renbenix.Camera360Lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL helpers for request parameters.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * URL-encodes a parameter value as UTF-8; null gives "".
     */
    public static String encodeUrlInputParams(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }

    /**
     * Appends the parameters as a query string, each key and value URL-encoded as UTF-8, the same
     * way Volley encodes a POST body, e.g. "http://h/a" with {k=v} gives "http://h/a?k=v".
     */
    public static String getUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }
}
