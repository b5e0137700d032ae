/*
 * Lets the user drag and pinch-zoom a bitmap, then animates the image back so it covers a square
 * crop band one screen-width tall, centered vertically. Touch input moves the image only in
 * IMAGE_MODE_FIT_LONG_SIDE. Each gesture rebuilds mBaseMatrix from a snapshot taken when the
 * gesture began and applies it after every event. On lift, clipToBounds measures the drawn
 * rectangle and starts translate animators whose update listeners shift mBaseMatrix in place.
 * mAnimationCount counts running animators, and while it is non-zero mMode stays MODE_CLIPING so
 * new presses are refused; setSize should precede setImageBitmap because initSize derives the zoom
 * limit from the photo size.
 */
package us.renbenix.mix.modules.settings.avataredit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;

public class ImageViewTouch extends ImageLoaderView implements Animator.AnimatorListener {

    /**
     * Assigned in initSize but never read here.
     */
    private int mCropImageWidth = 0;
    private int mBitmapHeight;
    private int mBitmapWidth;
    /**
     * Gesture start state: mStartPoint is the first finger's down point, and mStartDistance and
     * mStartScale are the finger spacing and zoom when the second finger lands.
     */
    private PointF mStartPoint = new PointF();
    private double mStartDistance;
    private float mStartScale;

    /**
     * Gesture states held in mMode, where 0 means idle; MODE_CLIPING blocks new presses until the
     * snap-back animators finish.
     */
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;
    private static final int MODE_CLIPING = 3;

    /**
     * Snap-back animation length in milliseconds.
     */
    private static final int CLIP_ANIMATION_DURATION = 200;

    /**
     * Number of animators started and not yet ended or cancelled; mMode returns to idle only when
     * it drops to 0.
     */
    private int mAnimationCount;
    private float mInitTransX;
    private float mInitTransY;

    /**
     * Values for mCurrentMode, chosen through setMode; only FIT_LONG_SIDE reacts to touch.
     */
    public static final int IMAGE_MODE_FIT_LONG_SIDE = 1;
    public static final int IMAGE_MODE_MATCH_SIDE = 2;
    public static final int IMAGE_MODE_CENTER_INSIDE = 0;


    private int mMode = 0;
    /**
     * mBaseMatrix is the matrix being built and shown, mCurrentMatrix is the snapshot taken at
     * gesture start, and mLastModeMatrix holds the FIT_LONG_SIDE matrix while another mode is
     * shown.
     */
    private PointF mMidPoint;
    private Matrix mBaseMatrix;
    private Matrix mCurrentMatrix;
    private int mCurrentMode;
    private Matrix mLastModeMatrix;

    /**
     * Size of the bitmap passed to setImageBitmap, used to center it and to measure its drawn
     * rectangle.
     */
    private int mShowWidth;
    private int mShowHeight;
    /**
     * Zoom bounds checked against MSCALE_X; mInitScale is always 1 and mMaxScale comes from the
     * photo size in initSize.
     */
    private float mInitScale;
    private float mMaxScale;

    /**
     * Photo dimensions from setSize; only mMaxScale uses them.
     */
    private int mPhotoWidth;
    private int mPhotoHeight;

    /**
     * Taken from the full display metrics rather than the view's laid-out size, so all centering
     * and clipping assumes the view fills the screen.
     */
    private final int mViewWidth;
    private final int mViewHeight;


    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseMatrix = new Matrix();
        mCurrentMatrix = new Matrix();
        // Starts in MATCH_SIDE, where touches are consumed but never move the image.
        mCurrentMode = IMAGE_MODE_MATCH_SIDE;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        mViewWidth = dm.widthPixels;
        mViewHeight = dm.heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true except for a press refused during clipping, so the view keeps receiving the
        // rest of every gesture it accepts.
        boolean result = true;
        // In any other mode the event is swallowed without changing the matrix.
        if (mCurrentMode == IMAGE_MODE_FIT_LONG_SIDE) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false while the snap-back runs makes the view ignore this whole
                    // gesture, so a drag cannot fight the animators over mBaseMatrix.
                    if (mMode == MODE_CLIPING) {
                        return false;
                    }
                    mMode = MODE_SINGLE;
                    // Moves are measured from the down point and applied to this snapshot each
                    // time, so offsets do not pile up across move events.
                    mCurrentMatrix.set(getImageMatrix());
                    mStartPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mMode = MODE_MULTI;
                    // Spacing at the moment the second finger lands; later spacings are divided by
                    // it to get the zoom factor.
                    mStartDistance = getDistance(event);

                    mMidPoint = getMidPoint(event);
                    mCurrentMatrix.set(getImageMatrix());
                    float[] values = new float[9];
                    mCurrentMatrix.getValues(values);
                    // MSCALE_X stands for the current zoom; this holds because the matrices here
                    // only scale and translate.
                    mStartScale = values[Matrix.MSCALE_X];

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mMode == MODE_SINGLE) {
                        float transX = event.getX() - mStartPoint.x;
                        float transY = event.getY() - mStartPoint.y;
                        mBaseMatrix.set(mCurrentMatrix);
                        mBaseMatrix.postTranslate(transX, transY);
                    } else if (mMode == MODE_MULTI) {
                        double endDistance = getDistance(event);
                        // Spacings of 10 px or less are ignored, which also keeps the ratio from
                        // jumping when the fingers nearly touch.
                        if (endDistance > 10) {
                            // Example: start scale 1.5 and spacing growing from 200 to 300 px
                            // gives scale 1.5 and a result of 2.25. It is applied only if strictly
                            // between mInitScale and mMaxScale; otherwise mBaseMatrix keeps the
                            // last accepted frame, so zoom halts at the bound.
                            float scale = (float) (endDistance / mStartDistance);
                            float temp = mStartScale * scale;
                            if (temp > mInitScale && temp < mMaxScale) {
                                mBaseMatrix.set(mCurrentMatrix);
                                mBaseMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                            }
                            GLogger.i("", "startScale:" + mStartScale + ",scale:" + scale + ",ji:" + mStartScale*scale);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either of two fingers goes idle, so the finger left down moves
                    // nothing until a new press.
                    mMode = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // clipToBounds sets MODE_CLIPING; if it started no animator the count is still
                    // 0, and the mode is reset here instead of in onAnimationEnd.
                    clipToBounds();
                    if (mAnimationCount == 0) {
                        mMode = 0;
                    }
                    break;
            }
            // Applied after every event in this mode, including a press, where mBaseMatrix still
            // holds the previous gesture's result.
            setImageMatrix(mBaseMatrix);
        }
        return result;
    }

    /**
     * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
     */
    private PointF getMidPoint(MotionEvent event) {
        float midx = (event.getX(0) + event.getX(1)) / 2;
        float midy = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(midx, midy);
    }

    private double getDistance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // bm must not be null, because its size is read next; clearImageBitmap is the way to clear
        // the image.
        super.setImageBitmap(bm);
        mShowHeight = bm.getHeight();
        mShowWidth = bm.getWidth();
        // Resets the matrix, so any earlier drag or zoom is discarded for the new bitmap.
        initSize();
    }

    public void clearImageBitmap() {
        super.setImageBitmap(null);
    }

    public int getMode() {
        return mCurrentMode;
    }

    /**
     * mCurrentMode is set first, so touch handling follows the new mode at once. Leaving
     * FIT_LONG_SIDE saves the current matrix so that FIT_LONG_SIDE can restore it.
     */
    public void setMode(int mode) {
        // The old mode is kept so that a matrix is saved only when leaving FIT_LONG_SIDE.
        int lastMode = mCurrentMode;
        mCurrentMode = mode;
        if (mode == IMAGE_MODE_CENTER_INSIDE) {
            setScaleType(ImageView.ScaleType.MATRIX);
            if (lastMode == IMAGE_MODE_FIT_LONG_SIDE) {
                mLastModeMatrix = new Matrix();
                mLastModeMatrix.set(getImageMatrix());
            }

            // Example: an 800x600 bitmap on a 1080x1920 screen gives scale 1.35 and a 1080x810
            // image. transX is 0 and transY is -(810-1920)/2 = 555, so the image is centered.
            int longSide = Math.max(mShowHeight,mShowWidth);

            float scale = (float) mViewWidth/longSide;
            int newHeight = Math.round(mShowHeight * scale);
            int newWidth = Math.round(mShowWidth * scale);
            int transX = -(newWidth - mViewWidth)/ 2;
            int transY = -(newHeight - mViewHeight)/2;
            Matrix matrix = new Matrix();
            matrix.setScale(scale,scale);
            matrix.postTranslate(transX,transY);
            setImageMatrix(matrix);
            invalidate();
        } else if (mode == IMAGE_MODE_MATCH_SIDE){
            if (lastMode == IMAGE_MODE_FIT_LONG_SIDE) {
                mLastModeMatrix = new Matrix();
                mLastModeMatrix.set(getImageMatrix());
            }
            // FIT_CENTER lets ImageView compute its own matrix, so mBaseMatrix is left untouched
            // and can be restored later.
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // Restores the matrix saved when FIT_LONG_SIDE was last left, or the current working
            // matrix if it was never left.
            setScaleType(ImageView.ScaleType.MATRIX);
            if (mLastModeMatrix != null) {
                setImageMatrix(mLastModeMatrix);
            } else {
                setImageMatrix(mBaseMatrix);
            }
        }
    }

    /**
     * The crop band spans the full width and sits between (H-W)/2 and H-(H-W)/2 vertically; on
     * 1080x1920 that is 420 to 1500. Each axis gets at most one animator, which moves the
     * translation so the image's edge meets the band.
     */
    private void clipToBounds() {
        mMode = MODE_CLIPING;
        RectF rect = getDrawableRectF();
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        // A gap on the left snaps the left edge to 0; otherwise a gap on the right moves the
        // translation so the right edge lands on the screen width.
        if (rect.left > 0) {
            setTranslateXAnimation(transX, 0, CLIP_ANIMATION_DURATION, 0);
        } else if (rect.right < mViewWidth) {
            float showWidth = rect.right - rect.left;
            setTranslateXAnimation(transX, mViewWidth - showWidth, CLIP_ANIMATION_DURATION, 0);
        }
        // Example on 1080x1920: a top at 500 animates the translation to 420.
        if (rect.top > (mViewHeight - mViewWidth) / 2f) {
            setTranslateYAnimation(transY, (mViewHeight - mViewWidth) / 2f, CLIP_ANIMATION_DURATION, 0);
        } else if (rect.bottom < mViewHeight - (mViewHeight - mViewWidth) / 2f) {
            float heightToCut = (mViewHeight - mViewWidth) / 2f;
            float clipHeight = mViewHeight - heightToCut - rect.bottom;
            setTranslateYAnimation(transY, rect.top + clipHeight, CLIP_ANIMATION_DURATION, 0);
        }
    }

    /**
     * Centers the bitmap at scale 1: a 720 px wide bitmap on a 1080 px screen gets transX
     * -(720-1080)/2 = 180. The division is on ints before the float store, so odd differences lose
     * half a pixel.
     */
    public void initSize() {
        mInitTransX =  -(mShowWidth - mViewWidth) / 2;
        mInitTransY =  -(mShowHeight - mViewHeight) / 2;

        GLogger.i("","showWidth:"+mShowWidth+",viewWidth:"+mViewWidth+",initTransX:"+mInitTransX);
        GLogger.i("","showHeight:"+mShowHeight+"viewHeight:"+mViewHeight+",initTransY:"+mInitTransY);
        mInitScale = 1;
        // A 4000x3000 photo gives min(40, 30) = 30, so zoom stops short of 30x; without setSize
        // the limit is 0 and pinching never scales.
        mMaxScale = Math.min(mPhotoWidth/100f, mPhotoHeight/100f);
        mBaseMatrix.setScale(mInitScale, mInitScale);
        mBaseMatrix.postTranslate(mInitTransX, mInitTransY);
        setImageMatrix(mBaseMatrix);
        mCropImageWidth = mViewWidth;
    }

    /**
     * Registers this view as lifecycle listener so mAnimationCount tracks the animator, while a
     * new update listener shifts the shared mBaseMatrix toward x2.
     */
    private void setTranslateXAnimation(float x1, float x2, int duration, long delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(x1, x2);
        MyTransXAnimatorListener listener = new MyTransXAnimatorListener(mBaseMatrix);
        animator.addUpdateListener(listener);
        animator.addListener(this);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Same as the X variant but along the vertical axis; both can run at once on the same matrix
     * because each applies only its own deltas.
     */
    private void setTranslateYAnimation(float y1, float y2, int duration, long delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(y1, y2);
        MyTransYAnimatorListener listener = new MyTransYAnimatorListener(mBaseMatrix);
        animator.addUpdateListener(listener);
        animator.addListener(this);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }


    @Override
    public void onAnimationStart(Animator animation) {
        // Paired with the decrements in end and cancel; clipping ends when the count is back to 0.
        mAnimationCount++;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimationCount--;
        if (mAnimationCount == 0) {
            mMode = 0;
        }
    }

    /**
     * Photo size used only by initSize for the zoom limit, so call it before setImageBitmap.
     */
    public void setSize(int width, int height) {
        mPhotoWidth = width;
        mPhotoHeight = height;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled animator is counted out like a finished one, releasing MODE_CLIPING once
        // none remain.
        mAnimationCount--;
        if (mAnimationCount == 0) {
            mMode = 0;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Moves the given matrix by the change between successive animated values, so the translation
     * ends at the animator's target without overwriting scale or the Y offset.
     */
    private class MyTransXAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private Matrix mPrimaryMatrix;
        private float mLastX;

        public MyTransXAnimatorListener(Matrix imageMatrix) {
            mPrimaryMatrix = imageMatrix;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float valueX = (float) animation.getAnimatedValue();
            // On the first update, while mLastX still holds its initial 0, the value is only
            // recorded, so the first step moves nothing.
            if (0 == mLastX) {
                mLastX = valueX;
            }
            mPrimaryMatrix.postTranslate(valueX - mLastX, 0);
            mLastX = valueX;
            setImageMatrix(mPrimaryMatrix);
        }
    }

    /**
     * Vertical twin of the X listener, applying per-frame deltas to the same shared matrix.
     */
    private class MyTransYAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private Matrix mPrimaryMatrix;
        private float mLastY;

        public MyTransYAnimatorListener(Matrix imageMatrix) {
            mPrimaryMatrix = imageMatrix;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float valueY = (float) animation.getAnimatedValue();
            if (0 == mLastY) {
                mLastY = valueY;
            }
            mPrimaryMatrix.postTranslate(0, valueY - mLastY);
            mLastY = valueY;
            setImageMatrix(mPrimaryMatrix);
        }
    }

    /**
     * Maps the bitmap's corners through mBaseMatrix and builds the rectangle from the top-left
     * corner, the width from corner 1 and the height from corner 2. It is exact for the
     * scale-and-translate matrices this view builds.
     */
    private RectF getDrawableRectF() {
        float[] mMatrixValues = new float[9];
        mBaseMatrix.getValues(mMatrixValues);
        float[] xCoord = new float[4];
        float[] yCoord = new float[4];
        xCoord[0] = (mMatrixValues[Matrix.MSCALE_X] * 0) + (mMatrixValues[Matrix.MSKEW_X] * 0) + mMatrixValues[Matrix.MTRANS_X];
        yCoord[0] = (mMatrixValues[Matrix.MSKEW_Y] * 0) + (mMatrixValues[Matrix.MSCALE_Y] * 0) + mMatrixValues[Matrix.MTRANS_Y];
        xCoord[1] = (mMatrixValues[Matrix.MSCALE_X] * mShowWidth) + (mMatrixValues[Matrix.MSKEW_X] * 0) + mMatrixValues[Matrix.MTRANS_X];
        yCoord[1] = (mMatrixValues[Matrix.MSKEW_Y] * mShowHeight) + (mMatrixValues[Matrix.MSCALE_Y] * 0) + mMatrixValues[Matrix.MTRANS_Y];
        xCoord[2] = (mMatrixValues[Matrix.MSCALE_X] * 0) + (mMatrixValues[Matrix.MSKEW_X] * mShowHeight) + mMatrixValues[Matrix.MTRANS_X];
        yCoord[2] = (mMatrixValues[Matrix.MSKEW_Y] * 0) + (mMatrixValues[Matrix.MSCALE_Y] * mShowHeight) + mMatrixValues[Matrix.MTRANS_Y];
        xCoord[3] = (mMatrixValues[Matrix.MSCALE_X] * mShowWidth) + (mMatrixValues[Matrix.MSKEW_X] * mShowHeight) + mMatrixValues[Matrix.MTRANS_X];
        yCoord[3] = (mMatrixValues[Matrix.MSKEW_Y] * mShowWidth) + (mMatrixValues[Matrix.MSCALE_Y] * mShowHeight) + mMatrixValues[Matrix.MTRANS_Y];
        float left = xCoord[0];
        float top = yCoord[0];
        float right = left + (xCoord[1] - xCoord[0]);
        float bottom = top + (yCoord[2] - yCoord[0]);
        return new RectF(left, top, right, bottom);
    }
}
