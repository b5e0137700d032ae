/*
 * Finds external storage and an app directory on it. getSDCardPath yields a path only while
 * storage is mounted, and the two size methods run StatFs on that path, answering with sentinel
 * numbers when it cannot be used. getSDCardDir first calls Context.getExternalFilesDir by
 * reflection, then falls back to building /Android/data/<package>/files/<dir> under the storage
 * root or the first usable alternate mount, and creates the directory. clearSDDir resolves the
 * same directory and deletes it.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Util for SDCard
 */
public final class SDCardUtils {
    private static final String EXT_STORAGE_ROOT_PREFIX = "/Android/data/";
    private static final String EXT_STORAGE_ROOT_SUFFIX = "/files/";
    private final static String TAG = SDCardUtils.class.getSimpleName();
    /**
     * Resolved once when the class loads, not on each call.
     */
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
    private SDCardUtils() {
    }

    /**
     * get the path to sd card
     *
     * @return
     */
    public static String getSDCardPath() {
        // Null when storage is not mounted, which the size methods turn into their own sentinels.
        return hasSDCard() && EXTERNAL_STORAGE_DIRECTORY != null ? EXTERNAL_STORAGE_DIRECTORY.getPath() : null;
    }

    /**
     * get the total size of sd card
     *
     * @return
     */
    public static long getTotalStorage() {
        String storageDirectory = getSDCardPath();
        if (storageDirectory == null) {
            // -1 marks missing storage here, while getAvailableStorage returns 0 in that case.
            return -1;
        }
        StatFs stat = new StatFs(storageDirectory);
        // Both factors are cast to long before multiplying, so large cards do not overflow; for
        // example 3,000,000 blocks of 4096 bytes is beyond the int range.
        long totalSize = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        return totalSize;
    }

    /**
     * get the available size of sd card
     *
     * @return
     */
    public static long getAvailableStorage() {
        String pPath = getSDCardPath();
        if (pPath == null) {
            return 0;
        }
        // Sentinels: 0 when storage is not mounted or StatFs throws, -1 when the path is a file,
        // -2 when it does not exist.
        long size = 0;
        try {
            File fpath = new File(pPath);
            if (fpath.isFile()) {
                GLogger.e(TAG, " path is a file !!!!!!!");
                size = -1;
            } else if (!fpath.exists()) {
                GLogger.e(TAG, " path not exits !!!!!!!");
                size = -2;
            } else {
                StatFs stat = new StatFs(pPath);
                size = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
        } catch (Exception ex) {
            GLogger.i(TAG, ex);
        }
        return size;
    }

    /**
     * check sd card existence
     *
     * @return
     */
    public static boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Get (and create if missing) the dir on the external storage
     *
     * @param context
     * @param dirName The name of the dir. Note:no '/'
     *                necessary in front of the string
     * @return
     */
    public static File getSDCardDir(Context context, String dirName) {
        File sdCardRoot = null;
        // mounted
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // get External Storage Directory
            try {
                // Reflection failures of the listed kinds fall back to building the path by hand
                // under the primary storage root.
                Method getExternalFilesDirMethod = Context.class.getMethod("getExternalFilesDir",
                        new Class[]{String.class});
                sdCardRoot = (File) getExternalFilesDirMethod.invoke(context, new Object[]{dirName});
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException e) {
                sdCardRoot = buildDirPath(context, Environment.getExternalStorageDirectory(), dirName);
            }
        }

        // Runs when storage is not mounted or getExternalFilesDir returned null; the first
        // alternate mount that exists, is a directory and is readable and writable wins.
        if (null == sdCardRoot) {
            // try by myself
            for (int i = 0; i < ALTERNATE_SDCARD_MOUNTS.length; i++) {
                File tryDir = new File(ALTERNATE_SDCARD_MOUNTS[i]);
                if (tryDir.exists() && tryDir.isDirectory() && tryDir.canRead() && tryDir.canWrite()) {
                    sdCardRoot = buildDirPath(context, tryDir, dirName);
                    break;
                }
            }
        }

        // final make dir
        if (null != sdCardRoot) {
            boolean exist = sdCardRoot.exists();
            if (!exist) {

                // If the directory cannot be created, null is returned, so callers get either an
                // existing directory or null.
                exist = sdCardRoot.mkdirs();
                if (!exist) {
                    // can not creat dir
                    sdCardRoot = null;
                }
            }
        }
        return sdCardRoot;
    }

    /**
     * getSDCardDir creates the directory if it is missing, so it is then deleted. Only direct
     * children are deleted; File.delete fails on a non-empty subdirectory, which then stays, and
     * the final delete of the directory fails too and is logged.
     */
    public static void clearSDDir(Context context, String dirName) {
        File sdDir = getSDCardDir(context, dirName);
        if (sdDir == null) {
            return;
        }
        File[] files = sdDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    GLogger.e(TAG, "Delete file failed!");
                }
            }
        }
        if (!sdDir.delete()) {
            GLogger.w(TAG, "Delete file failed!");
        }
    }

    /**
     * Example: mount point /emmc, package <package> and dirName "cache" give
     * /emmc/Android/data/<package>/files/cache.
     */
    private static File buildDirPath(Context context, File mountPoint, String dirName) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append(EXT_STORAGE_ROOT_PREFIX);
        sb.append(context.getPackageName());
        sb.append(EXT_STORAGE_ROOT_SUFFIX);
        sb.append(dirName);
        return new File(mountPoint, sb.toString());
    }

    /**
     * Alternate Sdcard locations
     */
    private static final String ALTERNATE_SDCARD_MOUNTS[] = {
            "/emmc",
            "/sdcard/ext_sd",
            "/sdcard-ext",
            "/sdcard/sd",
            "/sdcard/sdcard",
    };

}
