/*
 * Image view that erases a slanted strip of itself after the image is drawn, leaving one side of a
 * diagonal line visible. The line runs from mTopPosition times the width at the top edge to
 * mBottomPosition times the width at the bottom edge. setPosition chooses which side is erased and
 * setClipPosition sets the line. Both must be set before drawing, since unset fractions are 0.
 */
package us.renbenix.mix.modules.cropImage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;

/**
 * ImageView that clears a slanted part of itself, left or right of the clip line.
 */
public class CompareImageView extends ImageLoaderView {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private Path mPath;
    private int mWindowWidth;
    private int mWindowHeight;
    private PorterDuffXfermode mPorterDuffXfermode;
    private Paint mPaint;
    private int mPosition = LEFT;

    private float mTopPosition;
    private float mBottomPosition;

    public CompareImageView(Context context) {
        super(context);
        init();
    }

    public CompareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only LEFT and RIGHT draw a shape; any other value leaves the path empty and nothing is
     * erased.
     */
    public void setPosition(int val) {
        mPosition = val;
    }

    private void init() {
        mPath = new Path();
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(mPorterDuffXfermode);
        mPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // RIGHT erases everything left of the line. With a width of 1000 and fractions 0.6 and
        // 0.54, the cleared shape spans x 0 to 600 at the top and 0 to 540 at the bottom.
        if (mPosition == RIGHT) {
            mPath.moveTo(0, 0);
            mPath.lineTo(mWindowWidth * mTopPosition, 0);
            mPath.lineTo(mWindowWidth * mBottomPosition, mWindowHeight);
            mPath.lineTo(0, mWindowHeight);
        } else if (mPosition == LEFT) {
            // LEFT erases everything right of the line, from 600 to 1000 at the top and 540 to
            // 1000 at the bottom in the same example.
            mPath.moveTo(mWindowWidth * mTopPosition, 0);
            mPath.lineTo(mWindowWidth, 0);
            mPath.lineTo(mWindowWidth, mWindowHeight);
            mPath.lineTo(mWindowWidth * mBottomPosition, mWindowHeight);
        }
        // The CLEAR transfer mode makes the covered pixels transparent instead of painting a
        // colour.
        canvas.drawPath(mPath, mPaint);
    }

    public void setClipPosition(float startX, float endX) {
        mTopPosition = startX;
        mBottomPosition = endX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes come from the measure specs, not from the final measured size.
        mWindowWidth = MeasureSpec.getSize(widthMeasureSpec);
        mWindowHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}
