package us.renbenix.mix.modules.camera.focus;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.util.List;

import us.renbenix.mix.modules.camera.setting.CameraSettingModel;

/**
 * Auto focus for one opened camera: a first focus when the preview starts, focus on a tap, on a
 * shutter half-press (long press), before a shot, and again when the accelerometer shows the phone
 * was moved and is held still. The focus mode is the first of the default modes that the camera
 * supports; only "auto" and "macro" are driven by autoFocus calls.
 */
public class FocusManager implements SensorEventListener {
    private static final String STATE_IDLE = "STATE_IDLE";
    private static final String STATE_FOCUSING = "STATE_FOCUSING";
    private static final String STATE_FOCUSING_SNAP_ON_FINISH = "STATE_FOCUSING_SNAP_ON_FINISH";
    private static final String STATE_SUCCESS = "STATE_SUCCESS";
    private static final String STATE_FAIL = "STATE_FAIL";
    /** Change of acceleration (m/s2, summed over the axes) from the last focus that means a move. */
    private static final float MOVE_THRESHOLD = 1.5f;
    /** Change between two readings under which the phone is held still. */
    private static final float STILL_THRESHOLD = 0.3f;

    private final String[] mDefaultFocusModes;
    private final SensorManager mSensorManager;
    private IAutoFocusCallBack mCallBack;
    private String mState = STATE_IDLE;
    private String mFocusMode;
    private boolean mPreviewPause = true;
    private boolean mCameraRelease;
    private boolean mSensorFocusClosed;
    private boolean mTouchFocused;
    private boolean mMoved;
    private float[] mBaseValues;
    private float[] mLastValues;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public FocusManager(Context context, String[] defaultFocusModes) {
        mDefaultFocusModes = defaultFocusModes;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    public String getState() {
        return mState;
    }

    public void setFocusCallBack(IAutoFocusCallBack callBack) {
        mCallBack = callBack;
    }

    public void setPreviewPause(boolean pause) {
        mPreviewPause = pause;
    }

    public void setCameraRelease(boolean release) {
        mCameraRelease = release;
    }

    /**
     * Turns the refocus on movement off (true) or on (false).
     */
    public void closeSensorFocus(boolean close) {
        mSensorFocusClosed = close;
    }

    /**
     * Takes the current position as the one focused on.
     */
    public void resetSensorValue() {
        mBaseValues = null;
        mLastValues = null;
        mMoved = false;
    }

    public void stopSensor() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Size of the preview on screen, and the focus mode of the opened camera.
     */
    public void initializeFocusParameters(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mFocusMode = null;
        List<String> supported = CameraSettingModel.instance().getSupportedFocusModes();
        for (String mode : mDefaultFocusModes) {
            if (isSupported(mode, supported)) {
                mFocusMode = mode;
                break;
            }
        }
    }

    public void startFirstFocusAfterStartPreview() {
        mState = STATE_IDLE;
        resetTouchFocus();
        if (canFocus()) {
            autoFocus();
        }
    }

    /**
     * Focuses, then calls capture(); a finished focus is used as it is.
     */
    public void doCapture() {
        if (mCameraRelease || mCallBack == null) {
            return;
        }
        if (!needAutoFocus() || STATE_SUCCESS.equals(mState) || STATE_FAIL.equals(mState)) {
            capture();
        } else if (STATE_FOCUSING.equals(mState)) {
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if (STATE_IDLE.equals(mState)) {
            autoFocus();
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    public void onAutoFocus(boolean focused) {
        if (STATE_FOCUSING_SNAP_ON_FINISH.equals(mState)) {
            showResult(focused, true);
            capture();
        } else if (STATE_FOCUSING.equals(mState)) {
            // A tapped focus stays on screen until the next focus.
            showResult(focused, !mTouchFocused);
        }
    }

    /**
     * Shutter half-pressed: focus without shooting.
     */
    public void onShutterDown() {
        if (canFocus() && !STATE_FOCUSING.equals(mState)
                && !STATE_FOCUSING_SNAP_ON_FINISH.equals(mState)) {
            autoFocus();
        }
    }

    /**
     * Shutter released without a shot: the half-press focus is dropped.
     */
    public void onShutterUp() {
        if (needAutoFocus() && mCallBack != null && !mCameraRelease
                && (STATE_FOCUSING.equals(mState) || STATE_SUCCESS.equals(mState) || STATE_FAIL.equals(mState))) {
            cancelAutoFocus();
        }
    }

    /**
     * A tap at the event's point; leftPoint is the top-left corner of the preview in the same
     * coordinates. Taps outside the preview are not taken. With focusNow the camera focuses at
     * once, otherwise only the area moves.
     */
    public boolean onTouch(Point leftPoint, MotionEvent e, boolean focusNow) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (!canFocus() || STATE_FOCUSING_SNAP_ON_FINISH.equals(mState)
                || x < leftPoint.x || y < leftPoint.y
                || x > leftPoint.x + mPreviewWidth || y > leftPoint.y + mPreviewHeight) {
            return false;
        }
        if (!STATE_IDLE.equals(mState)) {
            mCallBack.cancelAutoFocus();
            mState = STATE_IDLE;
        }
        mTouchFocused = true;
        mCallBack.onSetFocusArea(x, y, mPreviewWidth, mPreviewHeight);
        mCallBack.setFocusParameters();
        if (focusNow) {
            autoFocus();
        }
        return true;
    }

    /**
     * Puts the focus area back in the middle of the preview.
     */
    public void resetTouchFocus() {
        mTouchFocused = false;
        if (mCallBack != null) {
            mCallBack.onResetFocusArea();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values.clone();
        float step = mLastValues == null ? 0 : distance(values, mLastValues);
        mLastValues = values;
        if (mBaseValues == null) {
            mBaseValues = values;
            return;
        }
        if (distance(values, mBaseValues) > MOVE_THRESHOLD) {
            mMoved = true;
        }
        if (mMoved && step < STILL_THRESHOLD) {
            mMoved = false;
            mBaseValues = values;
            if (!mSensorFocusClosed && canFocus() && !STATE_FOCUSING.equals(mState)
                    && !STATE_FOCUSING_SNAP_ON_FINISH.equals(mState)) {
                resetTouchFocus();
                autoFocus();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static float distance(float[] a, float[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }

    private boolean needAutoFocus() {
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mFocusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(mFocusMode);
    }

    private boolean canFocus() {
        return needAutoFocus() && mCallBack != null && !mPreviewPause && !mCameraRelease;
    }

    private void autoFocus() {
        mState = STATE_FOCUSING;
        mCallBack.showStart();
        mCallBack.autoFocus();
    }

    private void cancelAutoFocus() {
        mCallBack.cancelAutoFocus();
        mCallBack.clear();
        mState = STATE_IDLE;
        resetTouchFocus();
    }

    private void showResult(boolean focused, boolean timeout) {
        mState = focused ? STATE_SUCCESS : STATE_FAIL;
        if (focused) {
            mCallBack.showSuccess(timeout);
        } else {
            mCallBack.showFail(timeout);
        }
    }

    private void capture() {
        mCallBack.capture();
        mState = STATE_IDLE;
    }
}
