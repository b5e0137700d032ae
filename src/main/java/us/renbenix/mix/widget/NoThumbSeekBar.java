package us.renbenix.mix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Thin value bar without a thumb. A nail of getNailWidth() pixels marks the base value in the
 * middle of the line, and the part between the nail and the value is drawn in the line colour.
 * Values run from min to max in steps (0..200 around 100 until setSeekLength); values above the
 * base sit to the right of the nail. Touches move the value unless disableTouch was called.
 */
public class NoThumbSeekBar extends View {

    private int mMin = 0;
    private int mMax = 200;
    private int mBase = 100;
    private float mStep = 1;
    private int mValue = 100;
    private boolean mTouchEnabled = true;
    private final int mNailWidth;
    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NoThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mNailWidth = Math.round(2 * density);
        mBasePaint.setColor(Color.GRAY);
        mBasePaint.setStrokeWidth(2 * density);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(2 * density);
    }

    public void setSeekLength(int min, int max, int base, float step) {
        mMin = min;
        mMax = max;
        mBase = base;
        mStep = step;
        setValue(mValue);
    }

    public void setValue(int value) {
        value = Math.round(Math.round((value - mMin) / mStep) * mStep) + mMin;
        mValue = Math.max(mMin, Math.min(mMax, value));
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public int getNailWidth() {
        return mNailWidth;
    }

    public void disableTouch() {
        mTouchEnabled = false;
    }

    public void setBaseLineColor(String color) {
        mBasePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setLineColor(String color) {
        mLinePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * X of a value: the width without the nail is shared out over min..max, and values above the
     * base move past the nail.
     */
    private float valueToX(int value) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - mNailWidth;
        float x = getPaddingLeft() + w * (value - mMin) / (mMax - mMin);
        return value > mBase ? x + mNailWidth : x;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mBasePaint);
        float base = valueToX(mBase);
        canvas.drawLine(base, y, valueToX(mValue), y, mLinePaint);
        canvas.drawRect(base, 0, base + mNailWidth, getHeight(), mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !isEnabled()) {
            return false;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - mNailWidth;
        setValue(Math.round(mMin + (event.getX() - getPaddingLeft()) * (mMax - mMin) / w));
        return true;
    }
}
