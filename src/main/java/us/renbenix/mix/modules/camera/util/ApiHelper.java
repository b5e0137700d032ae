/*
 * Flags, set once when the class loads, telling whether the device's Android API level reaches a
 * given release, by comparing Build.VERSION.SDK_INT with that release's level.
 */
package us.renbenix.mix.modules.camera.util;

import android.os.Build;

/**
 * Whether the device runs at least a given Android version.
 */
public class ApiHelper {
    /**
     * Each test uses >=, so a device at exactly level 9 already counts as AFTER_GINGERBREAD.
     */
    public static final boolean AFTER_GINGERBREAD = Build.VERSION.SDK_INT >= 9;
    public static final boolean AFTER_HONEYCOMB = Build.VERSION.SDK_INT >= 11;
    public static final boolean AFTER_ICE_CREAM_SANDWICH = Build.VERSION.SDK_INT >= 14;
    public static final boolean AFTER_ICE_CREAM_SANDWICH_MR1 = Build.VERSION.SDK_INT >= 15;
    public static final boolean AFTER_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= 17;
    public static final boolean AFTER_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
    public static final boolean AFTER_MARSHMALLOW = Build.VERSION.SDK_INT >= 23;
}
