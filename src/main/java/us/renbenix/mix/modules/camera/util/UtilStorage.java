package us.renbenix.mix.modules.camera.util;

import android.os.Environment;

import java.io.File;

import us.renbenix.mix.app.MainApplication;

/**
 * The storage cards of the device and their free space.
 */
public class UtilStorage {
    private static final UtilStorage sInstance = new UtilStorage();

    public static UtilStorage getInstance() {
        return sInstance;
    }

    /**
     * Bytes free to the app where path lives; a path not yet made counts its nearest existing
     * parent.
     */
    public long getAvailableStorage(String path) {
        File file = new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    /**
     * The primary (built-in) card is mounted.
     */
    public boolean isHasInnerSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getInnerSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public boolean isHasExternalSdCard() {
        return getExternalSdCardPath() != null;
    }

    /**
     * Root of a removable card, or null when there is none mounted.
     */
    public String getExternalSdCardPath() {
        File[] dirs = MainApplication.getAppContext().getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                // Strip the app's own part, ".../Android/data/<package>/files".
                String path = dirs[i].getPath();
                int end = path.indexOf("/Android/data/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return null;
    }
}
