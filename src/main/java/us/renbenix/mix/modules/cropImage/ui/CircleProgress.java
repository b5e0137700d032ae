/*
 * Yellow ring view that draws an arc from the top and, when animated, sweeps it clockwise from 0
 * to a full circle over five seconds. statAnimation builds a new ValueAnimator whose update
 * callback writes the angle into sweepAngle and invalidates, so onDraw redraws the arc at the new
 * sweep. The caller's listener is attached to that animator to learn of its end or cancel. cancel
 * and isRunning act on the latest animator; before the first start they do nothing and return
 * false.
 */
package us.renbenix.mix.modules.cropImage.ui;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import us.renbenix.mix.R;

public class CircleProgress extends View {
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so 270 puts the arc's start at 12
     * o'clock.
     */
    private int startAngle = 270;
    private int sweepAngle = 0;
    private Paint mPaint;
    /**
     * A field initializer runs after the View constructor, so getResources is already usable here
     * and the width is set before init reads it.
     */
    private int borderWidth = getResources().getDimensionPixelOffset(R.dimen.circle_progress_width);
    private ValueAnimator mAnimator;

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so insetting by the full border width keeps the whole
        // stroke inside the padding.
        float offsetLeft = getPaddingLeft() + borderWidth;
        float offsetTop = getPaddingTop() + borderWidth;
        float offsetRight = getWidth() - getPaddingRight() - borderWidth;
        float offsetBottom = getHeight() - getPaddingBottom() - borderWidth;
        RectF oval = new RectF(offsetLeft, offsetTop, offsetRight, offsetBottom);
        canvas.drawArc(oval, startAngle, sweepAngle, false, mPaint);
    }

    public void statAnimation(AnimatorListenerAdapter animatorListenerAdapter) {
        setRotation(0);
        mAnimator = new ValueAnimator();
        mAnimator.setIntValues(0, 360);
        mAnimator.setDuration(5000);
        // A factor of 3 makes the sweep fast at first and very slow near 360.
        mAnimator.setInterpolator(new DecelerateInterpolator(3));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(animatorListenerAdapter);
        mAnimator.start();
    }

    public void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public boolean isRunning() {
        if (mAnimator != null) {
            return mAnimator.isRunning();
        }
        return false;
    }
}
