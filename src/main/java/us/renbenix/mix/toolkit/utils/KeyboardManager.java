/*
 * Detects the soft keyboard showing and hiding by watching layout changes on a root view and
 * comparing the bottom of the visible window frame with the root view's height, then tells a
 * KeyboardListener. The last visible frame is kept as a tag on the root view, so each event is
 * judged against the previous change rather than a fixed start state. AbstractKeyboardListener
 * turns a show event into a translationY animation that lifts a content view until an anchor view
 * clears the keyboard, and a hide event into an animation back to zero. LoginKeyboardListenerImpl
 * adds logo fades and its own lift distance, and Instance hands out one shared manager.
 */
package us.renbenix.mix.toolkit.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import us.renbenix.mix.R;

public class KeyboardManager {

    /**
     * For each change event the Start method is called first and the main method right after, with
     * the same three rects: the previous visible frame, the current visible frame, and a screen
     * rect whose only set field is bottom, equal to the root view height.
     */
    public static interface KeyboardListener {
        void showKeyboard(Rect oldDisplayRect, Rect displayRect, Rect screenRect);

        void showKeyboardStart(Rect oldDisplayRect, Rect displayRect, Rect screenRect);

        void hideKeyboard(Rect oldDisplayRect, Rect displayRect, Rect screenRect);

        void hideKeyboardStart(Rect oldDisplayRect, Rect displayRect, Rect screenRect);
    }

    /**
     * keyboard application window layout listener
     *
     * @param rootView
     * @param listener
     */
    public void setKeyboardListener(final View rootView, final KeyboardListener listener) {
        // Each call adds one more layout listener to the view, so calling this twice on the same
        // view makes both listeners fire on every layout.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, final int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
                // the gravity of rootview is top (or left), top is changed will indicate the window size changed,
                // such as keyboard shows or hides
                if (top == oldTop && top <= 1) {
                    Rect rect = new Rect();
                    // current display size
                    rootView.getWindowVisibleDisplayFrame(rect);
                    // The root view height serves as the full-screen bottom; a visible frame that
                    // ends above it means something covers the lower part of the window.
                    final int height = rootView.getHeight();
                    // For the first event there is no stored frame yet, so the baseline is the
                    // current frame stretched to the full view height, as if the keyboard had been
                    // hidden.
                    Rect oldDisplayRect = new Rect();
                    oldDisplayRect.set(rect);
                    oldDisplayRect.bottom = height;
                    // step 1. find out the screen size and display size which is last change
                    // we get the last change display size from view tag.
                    Object oldDisplayBottomObj = rootView.getTag(R.id.id_keyboard_display);
                    if (oldDisplayBottomObj != null) {
                        // The tag holds the Rect stored at step 4 under the same id, so the cast
                        // relies on nothing else writing that tag id.
                        oldDisplayRect = (Rect) oldDisplayBottomObj;
                    }
                    // step 2. if the display size is not equals the last change, we check
                    // what size that keyboard hide or show
                    if (oldDisplayRect.bottom != rect.bottom) {
                        // Only bottom is set, so top, left and right of the screen rect stay 0.
                        final Rect screen = new Rect();
                        screen.bottom = height;
                        // step 3. calc the keyboard size and check it is showing or hiding
                        final int keyboardH = screen.bottom - rect.bottom;
                        // Example: view height 1920 and visible bottom 1200 give keyboardH 720, a
                        // show event; a visible bottom of 1915 gives 5, a hide event, since gaps
                        // of up to 10 px count as no keyboard.
                        if (keyboardH > 10) {
                            if (listener != null) {
                                listener.showKeyboardStart(oldDisplayRect, rect, screen);
                                listener.showKeyboard(oldDisplayRect, rect, screen);
                            }
                        } else {
                            if (listener != null) {
                                listener.hideKeyboardStart(oldDisplayRect, rect, screen);
                                listener.hideKeyboard(oldDisplayRect, rect, screen);
                            }
                        }

                        // step 4. save the new display size
                        rootView.setTag(R.id.id_keyboard_display, rect);
                    }
                }
            }

        });
    }

    /**
     * keyboard application window layout listener
     *
     * @param activity
     * @param listener
     */
    public void setKeyboardListener(Activity activity, final KeyboardListener listener) {
        // android.R.id.content is the activity's content frame, so keyboard changes are measured
        // against the whole window content.
        View rootView = activity.findViewById(android.R.id.content);
        setKeyboardListener(rootView, listener);
    }

    /**
     * 使用AnchorView和ContentView的位置关系设置键盘打开时调整
     *
     * @param rootView   一般为activity的view
     * @param anchorView anchorView与ContentView会在contentView上方达到一定范围(spacing)产生冲突
     * @param contentView
     * @param spacing
     */
    public void setKeyboardListener(View rootView, View anchorView, View contentView, int spacing) {
        // The empty anonymous subclass adds nothing, so the lift and reset come from
        // AbstractKeyboardListener as written.
        KeyboardListener keyboardListener = new AbstractKeyboardListener(anchorView, contentView, spacing) {

        };
        setKeyboardListener(rootView, keyboardListener);
    }

    /**
     * 使用AnchorView和ContentView的位置关系设置键盘打开时调整
     *
     * @param rootView   一般为activity的view
     * @param anchorView anchorView与ContentView会在contentView上方达到一定范围（默认20px）产生冲突
     * @param contentView
     */
    public void setKeyboardListener(View rootView, View anchorView, View contentView) {
        // 20 px is the default extra lift above the computed overlap.
        setKeyboardListener(rootView, anchorView, contentView, 20);
    }

    /**
     * 使用AnchorView和ContentView的位置关系设置键盘打开时调整
     *
     * @param activity   当前Activity
     * @param anchorView anchorView与ContentView会在contentView上方达到一定范围（默认20px）产生冲突
     * @param contentView
     */
    public void setKeyboardListener(Activity activity, View anchorView, View contentView) {
        setKeyboardListener(activity, anchorView, contentView, 20);
    }

    /**
     * 使用AnchorView和ContentView的位置关系设置键盘打开时调整
     *
     * @param activity   当前Activity
     * @param anchorView anchorView与ContentView会在contentView上方达到一定范围(spacing)产生冲突
     * @param contentView
     * @param spacing    冲突位置到最接近软键盘的位置，contentView将移动至该位置，单位为px
     */
    public void setKeyboardListener(Activity activity, View anchorView, View contentView, int spacing) {
        View rootView = activity.findViewById(android.R.id.content);
        setKeyboardListener(rootView, anchorView, contentView, spacing);
    }

    /**
     * The views are held through weak references because the listener stays attached to the root
     * view; once either view is collected, every callback does nothing.
     */
    public static abstract class AbstractKeyboardListener implements KeyboardListener {
        /**
         * Extra pixels added to the lift so the anchor ends up a margin above the keyboard, not
         * flush with it.
         */
        protected int mSpacing = 20;

        protected WeakReference<View> mAnchorView;
        protected WeakReference<View> mContentView;

        public AbstractKeyboardListener(View anchorView, View contentView) {
            mAnchorView = new WeakReference<View>(anchorView);
            mContentView = new WeakReference<View>(contentView);
            // This constructor takes the spacing from the keyboard_margin_top dimension resource
            // instead of the 20 px default.
            mSpacing = contentView.getResources().getDimensionPixelOffset(R.dimen.keyboard_margin_top);
        }

        public AbstractKeyboardListener(View anchorView, View contentView, int spacing) {
            mSpacing = spacing;
            mAnchorView = new WeakReference<View>(anchorView);
            mContentView = new WeakReference<View>(contentView);
        }

        @Override
        public void showKeyboardStart(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {

        }

        @Override
        public void hideKeyboardStart(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {

        }

        @Override
        public void showKeyboard(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {
            View contentView = mContentView.get();
            View anchorView = mAnchorView.get();
            if (contentView != null && anchorView != null) {
                int translationY = getTranslationY(oldDisplayRect, displayRect, screenRect);
                // A negative value means the anchor's bottom lies below the keyboard top; zero or
                // positive means it is already clear, so the content is not moved.
                if (translationY < 0) {
                    // Example: getTranslationY returns -150 and mSpacing is 20, so the content
                    // animates to translationY -170.
                    start(contentView, translationY - mSpacing, "translationY");
                }
            }
        }

        /**
         * Returns keyboard top minus anchor bottom in window coordinates, with the content view's
         * current translationY added back, so a moved content view is measured from its resting
         * place when the anchor moves with it. Example: display bottom 1200, anchor at y 1100 with
         * height 200, content already at -50: 1200 - 1100 - 50 - 200 = -150. Returns 0 once either
         * view is gone, which showKeyboard treats as no move.
         */
        public int getTranslationY(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {
            final int top = displayRect.bottom;
            final int S3 = screenRect.bottom;
            View contentView = mContentView.get();
            View anchorView = mAnchorView.get();
            if (contentView != null && anchorView != null) {
                // anchorView的绝对位置
                int[] outLoc = new int[2];
                anchorView.getLocationInWindow(outLoc);
                int translationY = (int) contentView.getTranslationY();
                return top - outLoc[1] + translationY - anchorView.getHeight();
            }
            return 0;
        }

        @Override
        public void hideKeyboard(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {
            View contentView = mContentView.get();
            View anchorView = mAnchorView.get();
            if (contentView != null && anchorView != null) {
                // Hiding always animates the content back to its resting translation of 0,
                // whatever lift was applied before.
                start(contentView, 0.0f, "translationY");
            }
        }

        /**
         * Reuses an animator cached as a SoftReference in the content view's tag; a new one is
         * built with a 100 ms duration, and property name and target are set only when it is new.
         */
        private void start(View contentView, float value, String propertyName) {
            Object objAnim = contentView.getTag(R.id.id_keyboard_animator);
            SoftReference<ObjectAnimator> animSR;
            if (objAnim != null) {
                animSR = (SoftReference<ObjectAnimator>) objAnim;
            } else {
                animSR = new SoftReference<ObjectAnimator>(null);
            }
            ObjectAnimator anim = animSR.get();
            if (anim == null) {
                anim = new ObjectAnimator();
                anim.setDuration(100);
                anim.setPropertyName(propertyName);
                anim.setTarget(contentView);
            }
            // With a single value, ObjectAnimator animates from the property's current value to
            // this one, so a restart mid-animation continues from where the view is.
            anim.setFloatValues(value);
            anim.start();
            contentView.setTag(R.id.id_keyboard_animator, animSR);
        }
    }

    /**
     * Fades a logo out when the keyboard appears from a hidden state and back in when it fully
     * hides, optionally giving focus to a chosen view, and computes the lift using a title bar
     * anchor.
     */
    public static class LoginKeyboardListenerImpl extends AbstractKeyboardListener {
        private WeakReference<View> mTopAnchor;
        private WeakReference<View> mLogoView;
        private WeakReference<View> mFocusView;


        /**
         * Uses the two-argument super constructor, so spacing comes from the keyboard_margin_top
         * resource.
         */
        public LoginKeyboardListenerImpl(View anchorView, View topAnchor, View contentView, View logoView) {
            super(anchorView, contentView);
            mLogoView = new WeakReference<View>(logoView);
            mTopAnchor = new WeakReference<View>(topAnchor);
        }

        @Override
        public void showKeyboardStart(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {
            final int H = oldDisplayRect.bottom;
            final int H2 = displayRect.bottom;
            final int S3 = screenRect.bottom;

            // A previous visible bottom within 20 px of the root height means the keyboard was
            // hidden before, so the fade-out runs only on hidden to shown, not when a shown
            // keyboard resizes.
            if (S3 == H || S3 - H <= 20) { // keyboard was hidden before
                final View logoView = mLogoView.get();
                if (logoView != null) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(100);
                    // fillAfter keeps the logo at the final alpha once the animation ends, and
                    // clearAnimation cancels a fade still running so the two do not overlap.
                    anim.setFillAfter(true);
                    logoView.clearAnimation();
                    logoView.startAnimation(anim);
                }
            }
        }

        @Override
        public void hideKeyboardStart(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {
            final int H = oldDisplayRect.bottom;
            final int H2 = displayRect.bottom;
            final int S3 = screenRect.bottom;
            // Only a current visible bottom within 20 px of the screen bottom counts as fully
            // hidden; a keyboard that only shrinks does not bring the logo back.
            if (S3 - H2 <= 20) {// keyboard is hidden now
                final View logoView = mLogoView.get();
                // mFocusView stays null until setFocusView is called, so no focus request happens
                // before that.
                View focusView = mFocusView == null ? null : mFocusView.get();
                if (logoView != null) {
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(100);
                    anim.setFillAfter(true);
                    logoView.clearAnimation();
                    logoView.startAnimation(anim);
                }
            }
        }

        /**
         * Without a top anchor this falls back to the base computation. Otherwise the lift is the
         * anchor's gap to the keyboard plus one fifth of the difference between the room left
         * under the title bar and that gap. Example: keyboard top 1200, title height 100, anchor
         * at y 1100 with height 200, top anchor at y 0, no translation: distance = 1200 - 100 -
         * 1300 = -200, dis = 100, per = -300 / 5 = -60, result -40.
         */
        @Override
        public int getTranslationY(Rect oldDisplayRect, Rect displayRect, Rect screenRect) {
            final int top = displayRect.bottom;
            final int S3 = screenRect.bottom;

            View topAnchor = mTopAnchor.get();
            View anchorView = mAnchorView.get();
            View contentView = mContentView.get();
            if (topAnchor == null) {
                return super.getTranslationY(oldDisplayRect, displayRect, screenRect);
            } else {
                int topAnchorHeight = topAnchor.getResources().getDimensionPixelOffset(R.dimen.login_title_height);
                // anchorView的绝对位置
                int[] outLoc = new int[2];
                anchorView.getLocationInWindow(outLoc);
                // 已经移动的位置
                int translationY = (int) contentView.getTranslationY();
                // topAnchor的绝对位置
                int[] topLoc = new int[2];
                topAnchor.getLocationInWindow(topLoc);

                // 软键盘到titleBar的距离
                int distance = top - topAnchorHeight - (outLoc[1] + anchorView.getHeight() - topLoc[1]);
                // anchorView到软键盘的距离
                int dis = top - outLoc[1] + translationY - anchorView.getHeight();
                dis = Math.abs(dis);
                // Integer division truncates toward zero, so the fifth is rounded toward zero for
                // both signs.
                int per = (distance - dis) / 5;
                int offset = dis + per;
                return -offset;
            }
        }

        public void setFocusView(View focusView) {
            mFocusView = new WeakReference<View>(focusView);
        }
    }

    private static KeyboardManager mKeyboardManager = null;

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static KeyboardManager Instance() {
        if (mKeyboardManager == null) {
            mKeyboardManager = new KeyboardManager();
            return mKeyboardManager;
        } else {
            return mKeyboardManager;
        }
    }
}
