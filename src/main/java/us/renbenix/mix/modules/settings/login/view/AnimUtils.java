/*
 * Static helpers that run alpha animations on a view. fadeIn starts the animation and makes the
 * view visible. The one-argument fadeOut fades from opaque to transparent over 200 ms and hides
 * the view from its end callback, passing its work to the general fadeOut, which only starts the
 * animation with the caller's listener.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class AnimUtils {
    /**
     * No instances; every member is static.
     */
    private AnimUtils() {

    }

    public static void fadeIn(final View view, final float startAlpha, final float endAlpha, final long animDuration) {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(startAlpha, endAlpha);
        fadeInAnimation.setDuration(animDuration);
        fadeInAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

        });
        view.startAnimation(fadeInAnimation);
        // Visibility is set just after starting so the view shows while it fades in; the end
        // callback sets it again.
        view.setVisibility(View.VISIBLE);
    }

    public static void fadeOut(final View view) {
        fadeOut(view, 1.0f, 0.0f, 200, new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {

                view.setVisibility(View.GONE);
            }
        });
    }

    public static void fadeOut(final View view, final float startAlpha, final float endAlpha,
            final long animDuration, Animation.AnimationListener listener) {
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(startAlpha, endAlpha);
        fadeOutAnimation.setDuration(animDuration);
        // The listener alone decides what happens at the end; this overload never changes
        // visibility itself.
        fadeOutAnimation.setAnimationListener(listener);
        view.startAnimation(fadeOutAnimation);
    }
}
