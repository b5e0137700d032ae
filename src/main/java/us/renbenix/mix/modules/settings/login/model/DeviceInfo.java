/*
 * Gathers device, display, network, app and locale details into public static fields that other
 * code reads. The fields keep their declared defaults until initDevice runs, and each call
 * overwrites them, so it should run with a valid Context before anything reads them.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

import us.renbenix.mix.toolkit.utils.Utils;

public class DeviceInfo {
    public static final String STATIC_SYSTEM = "android";
    public static final String SOFTWARE_NAME = "Camera360";
    public static String DEVICE_TYPE = "";
    public static int DEVICE_SCREEN_WIDTH = 0;
    public static int DEVICE_SCREEN_HEIGHT = 0;
    public static int DEVICE_DPI = 160;
    public static String DEVICE_MAC = "";
    public static String SOFTWARE_VERSION = "";
    public static String SYSTEM_VERSION = "";
    public static float DENSITY = 1.0f;
    public static String DEVICE_IMEI = "";
    public static String DEVICE_LOCATION = "";

    public static void initDevice(Context context) {
        DEVICE_TYPE = Build.MODEL;
        // Density and pixel size come from the default display's metrics; a density of 1.0 matches
        // the 160 dpi default.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        DENSITY = dm.density;
        DEVICE_DPI = dm.densityDpi;
        DEVICE_SCREEN_WIDTH = dm.widthPixels;
        DEVICE_SCREEN_HEIGHT = dm.heightPixels;
        WifiManager mWifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With no WifiManager or no connection info, the MAC keeps its earlier value, which is
        // empty on the first run.
        WifiInfo wInfo = mWifiMgr == null ? null : mWifiMgr.getConnectionInfo();// get device mac

        if (wInfo != null) {
            DEVICE_MAC = wInfo.getMacAddress();
        }
        // get device software version
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 8768);
            // String.valueOf turns a null versionName into the text null; if the package lookup
            // fails, the previous version string is kept.
            SOFTWARE_VERSION = String.valueOf(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // get device system version
        SYSTEM_VERSION = Build.VERSION.RELEASE;
        DEVICE_IMEI = Utils.getIMEI(context);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // Joins language and country, so en and US give en_US; an empty country still leaves the
        // trailing underscore, as in en_.
        DEVICE_LOCATION = language + "_"  + country;
    }

}
