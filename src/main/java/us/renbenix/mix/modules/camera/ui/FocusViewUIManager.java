/*
 * Drives the camera focus indicator: it finds a rotatable container and the indicator view inside
 * it, passes start, success, fail and clear on to the indicator, and moves the container over a
 * focus point or back to the centre. On focus start it loads a scale-down animation and registers
 * itself as the indicator's draw-done listener. When the indicator reports that its arcs are done,
 * or that focus ended first, drawFocusViewDone plays that animation on the container, and a short
 * follow-up scale animation runs when it ends. initFocusView must run first, since setFocusArea
 * uses both views without checking for null.
 */
package us.renbenix.mix.modules.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.modules.camera.util.CameraModuleUtil;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

/**
 * Manage all focus on ui staffs,like Start/Success/Fail view
 */
public class FocusViewUIManager implements FocusIndicatorRotateLayout.DrawFocusViewDoneListener {

    private static final String TAG = FocusViewUIManager.class.getName();

    /**
     * A fresh instance is loaded on each showFocusStart, so hasStarted tells whether the current
     * focus cycle has already played it.
     */
    private Animation mAnimation;
    //支持旋转的focus框
    private RotateLayout mFocusAreaIndicator;
    private FocusIndicatorRotateLayout mFocusIndicatorView;

    /**
     * Init focus view.
     */
    public void initFocusView(View v) {
        // The lookups happen only while the fields are null, so later calls with another root view
        // keep the first views found.
        if (mFocusAreaIndicator == null) {
            mFocusAreaIndicator = (RotateLayout) v.findViewById(ResourceHelper.getId(v.getContext(), "focus_indicator_rotate_layout"));
        }
        if (mFocusIndicatorView == null) {
            // The indicator is searched for inside the container, so the container lookup has to
            // succeed first.
            mFocusIndicatorView = (FocusIndicatorRotateLayout) mFocusAreaIndicator.findViewById(ResourceHelper.getId(v.getContext(), "focus_indicator"));
        }
    }

    /**
     * Show focus success view.
     *
     * @param timeout
     */
    public void showFocusSuccess(boolean timeout) {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.showSuccess(timeout);
        }
    }

    /**
     * Show focus fail view.
     *
     * @param timeout
     */
    public void showFocusFail(boolean timeout) {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.showFail(timeout);
        }
    }

    /**
     * Show focus start view.Do animation when focusing.
     *
     * @param context
     */
    public void showFocusStart(Context context) {
        if (context != null && mFocusIndicatorView != null) {
            // Removing the held animation drops the scale left over from the previous cycle, so
            // the container is back at full size before the new indicator draws.
            mFocusAreaIndicator.clearAnimation();
            mAnimation = AnimationUtils.loadAnimation(context, R.anim.composite_sdk_camera_focus_scale_down);
            // Fill-after keeps the scaled-down size after the animation ends, until onAnimationEnd
            // replaces it.
            mAnimation.setFillEnabled(true);
            mAnimation.setFillAfter(true);
            mFocusIndicatorView.setDrawFocusViewDoneCallback(this);
            mFocusIndicatorView.showStart();
        }
    }

    /**
     * Clear focus view.
     */
    public void clearFocus() {
        if (mFocusIndicatorView != null) {
            mFocusIndicatorView.clear();
        }
    }

    /**
     * Set focus area.
     *
     * @param x        center x of the focus area
     * @param y        center y of the focus area
     * @param previewW preview width
     * @param previewH preview height
     */
    public void setFocusArea(Activity mActivity, int x, int y, int previewW, int previewH) {
        int focusWidth = mFocusIndicatorView.getWidth();
        int focusHeight = mFocusIndicatorView.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
        // The left margin puts the indicator's centre on x; for example, a 100 px wide indicator
        // at x = 300 gets a left margin of 250, with -50 and previewW as the bounds passed to
        // clamp.
        int realLeft = CameraModuleUtil.clamp(x - (focusWidth / 2), -(focusWidth / 2), previewW);
        int realTop = CameraModuleUtil.clamp(y - (focusHeight / 2), -(focusHeight / 2), previewH);
        CMLogger.i("Test", "1111111111111: " + realTop + "/left = " + realLeft + "//" + dm.heightPixels + "/" + previewW + "/" + previewH);
        // Margins count from the parent's top-left corner only once CENTER_IN_PARENT is cleared;
        // resetFocus undoes both steps.
        p.setMargins(realLeft, realTop, 0, 0);
        p.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        mFocusAreaIndicator.requestLayout();
    }

    /**
     * Restore focus indicator's display.
     */
    public void resetFocus() {
        if (mFocusAreaIndicator != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFocusAreaIndicator.getLayoutParams();
            p.getRules()[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
            p.setMargins(0, 0, 0, 0);
            mFocusAreaIndicator.requestLayout();
        }
    }

    /**
     * Get current focus area size.
     *
     * @return
     */
    public Point getFocusSize() {
        // Returns (0, 0) when the container has not been found.
        Point p = new Point();
        if (mFocusAreaIndicator != null) {
            p.x = mFocusAreaIndicator.getWidth();
            p.y = mFocusAreaIndicator.getHeight();
        }
        return p;
    }

    /**
     * {@inheritDoc}
     */
    public void drawFocusViewDone() {
        CMLogger.i(TAG, "start focus view animation");
        // While focusing, the indicator calls back on every redraw after its sweep reaches 180, so
        // this check makes the animation start only once per cycle.
        if (mAnimation != null && !mAnimation.hasStarted()) {
            mAnimation.setAnimationListener(mAnimationListener);
            mFocusAreaIndicator.startAnimation(mAnimation);
        }
    }

    /**
     * Start to do next animation while current animation done.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The pivot is the container's centre in its own coordinates; it scales from 0.6 to
            // 0.7 over 100 ms, and fill-after holds 0.7 until the next showFocusStart clears it.
            Animation scaleAnimation = new ScaleAnimation(0.6f, 0.7f, 0.6f, 0.7f, mFocusAreaIndicator.getWidth() / 2, mFocusAreaIndicator.getHeight() / 2);
            scaleAnimation.setDuration(100);
            scaleAnimation.setFillEnabled(true);
            scaleAnimation.setFillAfter(true);
            mFocusAreaIndicator.startAnimation(scaleAnimation);
        }
    };
}
