/*
 * Stand-in for the GrowingIO analytics SDK. No analytics server is reachable, so nothing is
 * collected.
 */
package com.growingio.android.sdk.collection;

import android.view.View;

import java.util.List;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    private GrowingIO() {
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    /** Marks banner as a banner whose pages are named by descriptions. */
    public void trackBanner(View banner, List<String> descriptions) {
    }
}
