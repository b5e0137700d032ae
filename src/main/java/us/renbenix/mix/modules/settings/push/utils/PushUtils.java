package us.renbenix.mix.modules.settings.push.utils;

import android.content.Context;

import java.io.File;

/**
 * Small helpers of the push code: where pushes are kept and an empty-string check.
 */
public final class PushUtils {

    private PushUtils() {
    }

    /**
     * The app's cache folder on external storage, or null while that storage is not available.
     */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }
}
