package com.renbenix.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The adjust slider of the edit screens. Its value runs from start to end in steps, and a nail
 * marks the base (no-effect) value. The line is drawn plain with the part between nail and thumb
 * highlighted (NORMAL), as a drawable (BITMAP, see setLineDrable) or as a colour gradient
 * (SHADER, see setLineClors). Listeners get the value and its display value, which is
 * value / step unless an ITransformer says otherwise. The user drags the thumb, or taps beside it
 * to move one step that way (unless setSingleTapSupport(false)).
 */
public class SeekBar extends View {

    public enum DrawMode {
        NORMAL, BITMAP, SHADER
    }

    public interface OnSeekChangeListener {
        void onSeekStarted(float currentValue, float currDisplayValue);

        void onSeekChanged(float currentValue, float currDisplayValue);

        void onSeekStopped(float currentValue, float currDisplayValue);
    }

    /**
     * Told when setDefaultValue puts a value on the bar.
     */
    public interface OnSeekDefaultListener {
        void onSeekDefaulted(float currentValue);
    }

    /**
     * Turns a bar value into the value shown. isFromSeek is true when the user moved the bar.
     */
    public interface ITransformer {
        float transform(float value, boolean isFromSeek);
    }

    private float mStep = 1;
    private float mBase;
    /** start / step, so a value is (mFirst + mIndex) * mStep. */
    private int mFirst;
    /** Number of steps from start to end. */
    private int mMax = 100;
    private int mIndex;
    private ITransformer mTransformer;
    private OnSeekChangeListener mListener;
    private OnSeekDefaultListener mDefaultListener;
    private boolean mSingleTap = true;
    private DrawMode mDrawMode = DrawMode.NORMAL;
    private Drawable mLineDrawable;
    private int[] mLineColors;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineWidth;
    private final float mGradientLineWidth;
    private final float mNailRadius;
    private final float mNailStrokeWidth;
    private final float mThumbRadius;
    private final int mLineColor;
    private final int mHighlightColor;
    private final int mThumbColor;
    private final int mTouchSlop;

    private float mDownX;
    private int mDownIndex;
    private boolean mDragging;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        mLineWidth = res.getDimension(R.dimen.seekbar_line_width);
        mGradientLineWidth = res.getDimension(R.dimen.seekbar_gradient_seek_bar_line_width);
        mNailRadius = res.getDimension(R.dimen.seekbar_nail_radius);
        mNailStrokeWidth = res.getDimension(R.dimen.seekbar_nail_stroke_width);
        mThumbRadius = res.getDimension(R.dimen.seekbar_thumb_radius);
        mLineColor = res.getColor(R.color.menu_item_text_normal);
        mHighlightColor = res.getColor(R.color.menu_item_text_click);
        mThumbColor = res.getColor(R.color.menu_item_text_selected);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSeekLength(float start, float end, float base, float step) {
        setSeekLength(start, end, base, step, null);
    }

    /**
     * Sets the range; the current value is kept, held inside the new range.
     */
    public void setSeekLength(float start, float end, float base, float step, ITransformer transformer) {
        float value = getValue();
        mStep = step;
        mBase = base;
        mFirst = Math.round(start / step);
        mMax = Math.round(end / step) - mFirst;
        mTransformer = transformer;
        mIndex = toIndex(value);
        invalidate();
    }

    /**
     * Back to range 0..100 in steps of 1 at value 0, with no transformer.
     */
    public void reset() {
        mStep = 1;
        mBase = 0;
        mFirst = 0;
        mMax = 100;
        mIndex = 0;
        mTransformer = null;
        mDragging = false;
        invalidate();
    }

    public float getValue() {
        return (mFirst + mIndex) * mStep;
    }

    public float getDisplayValue(float value) {
        return display(value, false);
    }

    /**
     * Moves the bar; the change listener hears of it if the step changed.
     */
    public void setValue(float value) {
        setIndex(toIndex(value), false);
    }

    /**
     * Moves the bar as a user action: started, changed and stopped are reported, so the listener
     * can record an undo step.
     */
    public void setUndoValue(float value) {
        if (mListener != null) {
            mListener.onSeekStarted(getValue(), display(getValue(), true));
        }
        setIndex(toIndex(value), true);
        if (mListener != null) {
            mListener.onSeekStopped(getValue(), display(getValue(), true));
        }
    }

    /**
     * Shows a model value without telling the change listener.
     */
    public void setValueFromModel(float value) {
        mIndex = toIndex(value);
        invalidate();
    }

    /**
     * Shows a value without telling the change listener; the default listener hears of it.
     */
    public void setDefaultValue(float value) {
        setValueFromModel(value);
        if (mDefaultListener != null) {
            mDefaultListener.onSeekDefaulted(getValue());
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mListener = listener;
    }

    public OnSeekChangeListener getOnSeekChangeListener() {
        return mListener;
    }

    public void setOnDefaultListener(OnSeekDefaultListener listener) {
        mDefaultListener = listener;
    }

    public void setSingleTapSupport(boolean support) {
        mSingleTap = support;
    }

    public void setDrawMode(DrawMode mode) {
        mDrawMode = mode;
        invalidate();
    }

    public void setLineDrable(int resId) {
        mLineDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setLineClors(int[] colors) {
        mLineColors = colors;
        invalidate();
    }

    private int toIndex(float value) {
        return Math.max(0, Math.min(mMax, Math.round(value / mStep) - mFirst));
    }

    private float display(float value, boolean fromSeek) {
        return mTransformer != null ? mTransformer.transform(value, fromSeek) : value / mStep;
    }

    private void setIndex(int index, boolean fromSeek) {
        index = Math.max(0, Math.min(mMax, index));
        if (index != mIndex) {
            mIndex = index;
            invalidate();
            if (mListener != null) {
                mListener.onSeekChanged(getValue(), display(getValue(), fromSeek));
            }
        }
    }

    private float trackLength() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
    }

    private float indexToX(float index) {
        return getPaddingLeft() + mThumbRadius + (mMax == 0 ? 0 : trackLength() * index / mMax);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(4 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = indexToX(0);
        float right = indexToX(mMax);
        float thumb = indexToX(mIndex);
        float base = indexToX(Math.max(0, Math.min(mMax, mBase / mStep - mFirst)));
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawMode == DrawMode.BITMAP && mLineDrawable != null) {
            int half = Math.round(mGradientLineWidth / 2);
            mLineDrawable.setBounds(Math.round(left), Math.round(cy) - half, Math.round(right), Math.round(cy) + half);
            mLineDrawable.draw(canvas);
        } else if (mDrawMode == DrawMode.SHADER && mLineColors != null) {
            mPaint.setShader(new LinearGradient(left, 0, right, 0, mLineColors, null, Shader.TileMode.CLAMP));
            mPaint.setStrokeWidth(mGradientLineWidth);
            canvas.drawLine(left, cy, right, cy, mPaint);
            mPaint.setShader(null);
        } else {
            mPaint.setStrokeWidth(mLineWidth);
            mPaint.setColor(mLineColor);
            canvas.drawLine(left, cy, right, cy, mPaint);
            mPaint.setColor(mHighlightColor);
            canvas.drawLine(base, cy, thumb, cy, mPaint);
        }
        mPaint.setColor(mThumbColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mNailStrokeWidth);
        canvas.drawCircle(base, cy, mNailRadius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(thumb, cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownIndex = mIndex;
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onSeekStarted(getValue(), display(getValue(), true));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    // The drag counts from here, so the thumb does not jump by the slop.
                    mDragging = true;
                    mDownX = x;
                }
                if (mDragging && trackLength() > 0) {
                    setIndex(mDownIndex + Math.round((x - mDownX) * mMax / trackLength()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mSingleTap) {
                    setIndex(mIndex + (x > indexToX(mIndex) ? 1 : -1), true);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mListener != null) {
                    mListener.onSeekStopped(getValue(), display(getValue(), true));
                }
                return true;
            default:
                return false;
        }
    }
}
