package com.renbenix.Camera360Lib.cache.disc.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the disc cache lives by default.
 */
public final class StorageUtils {
    private static final String INDIVIDUAL_DIR_NAME = "disc-cache";

    private StorageUtils() {
    }

    /**
     * The app's own cache folder "disc-cache" inside its cache dir, created if missing.
     */
    public static File getIndividualCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), INDIVIDUAL_DIR_NAME);
        dir.mkdirs();
        return dir;
    }
}
