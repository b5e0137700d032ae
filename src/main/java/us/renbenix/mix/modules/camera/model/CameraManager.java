package us.renbenix.mix.modules.camera.model;

import android.hardware.Camera;

/**
 * Opens cameras and names the states of the camera model. The opened device is handed around as a
 * CameraProxy.
 */
public class CameraManager {

    /**
     * CAMERA_STOPPED: no camera open. PREVIEW_STOPPED: open, no preview. IDLE: previewing and
     * ready to shoot. SNAP_IN_PROGRESS: a picture is being taken.
     */
    public enum CameraState {
        CAMERA_STOPPED, PREVIEW_STOPPED, IDLE, SNAP_IN_PROGRESS
    }

    /**
     * Opens the camera with the given id; throws a RuntimeException when it cannot be opened.
     */
    public static CameraProxy open(int cameraId) {
        return new CameraProxy(Camera.open(cameraId));
    }

    /**
     * An opened android.hardware.Camera.
     */
    public static class CameraProxy {
        private final Camera mCamera;

        CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters parameters) {
            mCamera.setParameters(parameters);
        }

        public void startSmoothZoom(int value) {
            mCamera.startSmoothZoom(value);
        }
    }
}
