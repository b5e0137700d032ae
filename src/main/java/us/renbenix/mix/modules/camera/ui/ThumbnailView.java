package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import us.renbenix.mix.modules.camera.entity.Rotatable;

/**
 * The clickable thumbnail of the last picture in the camera's bottom bar; it turns with the
 * device.
 */
public class ThumbnailView extends ImageView implements Rotatable {
    private static final long ANIM_DURATION = 300;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Shows the bitmap (none when null); with anim it grows in from the centre.
     */
    public void setThumb(Bitmap bitmap, boolean anim) {
        setImageBitmap(bitmap);
        if (anim && bitmap != null) {
            ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(ANIM_DURATION);
            startAnimation(scale);
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        float rotation = -orientation;
        if (animation) {
            animate().rotation(rotation).setDuration(ANIM_DURATION);
        } else {
            setRotation(rotation);
        }
    }
}
