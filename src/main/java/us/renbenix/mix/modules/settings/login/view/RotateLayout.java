package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera's RotateLayout under this package's Rotatable; used by RotateTextToast.
 */
public class RotateLayout extends us.renbenix.mix.modules.camera.ui.RotateLayout implements Rotatable {

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
