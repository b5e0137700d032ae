/*
 * Toast-like message that inflates a rotating layout into the window's root view, shows it, and
 * removes it after a delay. Each constructor resolves the text and calls an initToast variant,
 * which adds the view and creates the Handler. show then schedules the shared Runnable, and cancel
 * posts it to run right away. stopAnimation is set by destory and cleared by show, and lets a
 * pending run skip removal.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import us.renbenix.mix.R;

public class RotateTextToast implements Rotatable {

    /**
     * Delays in milliseconds for show(int); show() uses the 3000 ms value.
     */
    public static final int TOAST_DURATION_SHORT = 1500;
    public static final int TOAST_DURATION = 3000;
    RotateLayout mToast;
    ViewGroup mLayoutRoot;
    Handler mHandler;
    private boolean stopAnimation;
    /**
     * Shared by show and cancel, so both paths remove the same view and run on the Handler's
     * thread.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            // The toast may already have been removed by an earlier run
            if (!stopAnimation && mToast != null) {
                AnimUtils.fadeOut(mToast);
                mLayoutRoot.removeView(mToast);
                // Nulling mToast makes setOrientation and destory skip their work after removal.
                mToast = null;
            }
        }
    };

    public RotateTextToast(Activity activity, int textId, int orientation) {
        CharSequence text = activity.getResources().getText(textId);
        initToast(activity, text, orientation);
    }

    public RotateTextToast(Activity activity, CharSequence text, int orientation) {
        initToast(activity, text, orientation);
    }

    public RotateTextToast(View anchorView, int textId, int orientation) {
        CharSequence text = anchorView.getResources().getText(textId);
        initToast(anchorView, text, orientation);
    }

    public void show() {
        show(TOAST_DURATION);
    }

    public void show(int duration) {
        mToast.setVisibility(View.VISIBLE);
        stopAnimation = false;
        // Calling show again before the delay ends queues a second run; whichever runs first
        // removes the toast.
        mHandler.postDelayed(mRunnable, duration);
    }

    public void cancel() {
        if (mHandler != null) {
            // Posting rather than calling run directly keeps removal on the Handler's thread and
            // after work already queued there.
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        if (mToast != null) {
            mToast.setOrientation(degree, animation);
        }
    }

    private void initToast(Activity activity, CharSequence text, int orientation) {
        // The decor view is the window's top view, so the toast is laid over the whole activity.
        ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();

        mLayoutRoot = group;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating without attaching returns the layout's own view, which is then added to the
        // decor view.
        View toastView = inflater.inflate(R.layout.composite_sdk_rotate_text_toast, group, false);
        group.addView(toastView);
        mToast = (RotateLayout) toastView.findViewById(R.id.rotate_toast);
        TextView tv = (TextView) mToast.findViewById(R.id.message);
        tv.setText(text);
        mToast.setOrientation(orientation, false);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the UI thread.
        mHandler = new Handler();
    }

    private void initToast(View anchorView, CharSequence text, int orientation) {
        // getRootView gives the top of the anchor's hierarchy, which must be a ViewGroup for this
        // cast.
        ViewGroup group = (ViewGroup) anchorView.getRootView();

        mLayoutRoot = group;
        View toastView = LayoutInflater.from(anchorView.getContext()).inflate(
                R.layout.composite_sdk_rotate_text_toast, group, false);
        group.addView(toastView);
        mToast = (RotateLayout) toastView.findViewById(R.id.rotate_toast);
        TextView tv = (TextView) mToast.findViewById(R.id.message);
        tv.setText(text);
        mToast.setOrientation(orientation, false);

        mHandler = new Handler();
    }

    /**
     * Sets stopAnimation so a pending run skips removal, then stops any running animation and
     * detaches its listener. The toast view stays attached.
     */
    public void destory() {
        stopAnimation = true;
        if (mToast != null) {
            Animation animation = mToast.getAnimation();
            if (animation != null) {
                mToast.clearAnimation();
                animation.setAnimationListener(null);
            }
        }
    }
}
