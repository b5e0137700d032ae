package us.renbenix.mix.modules.camera.util;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * Log of the camera module; writes through GLogger.
 */
public class CMLogger {
    public static void d(String tag, String message) {
        GLogger.d(tag, message);
    }

    public static void i(String tag, String message) {
        GLogger.i(tag, message);
    }
}
