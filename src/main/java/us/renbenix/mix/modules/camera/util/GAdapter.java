package us.renbenix.mix.modules.camera.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Device quirks of the camera and the default photo folder.
 */
public class GAdapter {
    private static final String MODEL = String.valueOf(Build.MODEL);

    /**
     * MediaTek chips (hardware names "mt6xxx").
     */
    public static final boolean IS_MTK = String.valueOf(Build.HARDWARE).toLowerCase().startsWith("mt");
    public static final boolean IS_HTC_G11_ALL = MODEL.startsWith("HTC Incredible S");
    public static final boolean IS_MEITU_KISS = MODEL.toLowerCase().contains("meitu kiss");
    public static final boolean IS_MEIZU_M032 = MODEL.equals("M032");
    /**
     * No model is known to need these, so they stay off.
     */
    public static final boolean IS_NOT_SUPPORT_ZOOM = false;
    public static final boolean IS_UER_START_SMOOTH_ZOOM = false;

    /**
     * Whether stopPreview must be skipped before a preview restart; no model is known to need it.
     */
    public static boolean unSupportStopPreview() {
        return false;
    }

    /**
     * The system camera folder, ending with a separator, e.g. "/sdcard/DCIM/Camera/".
     */
    public static String getSystemPhotoPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .getPath() + File.separator;
    }
}
