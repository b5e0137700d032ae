package us.renbenix.mix.modules.camera.setting;

import android.hardware.Camera;

/**
 * Facts about the device's cameras.
 */
public class CameraUtils {

    public static int getCameraNumber() {
        return Camera.getNumberOfCameras();
    }
}
