/*
 * Caches the display's density and its width and height in pixels and in dp in static fields. The
 * private constructor fills them once, on the first getInstance call, and the getters only return
 * those cached values.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenConfigUtils {
    // 屏幕密度
    static float density;
    // 屏幕高度（DP）
    static float dpHeight;
    // 屏幕宽度（DP）
    static float dpWidth;
    // 屏幕高度（PX）
    static int pxHeight;
    // 屏幕宽度（PX）
    static int pxWidth;

    private static ScreenConfigUtils screenConfigUtils = null;

    private ScreenConfigUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360 dp.
        dpHeight = dm.heightPixels / density;
        dpWidth = dm.widthPixels / density;
        pxHeight = dm.heightPixels;
        pxWidth = dm.widthPixels;
    }

    public static ScreenConfigUtils getInstance(Context context) {
        // Only the first call's context is read; later calls return the same instance without
        // re-measuring, even after the display changes.
        if (screenConfigUtils == null) {
            screenConfigUtils = new ScreenConfigUtils(context);
        }
        return screenConfigUtils;
    }

    /**
     * 获取屏幕的宽（DP）
     */
    public float getScreenDpWidth() {
        return dpWidth;
    }

    /**
     * 获取屏幕的高（DP）
     */
    public float getScreenDpHeight() {
        return dpHeight;
    }

    /**
     * 获取屏幕的高（PX）
     */
    public int getScreenPxHeight() {
        return pxHeight;
    }

    /**
     * 获取屏幕的宽（PX）
     */
    public int getScreenPxWidth() {
        return pxWidth;
    }
}
