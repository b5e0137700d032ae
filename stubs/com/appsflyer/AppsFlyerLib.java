/*
 * Stand-in for the AppsFlyer SDK. No tracking server is reachable, so nothing is sent.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

public final class AppsFlyerLib {
    private AppsFlyerLib() {
    }

    public static void setAppsFlyerKey(String key) {
    }

    public static void sendTracking(Context context) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }
}
