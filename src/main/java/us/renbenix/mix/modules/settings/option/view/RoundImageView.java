package us.renbenix.mix.modules.settings.option.view;

import android.content.Context;
import android.util.AttributeSet;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;

/**
 * An ImageLoaderView that shows its pictures cut to a circle (the profile avatar).
 */
public class RoundImageView extends ImageLoaderView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayCircle();
    }
}
