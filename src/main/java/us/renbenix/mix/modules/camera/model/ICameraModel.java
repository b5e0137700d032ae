package us.renbenix.mix.modules.camera.model;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Operations of a camera model: open and release the device, run the preview, focus and shoot.
 */
public interface ICameraModel {

    void openCamera(int cameraId);

    void startPreview();

    void stopPreview();

    void releaseCamera();

    void switchCamera(Activity activity);

    void autoFocus(Camera.AutoFocusCallback callback);

    void cancelAutoFocus();

    void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                     Camera.PictureCallback postView, TakePictureCallBack callBack, int orientation);

    /**
     * Receives each JPEG with its EXIF block and the rotation (0, 90, 180, 270) that turns the
     * picture upright.
     */
    interface TakePictureCallBack {
        void onPictureTaken(byte[] data, byte[] exifData, Camera camera, int orientationRotate);
    }
}
