package com.renbenix.Camera360Lib.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. The application calls init once at start.
 */
public final class HttpRequestQueue {
    private static RequestQueue sQueue;

    private HttpRequestQueue() {
    }

    /**
     * Makes the queue from the application context; later calls keep the first queue.
     */
    public static synchronized void init(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static synchronized RequestQueue getInstance() {
        return sQueue;
    }
}
