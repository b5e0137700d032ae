/*
 * Two-option capture-mode selector that shows the chosen mode by sliding the whole row sideways
 * and recolouring the two labels. A square selection shifts the row left by half its own width and
 * highlights the square label; any other value slides it back and highlights the long label. The
 * current mode is remembered so that repeated selections do nothing.
 */
package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.renbenix.mix.R;

public class CameraCaptureModeSelector extends LinearLayout {
    public static final int CAPTURE_MODE_SQUARE = 0;
    public static final int CAPTURE_MODE_LONG   = 1;

    private TextView mSquareModeTv;
    private TextView mLongModeTv;

    /**
     * Starts as LONG, which matches the unshifted position, so selecting LONG first does nothing
     * and selecting SQUARE animates.
     */
    private int      mCurrentPictureMode = CAPTURE_MODE_LONG;

    public CameraCaptureModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSquareModeTv = (TextView) findViewById(R.id.square_mode_tv);
        mLongModeTv = (TextView) findViewById(R.id.long_mode_tv);
    }

    public void selectPictureMode(int mode) {
        // Default slide lasts 200 ms.
        selectPictureMode(mode, 200);
    }

    public void selectPictureMode(int mode, long animDuration) {
        if (mCurrentPictureMode == mode) {
            return;
        }

        TranslateAnimation tranAnim = null;
        // Fill after keeps the final offset on screen, because a TranslateAnimation moves only the
        // drawing and not the layout position.
        if (mode == CAPTURE_MODE_SQUARE) {
            tranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            tranAnim.setFillEnabled(true);
            tranAnim.setFillBefore(true);
            tranAnim.setFillAfter(true);
            tranAnim.setInterpolator(new DecelerateInterpolator());
            tranAnim.setDuration(animDuration);
            startAnimation(tranAnim);

            mSquareModeTv.setTextColor(getResources().getColor(R.color.app_theme_color_press));
            mLongModeTv.setTextColor(Color.WHITE);
        } else {
            // Every non-square value takes this branch, moving from -0.5 of own width back to 0.
            tranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            tranAnim.setFillEnabled(true);
            tranAnim.setFillBefore(true);
            tranAnim.setFillAfter(true);
            tranAnim.setInterpolator(new DecelerateInterpolator());
            tranAnim.setDuration(animDuration);
            startAnimation(tranAnim);

            mSquareModeTv.setTextColor(Color.WHITE);
            mLongModeTv.setTextColor(getResources().getColor(R.color.app_theme_color_press));
        }
        mCurrentPictureMode = mode;
    }
}
