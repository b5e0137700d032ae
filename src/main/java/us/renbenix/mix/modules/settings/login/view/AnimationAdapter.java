package us.renbenix.mix.modules.settings.login.view;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener with empty methods; override only those needed.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
