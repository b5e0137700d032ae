/*
 * Fades in each child view in turn, 400 ms each, one after another in layout order. The caller's
 * listener is attached only to the last child's animation, so it hears when the whole sequence
 * finishes.
 */
package us.renbenix.mix.modules.cropImage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class MixTitleView extends LinearLayout {
    private AlphaAnimation mTextAlphaAnimation;

    public MixTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithAnimation(Animation.AnimationListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            View childCategory = getChildAt(i);
            // 定义动画与动画效果 以及出现时间
            mTextAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            mTextAlphaAnimation.setDuration(400);
            // Child i begins after i times 400 ms, so the third child starts at 800 ms and ends at
            // 1200 ms.
            mTextAlphaAnimation.setStartOffset(i * 400);
            // With no children the loop is skipped and the listener is never called.
            if (i == (getChildCount() - 1)) {
                mTextAlphaAnimation.setAnimationListener(listener);
            }
            childCategory.startAnimation(mTextAlphaAnimation);
            childCategory.setVisibility(View.VISIBLE);
        }
    }
}
