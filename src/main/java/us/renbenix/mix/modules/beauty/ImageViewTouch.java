/*
 * Shows a bitmap through an image matrix and turns touch gestures into edits of the crop table
 * held by a CropMask, asking the CropImageView to redraw after each change. A one-finger drag
 * shifts the crop rectangle and a pinch scales it around the fingers' midpoint. A fling runs a
 * ValueAnimator whose interpolator applies shrinking steps each frame. On release, clipToBounds
 * animates the crop corners toward a fitted table. mAnimationCount brackets running animators with
 * onStartUpdate/onEndUpdate, and MODE_CLIPING refuses new touches. setCropImageView must be called
 * before touches or animations, since both dereference the crop view and mask.
 */
package us.renbenix.mix.modules.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;
import us.renbenix.mix.modules.beauty.PgCropComm.CornerPoint;
import us.renbenix.mix.modules.beauty.PgCropComm.CornerPoints;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

/**
 * Implements AnimatorListener so that both the snap-back animator and, through an adapter, the
 * fling animator update the shared animation count and mode.
 */
public class ImageViewTouch extends ImageLoaderView implements Animator.AnimatorListener {
    /**
     * 动画结束和开始回调接口
     */
    public interface OnAnimatorListener {
        void onAnimationStart();
        void onAnimationEnd();
    }

    /**
     * 图片加载完成的回调
     */
    public interface OnLoadingBitmapListener{
        void onLoadingEnd();
    }


    /**
     * clipToBounds runs its animation for four times this value, i.e. 1000 ms.
     */
    private static final int CLIP_ANIMATION_DURATION = 250;

    /**
     * 缩放的锚点
     */
    PgCropComm.CornerPoint mScalePivot = new PgCropComm.CornerPoint();

    /**
     * padding
     */
    private float mLeftPadding;
    private float mRightPadding;
    private float mTopPadding;
    private float mBottomPadding;

    /**
     * 起始点坐标
     */
    private PointF mStartPoint = new PointF();

    /**
     * 操作模式
     */
    private int mMode = 0;
    /**
     * Mode 0 means idle; MODE_CLIPING is set while the snap-back animation runs and makes
     * ACTION_DOWN return false.
     */
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;
    private static final int MODE_CLIPING = 3;
    /**
     * Number of animators started but not yet ended or cancelled; it is clamped to zero on start.
     */
    private int mAnimationCount;


    /**
     * 矩阵
     */
    private Matrix mBaseMatrix = new Matrix();

    /**
     * 中点
     */
    private PointF mScaleMid = new PointF();
    /**
     * 两指间距
     */
    private float mOldDist;

    /**
     * View size is read when the bitmap is loaded; mShowWidth/mShowHeight are the bitmap's pixel
     * size, also used to normalise the zoom pivot.
     */
    private int mViewWidth;
    private int mViewHeight;
    private int mShowWidth;
    private int mShowHeight;

    /**
     * 屏幕居中后的初始坐标
     */
    private float mInitTransX;
    private float mInitTransY;

    /**
     * 图片当前缩放率
     */
    private float mCurrScale;

    /**
     * 是否fling
     */
    private boolean mIsFling = false;

    /**
     * 手势控制
     */
    private MyOnGestureListener mMyOnGestureListener = new MyOnGestureListener();
    /**
     * Receives events only in MODE_SINGLE, so flings are detected only for one-finger drags.
     */
    private GestureDetector mGestureDetector = new GestureDetector(mMyOnGestureListener);

    /**
     * 利用动画实现回弹效果.
     */
    private ValueAnimator mClipToBoundsAnimator;


    /**
     * 裁剪视图及其mask
     */
    private CropImageView mCropImageView;
    private CropMask mCropMask;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for the setImageMatrix calls below to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setImageBitmap(final Bitmap bm,final OnLoadingBitmapListener loadingBitmapListener) {
        // The work is posted to the view's queue, so the bitmap, measured size and fit matrix are
        // set later on the UI thread; the listener fires only after initSize.
        this.post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bm);
                mViewWidth = getMeasuredWidth();
                mViewHeight = getMeasuredHeight();
                mShowHeight = bm.getHeight();
                mShowWidth = bm.getWidth();
                initSize();
                if(loadingBitmapListener!=null)
                    loadingBitmapListener.onLoadingEnd();
            }
        });
    }

    /**
     * Stores the insets only; they take effect at the next initSize. The view's own padding is not
     * changed.
     */
    public void setPadding(float leftPadding, float topPadding, float rightPadding, float bottomPadding) {
        this.mLeftPadding = leftPadding;
        this.mTopPadding = topPadding;
        this.mRightPadding = rightPadding;
        this.mBottomPadding = bottomPadding;
    }


    public void clearImageBitmap() {
        // Goes straight to super, so the stored sizes and matrix keep their old values.
        super.setImageBitmap(null);
    }

    /**
     * Copies the crop table, force-fits it and enlarges it about mScalePivot if needed. It then
     * animates the live table's eight corner coordinates from their current values to the fitted
     * ones, keeping angle and aspect. Example: tl.x going from 0.1 to 0.2 is 0.15 at animated
     * value 0.5.
     */
    private void clipToBounds() {
        final CornerPoints ptsSrc = mCropMask.getCropTable().getCorners();

        final CropTable srcCropTable = mCropMask.getCropTable();     //ori
        // Works on a copy so the live table changes only through the animation frames.
        CropTable cropTable = new CropTable(srcCropTable);          // new

        cropTable.forceFit();                                       // adjust

        /* calc */
        final RectF cropShownRect = mCropMask.getCropShownRect();
        float[] photoLayout = mCropMask.getPhotoLayoutSize();
        float scale2enlarge = CropTable.calcScaleToFitMinThreshold(cropTable, cropShownRect.width(),
                cropShownRect.height(), mCropMask.getImageMaxScale(), photoLayout[0], photoLayout[1]);
        GLogger.d("KAI", "scale2enlarge=" + scale2enlarge);
        // The tolerance skips a rescale when the factor is 1 within float error.
        if (Math.abs(scale2enlarge - 1.0f) > 1e-6) {
            cropTable = CropTable.ScaleAndFit(cropTable, mScalePivot, scale2enlarge);
        }
        final CornerPoints ptsDes = cropTable.getCorners();

        final float[] src = ptsSrc.getCornerPoints2Float();
        final float[] des = ptsDes.getCornerPoints2Float();
        // Per-coordinate distance to travel, in tl, tr, bl, br order of x then y.
        final float[] mid = {
                des[0] - src[0],
                des[1] - src[1],
                des[2] - src[2],
                des[3] - src[3],
                des[4] - src[4],
                des[5] - src[5],
                des[6] - src[6],
                des[7] - src[7],
        };
        GLogger.d("KAI", des[0] + " " + des[1] + " " + des[2] + " " + des[3] + " " + des[4] + " " + des[5] + " " + des[6] + " " + des[7]);
        GLogger.d("KAI", src[0] + " " + src[1] + " " + src[2] + " " + src[3] + " " + src[4] + " " + src[5] + " " + src[6] + " " + src[7]);

        boolean isEquals = true;
        float maxLength = Math.abs(mid[0]);
        for (int i = 0; i < mid.length; i++) {
            if (mid[i] != 0)
                isEquals = false;
            if (maxLength < Math.abs(mid[i]))
                maxLength = Math.abs(mid[i]);
        }
        // With nothing to move, no animator starts and mMode is left as it was.
        if (isEquals)
            return;

        final long time = CLIP_ANIMATION_DURATION * 4;
        // Cancelling an earlier run goes through onAnimationCancel, which lowers the count.
        if (mClipToBoundsAnimator != null)
            mClipToBoundsAnimator.cancel();

        // Set before start so touches arriving during the animation are refused.
        mMode = MODE_CLIPING;
        mClipToBoundsAnimator = ValueAnimator.ofFloat(0, 1f);
        mClipToBoundsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                GLogger.d("KAI", "ffffffffffffffffff");
                float value = (Float) animation.getAnimatedValue();

                // 按动画进度在起止角点之间插值
                CornerPoints pts = new CornerPoints();
                pts.tl.x = src[0] + mid[0] * value;
                pts.tl.y = src[1] + mid[1] * value;
                pts.tr.x = src[2] + mid[2] * value;
                pts.tr.y = src[3] + mid[3] * value;
                pts.bl.x = src[4] + mid[4] * value;
                pts.bl.y = src[5] + mid[5] * value;
                pts.br.x = src[6] + mid[6] * value;
                pts.br.y = src[7] + mid[7] * value;
                CropTable cropTable = mCropMask.getCropTable();
                cropTable.setValue(pts, cropTable.getAngle(), cropTable.getImageAspect());
                mCropImageView.updateViewByScale();
                if (value == 1f)
                    mClipToBoundsAnimator.cancel();
            }
        });
        mClipToBoundsAnimator.addListener(this);
        mClipToBoundsAnimator.setDuration(time);
        // Decelerate factor 4 makes most of the movement happen early in the 1000 ms.
        mClipToBoundsAnimator.setInterpolator(new DecelerateInterpolator(4f));
        mClipToBoundsAnimator.start();

    }


    /**
     * 按视图尺寸和padding居中适配图片大小.
     */
    public void initSize() {

        float scale;
        float vW = mViewWidth - (mLeftPadding + mRightPadding);
        float vH = mViewHeight - (mTopPadding + mBottomPadding);

        // Portrait images fit the height first, otherwise the width. Example: 1080x1920 view, no
        // padding, 1000x2000 bitmap gives scale 0.96, width 960, transX 60, transY 0. A 2000x2000
        // bitmap takes the else branch: scale 0.54, transY (1920-1080)/2 = 420.
        if (mShowHeight > mShowWidth) {
            scale = vH / mShowHeight;
            // The portrait offset centres within the padded view width.
            mInitTransX = (vW - mShowWidth * scale) / 2 + mLeftPadding;
            mInitTransY = mTopPadding;

            // If fitting the height overflows the width, refit to the width and centre vertically
            // instead.
            if (mShowWidth * scale > vW) {                 //过大的图片
                scale = vW / mShowWidth;
                mInitTransX = mLeftPadding;
                mInitTransY = (vH - mShowHeight * scale) / 2 + mTopPadding;
            }

        } else {
            scale = vW / mShowWidth;
            mInitTransX = mLeftPadding;
            mInitTransY = (vH - mShowHeight * scale) / 2 + mTopPadding;
        }
        // The fit scale becomes the reference for zoomRect's minimum-scale check.
        mCurrScale = scale;
        mBaseMatrix.setScale(scale, scale);                             //缩放图片
        mBaseMatrix.postTranslate(mInitTransX, mInitTransY);            //位移图片
        setImageMatrix(mBaseMatrix);

    }

    public void removeAnim() {
        // Unlike onAnimationCancel(), this leaves mIsFling unchanged.
        mMyOnGestureListener.cancel();
        if (mClipToBoundsAnimator != null)
            mClipToBoundsAnimator.cancel();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // A negative count is reset first, so the first active animator always triggers
        // onStartUpdate.
        mAnimationCount = mAnimationCount < 0 ? 0 : mAnimationCount;
        if (mAnimationCount == 0)
            mCropImageView.onStartUpdate();
        mAnimationCount++;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimationCount--;
        // Only when the last running animator stops is the mode reset and the crop view told the
        // update ended.
        if (mAnimationCount == 0) {
            mMode = 0;
            mCropImageView.onEndUpdate();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mAnimationCount--;
        if (mAnimationCount == 0) {
            mMode = 0;
            mCropImageView.onEndUpdate();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


    public void setCropImageView(CropImageView v) {
        mCropImageView = v;
        // The mask is looked up as a child of the crop view by the resource name "crop_mask".
        mCropMask =  (CropMask) mCropImageView.findViewById(ResourceHelper.getId(getContext(),"crop_mask"));
    }

    public boolean isUpdateAnim(){
        return mMode == MODE_CLIPING;
    }

    /**
     * 事件
     */
    public boolean onTouch(MotionEvent event) {

        switch (event.getActionMasked()) {
            //第一个点按下
            case MotionEvent.ACTION_DOWN:
                // Returns false during the snap-back animation, refusing the new gesture.
                if(mMode == MODE_CLIPING)return false;
                mMode = MODE_SINGLE;
                mIsFling = false;
                mStartPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_SINGLE) {

                    // Delta since the previous event; the start point is then advanced to the
                    // current position, so each move applies only its increment.
                    float xDistance = event.getX() - mStartPoint.x;
                    float yDistance = event.getY() - mStartPoint.y;
                    mStartPoint.set(mStartPoint.x + xDistance, mStartPoint.y + yDistance);

                    if (mCropImageView != null) {
                        // The crop rectangle moves by the negated finger delta.
                        moveRect(mCropMask, -xDistance, -yDistance);        //移动矩形裁剪
                        mCropImageView.updateViewByMove();                  //移动照片
                    }

                } else if (mMode == MODE_MULTI) {
                    // Requires the fingers to be over 10 px apart, so tiny distances do not
                    // produce extreme ratios.
                    if (spacing(event) > 10f) {

                        float newDist = spacing(event);
                        float gap = newDist - mOldDist;
                        // Incremental ratio against the previous distance, e.g. 200 to 220 px
                        // gives 1.1. A positive gap marks zooming in; only zooming out is limited
                        // in zoomRect.
                        float scaleRate = newDist / mOldDist;
                        if (gap > 0) {  //放大
                            zoomRect(mCropMask, scaleRate, mScaleMid.x, mScaleMid.y, true);

                        } else {        //缩小
                            zoomRect(mCropMask, scaleRate, mScaleMid.x, mScaleMid.y, false);
                        }
                        mCropImageView.updateViewByScale();
                        mOldDist = newDist;
                    }
                }
                break;

            //第二个点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the baseline distance; pinch mode starts only if the fingers are over 10 px
                // apart.
                mOldDist = spacing(event);
                if (mOldDist > 10f) {
                    midPoint(mScaleMid, event);             //中心点
                    mMode = MODE_MULTI;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra pointer returns to idle, so the remaining finger does not drag
                // until the next ACTION_DOWN.
                mMode = 0;
                break;
        }

        if(mMode == MODE_SINGLE){
            mGestureDetector.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling runs clipToBounds from its own end listener, so release snaps back here
                // only when no fling started.
                if(!mIsFling){
                    clipToBounds();
                }
        }

        return true;
    }

    /**
     * Reads pointer indices 0 and 1, so the event must hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public float getCurrentScale(){
        // Set by initSize or moveAndRotateAndScaleBitmap; zoomRect does not update it.
        return mCurrScale;
    }

    /**
     * Rebuilds the matrix from identity with pre-operations, so a point is mirrored first (x
     * becomes 2*px - x), then scaled about (sx, sy), rotated about (px, py), and finally
     * translated.
     */
    public void moveAndRotateAndScaleBitmap(boolean mirrorH, float moveX, float moveY, float px, float py, float rotation, float sx, float sy, float scale) {


        mCurrScale = scale;

        mBaseMatrix.set(new Matrix());
        mBaseMatrix.preTranslate(moveX, moveY);
        mBaseMatrix.preRotate(rotation, px, py);
        mBaseMatrix.preScale(scale, scale, sx, sy);

        if (mirrorH) {
            Matrix mirrorMtx = new Matrix();
            mirrorMtx.setScale(-1f, 1f); //Scale mirror x
            mirrorMtx.postTranslate(2 * px, 0); // Translate back
            mBaseMatrix.preConcat(mirrorMtx);
        }

        setScaleType(ImageView.ScaleType.MATRIX);
        setImageMatrix(mBaseMatrix);
    }


    /**
     * The shifted rectangle's centre is mapped into normalised image space. The new corners are
     * committed only if that centre is in range; otherwise the move is dropped.
     */
    public void moveRect(CropMask cropMask,float moveX, float moveY) {
        cropMask.setCropTableBeforeRotate(null);
        cropMask.resetMatrixAndRectBeforeChangeCropScale();
        RectF rect = cropMask.getCropShownRect();

        rect.left += moveX;
        rect.right += moveX;
        rect.top += moveY;
        rect.bottom += moveY;

        float[] src = {(rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2};
        float[] des = new float[2];
        mCropImageView.mapPointsFromCrop2NormalizedImageSpace(src, des, 1);

        CornerPoint pt = new CornerPoint();
        pt.x = des[0];
        pt.y = des[1];

        if (!CropTable.pointIsOutOfRange(pt)) {
            CornerPoints corners = mCropImageView.getNormalizedCornersByCropSpaceRect(rect);
            CropTable cropTable = cropMask.getCropTable();
            cropTable.setValue(corners, cropTable.getAngle(), cropTable.getImageAspect());
        }
    }

    /**
     * Zooming out stops when current scale times the factor falls below 0.4, e.g. 0.5 * 0.7 = 0.35
     * returns early. The screen midpoint is mapped back through the inverse image matrix to bitmap
     * pixels, then divided by the bitmap size to give the pivot used here and later by
     * clipToBounds.
     */
    public void zoomRect(CropMask cropMask, float scale, float midX, float midY, boolean isBig) {
        cropMask.setCropTableBeforeRotate(null);
        cropMask.resetMatrixAndRectBeforeChangeCropScale();
        CropTable cropTable = cropMask.getCropTable();

        float temp = getCurrentScale() * scale;
        if (!isBig) {              // 缩小最多缩小到0.4
            if (temp < 0.4f) {
                return;
            }
        }

        // in UI space.
        float[] ptInCropSpace = new float[]{midX, midY};

        // in normalized space
        float[] ptInImageSpace = new float[2];

        Matrix mtxInverse = new Matrix();
        getImageMatrix().invert(mtxInverse);
        mtxInverse.mapPoints(ptInImageSpace, ptInCropSpace);

        mScalePivot.x = ptInImageSpace[0] / mShowWidth;
        mScalePivot.y = ptInImageSpace[1] / mShowHeight;
        cropTable.scale(scale, mScalePivot.x, mScalePivot.y);
    }

    public void rotateFromCurrentState(int degree, float pivotX, float pivotY) {
        Matrix mtx = new Matrix();
        mtx.set(getImageMatrix());
        // Rotation is appended in screen space to the current matrix; mBaseMatrix and mCurrScale
        // stay unchanged.
        mtx.postRotate(degree, pivotX, pivotY);
        setImageMatrix(mtx);
    }

    public float[] getBitmapWidthHeight(){
        // A new array is returned on each call.
        float[] widthHeight = {mShowWidth,mShowHeight};
        return widthHeight;
    }


    /**
     * fling控制
     */
    private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling is accepted only if the finger moved more than 20 px on either axis.
         */
        private int minThreshold = 20;
        private ValueAnimator mAnimator;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Resolves to the outer no-argument onAnimationCancel, stopping any earlier fling and
            // snap-back before a new one.
            onAnimationCancel();

            final float starX = e1.getX();
            final float endX = e2.getX();
            final float starY = e1.getY();
            final float endY = e2.getY();

            if (Math.abs(endX - starX) > minThreshold || Math.abs(endY - starY) > minThreshold) {
                mIsFling = true;
                final float xTotal;
                // The throw distance is (v/100)^2 / 2, signed by the velocity. Example: velocityX
                // -2000 gives xv0 -20 and xTotal -200. An axis whose crop corners are already out
                // of [0,1] gets 0.
                float xv0 = velocityX / 100;

                CornerPoints pts = mCropMask.getCropRectInImageSpace();
                if (xPointOutOfRange(pts)) {
                    xTotal = 0;
                } else {
                    xTotal = xv0 * xv0 / 2 * (velocityX < 0 ? -1 : 1) * 1f;
                }

                final float yTotal;
                float yv0 = velocityY / 100;
                if (yPointOutOfRange(pts)) {
                    yTotal = 0;
                } else {
                    yTotal = yv0 * yv0 / 2 * (velocityY < 0 ? -1 : 1) * 1f;
                }

                // The animated values are unused; the interpolator does all the work on each frame
                // of the 1000 ms run.
                mAnimator = ValueAnimator.ofFloat(yTotal).setDuration((long) (1000));

                // On the first nonzero input, the step speed is total * input; later steps are
                // speed * (1 - input). Example: xTotal -200 and first input 0.02 give speed -4 and
                // a step of -2 at input 0.5. Once an axis goes out of range, its step halves each
                // frame while above 1.
                mAnimator.setInterpolator(new TimeInterpolator() {
                    private float xOldInput;
                    private float yOldInput;
                    private float xOldSpeed = 2f;
                    private float yOldSpeed = 2f;
                    private float xFirstSpeed = 0f;
                    private float yFirstSpeed = 0f;
                    private boolean xIsOut;
                    private boolean yIsOut;

                    @Override
                    public float getInterpolation(float input) {
                        if (input != 0) {
                            float x = 0f;
                            float y = 0f;
                            // must use image space because it's not same with display bounding.
                            CornerPoints pts = mCropMask.getCropRectInImageSpace();
                            if (!xIsOut) {
                                if (xFirstSpeed == 0) {
                                    xFirstSpeed = xTotal * input - xOldInput;
                                    xOldSpeed = xFirstSpeed;
                                }
                                xIsOut = xPointOutOfRange(pts);
                                x = (float) (xFirstSpeed * (1.0 - input));
                            } else if (xOldSpeed > 1) {
                                xOldSpeed /= 2;
                                x = xOldSpeed;
                            }

                            if (!yIsOut) {
                                if (yFirstSpeed == 0) {
                                    yFirstSpeed = yTotal * input - yOldInput;
                                    yOldSpeed = yFirstSpeed;
                                }
                                yIsOut = yPointOutOfRange(pts);
                                y = (float) (yFirstSpeed * (1.0 - input));
                            } else if (yOldSpeed > 1) {
                                yOldSpeed /= 2;
                                y = yOldSpeed;
                            }

                            // Both steps under 1 px end the fling.
                            if (Math.abs(x) < 1 && Math.abs(y) < 1) {   //结束
                                mAnimator.cancel();
                            } else {                                                    //未结束
                                mCropMask.setCropTableBeforeRotate(null);
                                mCropMask.resetMatrixAndRectBeforeChangeCropScale();
                                RectF rect = mCropMask.getCropShownRect();

                                rect.left  += -x;
                                rect.right += -x;
                                rect.top   += -y;
                                rect.bottom+= -y;

                                float[] src = {(rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2};
                                float[] des = new float[2];
                                mCropImageView.mapPointsFromCrop2NormalizedImageSpace(src, des, 1);

                                CornerPoint pt = new CornerPoint();
                                pt.x = des[0];
                                pt.y = des[1];

                                // A step that would put the crop centre out of range stops the
                                // fling instead of being applied.
                                if (CropTable.pointIsOutOfRange(pt)) {
                                    mAnimator.cancel();
                                } else {
                                    mStartPoint.set(mStartPoint.x + x, mStartPoint.y + y);

                                    CornerPoints corners = mCropImageView.getNormalizedCornersByCropSpaceRect(rect);
                                    CropTable cropTable = mCropMask.getCropTable();
                                    cropTable.setValue(corners, cropTable.getAngle(), cropTable.getImageAspect());
                                    mCropImageView.updateViewByMove();
                                }
                            }
                            // Saved for the next frame; the out-of-range halving continues from
                            // the last step taken.
                            xOldInput = xTotal * input;
                            yOldInput = yTotal * input;
                            xOldSpeed = x;
                            yOldSpeed = y;
                        }
                        return input;
                    }
                });

                mAnimator.addListener(new AnimatorListenerAdapter() {
                    // Cancel forwards to end, so this flag makes clipToBounds and the count
                    // decrement run once per fling.
                    private boolean mEnded;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        ImageViewTouch.this.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mEnded)
                            return;
                        mEnded = true;
                        clipToBounds();
                        ImageViewTouch.this.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        onAnimationEnd(animation);
                    }
                });


                // With both totals zero no animator starts, so the snap-back runs directly;
                // mIsFling is already true, which stops the release handler from running it again.
                if (Math.abs(yTotal) > 0 || Math.abs(xTotal) > 0) {
                    mAnimator.start();
                }else{
                    clipToBounds();
                }
            }
            return false;
        }

        /**
         * True when any corner's x lies outside [0,1] in normalised image space.
         */
        private boolean xPointOutOfRange(CornerPoints pts) {
            if (pts.tl.x < 0 || pts.tr.x < 0 || pts.bl.x < 0 || pts.br.x < 0 ||
                    pts.tl.x > 1 || pts.tr.x > 1 || pts.bl.x > 1 || pts.br.x > 1) {
                return true;
            }
            return false;
        }

        private boolean yPointOutOfRange(CornerPoints pts) {
            if (pts.tl.y < 0 || pts.tr.y < 0 || pts.bl.y < 0 || pts.br.y < 0 ||
                    pts.tl.y > 1 || pts.tr.y > 1 || pts.bl.y > 1 || pts.br.y > 1) {
                return true;
            }
            return false;
        }


        public void onAnimationEnd() {
            if (mAnimator != null)
                mAnimator.cancel();
        }

        public void cancel() {
            if (mAnimator != null)
                mAnimator.cancel();
        }
    }

    public void onAnimationCancel(){
        // Clearing mIsFling here lets the next release run clipToBounds.
        if(mMyOnGestureListener != null){
            mMyOnGestureListener.onAnimationEnd();
        }
        if(mClipToBoundsAnimator != null){
            mClipToBoundsAnimator.cancel();
        }
        mIsFling = false;
    }
}
