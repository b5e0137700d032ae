package com.renbenix.Camera360Lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.Locale;

/**
 * 系统信息工具类: installed apps, this app's version, locale and screen orientation.
 */
public final class SystemUtils {
    /**
     * Degrees past a 45-degree boundary before the rounded orientation changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private SystemUtils() {
    }

    /**
     * True if the package is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Language and country joined by a hyphen, e.g. "zh-CN" or "en-US".
     */
    public static String getLocationInfo() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * True when the context's locale names mainland China (country CN).
     */
    public static boolean isMainLandUser(Context context) {
        return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    /**
     * This app's version name, or "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * This app's version code as text, or "" if it cannot be read.
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270. The last value is kept until the new one
     * is more than 50 degrees away from it, so the result does not flicker near a boundary.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean change = true;
        if (orientationHistory != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        return change ? ((orientation + 45) / 90 * 90) % 360 : orientationHistory;
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
