/*
 * Shows or hides a panel, either at once or with a 200 ms fade-in and AnimUtils' fade-out.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel over a dimmed screen that shows and hides, fading when asked to.
 */
public class DimFrameLayout extends FrameLayout {
    private static final long FADE_MS = 200;

    public DimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(boolean anim) {
        if (anim) {
            AnimUtils.fadeIn(this, 0f, 1f, FADE_MS);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void hide(boolean anim) {
        if (anim) {
            AnimUtils.fadeOut(this);
        } else {
            // Stops any fade still attached to the view before hiding it at once.
            clearAnimation();
            setVisibility(GONE);
        }
    }
}
