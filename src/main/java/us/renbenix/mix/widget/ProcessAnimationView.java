/*
 * A TextView that shows either a loading text with a percentage or, once a progress value is set,
 * a two-colour horizontal bar in place of the text. An mValue of -1 selects text drawing. Any
 * other value makes onDraw fill the left share of the width with one paint and the rest with the
 * other. Both animations run through one shared ValueAnimator, so starting either one, or setting
 * the text or text value directly, cancels whatever is running.
 */
package us.renbenix.mix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import us.renbenix.mix.R;

public class ProcessAnimationView extends TextView {
    private Paint mUpPaint;
    private Paint mDownPaint;
    private Rect mViewRect = new Rect();
    /**
     * The percentage for the bar. -1 means no bar, so the view draws as a normal TextView.
     */
    private int mValue = -1;
    private float mScale;
    private ValueAnimator mAnimator;
    private static final float SCALE_ROTATE = 0.005F;
    private static final float SCALE_START = 0.01F;
    private static final float SCALE_END = 0.99F;
    private boolean isShowAnimation = false;
    private boolean isShowLastAnimation = false;

    private ProcessAnimationFinish mOnFinish;
    private String mText;

    private int mTextValue;

    public ProcessAnimationView(Context context) {
        super(context);
        init();
    }

    public ProcessAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProcessAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mUpPaint = new Paint();
        mUpPaint.setColor(getResources().getColor(R.color.app_theme_color_press));
        mUpPaint.setStyle(Paint.Style.FILL);
        mDownPaint = new Paint();
        mDownPaint.setColor(getResources().getColor(R.color.app_theme_color_focus));
        mDownPaint.setStyle(Paint.Style.FILL);
        mScale = SCALE_START;
        // The prefix placed before the percentage in every text update.
        mText = getResources().getString(R.string.store_loading);
    }

    public void showAnimation() {
        isShowAnimation = true;
        isShowLastAnimation = false;
        mScale = SCALE_START;
        invalidate();
    }

    public void showRemainAnimation() {
        isShowAnimation = true;
        isShowLastAnimation = true;
        mScale = SCALE_END;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mValue != -1) {
            canvas.getClipBounds(mViewRect);
            // With mValue 40 and a clip right edge of 500, the first rect covers 0 to 200 and the
            // second covers 200 to 500. super.onDraw is skipped, so no text appears over the bar.
            float scale = mValue * 1.0F / 100;
            canvas.drawRect(0, 0, mViewRect.right * (scale), mViewRect.bottom, mUpPaint);
            canvas.drawRect(mViewRect.right * (scale), 0, mViewRect.right, mViewRect.bottom, mDownPaint);
        } else {
            super.onDraw(canvas);
        }

    }

    public void setOnProcessFinishListener(ProcessAnimationFinish onFinish) {
        mOnFinish = onFinish;
    }

    /**
     * change text from start to end
     *
     * @param start
     * @param end
     */
    public void showTextProgressAnim(int start, int end) {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        // Only the upper end is clamped. The start value is used as given.
        if (end > 100) {
            end = 100;
        }
        mTextValue = start;
        mAnimator = ValueAnimator.ofInt(mTextValue, end);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTextValue = (int) animation.getAnimatedValue();
                // Each frame rewrites the whole text as the prefix, a space, the current value and
                // a percent sign.
                ProcessAnimationView.this.setText(mText + " " + mTextValue + "%");
            }
        });
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new DecelerateInterpolator(4));
        mAnimator.start();
    }

    /**
     * change view progress from old to end
     *
     * @param end
     */
    public void showProgressAnimAndEnd(int end) {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        if (end > 100) {
            end = 100;
        }
        // The -1 "no bar" value is raised to 0 so the animation starts from an empty bar. Its
        // first frame switches onDraw from text to bar.
        if(mValue < 0){
            mValue = 0;
        }
        mAnimator = ValueAnimator.ofInt(mValue, end);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (int) animation.getAnimatedValue();
                // Each frame stores the value and requests a redraw. onDraw reads mValue directly.
                ProcessAnimationView.this.postInvalidate();
            }
        });
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new DecelerateInterpolator(4));
        mAnimator.start();
    }


    public void setFinish() {
        // A value of 100 fills the whole width with the first paint.
        mValue = 100;
        invalidate();
    }

    public void setTextString(String text) {
        // Cancelling stops a running text animation from overwriting this text on its next frame.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        setText(text);
    }

    public void setValue(int value) {
        // Passing -1 returns the view to drawing its text. The value is not clamped.
        this.mValue = value;
        this.invalidate();
    }

    public void setTextValue(int value) {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        setText(mText + " " + value + "%");
    }

    public interface ProcessAnimationFinish {
        void onFinish();

        void onProcess();
    }
}
