package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.modules.camera.util.CameraModuleUtil;

/**
 * This class draws focus view include focusing,focus success and focus fail.
 */
public class FocusIndicatorRotateLayout extends View implements IFocusIndicator {

    /**
     * DISAPPEAR_TIMEOUT (200 ms) also sets the length of the arc sweep in showStart and of each
     * fade-out.
     */
    private static final String TAG = FocusIndicatorRotateLayout.class.getName();
    private static final int FOCUS_START_COLOR = Color.WHITE;
    private static final int FOCUS_SUC_COLOR = 0xFF9FFF49;
    private static final int FOCUS_FAIL_COLOR = 0xFFFF5400;
    private static final int STROKE_WIDTH = 2;
    private static final int ROUND_REC_STROKE_WIDTH = 1;
    private static final int CIRCLE_ANGLE = 360;
    private static final int DISAPPEAR_TIMEOUT = 200;

    private static final int STATE_IDLE = 0; // Idle, nothing shown
    private static final int STATE_FOCUSING = 1; // Camera is still focusing
    private static final int STATE_FOCUS_SUCCESS = 2; // Focus is success
    private static final int STATE_FOCUS_FAIL = 3; // Focus failed
    private DrawFocusViewDoneListener mDrawFocusViewDoneCallback; /* interface for callback*/

    private Paint mPaint; //define paint object
    private int mState; //define focus lens State
    private float mSweep;
    private Runnable mDisappear = new Disappear();
    private boolean mIsDoingAnimation; /* check if do animation now*/
    /*Start to draw focus view with 180 degree.*/
    private float mStartLeftRec = 270, mStartRightRec = 90;
    /* define scroller.*/
    Scroller mScroller = new Scroller(getContext(), new LinearInterpolator());
    /*define filter*/
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /*define focus view parameters*/
    private float mRoundRecRadius = CameraModuleUtil.dpToPixel(8); //8dp
    private float mRoundRadius = CameraModuleUtil.dpToPixel(5); //5dp
    /*2dp*/
    private float mFocusViewMarginToParent = CameraModuleUtil.dpToPixel(2); //2dp
    private float mStrokeWidth = CameraModuleUtil.dpToPixel(STROKE_WIDTH);
    private float mRoundRecWidth = CameraModuleUtil.dpToPixel(ROUND_REC_STROKE_WIDTH);
    /**
     * Length of each corner bracket. For example, an 8dp radius at density 2 is 16px, so the
     * square is 32px wide and 16 * 2 / 3 truncates to 10. Each corner then keeps 10px of edge.
     */
    private int mOneThirdRoundRec = (int) (mRoundRecRadius * 2 / 3);

    /*define invalidate parameters*/
    private static int sCanvasFlag = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
            | Canvas.CLIP_TO_LAYER_SAVE_FLAG;


    public FocusIndicatorRotateLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        CMLogger.i(TAG, "mRoundRadius = " + mRoundRadius + " mRoundRecRadius = " + mRoundRecRadius + "  mFocusViewMarginToParent = " + mFocusViewMarginToParent);
    }

    /**
     * Set draw focus view done callback.
     *
     * @param callback
     */
    public void setDrawFocusViewDoneCallback(DrawFocusViewDoneListener callback) {
        mDrawFocusViewDoneCallback = callback;
    }

    /**
     * First,check focus state.Then set focus view animation.
     */
    public void showStart() {
        // Reset so the done callback can fire again for this new focusing cycle.
        mIsDoingAnimation = false;
        CMLogger.i(TAG, "show focus View start " + mState);
        mSweep = 0;
        // Cancels a fade still running from clear() or Disappear, and a Disappear still pending,
        // so the new indicator starts fully opaque and stays.
        removeCallbacks(mDisappear);
        clearAnimation();
        mState = STATE_FOCUSING;
        // Sweeps 0 to 180 over 200 ms. Each of the two arcs covers half the circle, so 180
        // completes the ring.
        mScroller.startScroll(0, 0, CIRCLE_ANGLE / 2, 0, DISAPPEAR_TIMEOUT);
        setPaintColor(FOCUS_START_COLOR);
        invalidate();
    }

    /**
     * Show focus view when focus is success.
     * First,check focus state.Then set focus view animation.
     * @param timeout true time out,false not time out.
     */
    public void showSuccess(boolean timeout) {
        CMLogger.i(TAG, "show focus View success " + mState);
        // A result is ignored unless focusing is in progress, so a late result after clear() does
        // nothing.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FOCUS_SUCCESS;
            setPaintColor(FOCUS_SUC_COLOR);
            invalidate();
            if (timeout) {
                // With timeout false the indicator stays until clear() or the next showStart().
                postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }
        }
    }

    /**
     * Show fail when focus failed.
     * First,check focus state.Then set focus view animation.
     * @param timeout true time out,false not time out.
     */
    public void showFail(boolean timeout) {
        CMLogger.i(TAG, "show focus View fail " + mState);
        if (mState == STATE_FOCUSING) {
            mState = STATE_FOCUS_FAIL;
            setPaintColor(FOCUS_FAIL_COLOR);
            invalidate();
            if (timeout) {
                postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }
        }
    }

    /**
     * clear the focus view
     */
    public void clear() {
        CMLogger.i(TAG, "clear focus View " + mState);
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(DISAPPEAR_TIMEOUT);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Set before the fade so that the redraw after the animation ends draws nothing.
        mState = STATE_IDLE;
        startAnimation(anim);
    }

    /**
     * Draws the focus view for the current state.
     * @param canvas
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        final int width = this.getMeasuredWidth();
        final int height = this.getMeasuredHeight();
        // Centre of the view. The corner square and the ring are both laid out around it.
        final int l = width >> 1;
        final int t = height >> 1;
        final int left = (int) (l - mRoundRecRadius);
        final int top = (int) (t - mRoundRecRadius);
        final int right = (int) (l + mRoundRecRadius);
        final int bottom = (int) (t + mRoundRecRadius);

        CMLogger.i(TAG, "width = " + width + " height = " + height + "state = "  + mState + " mOneThird_RoundRec ="+mOneThirdRoundRec);
        if (mDrawFilter != null) {
            canvas.setDrawFilter(mDrawFilter);
        }
        switch (mState) {
            case STATE_FOCUSING:
                // The scroller only advances when polled, so each frame reads the elapsed progress
                // here.
                mScroller.computeScrollOffset();
                mSweep = mScroller.getCurrX();
                //draw the support round rectangle.
                mPaint.setStrokeWidth(mRoundRecWidth);
                // Off-screen layer bounded to the square, so the DST_OUT cuts below erase only the
                // rounded rectangle and not what is beneath the view.
                final int sc = canvas.saveLayer(left, top, right, bottom, null, sCanvasFlag);
                canvas.drawRoundRect(new RectF(left, top, right, bottom), mRoundRadius, mRoundRadius, mPaint);
                //create the Xfermode.
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // The vertical band and the horizontal band remove the middle of every side. Only
                // the four rounded corner brackets remain.
                canvas.drawRect(mOneThirdRoundRec + left, top, right - mOneThirdRoundRec, bottom, mPaint);
                canvas.drawRect(left, mOneThirdRoundRec + top, right, bottom - mOneThirdRoundRec, mPaint);
                /*recover the Xfermode mode. */
                mPaint.setXfermode(null);
                // The Xfermode is reset before restoring, because mPaint is shared with the arc
                // drawing.
                canvas.restoreToCount(sc);

                //draw circle arc.
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                // One arc starts at 270 (top) and one at 90 (bottom), both sweeping
                // counter-clockwise by mSweep. At 180 they meet and close the ring.
                canvas.drawArc(new RectF(mFocusViewMarginToParent, mFocusViewMarginToParent, width - mFocusViewMarginToParent, height - mFocusViewMarginToParent), mStartLeftRec, -mSweep, false, mPaint);
                canvas.drawArc(new RectF(mFocusViewMarginToParent, mFocusViewMarginToParent, width - mFocusViewMarginToParent, height - mFocusViewMarginToParent), mStartRightRec, -mSweep, false, mPaint);
                // The callback must be set before drawing in this state, since it is called
                // without a check. Below 180 the view keeps invalidating to animate.
                if (mSweep >= 180) {
                    //the arcs are complete, start the focus view animation.
                    CMLogger.i(TAG, "start the focus view animation" + mSweep);
                    mDrawFocusViewDoneCallback.drawFocusViewDone();
                    mIsDoingAnimation = true;
                } else {
                    //invalidate the focus view.
                    invalidate();
                }
                break;

            case STATE_FOCUS_SUCCESS:
            case STATE_FOCUS_FAIL:
                // The result arrived before the arcs finished, so the done callback fires here
                // once instead.
                if (!mIsDoingAnimation) {
                    //this is not do animation, do it when focus is success or fail.
                    mDrawFocusViewDoneCallback.drawFocusViewDone();
                    mIsDoingAnimation = true;
                    CMLogger.i(TAG, "Not start focus animation. just do it in success or fail state.");
                }
                //draw support angle round rectangle.
                mPaint.setStrokeWidth(mRoundRecWidth);
                final int sc_f = canvas.saveLayer(left, top, right, bottom, null, sCanvasFlag);
                canvas.drawRoundRect(new RectF(left, top, right, bottom), mRoundRadius, mRoundRadius, mPaint);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawRect(mOneThirdRoundRec + left, top, right - mOneThirdRoundRec, bottom, mPaint);
                canvas.drawRect(left, mOneThirdRoundRec + top, right, bottom - mOneThirdRoundRec, mPaint);
                mPaint.setXfermode(null);
                canvas.restoreToCount(sc_f);

                //draw circle.
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                // The full ring is drawn in the success or fail colour.
                canvas.drawArc(new RectF(mFocusViewMarginToParent, mFocusViewMarginToParent, width - mFocusViewMarginToParent, height - mFocusViewMarginToParent), 0, CIRCLE_ANGLE, false, mPaint);

                break;
        }
    }

    /**
     * Initial Paint object.
     */
    private void initPaint() {
        // Runs from the constructor, after field initializers, so mStrokeWidth is already in
        // pixels.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
    }

    /**
     * Set focus view color
     * @param color ARGB color value.
     */
    private void setPaintColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * The class used to make the focus view disappeared.
     */
    private class Disappear implements Runnable {
        /**
         * Fades out over 200 ms and returns to idle. Posted after a success or fail that was shown
         * with timeout true.
         */
        @Override
        public void run() {
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(DISAPPEAR_TIMEOUT);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only clears the background if no new showStart() moved the state away from
                    // idle during the fade.
                    if (mState == STATE_IDLE) {
                        setBackgroundDrawable(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(anim);
            // Set after the fade starts, so the last frames still draw nothing new and the next
            // onDraw is empty.
            mState = STATE_IDLE;
        }
    }

    /**
     * The interface for after drawFocusView.
     */
    interface DrawFocusViewDoneListener {

        /**
         * Called when the arcs complete, or when a result arrives before they do.
         */
        void drawFocusViewDone();
    }
}
