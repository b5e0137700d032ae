package us.renbenix.mix.modules.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.modules.camera.entity.Rotatable;

public class PGOrientationEventListener extends OrientationEventListener {
    private List<Rotatable> mRotaters = null;
    private Activity mActivity = null;
    private int mOrientation = -1;
    private int mOrientationCompensation = 0;

    /**
     * Starts disabled, so sensor events are dropped until enable().
     */
    private boolean mDisabled = true;

    public PGOrientationEventListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        mRotaters = new ArrayList<Rotatable>();
        // The context must be an Activity, because it is used to read the display rotation.
        mActivity = (Activity) context;
    }

    public void register(Rotatable rotater) {
        mRotaters.add(rotater);
    }

    public void unregister(Rotatable rotater) {
        mRotaters.remove(rotater);
    }

    @Override
    public void disable() {
        // The flag is set before unregistering and cleared after registering, so events are only
        // handled while fully enabled.
        mDisabled = true;
        super.disable();
    }

    @Override
    public void enable() {
        super.enable();
        mDisabled = false;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN (device lying flat) keeps the last orientation instead of resetting
        // it.
        if (orientation == ORIENTATION_UNKNOWN || mDisabled)
            return;

        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.

        mOrientation = SystemUtils.roundOrientation(orientation, mOrientation);
        // When the screen is unlocked, display rotation may change. Always
        // calculate the up-to-date orientationCompensation.
         int orientationCompensation = (mOrientation
                + SystemUtils.getDisplayRotation(mActivity)) % 360;
        // Listeners are notified only on a change. For example, orientation 90 plus display
        // rotation 270 gives 360 % 360 = 0.
        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            setOrientationIndicator(mOrientationCompensation, false);
        }
    }

    /**
     * Specifies the rotation of the UI controls to make them follow the screen orientation.
     * @param degrees the rotation of the UI in degrees (0, 90, 180, 270).
     * @param animation whether changes should be animated.
     */
    public void setOrientationIndicator(int degrees, boolean animation) {
        if (mRotaters != null) {
            for (Rotatable rotater : mRotaters) {
                // Every registered Rotatable gets the same angle, in list order.
                rotater.setOrientation(degrees, animation);
            }
        }
    }
}
