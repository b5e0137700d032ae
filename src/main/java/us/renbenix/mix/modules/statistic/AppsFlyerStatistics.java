/*
 * Thin static wrapper over the AppsFlyer SDK: onCreate registers the developer key and then sends
 * tracking, and onResume/onPause pass each activity's lifecycle to the library.
 */
package us.renbenix.mix.modules.statistic;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerStatistics {

    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public static void onCreate(Context context) {
        AppsFlyerLib.setAppsFlyerKey(DEV_KEY);
        AppsFlyerLib.sendTracking(context);
    }

    public static void onResume(Activity activity) {
        AppsFlyerLib.onActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        AppsFlyerLib.onActivityPause(activity);
    }

}
