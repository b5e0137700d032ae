/*
 * Converts between dp and pixels using the application's display density, read once on first use
 * and cached in mDensity, where -1 marks not yet read.
 */
package us.renbenix.mix.toolkit.utils;

import us.renbenix.mix.app.MainApplication;

public class UiUtils {

    private static float mDensity = -1;

    public static float dpToPixel(float dp) {
        return getDensity() * dp;
    }

    public static int pixelTodp(int pixel) {
        // Rounds to the nearest int, e.g. 15 px at density 2.0 gives 7.5, which rounds to 8.
        return Math.round(pixel / getDensity());
    }

    public static float getDensity() {
        if (mDensity == -1) {
            mDensity = MainApplication.getAppContext().getResources().getDisplayMetrics().density;
        }
        return mDensity;
    }
}
