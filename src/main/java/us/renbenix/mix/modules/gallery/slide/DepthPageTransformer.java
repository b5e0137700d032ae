package us.renbenix.mix.modules.gallery.slide;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page turn of the photo slider: the page leaving to the left slides away as usual, the page
 * coming in from the right rises from behind it, fading in and growing from 75% to full size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            // Undo the pager's own slide, so the page stays put behind the current one.
            view.setAlpha(1 - position);
            view.setTranslationX(view.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
