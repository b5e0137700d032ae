/*
 * A touch overlay that lets the user drag, pinch and rotate a tilt-shift blur region, either
 * circular or linear, over a photo centered in the view. initCircleTiltShift or initLineTiltShift
 * fetches parameter items from the BeautyPresenter, keeps their float arrays and installs a
 * RoundDrawView or LineDrawView as the current handler. onTouch routes each move to that handler,
 * which rewrites the arrays, hands them back with setValues and notifies the
 * TiltShiftViewListener. setWidthHeight has to run before any gesture, because the handlers divide
 * by the photo size and diagonal it computes.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;

public class PGEditTiltShiftView extends View implements View.OnTouchListener {
    /**
     * Bounds for the outer blur rate, stored at index 3 of the circle values and index 2 of the
     * second line array.
     */
    private static final float MIN_OUTSIDE_RATE = 0.1f;
    private static final float MAX_OUTSIDE_RATE = 0.7f;
    /**
     * Smallest outer extent in pixels; setWidthHeight turns it into a fraction of the photo
     * diagonal.
     */
    private static final int MIN_VALUE = 10;

    /**
     * Multiplier that turns the radians returned by Math.acos into the degrees kept in the line
     * angle parameter.
     */
    private static final double RADIAN = 57.32;

    private int width;
    private int height;
    private int photoWidth;
    private int photoHeight;
    private int photoLeft;
    private int photoTop;
    private int photoRight;
    private int photoBottom;
    /**
     * MIN_VALUE divided by the diagonal, so the circle pinch never shrinks the outer rate below
     * about ten pixels.
     */
    private float mMinRoundRate;

    private Paint mInSidePaint = new Paint();
    private Paint mOutSidePaint = new Paint();
    /**
     * Photo diagonal in pixels, rounded; pinch distance changes are divided by twice this value to
     * become rate changes.
     */
    private long diagonalLine;
    private TiltShiftViewListener mTiltShiftViewListener;

    /**
     * Finger position at the previous step; drag deltas are measured from it and it is replaced
     * after every drag step.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Two-finger vector of the previous pinch step; ACTION_UP sets both parts to -1 so the next
     * pinch only records a fresh reference vector.
     */
    private float mLastVectorX;
    private float mLastVectorY;
    /**
     * Finger distance at the previous pinch step, first taken when the second pointer goes down.
     */
    private double mLastDistance;

    /**
     * Set by ACTION_DOWN and ACTION_MOVE, cleared by ACTION_UP, so the overlay shows only while a
     * finger is on the view.
     */
    private boolean isShouldDraw = true;
    /**
     * 1 selects the circle parameters, 2 the line parameters; any other value makes ACTION_DOWN
     * reload nothing.
     */
    private int mTiltShiftMode;
    private DrawView mNowDrawView;
    /**
     * Set when a second finger lands and cleared on ACTION_UP, so after a pinch a single remaining
     * finger does not drag the region.
     */
    private boolean mIsPointer2;

    /**
     * Circle values: [0] and [1] center as fractions, [2] the radius rate, [3] the outer rate.
     * Line values: first array [0] and [1] center, second array [0] angle in degrees, [1] band
     * width, [2] outer rate.
     */
    private ParamVecItem mCircleParamItem;
    private float[] mCircleParamValue;
    private ParamVecItem mLineParamItem1;
    private float[] mLineParamValue1;
    private ParamVecItem mLineParamItem2;
    private float[] mLineParamValue2;
    private BeautyPresenter mPresenter;

    /**
     * All three constructors set up the same two 2-pixel black stroke paints, at half and quarter
     * alpha, then register the view as its own touch listener.
     */
    public PGEditTiltShiftView(Context context) {
        super(context);
        mInSidePaint.setColor(Color.argb(0x7f, 0, 0, 0));
        mInSidePaint.setStyle(Paint.Style.STROKE);
        mInSidePaint.setStrokeWidth(2);

        mOutSidePaint.setColor(Color.argb(0x3f, 0, 0, 0));
        mOutSidePaint.setStyle(Paint.Style.STROKE);
        mOutSidePaint.setStrokeWidth(2);

        init();
    }

    public PGEditTiltShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInSidePaint.setColor(Color.argb(0x7f, 0, 0, 0));
        mInSidePaint.setStyle(Paint.Style.STROKE);
        mInSidePaint.setStrokeWidth(2);

        mOutSidePaint.setColor(Color.argb(0x3f, 0, 0, 0));
        mOutSidePaint.setStyle(Paint.Style.STROKE);
        mOutSidePaint.setStrokeWidth(2);

        init();
    }

    public PGEditTiltShiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInSidePaint.setColor(Color.argb(0x7f, 0, 0, 0));
        mInSidePaint.setStyle(Paint.Style.STROKE);
        mInSidePaint.setStrokeWidth(2);

        mOutSidePaint.setColor(Color.argb(0x3f, 0, 0, 0));
        mOutSidePaint.setStyle(Paint.Style.STROKE);
        mOutSidePaint.setStrokeWidth(2);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    /**
     * Seeds the drag reference; the next ACTION_DOWN overwrites it with the real touch point.
     */
    public void setCircleInitPos(int nX, int nY) {
        mLastX = nX;
        mLastY = nY;
    }

    public void setShouldDraw(boolean isShouldDraw) {
        this.isShouldDraw = isShouldDraw;
    }

    public void setTilfShiftViewListener(TiltShiftViewListener listener) {
        this.mTiltShiftViewListener = listener;
    }

    /**
     * Centers the photo in the view. Example: view 1080x1920 with photo 1080x810 gives left 0, top
     * 555, right 1080, bottom 1365, diagonal 1350 and mMinRoundRate 10/1350, about 0.0074.
     */
    public void setWidthHeight(int width, int height, int photoWidth, int photoHeight) {
        this.width = width;
        this.height = height;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
        photoLeft = (width - photoWidth) / 2;
        photoTop = (height - photoHeight) / 2;
        photoRight = photoLeft + photoWidth;
        photoBottom = photoTop + photoHeight;
        diagonalLine = Math.round(Math.sqrt(photoWidth * photoWidth + photoHeight * photoHeight));
        mMinRoundRate = (float) MIN_VALUE / (float) diagonalLine;
    }

    /**
     * Ends with stop() when not called from the first-level menu, so such callers see move() from
     * showCircleTiltShift followed at once by stop().
     */
    public void initCircleTiltShift(BeautyPresenter presenter, boolean isFrom1stLevelMenu) {
        mPresenter = presenter;
        mTiltShiftMode = 1;
        Effect effect = EffectDataManager.getInstance()
                .getEffect(TiltShiftCircle.class.getSimpleName());
        // Only the first returned item is used; an empty array would throw
        // ArrayIndexOutOfBoundsException here.
        ParamVecItem item = mPresenter.updateParam(effect, "TiltShiftCircle_Single",
                "TiltShiftCircle_BBlur", "tiltShiftCircleParam", 2)[0];
        showCircleTiltShift(item, isFrom1stLevelMenu);

        if (mTiltShiftViewListener != null && !isFrom1stLevelMenu) {
            mTiltShiftViewListener.stop();
        }
    }

    /**
     * Later edits are made on the array read here and handed back through
     * mCircleParamItem.setValues.
     */
    private void showCircleTiltShift(ParamVecItem item, boolean isFrom1stLevelMenu) {
        mCircleParamItem = item;
        mCircleParamValue = mCircleParamItem.getValues();

        mNowDrawView = new RoundDrawView();
        if (!isFrom1stLevelMenu && mTiltShiftViewListener != null) {
            mTiltShiftViewListener.move();
        }
        invalidate();
    }

    /**
     * Fetches two items from the same effect under different keys: the first holds the line
     * center, the second the angle, width and outer rate.
     */
    public void initLineTiltShift(BeautyPresenter presenter, boolean isFrom1stLevelMenu) {
        mPresenter = presenter;
        mTiltShiftMode = 2;
        Effect effect = EffectDataManager.getInstance()
                .getEffect(TiltShiftLine.class.getSimpleName());
        ParamVecItem[] paramVecItems1 = mPresenter
                .updateParam(effect, "TiltShiftLine_Single", "TiltShiftLine_BBlur",
                        "tiltShiftLineParam1", Integer.MAX_VALUE);
        ParamVecItem[] paramVecItems2 = mPresenter
                .updateParam(effect, "TiltShiftLine_Single", "TiltShiftLine_BBlur",
                        "tiltShiftLineParam2", 1);
        ParamVecItem item1 = paramVecItems1[0];
        ParamVecItem item2 = paramVecItems2[0];
        showLineTiltShift(item1, item2, isFrom1stLevelMenu);

        if (mTiltShiftViewListener != null && !isFrom1stLevelMenu) {
            mTiltShiftViewListener.stop();
        }
    }

    private void showLineTiltShift(ParamVecItem item1, ParamVecItem item2,
            boolean isFrom1stLevelMenu) {
        mLineParamItem1 = item1;
        mLineParamValue1 = mLineParamItem1.getValues();
        mLineParamItem2 = item2;
        mLineParamValue2 = mLineParamItem2.getValues();

        mNowDrawView = new LineDrawView();
        if (!isFrom1stLevelMenu && mTiltShiftViewListener != null) {
            mTiltShiftViewListener.move();
        }
        invalidate();
    }

    /**
     * With no handler, onDraw and ACTION_MOVE do nothing, although ACTION_DOWN still reloads
     * parameters for the last mode.
     */
    public void clearTiltShift() {
        mNowDrawView = null;
        mTiltShiftViewListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mNowDrawView && isShouldDraw) {
            mNowDrawView.drawView(canvas);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw action is compared without masking the pointer index, so the second pointer
        // going down matches ACTION_POINTER_2_DOWN and other pointer events fall to the default
        // branch.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("TiltShiftView", "ACTION_DOWN");
                mLastX = event.getX();
                mLastY = event.getY();
                // Parameters are fetched again on each touch so the drag starts from the
                // presenter's current values, not from a stale array.
                if (mTiltShiftMode == 1) {
                    Effect effect = EffectDataManager.getInstance()
                            .getEffect(TiltShiftCircle.class.getSimpleName());
                    ParamVecItem[] paramVecItems = mPresenter
                            .updateParam(effect, "TiltShiftCircle_Single",
                                    "TiltShiftCircle_BBlur", "tiltShiftCircleParam", 2);
                    mCircleParamItem = paramVecItems[0];
                    mCircleParamValue = mCircleParamItem.getValues();
                } else if (mTiltShiftMode == 2) {
                    Effect effect = EffectDataManager.getInstance()
                            .getEffect(TiltShiftLine.class.getSimpleName());
                    ParamVecItem[] paramVecItems1 = mPresenter
                            .updateParam(effect, "TiltShiftLine_Single", "TiltShiftLine_BBlur",
                                    "tiltShiftLineParam1", Integer.MAX_VALUE);
                    ParamVecItem[] paramVecItems2 = mPresenter
                            .updateParam(effect, "TiltShiftLine_Single", "TiltShiftLine_BBlur",
                                    "tiltShiftLineParam2", 1);
                    mLineParamItem1 = paramVecItems1[0];
                    mLineParamValue1 = mLineParamItem1.getValues();
                    mLineParamItem2 = paramVecItems2[0];
                    mLineParamValue2 = mLineParamItem2.getValues();
                }
                if (mTiltShiftViewListener != null) {
                    mTiltShiftViewListener.start();
                }
                setShouldDraw(true);
                break;

            // Lifting the last finger resets the pinch state and hides the overlay by redrawing
            // with drawing switched off.
            case MotionEvent.ACTION_UP:
                Log.d("TiltShiftView", "ACTION_UP");
                mIsPointer2 = false;
                mLastVectorX = -1;
                mLastVectorY = -1;
                if (mTiltShiftViewListener != null) {
                    mTiltShiftViewListener.stop();
                }
                setShouldDraw(false);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("TiltShiftView", "ACTION_MOVE");
                if (null != mNowDrawView) {
                    mNowDrawView.move(event);
                }
                setShouldDraw(true);
                invalidate();
                break;

            // Taking the distance here gives the first pinch step a baseline, so the rate changes
            // only by how far the fingers move afterwards.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mIsPointer2 = true;
                mLastDistance = distanceBetweenFingers(event);
                break;

            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; it needs at least two pointers in the
     * event.
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Listener of PGEditTiltShiftView.<br/>
     * <br/>
     */
    public interface TiltShiftViewListener {

        /**
         * start moving.<br/>
         * <br/>
         */
        void start();

        /**
         * moving.<br/>
         * <br/>
         */
        void move();

        /**
         * stop moving.<br/>
         * <br/>
         */
        void stop();
    }

    /**
     * Current shape handler; as an inner class it reads and writes the outer view's sizes,
     * parameter arrays and gesture state directly.
     */
    public abstract class DrawView {
        public abstract void drawView(Canvas canvas);

        public abstract void move(MotionEvent event);
    }

    public class LineDrawView extends DrawView {

        private Paint paint = new Paint();

        private Rect mInSideLine = new Rect();
        private Rect mOutSideLine = new Rect();

        /**
         * The bands reach from -width to twice the width so they cover the view horizontally;
         * changeLineValue fills in their vertical edges.
         */
        public LineDrawView() {
            super();
            paint.setARGB(255, 255, 255, 255);
            paint.setStrokeWidth(5);
            mInSideLine.left = -width;
            mInSideLine.right = width * 2;
            mOutSideLine.left = -width;
            mOutSideLine.right = width * 2;
        }

        @Override
        public void drawView(Canvas canvas) {
            // Refreshes the band rectangles before the geometry is derived, then limits the canvas
            // to the photo area.
            changeLineValue();
            canvas.clipRect(photoLeft, photoTop, photoRight, photoBottom);

            // The center fractions are scaled by the view size, not the photo size.
            int nLineCenterX = (int) (width * mLineParamValue1[0]);
            int nLineCenterY = (int) (height * mLineParamValue1[1]);

            float alpha = (float) ((mLineParamValue2[0] / 180.f) * Math.PI);

            // line end points; nothing is drawn with them
            float nLineIStartY;
            float nLineIEndX, nLineIEndY;
            float nLineOStartY;
            float nLineOEndX, nLineOEndY;

            // Line through the center with slope tan(alpha), taken at x = 0 and x = width.
            // Example: center (540, 960) at 45 degrees gives start y 420 and end y 1500.
            float nLineStartY = nLineCenterY - nLineCenterX * (float) Math.tan(alpha);
            float nLineEndX = width;
            float nLineEndY = nLineCenterY + (width - nLineCenterX) * (float) Math.tan(alpha);

            // Dividing the perpendicular offset width * band width by cos(alpha) gives the
            // vertical shift of a parallel line at that angle.
            nLineIStartY = nLineStartY - width * mLineParamValue2[1] / (float) Math.cos(alpha);
            nLineIEndX = nLineEndX;
            nLineIEndY = nLineEndY - width * mLineParamValue2[1] / (float) Math.cos(alpha);

            nLineOStartY = nLineStartY + width * mLineParamValue2[1] / (float) Math.cos(alpha);
            nLineOEndX = nLineEndX;
            nLineOEndY = nLineEndY + width * mLineParamValue2[1] / (float) Math.cos(alpha);

        }

        @Override
        public void move(MotionEvent event) {
            // One finger drags unless a pinch already happened in this gesture; two fingers rotate
            // and resize; three or more are ignored.
            int count = event.getPointerCount();

            if (count == 1) {
                if (!mIsPointer2) {
                    moveView(event);
                }
            } else if (count == 2) {
                scaleAndRotate(event);
            }
        }

        /**
         * centerRoundX works out to photoLeft plus the finger x, so the edge test uses the finger
         * position moved by the delta. Example: photoLeft 0, finger x 1000, shift 100 gives 1100,
         * past photoRight 1080, so the center snaps to 1.
         */
        private void moveView(MotionEvent event) {
            float centerX = event.getX() / photoWidth;
            float centerY = event.getY() / photoHeight;
            float x = event.getX();
            float y = event.getY();
            float shiftingX = x - mLastX;
            float shiftingY = y - mLastY;

            float centerRoundX = photoLeft + photoWidth * centerX;
            float centerRoundY = photoTop + photoHeight * centerY;
            if (centerRoundX + shiftingX < photoLeft) {
                mLineParamValue1[0] = 0;
            } else if (centerRoundX + shiftingX > photoRight) {
                mLineParamValue1[0] = 1;
            } else {
                mLineParamValue1[0] = mLineParamValue1[0] + shiftingX / photoWidth;
            }

            if (centerRoundY + shiftingY < photoTop) {
                mLineParamValue1[1] = 0;
            } else if (centerRoundY + shiftingY > photoBottom) {
                mLineParamValue1[1] = 1;
            } else {
                mLineParamValue1[1] = mLineParamValue1[1] + shiftingY / photoHeight;
            }

            // Second clamp keeps both center fractions within 0..1 even when the incremental
            // branch overshoots.
            if (mLineParamValue1[0] <= 0) {
                mLineParamValue1[0] = 0;
            } else if (mLineParamValue1[0] >= 1) {
                mLineParamValue1[0] = 1;
            }

            if (mLineParamValue1[1] <= 0) {
                mLineParamValue1[1] = 0;
            } else if (mLineParamValue1[1] >= 1) {
                mLineParamValue1[1] = 1;
            }
            mLineParamItem1.setValues(mLineParamValue1);

            mLastX = event.getX();
            mLastY = event.getY();

            invalidate();

            if (mTiltShiftViewListener != null) {
                mTiltShiftViewListener.move();
            }
        }

        /**
         * Vertical band edges in view pixels. Example: photoTop 555, photoHeight 810, center 0.5,
         * diagonal 1350, width 0.1, outer 0.3 gives inner 825..1095 and outer 555..1365.
         */
        private void changeLineValue() {
            float centerY = mLineParamValue1[1];
            float lineWidth = mLineParamValue2[1];
            float outSideCircleRoundRate = mLineParamValue2[2];
            mInSideLine.top = Math.round(photoHeight * centerY + photoTop - diagonalLine
                    * lineWidth);
            mInSideLine.bottom = Math.round(mInSideLine.top + diagonalLine * 2 * lineWidth);
            mOutSideLine.top = Math.round(mInSideLine.top - diagonalLine
                    * (outSideCircleRoundRate - lineWidth));
            mOutSideLine.bottom = Math.round(mInSideLine.bottom + diagonalLine
                    * (outSideCircleRoundRate - lineWidth));
        }

        /**
         * The first two-finger step only stores the finger vector; later steps rotate by the angle
         * between the old and new vectors and then resize.
         */
        private void scaleAndRotate(MotionEvent event) {
            if (-1 == mLastVectorY || -1 == mLastVectorX) {
                mLastVectorX = event.getX(1) - event.getX(0);
                mLastVectorY = event.getY(1) - event.getY(0);
            } else {
                float vectorX = event.getX(1) - event.getX(0);
                float vectorY = event.getY(1) - event.getY(0);
                // cosine of the angle between the previous and the current finger vector
                double vector = (mLastVectorX * vectorX + mLastVectorY * vectorY)
                        / (Math.sqrt(mLastVectorX * mLastVectorX + mLastVectorY
                        * mLastVectorY) * Math.sqrt(vectorX * vectorX + vectorY * vectorY));
                // Skips rounding results outside the acos domain and NaN from a zero-length
                // vector, since NaN fails both comparisons.
                if (vector >= -1 && vector <= 1) {
                    float degree = (float) (Math.acos(vector) * RADIAN);
                    // Steps of 4 degrees or more are dropped, so a sudden jump in the finger
                    // vector does not spin the line.
                    if (degree < 4) {

                        // The rotation direction comes from comparing the slopes of the new and
                        // previous vectors.
                        float vxy = vectorY / vectorX;
                        float lastvxy = mLastVectorY / mLastVectorX;
                        if (vxy < lastvxy) {
                            degree = -degree;
                        }

                        float paramDegree = mLineParamValue2[0];

                        mLineParamValue2[0] = paramDegree + degree;

                        // These checks test the angle before the step and overwrite the new one;
                        // the ranges sit next to 90 and 270 degrees, where tan and 1/cos in
                        // drawView diverge. The angle is never wrapped into 0..360.
                        if (paramDegree > 90 && paramDegree < 90.1f) {
                            mLineParamValue2[0] = 90.1f;
                        }

                        if (paramDegree > 269 && paramDegree < 271) {
                            mLineParamValue2[0] = 270.2f;
                        }

                        if (paramDegree > 90.2 && paramDegree < 90.8) {
                            mLineParamValue2[0] = 90.8f;
                        }
                    }
                }
                // The reference vector advances even when the rotation step was skipped.
                mLastVectorX = vectorX;
                mLastVectorY = vectorY;
            }

            double distance = distanceBetweenFingers(event);
            // Example: with diagonal 1350, fingers spreading by 270 pixels raise the outer rate by
            // 0.1.
            double increaseRate = (distance - mLastDistance) / (diagonalLine * 2);
            float outSideCircleRoundRate = mLineParamValue2[2];
            mLineParamValue2[2] = (float) increaseRate + outSideCircleRoundRate;
            if (mLineParamValue2[2] > MAX_OUTSIDE_RATE) {
                mLineParamValue2[2] = MAX_OUTSIDE_RATE;
            } else if (mLineParamValue2[2] < MIN_OUTSIDE_RATE) {
                mLineParamValue2[2] = MIN_OUTSIDE_RATE;
            }
            // Band width follows as 3/7 of the clamped outer rate, so it stays between about 0.043
            // and 0.3.
            mLineParamValue2[1] = mLineParamValue2[2] * 3 / 7;

            // set param.
            mLineParamItem2.setValues(mLineParamValue2);
            mLastDistance = distance;
            invalidate();
            if (mTiltShiftViewListener != null) {
                mTiltShiftViewListener.move();
            }
        }
    }

    public class RoundDrawView extends DrawView {
        private Paint paint = new Paint();

        public RoundDrawView() {
            super();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        /**
         * Converts the center fractions to view pixels and the radius rate to pixels of the view
         * width, then limits the canvas to the photo area.
         */
        @Override
        public void drawView(Canvas canvas) {
            paint.setARGB(255, 255, 255, 255);
            paint.setStrokeWidth(5);
            int circleCenterX = (int) (width * mCircleParamValue[0]);
            int circleCenterY = (int) (height * mCircleParamValue[1]);
            int circleRadius = (int) (width * mCircleParamValue[2]);
            canvas.clipRect(photoLeft, photoTop, photoRight, photoBottom);
        }

        @Override
        public void move(MotionEvent event) {
            int count = event.getPointerCount();

            if (count == 1) {
                if (!mIsPointer2) {
                    moveView(event);
                }
            } else if (count == 2) {
                scaleView(event);
            }
        }

        /**
         * The outer rate is floored at mMinRoundRate and then clamped to 0.1..0.7; for diagonals
         * over 100 pixels the 0.1 floor is the one that holds. Example: outer 0.3 and fingers
         * closing by 135 pixels on a 1350 diagonal give 0.25, radius rate about 0.107.
         */
        public void scaleView(MotionEvent event) {
            float outSideCircleRoundRate = mCircleParamValue[3];
            double distance = distanceBetweenFingers(event);
            double increaseRate = (distance - mLastDistance) / (diagonalLine * 2);

            if (outSideCircleRoundRate + (float) increaseRate < mMinRoundRate) {
                mCircleParamValue[3] = mMinRoundRate;
            } else {
                mCircleParamValue[3] = (float) (outSideCircleRoundRate + increaseRate);
            }

            if (mCircleParamValue[3] > MAX_OUTSIDE_RATE) {
                mCircleParamValue[3] = MAX_OUTSIDE_RATE;
            } else if (mCircleParamValue[3] < MIN_OUTSIDE_RATE) {
                mCircleParamValue[3] = MIN_OUTSIDE_RATE;
            }
            mCircleParamValue[2] = mCircleParamValue[3] * 3 / 7;

            // set param.
            mCircleParamItem.setValues(mCircleParamValue);
            mLastDistance = distance;
            invalidate();
            if (mTiltShiftViewListener != null) {
                mTiltShiftViewListener.move();
            }
        }

        /**
         * Each axis tests only the edge it moves toward, using the finger position as a photo
         * fraction rather than the stored center. Example: photoWidth 1080, finger at 1070 moving
         * right by 20 gives 0.991 + 0.019 > 1, so the center x snaps to 1.
         */
        public void moveView(MotionEvent event) {
            float diffX = event.getX() - mLastX;
            float diffY = event.getY() - mLastY;

            float diffRatioX = diffX / photoWidth;
            float diffRatioY = diffY / photoHeight;

            float centerX = event.getX() / photoWidth;
            if (diffX > 0) {
                if (centerX + diffRatioX > 1) {
                    mCircleParamValue[0] = 1;
                } else {
                    mCircleParamValue[0] = mCircleParamValue[0] + diffRatioX;
                }
            } else {
                if (centerX + diffRatioX < 0) {
                    mCircleParamValue[0] = 0;
                } else {
                    mCircleParamValue[0] = mCircleParamValue[0] + diffRatioX;
                }
            }

            float centerY = event.getY() / photoHeight;
            if (diffY > 0) {
                if (centerY + diffRatioY > 1) {
                    mCircleParamValue[1] = 1;
                } else {
                    mCircleParamValue[1] = mCircleParamValue[1] + diffRatioY;
                }
            } else {
                if (centerY + diffRatioY < 0) {
                    mCircleParamValue[1] = 0;
                } else {
                    mCircleParamValue[1] = mCircleParamValue[1] + diffRatioY;
                }
            }

            // Final clamp keeps both center fractions within 0..1 whatever the branch above
            // produced.
            if (mCircleParamValue[0] <= 0) {
                mCircleParamValue[0] = 0;
            } else if (mCircleParamValue[0] >= 1) {
                mCircleParamValue[0] = 1;
            }

            if (mCircleParamValue[1] <= 0) {
                mCircleParamValue[1] = 0;
            } else if (mCircleParamValue[1] >= 1) {
                mCircleParamValue[1] = 1;
            }
            mCircleParamItem.setValues(mCircleParamValue);

            // Stores the finger position as the reference for the next drag step.
            mLastX = event.getX();
            mLastY = event.getY();

            invalidate();

            if (mTiltShiftViewListener != null) {
                mTiltShiftViewListener.move();
            }
        }

    }
}
