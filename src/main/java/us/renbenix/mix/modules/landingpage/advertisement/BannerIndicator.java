/*
 * Draws one centred row of dots, sized by the banner count given to setCount and highlighted at
 * the index given to setCurrentItem. onMeasure asks for exactly the row's width and one dot's
 * height, plus padding.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per banner, the current one drawn solid white and the others half white.
 */
public class BannerIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mCurrentItem;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp. At density 2, the radius becomes 6 px and the gap 16 px.
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void setCount(int count) {
        mCount = count;
        // An index that is now past the end falls back to the first dot.
        if (mCurrentItem >= count) {
            mCurrentItem = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 3 dots: 3 × 12 + 2 × 16 = 68 px. With 0 dots, the max keeps
        // the width at 0 rather than minus one gap.
        int width = (int) Math.ceil(Math.max(0, mCount * 2 * mRadius + (mCount - 1) * mGap));
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrentItem ? Color.WHITE : 0x80FFFFFF);
            // Dot centre: left padding, then one radius, then one dot width plus one gap for each
            // dot before it.
            canvas.drawCircle(getPaddingLeft() + mRadius + i * (2 * mRadius + mGap), y, mRadius, mPaint);
        }
    }
}
