package us.renbenix.mix.modules.camera.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.modules.camera.util.Exif;

/**
 * Drives one android.hardware.Camera through its states: open (PREVIEW_STOPPED), preview (IDLE),
 * shot (SNAP_IN_PROGRESS, back to PREVIEW_STOPPED when the JPEG arrives), release
 * (CAMERA_STOPPED). Each step is reported to the CameraProcessCallback.
 */
public class CameraModel implements ICameraModel {
    private static final String TAG = CameraModel.class.getSimpleName();
    private CameraManager.CameraProxy mCameraDevice;
    private int mCameraId;
    private CameraManager.CameraState mState = CameraManager.CameraState.CAMERA_STOPPED;
    private IPreviewModel mPreviewModel;
    private CameraProcessCallback mCallback;
    private TakePictureFailCallBack mTakePictureFailCallBack;

    public void setPreviewModel(IPreviewModel previewModel) {
        mPreviewModel = previewModel;
    }

    public void setCameraProcessCallback(CameraProcessCallback callback) {
        mCallback = callback;
    }

    public void setTakePictureFailCallBack(TakePictureFailCallBack callBack) {
        mTakePictureFailCallBack = callBack;
    }

    public CameraManager.CameraState getCameraState() {
        return mState;
    }

    public void setCameraState(CameraManager.CameraState state) {
        mState = state;
    }

    public int getCurCameraId() {
        return mCameraId;
    }

    public boolean isFrontCamera() {
        return getCameraInfo(mCameraId).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * preCameraOpen runs before the open, in the caller's thread; failures go to
     * onCameraOpenFail.
     */
    @Override
    public void openCamera(int cameraId) {
        if (mCallback != null) {
            mCallback.preCameraOpen();
        }
        try {
            mCameraDevice = CameraManager.open(cameraId);
        } catch (RuntimeException e) {
            CMLogger.d(TAG, "open camera " + cameraId + " failed: " + e);
            if (mCallback != null) {
                mCallback.onCameraOpenFail(e);
            }
            return;
        }
        mCameraId = cameraId;
        mState = CameraManager.CameraState.PREVIEW_STOPPED;
        if (mPreviewModel != null) {
            mPreviewModel.setCamera(mCameraDevice);
        }
        if (mCallback != null) {
            mCallback.onCameraOpen(cameraId, mCameraDevice);
        }
    }

    @Override
    public void startPreview() {
        if (mCameraDevice == null) {
            return;
        }
        if (mCallback != null) {
            mCallback.preStartPreview();
        }
        try {
            mCameraDevice.getCamera().startPreview();
        } catch (RuntimeException e) {
            if (mCallback != null) {
                mCallback.onStartPreviewFail(e);
            }
            return;
        }
        mState = CameraManager.CameraState.IDLE;
        if (mCallback != null) {
            mCallback.onStartPreview();
        }
    }

    /**
     * Also called with no camera open (a pause after a failed open).
     */
    @Override
    public void stopPreview() {
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().stopPreview();
        }
        mState = CameraManager.CameraState.PREVIEW_STOPPED;
        if (mCallback != null) {
            mCallback.onStopPreview();
        }
    }

    @Override
    public void releaseCamera() {
        if (mCallback != null) {
            mCallback.onPreReleaseCamera();
        }
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().release();
            mCameraDevice = null;
        }
        if (mPreviewModel != null) {
            mPreviewModel.setCamera(null);
        }
        mState = CameraManager.CameraState.CAMERA_STOPPED;
        if (mCallback != null) {
            mCallback.onReleaseCamera();
        }
    }

    /**
     * Closes the current camera and opens the next one, only while previewing.
     */
    @Override
    public void switchCamera(Activity activity) {
        int count = Camera.getNumberOfCameras();
        if (count < 2 || mState != CameraManager.CameraState.IDLE) {
            return;
        }
        stopPreview();
        releaseCamera();
        openCamera((mCameraId + 1) % count);
        if (mCallback != null && mCameraDevice != null) {
            mCallback.onSwitchCamera(isFrontCamera());
        }
    }

    public void setDisplayOrientation(int degrees) {
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().setDisplayOrientation(degrees);
        }
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().autoFocus(callback);
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (mCameraDevice != null) {
            mCameraDevice.getCamera().cancelAutoFocus();
        }
    }

    /**
     * orientation is the device orientation in degrees (0, 90, 180, 270). The JPEG comes back with
     * its EXIF block and the rotation to turn it upright; the preview has then stopped. A camera
     * that refuses the shot is reported to the TakePictureFailCallBack.
     */
    @Override
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                            Camera.PictureCallback postView, final TakePictureCallBack callBack,
                            int orientation) {
        final int rotation = getJpegRotation(orientation);
        mState = CameraManager.CameraState.SNAP_IN_PROGRESS;
        try {
            mCameraDevice.getCamera().takePicture(shutter, raw, postView, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mState = CameraManager.CameraState.PREVIEW_STOPPED;
                    byte[] exif = null;
                    try {
                        exif = Exif.getExifData(data);
                    } catch (IOException e) {
                        CMLogger.d(TAG, "no exif: " + e);
                    }
                    if (callBack != null) {
                        callBack.onPictureTaken(data, exif, camera, rotation);
                    }
                }
            });
        } catch (RuntimeException e) {
            CMLogger.d(TAG, "takePicture failed: " + e);
            if (mTakePictureFailCallBack != null) {
                mTakePictureFailCallBack.onPictureTakenFail();
            }
        }
    }

    /**
     * Returns the JPEG flipped so that it matches the mirrored front preview: across the rows for
     * a quarter turn (rotation 90/270), across the columns otherwise. Re-encoded at the picture
     * quality setting; the input comes back if it cannot be decoded.
     */
    public byte[] setCameraMirror(Context context, byte[] jpeg, int rotation) {
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (src == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        if (rotation % 180 != 0) {
            matrix.setScale(1, -1);
        } else {
            matrix.setScale(-1, 1);
        }
        Bitmap mirror = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = Integer.parseInt(CameraBusinessSettingModel.instance().getPictureQuality());
        mirror.compress(Bitmap.CompressFormat.JPEG, quality, out);
        mirror.recycle();
        return out.toByteArray();
    }

    /**
     * Sensor orientation plus the device orientation (minus it for the front camera, whose image
     * is seen mirrored).
     */
    private int getJpegRotation(int orientation) {
        Camera.CameraInfo info = getCameraInfo(mCameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    private static Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * Steps of the camera's life, reported in the caller's thread.
     */
    public interface CameraProcessCallback {
        void preCameraOpen();

        void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice);

        void onCameraOpenFail(Exception e);

        void preStartPreview();

        void onStartPreview();

        void onStartPreviewFail(Exception e);

        void onStopPreview();

        void onPreReleaseCamera();

        void onReleaseCamera();

        void onSwitchCamera(boolean isFront);
    }

    /**
     * Told when the camera refuses to take a picture.
     */
    public interface TakePictureFailCallBack {
        void onPictureTakenFail();
    }
}
