/*
 * A custom slider drawn as one thumb bitmap that moves along a horizontal or vertical track. Its
 * integer position mCurrentValue runs from 0 to mMaxValue and stands for the float value
 * (mCurrentValue + mStartValue) * mStep. setOrientation must run first, because nothing is drawn
 * without its bitmap; setSeekLength must run before setDefaultValue or setValue, because they
 * divide by mStep. Touches go through a GestureDetector: a drag moves the thumb's pixel offset and
 * rounds it to a value, a tap steps one unit toward the tap point, and on release a Scroller snaps
 * the thumb to the value's exact spot while onDraw reads the animation. Track geometry is worked
 * out lazily on the first draw.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.renbenix.ui.widget.SeekBar;

import us.renbenix.mix.R;

public class CurveSeekBar extends View {


    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;


    private SeekBar.OnSeekChangeListener mListener;


    /*
     * 最大值，会以setSeekLength中设置的参数为准
     */
    private int mMaxValue = 100;
    /*
     * 当前进度
     */
    private int mCurrentValue = 50;
    /**
     * 是否支持点击跳转一格
     */
    private boolean mSupportSingleTap = true;
    /**
     * 下限
     */
    private int mStart = -1;
    /**
     * 上限
     */
    private int mEnd = -1;
    /**
     * 设置的最终值的基准
     */
    private int mStartValue;
    /**
     * 步长
     */
    private float mStep;

    /*
     * 动画滚动到的位置
     */
    private float mThumbOffset;
    /**
     * seekbar的长度，由控件尺寸计算
     */
    private float mSeekLength;
    /**
     * 游标的起始位置
     */
    private float mSeekLineStart;
    /**
     * 游标的结束位置
     */
    private float mSeekLineEnd;

    private int mOrientation;

    private Bitmap mBitmap;


    private GestureDetector mGestureDetector;

    private Paint mThumbPaint;

    private Scroller mScroller;

    /**
     * Identity transform, used by onDown so the start value is passed on unchanged.
     */
    private static SeekBar.ITransformer mDefTransformer = new SeekBar.ITransformer() {
        @Override
        public float transform(float value, boolean start) {
            return value;
        }
    };
    private SeekBarGestureListener mGestureListener;

    public void setOnSeekChangeListener(SeekBar.OnSeekChangeListener listener) {
        mListener = listener;
    }

    public CurveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mGestureListener = new SeekBarGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mThumbPaint = new Paint();
        mThumbPaint.setAntiAlias(true);

        mSupportSingleTap = true;
    }

    public float dpToPixel(float dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {

            // A zero mSeekLength means the geometry is not yet computed; reset() sets it back to
            // zero to force this again. For example, with width 300, side paddings of 10 and a 20
            // px bitmap, the track is 260 long, runs from 10 to 270, and value 50 of 100 gives an
            // offset of 130, so the thumb's left edge is at 140.
            if (mSeekLength == 0) {
                if (mOrientation == HORIZONTAL) {
                    int width = getWidth();
                    mSeekLength = width - getPaddingLeft() - getPaddingRight() - mBitmap.getWidth();
                    mSeekLineStart = getPaddingLeft();
                    mSeekLineEnd = width - getPaddingRight() - mBitmap.getWidth();

                    int currValue = Math.max(0,mCurrentValue);
                    mThumbOffset = mSeekLength * currValue / mMaxValue;
                } else {
                    int height = getHeight();
                    mSeekLength = height - getPaddingTop() - getPaddingBottom() - mBitmap.getHeight();
                    // Vertically the track starts at the bottom and the offset grows upward, which
                    // is why top is start minus offset below.
                    mSeekLineStart = height - getPaddingBottom() - mBitmap.getHeight();
                    mSeekLineEnd = getPaddingTop();

                    int currValue = Math.max(0,mCurrentValue);
                    mThumbOffset = mSeekLength * currValue / mMaxValue;
                }
            }

            float left;
            float top;
            if (mOrientation == HORIZONTAL) {
                left = mSeekLineStart + mThumbOffset;
                top = getPaddingTop();
            } else {
                left = getPaddingLeft();
                top = mSeekLineStart - mThumbOffset;
            }
            canvas.drawBitmap(mBitmap, left, top, mThumbPaint);

            // still scrolling
            if (mScroller.computeScrollOffset()) {
                // Only Y is animated, and it carries the offset for both orientations; invalidate
                // keeps redrawing frames until the scroll ends.
                mThumbOffset = mScroller.getCurrY();
                invalidate();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is handled inside onSingleTapUp, which returns true and reports its own stop, so
        // this branch handles the release after a drag.
        boolean ret = mGestureDetector.onTouchEvent(event);
        if (!ret) {
            if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                mGestureListener.onUp(event);
                if (mListener != null) {
                    mListener.onSeekStopped((mCurrentValue + mStartValue) * mStep, mStep);
                }
                ret = true;
            }
        }
        return ret;
    }

    // 设置方向
    public void setOrientation(int mMode) {
        mOrientation = mMode;
        if (mMode == HORIZONTAL) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curve_bar_h);
        } else {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curve_bar_v);
        }
    }

    public void setSeekLength(int start, int end, float step) {
        // For example, start -50, end 50 and step 1 give mMaxValue 100 and mStartValue -50, so
        // internal position 0 stands for -50. With start 0, end 100 and step 0.5, mMaxValue is
        // 200.
        mMaxValue = Math.round((end - start) / step);
        mStartValue = Math.round(start / step);
        mStep = step;
    }

    /**
     * 设置默认当前值
     */
    public void setDefaultValue(float value) {
        // 四舍五入
        mCurrentValue = Math.round(value / mStep) - mStartValue;
        // Unlike setValue, this does not notify the listener. With step 1 and mStartValue -50, a
        // value of 0 becomes position 50.
        updateThumbOffset();
        invalidate();
    }

    /**
     * 比对之后判断是否要更新当前值
     */
    public void setValue(float value) {
        // 四舍五入
        int newValue = Math.round(value / mStep) - mStartValue;
        // The listener hears only about changes that move to a different whole step.
        // postInvalidate lets this be called from a non-UI thread.
        if (newValue != mCurrentValue) {
            mCurrentValue = newValue;
            if (mListener != null) {
                mListener.onSeekChanged((mStartValue + newValue) * mStep, mStep);
            }
            updateThumbOffset();
            postInvalidate();
        }

    }

    public float getValue() {
        return (mCurrentValue + mStartValue) * mStep;
    }

    /**
     * Updates the value and notifies the listener but leaves the thumb where it is; each caller
     * positions the thumb itself.
     */
    private void setValueInternal(int value) {
        if (mCurrentValue != value) {
            mCurrentValue = value;
            if (mListener != null) {
                mListener.onSeekChanged((mStartValue + value) * mStep, mStep);
            }
        }
    }

    private void updateThumbOffset() {
        // The two ends are pinned to the exact track bounds so float rounding cannot leave the
        // thumb short of the end. Before the geometry exists mSeekLength is 0, and onDraw
        // recomputes the offset later.
        if (mCurrentValue <= 0) {
            mThumbOffset = 0;
        } else if (mCurrentValue == mMaxValue) {
            if (mOrientation == HORIZONTAL) {
                mThumbOffset = mSeekLineEnd - mSeekLineStart;
            } else {
                mThumbOffset = mSeekLineStart - mSeekLineEnd;
            }
        } else {
            // For example, position 25 on a 260 px track with max 100 gives an offset of 65.
            mThumbOffset = mCurrentValue * mSeekLength / mMaxValue;
        }
    }

    private class SeekBarGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mListener != null) {
                // The value is reported both as a float and as the whole step count mCurrentValue
                // + mStartValue.
                mListener.onSeekStarted(mDefTransformer.transform((mCurrentValue + mStartValue) * mStep, false), mCurrentValue + mStartValue);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean ret = false;
            if (mSupportSingleTap) {
                // The default is one step down. It becomes one step up only when the tap lands
                // past the thumb's leading edge: to its right when horizontal, above it when
                // vertical (smaller y). The result is clamped to mStart/mEnd first, then to
                // 0..mMaxValue.
                int newValue = mCurrentValue - 1;
                if (mOrientation == HORIZONTAL) {
                    if (e.getX() > mSeekLineStart + mThumbOffset) {
                        newValue = mCurrentValue + 1;
                    }
                } else {
                    if(e.getY() < mSeekLineStart - mThumbOffset) {
                        newValue = mCurrentValue + 1;
                    }
                }
                if (mStart != -1 && newValue < mStart) {
                    newValue = mStart;
                }
                if (mEnd != -1 && newValue > mEnd) {
                    newValue = mEnd;
                }
                if (newValue < 0) {
                    newValue = 0;
                }
                if (newValue > mMaxValue) {
                    newValue = mMaxValue;
                }
                setValueInternal(newValue);

                // Work out the target offset, start a 400 ms scroll from the old offset to it,
                // then restore the old offset so that onDraw animates from where the thumb was.
                float initThumbOffset = mThumbOffset;
                updateThumbOffset();
                mScroller.startScroll(0, Math.round(initThumbOffset), 0, Math.round(mThumbOffset - initThumbOffset), 400);
                mThumbOffset = initThumbOffset;
                postInvalidate();

                if (mListener != null) {
                    mListener.onSeekStopped((mCurrentValue + mStartValue) * mStep, mStep);
                }
                ret = true;
            }

            return ret;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if(mOrientation == HORIZONTAL) {
                // distanceX is the previous x minus the current x, so subtracting it moves the
                // thumb with the finger. Vertically, distanceY is added because the offset grows
                // upward.
                mThumbOffset = mThumbOffset - distanceX;
                // The mStart/mEnd limits are turned into pixels with the same ratio
                // updateThumbOffset uses.
                if (mStart != -1 && mThumbOffset < mSeekLength * mStart / mMaxValue) {
                    mThumbOffset = mSeekLength * mStart / mMaxValue;
                }
                if (mEnd != -1 && mThumbOffset > mSeekLength * mEnd / mMaxValue ) {
                    mThumbOffset = mSeekLength * mEnd / mMaxValue;
                }
                if (mThumbOffset < 0) {
                    mThumbOffset = 0;
                }
                if (mThumbOffset > mSeekLineEnd - mSeekLineStart) {
                    mThumbOffset = mSeekLineEnd - mSeekLineStart;
                }
            } else {
                mThumbOffset = mThumbOffset + distanceY;
                if (mStart != -1 && mThumbOffset < mSeekLength * mStart / mMaxValue) {
                    mThumbOffset = mSeekLength * mStart / mMaxValue;
                }
                if (mEnd != -1 && mThumbOffset > mSeekLength * mEnd / mMaxValue ) {
                    mThumbOffset = mSeekLength * mEnd / mMaxValue;
                }
                if (mThumbOffset > mSeekLineStart - mSeekLineEnd) {
                    mThumbOffset = mSeekLineStart - mSeekLineEnd;
                }
                if (mThumbOffset < 0) {
                    mThumbOffset = 0;
                }
            }

            // Converts pixels back to a value, e.g. an offset of 130 on a 260 px track with max
            // 100 gives 50.
            float newValue = mThumbOffset * mMaxValue / mSeekLength ;
            if (newValue < 0) {
                newValue = 0;
            }
            if (newValue > mMaxValue) {
                newValue = mMaxValue;
            }
            setValueInternal(Math.round(newValue));

            invalidate();
            return true;
        }

        /**
         * Called from onTouchEvent rather than by the detector. With a duration of 0, the next
         * onDraw draws the thumb once at the drag position, takes the final offset from the
         * scroller and redraws it snapped.
         */
        public boolean onUp(MotionEvent e) {
            float initThumbOffset = mThumbOffset;
            updateThumbOffset();
            mScroller.startScroll(0, Math.round(initThumbOffset), 0, Math.round(mThumbOffset - initThumbOffset), 0);
            mThumbOffset = initThumbOffset;
            invalidate();
            return true;
        }
    }

    /**
     * Limits are in internal positions (0..mMaxValue), and -1 turns either one off.
     */
    public void setLimit(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    /**
     * Clears the geometry so the next onDraw recomputes it, and aborts any running snap animation.
     * mStep becomes 0, so setSeekLength is needed again. Integer.MAX_VALUE matches no position in
     * 0..mMaxValue, so the next in-range setValue is reported to the listener.
     */
    public void reset() {
        mStart = -1;
        mEnd = -1;
        mSeekLength = 0;
        mSeekLineStart = 0;
        mSeekLineEnd = 0;
        mThumbOffset = 0;
        mMaxValue = 0;
        mCurrentValue = Integer.MAX_VALUE;
        mStartValue = 0;
        mStep = 0;
        mScroller.abortAnimation();
    }

}
