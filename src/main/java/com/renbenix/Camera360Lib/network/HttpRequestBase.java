/*
 * Base for Volley requests: it sets a default retry policy and passes Volley's delivery callbacks
 * to two abstract hooks that subclasses implement. A request is built for GET or for a given
 * method, and execute() then adds it to the shared HttpRequestQueue.
 */
package com.renbenix.Camera360Lib.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * HttpRequest基类
 */
public abstract class HttpRequestBase<T> extends Request<T> {

    public HttpRequestBase(String url) {
        // Request.Method.GET = 0
        super(Method.GET, url, null);
        // 默认重试策略
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
    }

    public HttpRequestBase(int method, String url) {
        super(method, url, null);
        // 默认重试策略
        setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
    }

    @Override
    protected void deliverResponse(T response) {
        onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The VolleyError is passed to onErrorResponse, whose Exception parameter accepts it.
        onErrorResponse(error);
    }

    protected abstract void onResponse(T response);

    protected abstract void onErrorResponse(Exception error);

    /**
     * 执行请求
     */
    public void execute() {
        HttpRequestQueue.getInstance().add(HttpRequestBase.this);
    }
}
