/*
 * Draws a horizontal tick ruler that the user drags sideways to pick a degree, and reports the
 * degree under the centre guide line to a listener. Touches inside the clip rectangle turn finger
 * travel into pixel offsets. `notifyChangeOffset` splits each offset into whole degree steps of
 * `mUnitySize` pixels and a leftover shift of the first visible tick, clamps the result, and posts
 * a redraw through `mHandler`. `onDraw` recomputes the unit size from the width and redraws the
 * ticks. While drawing, it calls the listener only when the first tick's degree has changed since
 * the previous draw.
 */
package com.renbenix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.Camera360Lib.log.GLogger;

public class RotateSeekBar extends View {

    /**
     * Shared by all instances and set in `init` to the first-tick limits that keep the centre
     * degree within -25..25: max is 25-8=17 and min is -25-8=-33.
     */
    private static int FIRST_LINE_MIN_DEGREE = 0;
    private static int FIRST_LINE_MAX_DEGREE = 0;
    private static final int MIN_DEGREE = -25;
    private static final int MAX_DEGREE = 25;
    /**
     * The ruler spans 18 units and the first tick sits one unit in, so the centre at width/2 is 9
     * units from the left edge, 8 ticks after the first; the centre degree is therefore the first
     * degree plus 8.
     */
    private static final int MIDDLE_DEGREE_OFFSET = 8;
    private static final int INVALIDATE_VIEW = 1;
    public static final int FIRST_LINE_START_DEGREE = -8;

    public static final int OFFSET_SENSITY = 2;

    public static final int MOVE_TYPE_LEFT = 1;
    public static final int MOVE_TYPE_RIGHT = 2;
    public static final int MOVE_TYPE_ZERO = 3;
    private static final int NORMAL_SPACE_UNIT_NUMBERS = 18;

    private static final String TAG = RotateSeekBar.class.getSimpleName();

    private static final int HEIGHT_WEIGHT_SUMS = 14;
    private static final int BOTTOM_SPACE_WEIGHT = 2;
    private static final int SMALL_LINE_WEIGHT = 6;
    private static final int BIG_LINE_WEIGHT = 8;
    private static final int MIDDLE_GUIDE_LINE_WEIGHT = 4;
    private Paint mMainPaint;
    private Paint mSmallPaint;
    private Paint mBigPaint;
    private int mUnitySize;
    /**
     * While this stays MOVE_TYPE_ZERO, which is the initial value, every draw resets the ruler to
     * its start position.
     */
    private int mMoveType;
    private int mFirstLineOffset = 0;
    private int mFirstLineDegree;
    private int mPreFirstLineDegree;
    Rect mRect = new Rect();
    private DegreeChangeEvent mDegreeChangeEvent;

    private int[] mAlpha = {40, 60, 80, 100, 120, 140, 160, 180, 200, 180, 160, 140, 120, 100, 80, 60, 40};
    private int mCurFingerPos;

    public RotateSeekBar(Context context) {
        super(context);
        init();
    }

    public RotateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        mMainPaint = new Paint();
        mMainPaint.setColor(Color.BLUE);

        mBigPaint = new Paint();
        mBigPaint.setColor(Color.WHITE);
        mBigPaint.setStrokeWidth(3f);
        mBigPaint.setTextSize(35f);
        mBigPaint.setAlpha(140);

        mSmallPaint = new Paint();
        mSmallPaint.setColor(Color.WHITE);
        mSmallPaint.setStrokeWidth(2f);
        mSmallPaint.setAlpha(140);

        mMoveType = MOVE_TYPE_ZERO;

        mPreFirstLineDegree = FIRST_LINE_START_DEGREE;
        mFirstLineDegree = FIRST_LINE_START_DEGREE;
        FIRST_LINE_MAX_DEGREE = MAX_DEGREE - MIDDLE_DEGREE_OFFSET;
        FIRST_LINE_MIN_DEGREE = MIN_DEGREE - MIDDLE_DEGREE_OFFSET;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The unit size is known only after a draw, and `notifyChangeOffset` divides by it, so a
        // drag must not be handled before the first draw or while the width is under 18 pixels.
        canvas.getClipBounds(mRect);
        mUnitySize = mRect.width() / NORMAL_SPACE_UNIT_NUMBERS;
        Log.e("Test", "rect:" + mRect.width() + "x" + mRect.height());
        int saveCount = canvas.getSaveCount();
        canvas.save();

        drawSeekBar(canvas);

        canvas.restoreToCount(saveCount);

        // Recording the drawn degree here makes the listener fire once per change rather than on
        // every redraw.
        mPreFirstLineDegree = mFirstLineDegree;
    }

    public Rect getRect() {
        return mRect;
    }

    private void drawSeekBar(Canvas canvas) {
        int height = mRect.height();
        int width = mRect.width();
        // Height splits 2:6:8:4 out of 14; for a height of 140, the baseline is at 120, tall ticks
        // reach 40, short ticks reach 60, and the guide spans 100..140.
        int bottomSpaceHeight = height * BOTTOM_SPACE_WEIGHT / HEIGHT_WEIGHT_SUMS;
        int smallLineHeight = height * SMALL_LINE_WEIGHT / HEIGHT_WEIGHT_SUMS;
        int bigLineHeight = height * BIG_LINE_WEIGHT / HEIGHT_WEIGHT_SUMS;
        int midGuideLineHeight = height * MIDDLE_GUIDE_LINE_WEIGHT / HEIGHT_WEIGHT_SUMS;
        int syLine = height - bottomSpaceHeight;
        int dyBigLine = syLine - bigLineHeight;
        int dySmallLine = syLine - smallLineHeight;
        if (mMoveType == MOVE_TYPE_ZERO) {
            mFirstLineDegree = FIRST_LINE_START_DEGREE;
            mFirstLineOffset = mUnitySize;
        }

        int midDegree = mFirstLineDegree + MIDDLE_DEGREE_OFFSET;
        if (mDegreeChangeEvent != null && mFirstLineDegree != mPreFirstLineDegree) {
            mDegreeChangeEvent.onDegreeChange(midDegree);
        }

        // Tick i is drawn at x = offset + k·unit with degree first+k; every fifth degree gets a
        // tall tick, but only those within -25..25 get a label.
        for (int i = mFirstLineOffset, j = mFirstLineDegree; i <= getWidth(); i += mUnitySize, j++) {
            if ((j % 5) == 0) {
                canvas.drawLine(i, syLine, i, dyBigLine, mBigPaint);
                if (j >= MIN_DEGREE && j <= MAX_DEGREE) {
                    canvas.drawText(String.valueOf(j), i - 12, dyBigLine - 15, mBigPaint);
                }
            } else {
                canvas.drawLine(i, syLine, i, dySmallLine, mSmallPaint);
            }
        }
        canvas.drawLine(width / 2, height, width / 2, height - midGuideLineHeight, mMainPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches outside the clip bounds are dropped, yet `true` is still returned so the view
        // keeps receiving the rest of the gesture.
        if (y > mRect.top && y < mRect.bottom && x > mRect.left && x < mRect.right) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurFingerPos = x;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    invalidateMove(x);
                    break;
            }
        }
        return true;
    }

    private void invalidateMove(int pos) {
        // Moves shorter than `OFFSET_SENSITY` leave `mCurFingerPos` unchanged, so small moves add
        // up until they reach 2 pixels.
        if (pos != mCurFingerPos) {
            int move = pos - mCurFingerPos;
            int moveType = move > 0 ? MOVE_TYPE_RIGHT : MOVE_TYPE_LEFT;
            if (isMoveInvalidate(move)) {
                notifyChangeOffset(moveType, move);
                mCurFingerPos = pos;
            }
        }
    }

    private boolean isMoveInvalidate(int move) {
        return (move != 0 && Math.abs(move) >= OFFSET_SENSITY);
    }

    /**
     * Passing `MOVE_TYPE_ZERO` makes the next draw snap back to the start, where the centre degree
     * is 0.
     */
    public void notifyChangeDegree(int type, float degree) {
        mMoveType = type;
        mHandler.sendEmptyMessage(INVALIDATE_VIEW);
    }

    private void notifyChangeOffset(int moveType, int offset) {
        mMoveType = moveType;
        int degreeOffset = Math.abs(offset) / mUnitySize;
        int remainOffset = Math.abs(offset) % mUnitySize;
        // A drag toward the limit that is already reached, with the first tick resting at one
        // unit, is ignored.
        if ((mFirstLineDegree == FIRST_LINE_MAX_DEGREE && mMoveType == MOVE_TYPE_LEFT && mFirstLineOffset == mUnitySize) ||
                (mFirstLineDegree == FIRST_LINE_MIN_DEGREE && mMoveType == MOVE_TYPE_RIGHT && mFirstLineOffset == mUnitySize)) {
            return;
        }
        // Left drag example with unit 40 and offset 40: a move of -100 gives 2 steps plus 20
        // pixels, so the degree goes from -8 to -6 and the offset becomes 20. If the leftover
        // exceeds the offset, the tick wraps one unit further and the degree gains one more.
        if (mMoveType == MOVE_TYPE_LEFT) {
            mFirstLineDegree += degreeOffset;
            if (remainOffset > mFirstLineOffset) {
                mFirstLineOffset = mUnitySize - (remainOffset - mFirstLineOffset);
                mFirstLineDegree++;
            } else {
                mFirstLineOffset -= remainOffset;
            }
        } else if (mMoveType == MOVE_TYPE_RIGHT) {
            mFirstLineDegree -= degreeOffset;
            // Right drag is the mirror case: when the shift would push the first tick beyond one
            // unit, it wraps back by a unit and the degree drops one more.
            if (mFirstLineOffset + remainOffset > mUnitySize) {
                mFirstLineOffset = mFirstLineOffset + remainOffset - mUnitySize;
                mFirstLineDegree--;
            } else {
                mFirstLineOffset += remainOffset;
            }

        } else if (mMoveType == MOVE_TYPE_ZERO) {
            mFirstLineDegree = 0;
            mFirstLineOffset = 0;
        }
        GLogger.v(TAG, "finger move, the first line degree is: " + mFirstLineDegree + ", offset is: " + mFirstLineOffset);
        // Clamping also puts the first tick back at one unit, so the centre guide sits exactly on
        // -25 or 25.
        if (mFirstLineDegree < FIRST_LINE_MIN_DEGREE) {
            mFirstLineDegree = FIRST_LINE_MIN_DEGREE;
            mFirstLineOffset = mUnitySize;
        } else if (mFirstLineDegree > FIRST_LINE_MAX_DEGREE) {
            mFirstLineDegree = FIRST_LINE_MAX_DEGREE;
            mFirstLineOffset = mUnitySize;
        }
        mHandler.sendEmptyMessage(INVALIDATE_VIEW);
    }

    public void setDegreeChangeLinstener(DegreeChangeEvent event) {
        mDegreeChangeEvent = event;
    }

    /**
     * It is built with the constructing thread's looper, so `invalidate` runs on that thread; this
     * thread is normally the UI thread.
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INVALIDATE_VIEW) {
                RotateSeekBar.this.invalidate();
            }
        }

    };

    public interface DegreeChangeEvent {
        public void onDegreeChange(int midDegree);
    }
}
