/*
 * Base fragment that drives a CameraModel through the screen lifecycle and receives that model's
 * callbacks. onCreate gets the model from the subclass and registers this fragment as its
 * callback. onResume opens the camera id stored in the CameraSettingModel singleton,
 * surfaceChanged starts the preview, and onPause stops the preview and releases the camera. Each
 * step acts only when the model reports a matching CameraManager.CameraState, so repeated calls in
 * another state do nothing. The callbacks keep a FocusManager alive from preCameraOpen until
 * onPreReleaseCamera and record the opened camera in CameraSettingModel.
 */
package us.renbenix.mix.modules.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.widget.Toast;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.camera.focus.FocusManager;
import us.renbenix.mix.modules.camera.model.CameraManager;
import us.renbenix.mix.modules.camera.model.CameraModel;
import us.renbenix.mix.modules.camera.setting.CameraSettingModel;
import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.ToastUtils;

public abstract class CameraFragment extends Fragment implements SurfaceHolder.Callback,
        Camera.PreviewCallback, CameraModel.CameraProcessCallback {

    private static final String TAG = CameraFragment.class.getSimpleName();
    private CameraModel mCameraModel;
    /**
     * Set only between preCameraOpen and onPreReleaseCamera; null otherwise.
     */
    protected FocusManager mFocusManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMLogger.d(TAG, "onCreate");
        // Must run before any other method here, since all of them read mCameraModel without a
        // null check.
        mCameraModel = initCameraModel();
        mCameraModel.setCameraProcessCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CMLogger.d(TAG, "onResume");
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        CMLogger.d(TAG, "surfaceCreated surfaceHolder =" + surfaceHolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        CMLogger.d(TAG, "onPause");
        stopPreview();
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CMLogger.d(TAG, "surfaceChanged width=" + width + " height=" + height
                + mCameraModel.getCameraState());
        // A start is attempted when the state is IDLE or PREVIEW_STOPPED, but startPreview itself
        // acts only on PREVIEW_STOPPED.
        if (mCameraModel.getCameraState() == CameraManager.CameraState.IDLE ||
                mCameraModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CMLogger.d(TAG, "surfaceDestroyed");
    }

    /**
     * Opens only from CAMERA_STOPPED, so resuming while the camera is still open does not open it
     * twice; the id is the one CameraSettingModel holds, which onCameraOpen updates.
     */
    protected void openCamera() {
        if (mCameraModel.getCameraState() == CameraManager.CameraState.CAMERA_STOPPED) {
            CameraSettingModel cameraSettingModel = CameraSettingModel.instance();
            int cameraId = cameraSettingModel.getCameraId();
            mCameraModel.openCamera(cameraId);
        }
    }

    protected void startPreview() {
        CMLogger.i(TAG, "startPreview state = " + mCameraModel.getCameraState());
        if (mCameraModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mCameraModel.startPreview();
        }
    }

    protected void stopPreview() {
        if (mCameraModel.getCameraState() == CameraManager.CameraState.IDLE ||
                mCameraModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mCameraModel.stopPreview();
        }
    }

    /**
     * Releases only from PREVIEW_STOPPED; in any other state the camera stays held.
     */
    protected void releaseCamera() {
        if (mCameraModel.getCameraState() == CameraManager.CameraState.PREVIEW_STOPPED) {
            mCameraModel.releaseCamera();
        }
    }

    /**
     * Called once, from onCreate; the returned model receives every camera call in this class.
     */
    protected abstract CameraModel initCameraModel();

    protected abstract boolean needEnablePreviewCallback();

    protected CameraModel getCameraModel() {
        return mCameraModel;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    public void preCameraOpen() {
        CMLogger.i(TAG, "preCameraOpen");
        // Reads the default focus-mode list from a string-array resource looked up by name, then
        // passes it to a new FocusManager marked as not released.
        String[] defaultFocusModes = getResources().getStringArray(
                ResourceHelper.getArray(
                        getActivity().getApplicationContext(),
                        "composite_sdk_pref_camera_focusmode_default_array"));
        mFocusManager = new FocusManager(getActivity().getApplicationContext(), defaultFocusModes);
        mFocusManager.setCameraRelease(false);
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice) {
        CameraSettingModel cameraSettingModel = CameraSettingModel.instance();
        // Stores the opened id and device so that the next openCamera reuses this id; the activity
        // is passed along with the id.
        cameraSettingModel.setCameraId(cameraId, getActivity());
        cameraSettingModel.setCamera(cameraDevice);
    }


    @Override
    public void onCameraOpenFail(Exception e) {
        CMLogger.d(TAG, "onCameraOpenFail:" + e + ", at time:" + System.currentTimeMillis());
        // On open failure, shows a short toast and then finishes the host activity.
        ToastUtils.makeText(getActivity(), ResourceHelper.getString(getActivity().getApplicationContext(),
                "composite_sdk_cannot_connect_camera"), Toast
                .LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void preStartPreview() {
        CMLogger.i(TAG, "preStartPreview");
        // Sets the display orientation to 90 degrees before each preview start, whatever the
        // device orientation.
        mCameraModel.setDisplayOrientation(90);
    }

    @Override
    public void onStartPreview() {
        CMLogger.i(TAG, "onStartPreview");
        // Uses mFocusManager directly, so preCameraOpen must have run since the last
        // onPreReleaseCamera.
        mFocusManager.setPreviewPause(false);
    }

    @Override
    public void onStartPreviewFail(Exception e) {
        CMLogger.i(TAG, "onStartPreviewFail");
    }

    @Override
    public void onStopPreview() {
        CMLogger.i(TAG, "onStopPreview");
        mFocusManager.setPreviewPause(true);
    }

    @Override
    public void onPreReleaseCamera() {
        // The null check makes a second release callback do nothing; the manager is marked
        // released and its sensor stopped before the reference is dropped.
        if (mFocusManager != null) {
            mFocusManager.setCameraRelease(true);
            mFocusManager.resetSensorValue();
            mFocusManager.stopSensor();
            mFocusManager = null;
        }
    }

    @Override
    public void onReleaseCamera() {
        CMLogger.i(TAG, "onReleaseCamera");
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        CMLogger.i(TAG, "onSwitchCamera, facingFront:" + isFront);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.refWatcherFragment(getActivity(), this);
    }
}
