package us.renbenix.mix.modules.beauty;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.beauty.PgCropComm.CornerPoints;

/**
 * The photo itself is drawn by ImageView; this class only adds the overlay after it and keeps all
 * crop geometry in view pixels.
 */
public class CropMask extends ImageView {

    /**
     * Alpha phases for the guide grid: LIGHT fades it in, SHADE fades it out, and IDLE means no
     * fade is running; drawView reads the phase on each frame.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LIGHT = 1;
    private static final int STATE_SHADE = 2;

    /**
     * Scroll distance of the fade scroller, so its current X maps one to one onto a paint alpha
     * between 0 and 255.
     */
    private static final int FULL_ALPHA = 255;

    /**
     * Fade duration in milliseconds, used by startAnim.
     */
    private static final int DISMISS_ANI_TIME = 200;
    /**
     * Upper bound in milliseconds for a distance-based centering animation; the lower bound of 100
     * ms is applied in startCenterAnim.
     */
    private static final int CENTER_CROP_TIME = 250;
    /**
     * Used both as the frame stroke width and as the outward offset of the corner handle areas in
     * changeRoundValue.
     */
    private static final int STROKE_WIDTH = 3;
    /**
     * Delay in milliseconds before a posted FRAME_CENTER message runs centerCrop.
     */
    private static final int FRAME_CENTER_DEL = 1000;
    /**
     * Minimum frame side in density-independent units; setWidthHeight multiplies it by the display
     * density, so density 2 gives a 160 px minimum.
     */
    private static final int MIN_RECT = 80;

    /**
     * Message code handled by mHandler; isCenterCrop also looks for it in the queue.
     */
    private static final int FRAME_CENTER = 1;

    /**
     * Holds one of the STATE_ constants; it is set back to STATE_IDLE when the fade scroller
     * finishes.
     */
    private int mAlphaState = 0;

    private Context mContext;
    /**
     * Set by setWidthHeight and used by drawView as the far right and bottom edges of the mask,
     * instead of getWidth or getHeight.
     */
    private float width; /** 容器宽度 */
    private float height; /** 容器高度 */

    private Paint mWhitePaint = new Paint(); /** 四周边框白色画笔 */
    /**
     * Thick line drawn over the edge that is currently being dragged.
     */
    private Paint mSlidePaint = new Paint();
    /**
     * Guide grid paint; setPhotoRotation makes it grey and startAlphaAnim makes it white, and
     * drawView changes only its alpha during fades.
     */
    private Paint mDottedLinesPaint = new Paint();

    /**
     * An alpha of 200 leaves the photo partly visible under the mask.
     */
    private Paint mMaskPaint = new Paint(); /** 边框外遮罩层画色 */

    /**
     * Set only by setPadding; every drag clamp and the centering target are measured inward from
     * these four insets.
     */
    private float mLeftPadding;/** 左边不允许移动的区域 */
    private float mTopPadding;/** 顶部不允许移动的区域 */
    private float mRightPadding;/** 右边不允许移动的区域 */
    private float mBottomPadding;/** 底部不允许移动的区域 */

    /**
     * Must be set through setCropImageView before setWidthHeight, getCropRectInImageSpace or
     * initCrop, which all dereference it without a null check.
     */
    private CropImageView mCropImagView;

    private float photoHeight; /// 图片(相对于WorkSpace的归一化坐标)的宽, 高
    private float photoWidth;

    /**
     * Filled by setWidthHeight from the crop-space images of the normalized points (0,0) and
     * (1,1), so left/top is the photo's top-left corner and right/bottom its bottom-right corner
     * in this view.
     */
    private float photoLeft; /// 相对于WorkspaceLayout归一化坐标系
    private float photoRight;
    private float photoTop;
    private float photoBottom;

    /**
     * Pixel value of MIN_RECT; drags never shrink the frame below it on the side they check.
     */
    private float minRect;// 相框缩放最小宽度

    /**
     * Aspect ratio passed into setWidthHeight and handed to each new CropTable.
     */
    private float mImageAspect;
    /**
     * Upper zoom bound handed to CropTable.calcScaleToFitMinThreshold; computed in setWidthHeight.
     */
    private float mImageViewMaxScale;

    /**
     * Only its width and height are used, as the size of all four handle hit areas; it is assigned
     * in setWidthHeight, so no DrawCrop may be built before that call.
     */
    private Bitmap mRoundBitmap;
    private Bitmap mRoundLeftTopBitmap; /** 左上角拖动球 */
    private Bitmap mRoundLeftBottomBitmap; /** 左下角拖动球 */
    private Bitmap mRoundRightTopBitmap; /** 右上角拖动球 */
    private Bitmap mRoundRightBottomBitmap; /** 右下角拖动球 */

    /**
     * Default paint used to blit the handle bitmaps.
     */
    private Paint mPaint = new Paint();
    /**
     * Hit areas of the four corner handles, recomputed by changeRoundValue and tested first in
     * onTouch; each handle bitmap is drawn at its area's top-left corner.
     */
    private RectF mLeftTopRoundRect = new RectF(); /** 左上角拖动球区域 */
    private RectF mLeftBottomRoundRect = new RectF(); /** 左下角拖动球区域 */
    private RectF mRightTopRoundRect = new RectF(); /** 右上角拖动球区域 */
    private RectF mRightBottomRoundRect = new RectF(); /** 右下角拖动球区域 */

    /**
     * Photo bounds in view pixels, copied from photoLeft to photoBottom in setWidthHeight;
     * DrawCropFree() starts from it.
     */
    private RectF mCropFreeRect;

    /**
     * Updated on ACTION_DOWN and by DrawCrop.end after each step, so every ACTION_MOVE applies
     * only the movement since the previous event.
     */
    private float mLastX; /** 触点上一次X */
    private float mLastY; /** 触点上一次Y */

    /**
     * -1 means unset; ACTION_POINTER_UP stores a position here and the next ACTION_MOVE consumes
     * and clears it.
     */
    private float mPointX = -1; /** 第二根手指触点X */
    private float mPointY = -1; /** 第二根手指触点Y */

    /**
     * The else-if chain in ACTION_DOWN sets at most one of these eight flags per touch; ACTION_UP
     * clears them all.
     */
    private boolean isLeftTopRoundSelected; /** 是否点中左上角拖动球 */
    private boolean isLeftBottomRoundSelected; /** 是否点中左下角拖动球 */
    private boolean isRightTopRoundSelected; /** 是否点中右上角拖动球 */
    private boolean isRightBottomRoundSelected; /** 是否点中右下角拖动球 */

    private boolean isTopSideSelected; /** 是否点中上边 */
    private boolean isRightSideSelected; /** 是否点中右边 */
    private boolean isBottomSideSelected; /** 是否点中底部 */
    private boolean isLeftSideSelected; /** 是否点中左边 */

    /**
     * Null until the first DrawCrop constructor allocates them; onTouch and changeRoundValue skip
     * them while null.
     */
    private RectF mTopSideRect; /** 顶部可拉伸区域 */
    private RectF mRightSideRect; /** 右边可拉伸区域 */
    private RectF mBottomSideRect; /** 底部可拉伸区域 */
    private RectF mLeftSideRect; /** 左边可拉伸区域 */

    /**
     * Current frame strategy; null until initCropTable, showCropFree or initCrop creates one, and
     * centerCrop, setCropFrameRect and the getters read it without a null check.
     */
    private DrawCrop mNowDrawCrop;

    /**
     * Remembers which handle or edge started the drag; it survives ACTION_UP, is passed to
     * CropTable.ScaleAndFit during centering, and goes back to idle once centering finishes.
     */
    private CropTable.DragPlace mCropSelected = CropTable.DragPlace.idle;

    /**
     * Base state for ratio changes: the frame rectangle and a matrix built from the image touch
     * matrix, captured once by initCrop so repeated ratio switches all derive from the same base;
     * any drag or rotate90CenterRect discards it.
     */
    private static class MatrixAndRect {
        Matrix mtx;
        RectF rect;
    }
    private MatrixAndRect mMtxAndRectBeforeChangeCropScale;

    /**
     * Current crop description; each accepted drag step overwrites its corners, and centering
     * scales it.
     */
    private CropTable mCropTable;
    /**
     * Built from the table given on the first non-null setCropTableBeforeRotate call; later
     * non-null calls keep it until a null call clears it.
     */
    private CropTable mCropTableBeforRotate;
    /**
     * The 9x9 rotation grid is drawn while true; set by setPhotoRotation(true) and cleared when a
     * fade-out ends.
     */
    private boolean mIsPhotoRotation;
    /**
     * The 3x3 frame-scale grid is drawn while true; set by startAlphaAnim and cleared when a
     * fade-out ends.
     */
    private boolean mIsScaleFrame;
    /**
     * True from the start of an animated centering until its end or cancel callback.
     */
    private boolean mIsCenterAnim;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view; FRAME_CENTER triggers centerCrop(-1), which means a distance-based
     * duration.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FRAME_CENTER) {
                centerCrop(-1);
            }
        }
    };
    /**
     * Used only as a timer for the grid fade; drawView keeps invalidating while it is non-null and
     * sets it to null when it finishes.
     */
    private Scroller mAnimScroller;

    /**
     * Paints are configured once and the four corner bitmaps decoded here; no frame geometry can
     * exist until setWidthHeight provides the photo bounds.
     */
    public CropMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(STROKE_WIDTH);

        mSlidePaint.setColor(Color.WHITE);
        mSlidePaint.setStyle(Paint.Style.STROKE);
        mSlidePaint.setStrokeWidth(6);

        mDottedLinesPaint.setColor(Color.WHITE);
        mDottedLinesPaint.setStyle(Paint.Style.STROKE);
        mDottedLinesPaint.setStrokeWidth(1);

        mMaskPaint.setColor(Color.argb(200, 33, 33, 33));
        mMaskPaint.setStyle(Paint.Style.FILL);

        mContext = context;
        mRoundLeftTopBitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.crop_left_top);
        mRoundLeftBottomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.crop_left_bottom);
        mRoundRightTopBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.crop_right_top);
        mRoundRightBottomBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.crop_right_bottpm);
    }

    /**
     * The overlay is painted after the image; nothing is added while no DrawCrop has been created.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNowDrawCrop != null) {
            mNowDrawCrop.drawView(canvas);
        }
    }

    /**
     * 设置旋转状态
     */
    public void setPhotoRotation(boolean isRotation) {
        // Entering rotation cancels any pending centering and starts a fade-in of the grey 9x9
        // grid only if rotation mode was not already on, so repeated calls during one rotation
        // gesture do not restart the fade; leaving rotation fades the grid out and re-centres the
        // frame with a distance-based duration.
        if (isRotation) {
            mHandler.removeMessages(FRAME_CENTER);
            mAlphaState = STATE_LIGHT;
            mIsScaleFrame = false;
            if (!mIsPhotoRotation) {
                mIsPhotoRotation = true;
                mDottedLinesPaint.setColor(Color.argb(255, 128, 128, 128));
                startAnim();
            }
        } else {
            stopAlphaAnim();
            centerCrop(-1);
        }
    }

    public void startAlphaAnim() {
        // Switches to the white 3x3 grid; clearing mIsPhotoRotation makes drawView draw the
        // nine-cell grid, and the fade starts only once until a fade-out clears mIsScaleFrame.
        mAlphaState = STATE_LIGHT;
        mIsPhotoRotation = false;
        if (!mIsScaleFrame) {
            mIsScaleFrame = true;
            mDottedLinesPaint.setColor(Color.WHITE);
            startAnim();
        }
    }

    public void stopAlphaAnim() {
        // Fades out only when some grid is shown; drawView clears the flags only when the fade-out
        // finishes, so the grid stays drawn while it fades.
        if (mIsPhotoRotation || mIsScaleFrame) {
            mAlphaState = STATE_SHADE;
            startAnim();
        }
    }

    private void startAnim() {
        // A fresh linear scroller runs X from 0 to 255 over 200 ms, and invalidate starts the
        // drawView loop that samples it; a call during a running fade replaces the scroller and
        // starts the fade over.
        LinearInterpolator interpolator = new LinearInterpolator();
        mAnimScroller = new Scroller(getContext(), interpolator);
        mAnimScroller.startScroll(0, 0, FULL_ALPHA, 0, DISMISS_ANI_TIME);
        invalidate();
    }

    /**
     * 取消拉伸框居中定时任务
     */
    public void removeCenterAnim() {
        mHandler.removeMessages(FRAME_CENTER);
    }

    /**
     * 开始拉伸框居中定时任务
     */
    public void startCenterAnim() {
        // Posts without delay, so centering still runs later on the handler's thread, not inside
        // this call.
        mHandler.sendEmptyMessage(FRAME_CENTER);
    }

    /**
     * 开始拉伸框居中定时任务: 延迟1s
     */
    public void startCenterAnimDelayed() {
        // A second call queues another message instead of replacing the first; removeCenterAnim
        // clears all of them.
        mHandler.sendEmptyMessageDelayed(FRAME_CENTER, FRAME_CENTER_DEL);
    }

    public void startCenterAnimNoTime() {
        // animTime 0 makes startCenterAnim jump straight to the centred rectangle without an
        // animator.
        centerCrop(0);
    }

    /**
     * 手动设置拉伸框: 矩形+缩放系数
     */
    public void setCropFrameRect(RectF rect, float scale) {
        // The given rect becomes centerRect itself, not a copy, so later frame changes also modify
        // the caller's object; the scale is applied only when the current strategy is
        // DrawCropFrame.
        mNowDrawCrop.centerRect = rect;
        mNowDrawCrop.changeRoundValue();
        if (mNowDrawCrop instanceof DrawCropFrame) {
            ((DrawCropFrame) mNowDrawCrop).setFrameScale(scale);
        }
        invalidate();
    }

    /**
     * 判断拉伸框是否居中
     */
    public boolean isCenterCrop() {
        // True only while no FRAME_CENTER message is queued; a running centering animation does
        // not count here, see isCenterAnim.
        return !mHandler.hasMessages(FRAME_CENTER);
    }

    public CropTable getCropTable() {
        return mCropTable;
    }

    /**
     * Replaces the table reference; every later drag step writes its corners into whatever table
     * is set here.
     */
    public void setCropTable(CropTable tab) {
        mCropTable = tab;
    }

    public CropTable getCropTableBeforeRotate() {
        return mCropTableBeforRotate;
    }

    /**
     * Keeps the first table seen since the last reset: a non-null argument is taken only when
     * nothing is stored, and null clears the stored one.
     */
    public void setCropTableBeforeRotate(CropTable tab) {
        if (tab == null) {
            mCropTableBeforRotate = null;
        } else if (mCropTableBeforRotate == null) {
            mCropTableBeforRotate = new CropTable(tab);
        }
    }

    public float getImageMaxScale() {
        return mImageViewMaxScale;
    }

    public void resetMatrixAndRectBeforeChangeCropScale() {
        mMtxAndRectBeforeChangeCropScale = null;
    }

    public void rotate90CenterRect() {
        // Both saved bases are dropped, so the next ratio change or rotation starts from the
        // rotated frame.
        setCropTableBeforeRotate(null);
        resetMatrixAndRectBeforeChangeCropScale();
        mNowDrawCrop.rotate90();
        invalidate();
    }

    /// 得到拖动框TL与TR的绝对距离
    public double getCropShownRectTlTrCornerDist() {
        // Frame width as a fraction of the photo's width in view pixels, scaled by the table's
        // image aspect; a 300 px frame on a 600 px photo with aspect 1.5 gives 0.5 * 1.5 = 0.75.
        double dist = 1.0 * (mNowDrawCrop.centerRect.right - mNowDrawCrop.centerRect.left) / photoWidth;
        return dist * mCropTable.getImageAspect();
    }

    public double[] getCropShownRectMidPoint() {
        double[] p = new double[2];
        // Frame centre in the photo's normalized coordinates: photoLeft 100, photoWidth 600 and
        // frame left/right 250/550 give ((250 + 550) / 2 - 100) / 600 = 0.5.
        double midx = ((mNowDrawCrop.centerRect.left + mNowDrawCrop.centerRect.right) / 2.0 - photoLeft) / photoWidth;
        double midy = ((mNowDrawCrop.centerRect.top + mNowDrawCrop.centerRect.bottom) / 2.0 - photoTop) / photoHeight;
        p[0] = midx;
        p[1] = midy;
        return p;
    }

    /// 拖动框顶点坐标(UI客户坐标)
    public RectF getCropShownRect() {
        // Returns a copy, so callers cannot move the frame through it.
        return new RectF(mNowDrawCrop.centerRect);
    }

    public float getCropRectScale() {
        return mNowDrawCrop.getFrameScale();
    }

    public float[] getPhotoLayoutSize() {
        // Sizes in view pixels as computed by setWidthHeight.
        float[] p = new float[] { photoWidth, photoHeight };
        return p;
    }

    public float[] getPhotoLayoutCoordinates() {
        // Order is top, left, bottom, right, unlike RectF's left, top, right, bottom.
        float[] p = new float[] { photoTop, photoLeft, photoBottom, photoRight };
        return p;
    }

    public void initCropTable() {
        // The default frame covers the whole photo; the new table is unmirrored with angle 0.
        if (mNowDrawCrop == null) {
            mNowDrawCrop = new DrawCropFree();
        }
        CornerPoints pts = getCropRectInImageSpace();
        mCropTable = new CropTable(pts, false, 0f, mImageAspect);
    }

    public void showCropFree(float angle) {
        // Always replaces the strategy with a free frame covering the whole photo; an existing
        // table keeps its mirror flag, angle and aspect and only takes the new corners, and the
        // angle argument is used only when no table exists yet.
        mNowDrawCrop = new DrawCropFree();
        setCropTableBeforeRotate(null);
        CornerPoints pts = getCropRectInImageSpace();
        if (mCropTable == null) {
            mCropTable = new CropTable(pts, false, angle, mImageAspect);
        } else {
            mCropTable.setValue(pts, mCropTable.isMirror(), mCropTable.getAngle(), mCropTable.getImageAspect());
        }
    }

    public CornerPoints getCropRectInImageSpace() {
        // Maps a copy of the frame rectangle through mCropImagView; every drag step uses this to
        // check and store its result.
        RectF rect = getCropShownRect();
        return mCropImagView.getNormalizedCornersByCropSpaceRect(rect);
    }

    private void initCrop(float scaleR) {
        // The current frame is first snapped to its centred position, and only then is it captured
        // as the base below.
        centerCrop(0);
        RectF rect = new RectF();
        // A photo narrower than it is tall gets a frame filling the padded width, any other photo
        // one filling the padded height; both helpers switch to the other dimension if the first
        // choice overflows.
        if ((photoWidth * 1.0f) / photoHeight < 1.0f) {
            newHorizontalRect(scaleR, rect);
        } else {
            newVerticalRect(scaleR, rect);
        }

        // The base is captured only on the first ratio change after a drag or rotation, so
        // repeated ratio changes all derive from the same rectangle and matrix.
        if (mMtxAndRectBeforeChangeCropScale == null) {
            mMtxAndRectBeforeChangeCropScale = new MatrixAndRect();
            mMtxAndRectBeforeChangeCropScale.rect = mNowDrawCrop.centerRect;
            mMtxAndRectBeforeChangeCropScale.mtx = new Matrix(mCropImagView.getImageTouchViewMatrix());
        }
        RectF newRect = new RectF(mMtxAndRectBeforeChangeCropScale.rect);
        float midx = newRect.centerX();
        float midy = newRect.centerY();
        float w = newRect.width();
        float h = newRect.height();
        // The table rectangle keeps the base's long edge and centre; scaleR is height over width,
        // so a 400 wide, 300 tall base with scaleR 4/3 becomes 300 x 400, and with 0.5 becomes 400
        // x 200.
        float longEdge = Math.max(w, h);
        if (scaleR > 1f) {
            h = longEdge;
            w = longEdge/scaleR;
        } else {
            w = longEdge;
            h = longEdge*scaleR;
        }
        newRect.left = midx - w/2;
        newRect.right = newRect.left + w;
        newRect.top = midy - h/2;
        newRect.bottom = newRect.top + h;
        // Mapping goes through the matrix saved with the base rather than a matrix read now.
        CornerPoints pts = mCropImagView.getNormalizedCornersByCropSpaceRect(mMtxAndRectBeforeChangeCropScale.mtx, newRect);
        mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
        mCropTable.forceFit();

        // The visible frame is the view-sized rectangle from newHorizontalRect or newVerticalRect,
        // while the table was built from the base rectangle above.
        mNowDrawCrop = new DrawCropFrame(rect, scaleR);
        setCropTableBeforeRotate(null);
        mCropImagView.updateView();
    }

    public void showCropFree() {
        // With no strategy yet this builds the full-photo free frame at angle 0; otherwise the
        // current frame rectangle is kept and only the drag rules switch to free mode.
        if (mNowDrawCrop == null) {
            showCropFree(0);
        } else {
            mNowDrawCrop = new DrawCropFree(mNowDrawCrop.centerRect);
        }
    }

    public void showCrop(float scale) {
        // scale is a height-to-width ratio, the same meaning as DrawCropFrame's mFrameScale.
        initCrop(scale);
    }

    /**
     * 拉伸框居中
     * @param animTime: -1标识根据移动距离动态计算时间
     */
    public void centerCrop(long animTime) {
        // Computes the largest rectangle with the frame's height-to-width ratio that fits the
        // padded area and centres it; square frames take the wider-than-tall branch.
        RectF rect = mNowDrawCrop.centerRect;
        final float height = rect.bottom - rect.top;
        final float width = rect.right - rect.left;
        float rate = 1.0f * height / width;
        float endTop;
        float endBottom;
        float endLeft;
        float endRight;
        // Padded area available to the frame, shared by both branches.
        float showWidth = getWidth() - (mLeftPadding + mRightPadding);
        float showHeight = getHeight() - (mBottomPadding + mTopPadding);

        // 根据屏幕显示状态算出新拖动框坐标
        if (height > width) {
            // Taller frame: fill the padded height first; with a 1080 x 1920 view, paddings
            // 40/100/40/300 and a frame 300 wide and 600 tall, rate 2 gives height 1520, width 760
            // and left (1080 - 760) / 2 = 160. The left and right values here centre in the full
            // view width.
            float changeHeight = showHeight;
            float changeWidth = changeHeight / rate;
            endTop = mTopPadding;
            endBottom = getHeight() - mBottomPadding;
            endLeft = (getWidth() - changeWidth) / 2;
            endRight = (getWidth() - changeWidth) / 2 + changeWidth;
            // Too wide for the padded width, so the width is fitted instead and the top centred in
            // the padded height.
            if (changeWidth > showWidth) {
                changeHeight = (getWidth() - (mLeftPadding + mRightPadding)) * rate;
                endLeft = mLeftPadding;
                endRight = getWidth() - mRightPadding;
                endTop = (getHeight() - changeHeight) / 2
                        - (mBottomPadding + mTopPadding) / 2 + mTopPadding;
                endBottom = endTop + changeHeight;
            }
        } else {
            // Wider frame: fill the padded width first; a frame 600 wide and 300 tall in the same
            // view gives width 1000, height 500 and top (1920 - 500) / 2 - 200 + 100 = 610, whose
            // centre 860 is the padded area's centre.
            float changeWidth = showWidth;
            float changeHeight = changeWidth * rate;
            endLeft = mLeftPadding;
            endRight = getWidth() - mRightPadding;
            endTop = (getHeight() - changeHeight) / 2
                    - (mBottomPadding + mTopPadding) / 2 + mTopPadding;
            endBottom = endTop + changeHeight;
            // Too tall, so the padded height is filled and the width derived from it.
            if (changeHeight > showHeight) {
                changeWidth = (getHeight() - (mBottomPadding + mTopPadding)) / rate;
                endTop = mTopPadding;
                endBottom = getHeight() - mBottomPadding;
                endLeft = (getWidth() - changeWidth) / 2;
                endRight = (getWidth() - changeWidth) / 2 + changeWidth;
            }
        }
        startCenterAnim(endLeft, endTop, endRight, endBottom, animTime);
    }

    /**
     * 配合拉伸框居中拨正图片
     */
    private float calcCropTableScaleToEnlarge(CropTable origTable, float endWidth, float endHeight) {
        // Delegates to CropTable with the zoom limit and the photo's size in view pixels; a result
        // of 1 means the table needs no scaling.
        return CropTable.calcScaleToFitMinThreshold(origTable, endWidth, endHeight, mImageViewMaxScale, photoWidth, photoHeight);
    }

    /**
     * 拉伸框居中:动画计算
     * @param endLeft
     * @param endTop
     * @param endRight
     * @param endBottom
     * @param animTime: -1标识根据移动距离动态计算时间
     */
    private void startCenterAnim(final float endLeft, final float endTop,
                                 final float endRight, final float endBottom,
                                 long animTime) {
        // Per-edge distances to travel; if all are zero nothing happens at all, and mCropSelected
        // is not reset either.
        final float left = endLeft - mNowDrawCrop.centerRect.left;
        final float right = endRight - mNowDrawCrop.centerRect.right;
        final float top = endTop - mNowDrawCrop.centerRect.top;
        final float bottom = endBottom - mNowDrawCrop.centerRect.bottom;
        if(left == 0 && right == 0 && top == 0 && bottom == 0)
            return;

        /// 计算需放大系数
        final float cropScale = calcCropTableScaleToEnlarge(mCropTable, endRight - endLeft, endBottom - endTop);

        // Scales within 1e-6 of 1 count as no change, so the table is left alone.
        final boolean changeCropTable;
        if (Math.abs(cropScale - 1.0f) > 1e-6) {
            changeCropTable = true;
        } else {
            changeCropTable = false;
        }

        // Every step scales this separate table built before any change, so animation frames do
        // not compound their scales.
        final CropTable startCropTable = new CropTable(mCropTable);
        if(animTime == 0) {
            // Immediate path: edges, handle areas, table and image view are all updated in one go.
            mNowDrawCrop.centerRect.left = endLeft;
            mNowDrawCrop.centerRect.right = endRight;
            mNowDrawCrop.centerRect.top = endTop;
            mNowDrawCrop.centerRect.bottom = endBottom;
            mNowDrawCrop.changeRoundValue();

            if (changeCropTable) {
                CropTable tbl = CropTable.ScaleAndFit(startCropTable, mCropSelected, cropScale);
                mCropTable.setValue(tbl);
            }

            postInvalidate();
            if(mCropImagView != null) {
                mCropImagView.updateView();
            }
            mCropSelected = CropTable.DragPlace.idle;
        } else {
            // Animated path: mCropImagView is told before the animator starts and again in the end
            // or cancel callback.
            mCropImagView.onCenterAnimStart();
            mIsCenterAnim = true;
            long time;
            // An explicit time is used as given; only -1 triggers the distance rule below.
            if (-1 != animTime) {
                time = animTime;
            } else {
                // 时间基于Postion转换 (离中心点的最大距离)
                float height = (getHeight() - (mBottomPadding + mTopPadding)) / 2;
                float width = (getWidth() - (mLeftPadding + mRightPadding)) / 2;

                // Each edge's travel is divided by half the padded extent on its axis, and the
                // largest ratio sets the duration: 300 px on a 500 px half-width gives 0.6, so 150
                // ms.
                float maxLength = Math.abs(left) / width;
                if(maxLength < Math.abs(right) / width) maxLength = Math.abs(right) / width;
                if(maxLength < Math.abs(top) / height) maxLength = Math.abs(top) / height;
                if(maxLength < Math.abs(bottom) / height) maxLength = Math.abs(bottom) / height;

                // Clamped to 100..250 ms, so even a tiny move takes 100 ms and a move of half the
                // padded extent or more takes 250 ms.
                time = (long) (CENTER_CROP_TIME * maxLength);
                if (time < 100) {
                    time = 100;
                } else if (time > CENTER_CROP_TIME) {
                    time = CENTER_CROP_TIME;
                }
            }
            // Start edges are captured so every frame interpolates linearly from a fixed origin.
            final float cropLeft = mNowDrawCrop.centerRect.left;
            final float cropRight = mNowDrawCrop.centerRect.right;
            final float cropTop = mNowDrawCrop.centerRect.top;
            final float copBottom = mNowDrawCrop.centerRect.bottom;
            // Animates 0 to 1, used directly as the fraction of each edge's travel.
            ValueAnimator animation = ValueAnimator.ofFloat(0, 1);
            animation.setDuration(time);
            final boolean shouldChangeTable = changeCropTable;
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    mNowDrawCrop.centerRect.left = cropLeft + left * fraction;
                    mNowDrawCrop.centerRect.right = cropRight + right * fraction;
                    mNowDrawCrop.centerRect.top = cropTop + top * fraction;
                    mNowDrawCrop.centerRect.bottom = copBottom + bottom * fraction;
                    mNowDrawCrop.changeRoundValue();

                    // The table scale goes from 1 to cropScale with the fraction, so cropScale 1.4
                    // at fraction 0.5 gives 1.2.
                    if (shouldChangeTable) {
                        CropTable tbl = CropTable.ScaleAndFit(startCropTable,
                                mCropSelected, 1f + fraction * (cropScale - 1f));
                        mCropTable.setValue(tbl);
                    }

                    postInvalidate();
                    if (mCropImagView != null) {
                        mCropImagView.updateView();
                    }
                }
            });
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsCenterAnim = false;
                    mCropSelected = CropTable.DragPlace.idle;
                    mCropImagView.onCenterAnimEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsCenterAnim = false;
                    mCropSelected = CropTable.DragPlace.idle;
                    mCropImagView.onCenterAnimEnd();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Linear timing keeps the fraction proportional to elapsed time.
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        }
    }

    public boolean isCenterAnim() {
        return mIsCenterAnim;
    }

    private void drawRoundItem(Bitmap roundBitmap, RectF rect, Canvas canvas) {
        // The bitmap's top-left is the hit area's top-left, so the drawn handle and its touch area
        // coincide.
        canvas.drawBitmap(roundBitmap, rect.left, rect.top, mPaint);
    }

    public void setCropImageView(CropImageView view) {
        mCropImagView = view;
    }

    /**
     *
     * @param width: workspace:全屏宽度
     * @param height：workspace: 全屏高度
     * @param dm: 全屏信息
     * @param imageAspectRatio： 横竖比例
     */
    public void setWidthHeight(int width, int height, DisplayMetrics dm, float imageAspectRatio) {
        // Must run after setCropImageView; it fixes the photo bounds used by free frames, the
        // handle size, minRect and the zoom limit.
        mImageAspect = imageAspectRatio;
        this.width = width;
        this.height = height;

        mRoundBitmap = mRoundLeftTopBitmap;

        /// 归一化坐标系
        float[] src = new float[]{0, 0, 1, 1};
        float[] des = new float[4];

        mCropImagView.mapPointsFromNormalizedImage2CropSpace(src, des, 2);
        photoLeft = des[0];
        photoTop = des[1];
        photoRight = des[2];
        photoBottom = des[3];
        photoHeight = photoBottom - photoTop;
        photoWidth = photoRight -  photoLeft;

        float density = dm.density;
        minRect = MIN_RECT * density;

        // A new RectF on each call; frames built earlier keep their own rectangles.
        mCropFreeRect = new RectF();
        mCropFreeRect.left = photoLeft;
        mCropFreeRect.right = photoRight;
        mCropFreeRect.top = photoTop;
        mCropFreeRect.bottom = photoBottom;

        // Example: heightPixels 1920 and a 640 px shorter photo side give a limit of 9.
        mImageViewMaxScale = (dm.heightPixels * 3) / Math.min(photoWidth, photoHeight);
    }

    /**
     * 外部设置拉伸框竖直方向内容框大小
     * @param scale
     * @param rect
     */
    private void newVerticalRect(float scale, RectF rect) {
        // Fills the padded height with width = height / scale, and if that overflows the padded
        // width it fills the width instead and centres vertically; with showHeight 1520, showWidth
        // 1000 and scale 0.5 the first width of 3040 overflows, giving 1000 x 500 with top (1520 -
        // 500) / 2 + mTopPadding.
        float showWidth = getWidth() - (mLeftPadding + mRightPadding);
        float showHeight = getHeight() - (mBottomPadding + mTopPadding);

        rect.top = mTopPadding;
        rect.bottom = getHeight() - mBottomPadding;
        float changeHeight = rect.bottom - rect.top;
        float changeWidth = changeHeight / scale;
        rect.left = (showWidth - changeWidth) / 2 + mLeftPadding;
        rect.right = rect.left + changeWidth;
        if (changeWidth > showWidth) {
            changeWidth = showWidth;
            changeHeight = changeWidth * scale;
            rect.left = mLeftPadding;
            rect.right = rect.left + changeWidth;
            rect.top = (showHeight - changeHeight) / 2 + mTopPadding;
            rect.bottom = rect.top + changeHeight;
        }
    }

    /**
     * 外部设置拉伸框水平方向内容框大小
     * @param scale
     * @param rect
     */
    private void newHorizontalRect(float scale, RectF rect) {
        // Fills the padded width with height = width * scale; with showWidth 1000, showHeight 1520
        // and scale 2 the height 2000 overflows, so height 1520, width 760 and left (1000 - 760) /
        // 2 + mLeftPadding.
        float showWidth = getWidth() - (mLeftPadding + mRightPadding);
        float showHeight = getHeight() - (mBottomPadding + mTopPadding);

        rect.left = mLeftPadding;
        rect.right = getWidth() - mRightPadding;
        float changeWidth = rect.right - rect.left;
        float changeHeight = changeWidth * scale;
        rect.top = (showHeight - changeHeight) / 2 + mTopPadding;
        rect.bottom = rect.top + changeHeight;
        if (changeHeight > showHeight) {
            changeHeight = showHeight;
            changeWidth = changeHeight / scale;
            rect.top = mTopPadding;
            rect.bottom = rect.top + changeHeight;
            rect.left = (showWidth - changeWidth) / 2 + mLeftPadding;
            rect.right = rect.left + changeWidth;
        }
    }

    /**
     * Stores the insets only; the frame is not clamped or re-centred until the next drag or
     * centerCrop.
     */
    public void setPadding(float left, float top, float right, float bottom) {
        mLeftPadding = left;
        mTopPadding = top;
        mRightPadding = right;
        mBottomPadding = bottom;
    }

    /**
     * Not an override of onTouchEvent, so a caller must forward events; returns true for a down on
     * a handle or edge and for moves while one is selected, and false for up and pointer-up.
     */
    public boolean onTouch(MotionEvent event) {
        boolean b = false;
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                mLastX = event.getX();
                mLastY = event.getY();
                // Corner areas are tested before the edge strips, so where they overlap the corner
                // wins.
                if (mLeftTopRoundRect.contains(x, y)) { // 判断是否点中了左上拖动球
                    isLeftTopRoundSelected = true;
                    mCropSelected = CropTable.DragPlace.leftTopPoint;
                    b = true;
                } else if (mRightTopRoundRect.contains(x, y)) {// 判断是否点中了右上拖动球
                    isRightTopRoundSelected = true;
                    mCropSelected = CropTable.DragPlace.rightTopPoint;
                    b = true;
                } else if (mLeftBottomRoundRect.contains(x, y)) { // 判断是否点中了左下拖动球
                    isLeftBottomRoundSelected = true;
                    mCropSelected = CropTable.DragPlace.leftBottomPoint;
                    b = true;
                } else if (mRightBottomRoundRect.contains(x, y)) { // 判断是否点中了右下拖动球
                    isRightBottomRoundSelected = true;
                    mCropSelected = CropTable.DragPlace.rightBottomPoint;
                    b = true;
                } else if (mTopSideRect != null && mTopSideRect.contains(x, y)) { // 判断是否点中了上边
                    isTopSideSelected = true;
                    mCropSelected = CropTable.DragPlace.topSide;
                    b = true;
                } else if (mRightSideRect != null && mRightSideRect.contains(x, y)) { // 判断是否点中了右边
                    isRightSideSelected = true;
                    mCropSelected = CropTable.DragPlace.rightSide;
                    b = true;
                } else if (mBottomSideRect != null && mBottomSideRect.contains(x, y)) { // 判断是否点中了下边
                    isBottomSideSelected = true;
                    mCropSelected = CropTable.DragPlace.bottomSide;
                    b = true;
                } else if (mLeftSideRect != null && mLeftSideRect.contains(x, y)) { // 判断是否点中了左边
                    isLeftSideSelected = true;
                    mCropSelected = CropTable.DragPlace.leftSide;
                    b = true;
                }
                break;
            }

            // Selection is cleared but mCropSelected is kept; it goes back to idle only when a
            // centering completes.
            case MotionEvent.ACTION_UP:
                isLeftTopRoundSelected = false;
                isRightTopRoundSelected = false;
                isLeftBottomRoundSelected = false;
                isRightBottomRoundSelected = false;
                isTopSideSelected = false;
                isRightSideSelected = false;
                isBottomSideSelected = false;
                isLeftSideSelected = false;
                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                /// 处理first up, 防止avoid second down being interpreted as having moved
                if (mPointX != -1 && mPointY != -1) {
                    // After a pointer-up, a move whose primary pointer lands within touch slop of
                    // the point recorded then cancels the selection; either way the stored point
                    // is used once and reset.
                    if (Math.abs(mPointX - event.getX()) < ViewConfiguration.getTouchSlop() &&
                            Math.abs(mPointY
                                    - event.getY()) < ViewConfiguration.getTouchSlop()) {
                        isLeftTopRoundSelected = false;
                        isRightTopRoundSelected = false;
                        isLeftBottomRoundSelected = false;
                        isRightBottomRoundSelected = false;
                        isTopSideSelected = false;
                        isRightSideSelected = false;
                        isBottomSideSelected = false;
                        isLeftSideSelected = false;
                    }
                    mPointX = -1;
                    mPointY = -1;
                }
                // Any drag discards the saved pre-rotation table and the ratio-change base, so
                // later rotations and ratio switches start from the dragged frame.
                setCropTableBeforeRotate(null); // Cancel previous rotate record
                resetMatrixAndRectBeforeChangeCropScale();

                if (isLeftTopRoundSelected) {/** 左上角拖动 */
                    mNowDrawCrop.scaleLeftTop(event);
                    b = true;
                } else if (isRightTopRoundSelected) {/** 右上角拖动 */
                    mNowDrawCrop.scaleRightTop(event);
                    b = true;
                } else if (isLeftBottomRoundSelected) {/** 左下角拖动 */
                    mNowDrawCrop.scaleLeftBottom(event);
                    b = true;
                } else if (isRightBottomRoundSelected) {/** 右下角拖动 */
                    mNowDrawCrop.scaleRightBottom(event);
                    b = true;
                } else if (isTopSideSelected) {/** 上边拖动 */
                    mNowDrawCrop.moveSideTop(event);
                    b = true;
                } else if (isRightSideSelected) {/** 右边拖动 */
                    mNowDrawCrop.moveSideRight(event);
                    b = true;
                } else if (isBottomSideSelected) {/** 下边拖动 */
                    mNowDrawCrop.moveSideBottom(event);
                    b = true;
                } else if (isLeftSideSelected) {/** 左边拖动 */
                    mNowDrawCrop.moveSideLeft(event);
                    b = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // Records pointer index 1's position whenever a non-primary pointer goes up,
                // whichever pointer that is.
                mPointX = event.getX(1);
                mPointY = event.getY(1);
                break;
            }
        }
        return b;
    }

    private float getRectHeight(RectF rect) {
        // A null rect counts as zero size.
        return rect == null ? 0 : rect.bottom - rect.top;
    }

    private float getRectWidth(RectF rect) {
        return rect == null ? 0 : rect.right - rect.left;
    }

    private float getRectCentreX(RectF rect) {
        return rect == null ? 0 : (rect.right + rect.left) / 2;
    }

    private float getRectCentreY(RectF rect) {
        return rect == null ? 0 : (rect.bottom + rect.top) / 2;
    }

    /**
     * Base for both frame strategies: drawing, handle layout, rotation and the fixed-ratio corner
     * drags all work on centerRect in view pixels.
     */
    public abstract class DrawCrop {

        public RectF centerRect;

        public void rotate90() {
            // Swaps width and height about the same centre: a frame 400 wide and 300 tall centred
            // at (500, 800) becomes 300 x 400 with left 350 and top 600.
            RectF saved = new RectF(centerRect);
            centerRect.top = saved.centerY() - saved.width()/2;
            centerRect.bottom = centerRect.top + saved.width();
            centerRect.left = saved.centerX() - saved.height()/2;
            centerRect.right = centerRect.left + saved.height();
            changeRoundValue();
        }

        public void drawView(Canvas canvas) {

            // 绘制蒙板
            RectF rect = new RectF(0, 0, width, centerRect.top);
            // Four bands: full-width bands above and below the frame, plus left and right bands
            // limited to the frame's height so none overlap.
            canvas.drawRect(rect, mMaskPaint);
            rect = new RectF(0, centerRect.bottom, width, height);
            canvas.drawRect(rect, mMaskPaint);
            rect = new RectF(0, centerRect.top, centerRect.left, centerRect.bottom);
            canvas.drawRect(rect, mMaskPaint);
            rect = new RectF(centerRect.right, centerRect.top, width, centerRect.bottom);
            canvas.drawRect(rect, mMaskPaint);

            //绘制边框
            canvas.drawRect(mNowDrawCrop.centerRect, mWhitePaint);

            // 绘制轴线
            if (isLeftSideSelected) {
                // 左边线
                canvas.drawLine(mNowDrawCrop.centerRect.left, mNowDrawCrop.centerRect.top,
                        mNowDrawCrop.centerRect.left, mNowDrawCrop.centerRect.bottom,
                        mSlidePaint);
            } else if (isRightSideSelected) {
                // 右边线
                canvas.drawLine(mNowDrawCrop.centerRect.right, mNowDrawCrop.centerRect.top,
                        mNowDrawCrop.centerRect.right, mNowDrawCrop.centerRect.bottom,
                        mSlidePaint);
            } else if (isTopSideSelected) {
                // 顶部线
                canvas.drawLine(mNowDrawCrop.centerRect.left, mNowDrawCrop.centerRect.top,
                        mNowDrawCrop.centerRect.right, mNowDrawCrop.centerRect.top,
                        mSlidePaint);
            } else if (isBottomSideSelected) {
                // 底部线
                canvas.drawLine(mNowDrawCrop.centerRect.left, mNowDrawCrop.centerRect.bottom,
                        mNowDrawCrop.centerRect.right, mNowDrawCrop.centerRect.bottom,
                        mSlidePaint);
            }

            // 绘制拖动球
            drawRoundItem(mRoundLeftTopBitmap, mLeftTopRoundRect, canvas);
            // All four corner bitmaps are drawn whatever is selected; only edge drags get the
            // thick highlight line.
            drawRoundItem(mRoundLeftBottomBitmap, mLeftBottomRoundRect, canvas);
            drawRoundItem(mRoundRightTopBitmap, mRightTopRoundRect, canvas);
            drawRoundItem(mRoundRightBottomBitmap, mRightBottomRoundRect, canvas);

            // 判断是否更新动画
            if (mAnimScroller != null) {
                // The alpha follows the scroller: a fade-in uses X up to 255 and a fade-out uses
                // 255 - X down to 0, so halfway through 200 ms gives about 127 or 128.
                if (mAnimScroller.computeScrollOffset()) {
                    if (mAlphaState == STATE_LIGHT) {
                        int tmpAlpha = mAnimScroller.getCurrX();
                        if (tmpAlpha >= FULL_ALPHA) {
                            tmpAlpha = FULL_ALPHA;
                        }
                        mDottedLinesPaint.setAlpha(tmpAlpha);
                    } else if (mAlphaState == STATE_SHADE) {
                        int tmpAlpha = FULL_ALPHA - mAnimScroller.getCurrX();
                        if (tmpAlpha < 0) {
                            tmpAlpha = 0;
                        }
                        mDottedLinesPaint.setAlpha(tmpAlpha);
                    }
                }
            }

            // 绘制网格
            if (mIsScaleFrame) { // 缩放框状态时
                // The 3x3 grid wins if both flags are set; with neither set no grid is drawn.
                drawNineDottedLines(canvas);
            } else if (mIsPhotoRotation) { // 图片旋转状态时
                draw81DottedLines(canvas);
            }

            // After a fade-out both grid flags are cleared so the grid disappears; after a fade-in
            // the flags stay and the grid keeps its last alpha. invalidate keeps the loop alive
            // while a scroller exists, plus one last frame after it is cleared.
            if (mAnimScroller != null) { // 处理动画结束
                if (mAnimScroller.isFinished()) {
                    if (mAlphaState == STATE_SHADE) {
                        mIsScaleFrame = false;
                        mIsPhotoRotation = false;
                    }
                    mAnimScroller = null;
                    mAlphaState = STATE_IDLE;
                }
                invalidate();
            }
        }

        private void drawNineDottedLines(Canvas canvas) {
            // Thirds of the frame: a 300 px wide frame gets vertical lines at 100 and 200 px from
            // its left edge.
            float rectItemWidth = (centerRect.right - centerRect.left) / 3;
            float rectItemHeight = (centerRect.bottom - centerRect.top) / 3;
            Path path;

            /// <italic>[1]</italic>
            path = new Path(); // 垂直点线各部分：一共二个
            path.moveTo(centerRect.left + rectItemWidth, centerRect.top);
            path.lineTo(centerRect.left + rectItemWidth, centerRect.bottom);
            canvas.drawPath(path, mDottedLinesPaint);

            /// <italic>[2]</italic>
            path = new Path();
            path.moveTo(centerRect.left + rectItemWidth * 2, centerRect.top);
            path.lineTo(centerRect.left + rectItemWidth * 2, centerRect.bottom);
            canvas.drawPath(path, mDottedLinesPaint);

            /// <italic>[3]</italic>
            path = new Path(); // 水平点线各分部：一共二个
            path.moveTo(centerRect.left, centerRect.top + rectItemHeight);
            path.lineTo(centerRect.right, centerRect.top + rectItemHeight);
            canvas.drawPath(path, mDottedLinesPaint);

            /// <italic>[4]</italic>
            path = new Path();
            path.moveTo(centerRect.left, centerRect.top + rectItemHeight * 2);
            path.lineTo(centerRect.right, centerRect.top + rectItemHeight * 2);
            canvas.drawPath(path, mDottedLinesPaint);
        }

        private void draw81DottedLines(Canvas canvas) {
            // Ninths: eight lines per axis, at 1 to 8 times a ninth of the frame.
            float rectItemWidth = (centerRect.right - centerRect.left) / 9;
            float rectItemHeight = (centerRect.bottom - centerRect.top) / 9;
            Path path;
            for (int x = 1; x < 9; x++) {
                path = new Path();
                path.moveTo(centerRect.left + x * rectItemWidth, centerRect.top);
                path.lineTo(centerRect.left + x * rectItemWidth, centerRect.bottom);
                canvas.drawPath(path, mDottedLinesPaint);
            }
            for (int y = 1; y < 9; y++) {
                path = new Path();
                path.moveTo(centerRect.left, centerRect.top + y * rectItemHeight);
                path.lineTo(centerRect.right, centerRect.top + y * rectItemHeight);
                canvas.drawPath(path, mDottedLinesPaint);
            }
        }

        public abstract void scaleLeftTop(MotionEvent event);

        public abstract void scaleRightTop(MotionEvent event);

        public abstract void scaleLeftBottom(MotionEvent event);

        public abstract void scaleRightBottom(MotionEvent event);

        /**
         * Default edge drags do nothing; both subclasses here override them.
         */
        public void moveSideTop(MotionEvent event) {} // 向上移动边
        public void moveSideRight(MotionEvent event) {} // 向右移动边
        public void moveSideBottom(MotionEvent event) {} // 向下移动边
        public void moveSideLeft(MotionEvent event) {} // 向左移动边
        public abstract float getFrameScale();

        public void end(MotionEvent event) {
            // Called at the end of every step, including rejected ones, so movement during a
            // rejected step is dropped instead of carried into the next event.
            mLastX = event.getX();
            mLastY = event.getY();

            changeRoundValue();
            invalidate();
        }

        /**
         * Fixed-ratio drag of the bottom-left corner, where hwScale is height over width; only
         * horizontal finger motion is used and the vertical change is moveX * hwScale, which keeps
         * the ratio. Moving right shrinks the frame and moving left grows it.
         */
        public void scaleLeftBottom(MotionEvent event, float hwScale) {
            RectF savedRect = new RectF(centerRect);
            float moveX = event.getX() - mLastX;
            if (moveX > 0) { //向右拖动
                // For hwScale of 1 or more, width is the short side and is held at minRect or
                // more; otherwise height is checked and clamped, so hwScale 0.5 with minRect 160
                // stops at 320 x 160.
                if (hwScale >= 1) {
                    if (centerRect.right - (centerRect.left + moveX) > minRect) { //不小于最小宽度|高度
                        centerRect.left = centerRect.left + moveX;
                        centerRect.bottom = centerRect.bottom - moveX * hwScale;
                    } else {
                        centerRect.left = centerRect.right - minRect;
                        centerRect.bottom = centerRect.top + minRect * hwScale;
                    }
                } else {
                    if (centerRect.bottom - (centerRect.top + moveX) > minRect) { //不小于最小宽度|高度
                        centerRect.left = centerRect.left + moveX;
                        centerRect.bottom = centerRect.bottom - moveX * hwScale;
                    } else {
                        centerRect.left = centerRect.right - minRect / hwScale;
                        centerRect.bottom = centerRect.top + minRect;
                    }
                }
            } else if (moveX < 0) { //向左拖动
                // Growing hits the left inset first and then the bottom one; at either limit the
                // other side is recomputed from the ratio.
                if (centerRect.left + moveX < mLeftPadding) { //不超出屏幕|View左侧
                    centerRect.left = mLeftPadding;
                    float h = centerRect.width() * hwScale;
                    centerRect.bottom = centerRect.top + h;
                } else if (centerRect.bottom - moveX * hwScale > getHeight() - mBottomPadding) { //不超出屏幕|View底部
                    centerRect.bottom = getHeight() - mBottomPadding;
                    float w = centerRect.height() / hwScale;
                    centerRect.left = centerRect.right - w;
                } else {
                    centerRect.bottom -= moveX * hwScale;
                    centerRect.left += moveX;
                }
            }

            // The step is undone by restoring the copy taken at the start when any mapped corner
            // falls outside the range CropTable accepts; otherwise the table takes the new corners
            // with its angle and aspect unchanged.
            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /**
         * Same scheme for the top-left corner: moving left raises the top by moveX * hwScale, and
         * moving right lowers it.
         */
        public void scaleLeftTop(MotionEvent event, float hwScale) {
            RectF savedRect = new RectF(centerRect);
            float moveX = event.getX() - mLastX;
            if (moveX < 0) {
                if (centerRect.left + moveX < mLeftPadding) {
                    centerRect.left = mLeftPadding;
                    float h = centerRect.width() * hwScale;
                    centerRect.top = centerRect.bottom - h;
                } else if (centerRect.top + moveX * hwScale < mTopPadding) {
                    centerRect.top = mTopPadding;
                    float w = centerRect.height() / hwScale;
                    centerRect.left =  centerRect.right - w;
                } else {
                    centerRect.top += moveX * hwScale;
                    centerRect.left += moveX;
                }
            } else if (moveX > 0) {
                // Here width is the checked side only for hwScale above 1, so a ratio of exactly 1
                // uses the height branch.
                if (hwScale > 1) {
                    if (centerRect.right - (centerRect.left + moveX) > minRect) {
                        centerRect.left = centerRect.left + moveX;
                        centerRect.top = centerRect.top + moveX * hwScale;
                    } else {
                        centerRect.left = centerRect.right - minRect;
                        centerRect.top = centerRect.bottom - minRect * hwScale;
                    }
                } else {
                    if (centerRect.bottom - centerRect.top - moveX > minRect) {
                        centerRect.left = centerRect.left + moveX;
                        centerRect.top = centerRect.top + moveX * hwScale;
                    } else {
                        centerRect.left = centerRect.right - minRect / hwScale;
                        centerRect.top = centerRect.bottom - minRect;
                    }
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /**
         * Top-right corner: moving right grows the frame upward, checked against the right inset
         * before the top one.
         */
        public void scaleRightTop(MotionEvent event, float hwScale) {
            RectF savedRect = new RectF(centerRect);
            float moveX = event.getX() - mLastX;
            if (moveX > 0) {
                if (centerRect.right + moveX > getWidth() - mRightPadding) {
                    centerRect.right = getWidth() - mRightPadding;
                    float h = centerRect.width() * hwScale;
                    centerRect.top = centerRect.bottom - h;
                } else if (centerRect.top - moveX * hwScale < mTopPadding) {
                    centerRect.top = mTopPadding;
                    float w = centerRect.height() / hwScale;
                    centerRect.right = centerRect.left + w;
                } else {
                    centerRect.top -= moveX * hwScale;
                    centerRect.right += moveX;
                }
            } else if (moveX < 0) {
                if (hwScale >= 1) {
                    if (centerRect.right + moveX - centerRect.left > minRect) {
                        centerRect.right = centerRect.right + moveX;
                        centerRect.top = centerRect.top - moveX * hwScale;
                    } else {
                        centerRect.right = centerRect.left + minRect;
                        centerRect.top = centerRect.bottom - minRect * hwScale;
                    }
                } else {
                    if (centerRect.bottom - centerRect.top + moveX > minRect) {
                        centerRect.right = centerRect.right + moveX;
                        centerRect.top = centerRect.top - moveX * hwScale;
                    } else {
                        centerRect.right = centerRect.left + minRect / hwScale;
                        centerRect.top = centerRect.bottom - minRect;
                    }
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /**
         * Bottom-right corner: moving right grows the frame downward; zero movement falls into the
         * shrinking branch and changes nothing unless the frame is already below minRect.
         */
        public void scaleRightBottom(MotionEvent event, float hwScale) {
            RectF savedRect = new RectF(centerRect);
            float moveX = event.getX() - mLastX;
            if (moveX > 0) {
                if (centerRect.right + moveX > getWidth() - mRightPadding) {
                    centerRect.right = getWidth() - mRightPadding;
                    float h = centerRect.width() * hwScale;
                    centerRect.bottom = centerRect.top + h;
                } else if (centerRect.bottom + moveX * hwScale > getHeight() - mBottomPadding) {
                    centerRect.bottom = getHeight() - mBottomPadding;
                    float w = centerRect.height() / hwScale;
                    centerRect.right = centerRect.left + w;
                } else {
                    centerRect.bottom += moveX * hwScale;
                    centerRect.right += moveX;
                }
            } else {
                if (hwScale >= 1) {
                    if (centerRect.right + moveX - centerRect.left > minRect) {
                        centerRect.right = centerRect.right + moveX;
                        centerRect.bottom = centerRect.bottom + moveX * hwScale;
                    } else {
                        centerRect.right = centerRect.left + minRect;
                        centerRect.bottom = centerRect.top + minRect * hwScale;
                    }
                } else {
                    if (centerRect.bottom - centerRect.top + moveX > minRect) {
                        centerRect.right = centerRect.right + moveX;
                        centerRect.bottom = centerRect.bottom + moveX * hwScale;
                    } else {
                        centerRect.right = centerRect.left + minRect / hwScale;
                        centerRect.bottom = centerRect.top + minRect;
                    }
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /**
         * 改变参数主要是为了计算各个区域的坐标
         */
        public void changeRoundValue() {
            // 这个是区域显示
            // set leftTop rect
            mLeftTopRoundRect.left = centerRect.left - mRoundBitmap.getWidth() / 2 - STROKE_WIDTH;
            // Corner areas are bitmap-sized squares centred on each corner and pushed outward by
            // STROKE_WIDTH; a 60 x 60 bitmap at corner (100, 200) gives a top-left area from (67,
            // 167) to (127, 227). The halves use integer division, so odd sizes round down.
            mLeftTopRoundRect.top = centerRect.top - mRoundBitmap.getHeight() / 2 - STROKE_WIDTH;
            mLeftTopRoundRect.right = mLeftTopRoundRect.left + mRoundBitmap.getWidth();
            mLeftTopRoundRect.bottom = mLeftTopRoundRect.top + mRoundBitmap.getHeight();

            //set rightTop rect
            mRightTopRoundRect.left = centerRect.right - mRoundBitmap.getWidth() / 2 + STROKE_WIDTH;
            mRightTopRoundRect.top = centerRect.top - mRoundBitmap.getHeight() / 2 - STROKE_WIDTH;
            mRightTopRoundRect.right = mRightTopRoundRect.left + mRoundBitmap.getWidth();
            mRightTopRoundRect.bottom = mRightTopRoundRect.top + mRoundBitmap.getHeight();

            //set leftBottom rect
            mLeftBottomRoundRect.left = centerRect.left - mRoundBitmap.getWidth() / 2 - STROKE_WIDTH;
            mLeftBottomRoundRect.top = centerRect.bottom
                    - mRoundBitmap.getHeight() / 2 + STROKE_WIDTH;
            mLeftBottomRoundRect.right = mLeftBottomRoundRect.left + mRoundBitmap.getWidth();
            mLeftBottomRoundRect.bottom = mLeftBottomRoundRect.top + mRoundBitmap.getHeight();

            //set rightBottom rect
            mRightBottomRoundRect.left = centerRect.right
                    - mRoundBitmap.getWidth() / 2 + STROKE_WIDTH;
            mRightBottomRoundRect.top = centerRect.bottom
                    - mRoundBitmap.getHeight() / 2 + STROKE_WIDTH;
            mRightBottomRoundRect.right = mRightBottomRoundRect.left
                    + mRoundBitmap.getWidth();
            mRightBottomRoundRect.bottom = mRightBottomRoundRect.top
                    + mRoundBitmap.getHeight();

            // 这个是符合区域显示
            // set top rect
            if (mTopSideRect != null) {
                // Edge strips run between the corner bitmaps along each edge and are one bitmap
                // thick across it, centred on the edge line.
                mTopSideRect.left = centerRect.left + mRoundBitmap.getWidth() / 2;
                mTopSideRect.top = centerRect.top - mRoundBitmap.getHeight() / 2;

                mTopSideRect.right = centerRect.right - mRoundBitmap.getWidth() / 2;
                mTopSideRect.bottom = mTopSideRect.top + mRoundBitmap.getHeight();
            }

            //set right rect
            if (mRightSideRect != null) {
                mRightSideRect.left = centerRect.right - mRoundBitmap.getWidth() / 2;
                mRightSideRect.top = centerRect.top + mRoundBitmap.getHeight() / 2;

                mRightSideRect.right = centerRect.right + mRoundBitmap.getWidth() / 2;
                mRightSideRect.bottom = centerRect.bottom - mRoundBitmap.getHeight() / 2;
            }

            //set bottom rect
            if (mBottomSideRect != null) {
                mBottomSideRect.left = centerRect.left + mRoundBitmap.getWidth() / 2;
                mBottomSideRect.top = centerRect.bottom - mRoundBitmap.getHeight() / 2;

                mBottomSideRect.right = centerRect.right - mRoundBitmap.getWidth() / 2;
                mBottomSideRect.bottom = centerRect.bottom + mRoundBitmap.getHeight() / 2;
            }

            //set left rect
            if (mLeftSideRect != null) {
                mLeftSideRect.left = centerRect.left - mRoundBitmap.getWidth() / 2;
                mLeftSideRect.top = centerRect.top + mRoundBitmap.getHeight() / 2;

                mLeftSideRect.right = centerRect.left + mRoundBitmap.getWidth() / 2;
                mLeftSideRect.bottom = centerRect.bottom - mRoundBitmap.getHeight() / 2;
            }
        }
    }

    /**
     * Free-ratio strategy: each corner moves its two edges independently and each edge drag moves
     * one edge, clamped to the padded area and to minRect.
     */
    public class DrawCropFree extends DrawCrop {

        public DrawCropFree() {
            // Starts at the full photo bounds, so setWidthHeight must already have set
            // mCropFreeRect.
            centerRect = new RectF(mCropFreeRect.left, mCropFreeRect.top,
                    mCropFreeRect.right, mCropFreeRect.bottom);

            // 初始化上下左右四边缩放区域
            mTopSideRect = new RectF();
            // Allocating the strips turns on edge hit testing in onTouch from now on.
            mRightSideRect = new RectF();
            mBottomSideRect = new RectF();
            mLeftSideRect = new RectF();

            changeRoundValue();

            invalidate();
        }

        public DrawCropFree(RectF initRect) {

            // Copies the given rectangle instead of sharing it.
            centerRect = new RectF(initRect.left, initRect.top,
                    initRect.right, initRect.bottom);

            mTopSideRect = new RectF();
            mRightSideRect = new RectF();
            mBottomSideRect = new RectF();
            mLeftSideRect = new RectF();

            changeRoundValue();

            invalidate();
        }

        public void scaleLeftTop(MotionEvent event) {
            RectF savedRect = new RectF(centerRect);

            float moveX = event.getX() - mLastX;
            float moveY = event.getY() - mLastY;
            // The horizontal and vertical parts are clamped separately; with right 500, left 300,
            // minRect 160 and moveX 80 the width would be 120, so left becomes 340.
            if (moveX < 0) { // 向左拖动
                if (centerRect.left + moveX < mLeftPadding) { // 不超出屏幕|View左侧
                    centerRect.left = mLeftPadding;
                } else {
                    centerRect.left += moveX;
                }
            } else {
                // Zero movement takes this branch and leaves the edge as it is unless the frame is
                // already narrower than minRect.
                if (centerRect.right - centerRect.left - moveX < minRect) { //不小于最小宽度|高度
                    centerRect.left = centerRect.right - minRect;
                } else {
                    centerRect.left += moveX;
                }
            }
            if (moveY < 0) { // 向上拖动
                if (centerRect.top + moveY < mTopPadding) { //不超出屏幕|View顶部
                    centerRect.top = mTopPadding;
                } else {
                    centerRect.top += moveY;
                }
            } else { // 向下拖动
                if (centerRect.bottom - centerRect.top - moveY < minRect) { // 不小于最小宽度|高度
                    centerRect.top = centerRect.bottom - minRect;
                } else {
                    centerRect.top += moveY;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        public void scaleRightTop(MotionEvent event) {
            RectF savedRect = new RectF(centerRect);

            float moveX = event.getX() - mLastX;
            float moveY = event.getY() - mLastY;
            // Mirror of the top-left logic for the right and top edges.
            if (moveX > 0) { //向右拖动
                if (centerRect.right + moveX > getWidth() - mRightPadding) { //不超出屏幕|View右侧
                    centerRect.right = getWidth() - mRightPadding;
                } else {
                    centerRect.right += moveX;
                }
            } else {
                if (centerRect.right - centerRect.left + moveX < minRect) { //不小于最小宽度|高度
                    centerRect.right = centerRect.left + minRect;
                } else {
                    centerRect.right += moveX;
                }
            }
            if (moveY < 0) { //向上拖动
                if (centerRect.top + moveY < mTopPadding) { //不超出屏幕|View顶部
                    centerRect.top = mTopPadding;
                } else {
                    centerRect.top += moveY;
                }
            } else { //向下拖动
                if (centerRect.bottom - centerRect.top - moveY < minRect) { //不小于最小宽度|高度
                    centerRect.top = centerRect.bottom - minRect;
                } else {
                    centerRect.top += moveY;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        public void scaleLeftBottom(MotionEvent event) {
            RectF savedRect = new RectF(centerRect);

            float moveX = event.getX() - mLastX;
            float moveY = event.getY() - mLastY;
            // Left edge as in scaleLeftTop; the bottom edge is clamped to the bottom inset or to
            // minRect.
            if (moveX < 0) { // 向左拖动
                if (centerRect.left + moveX < mLeftPadding) { //不超出屏幕|View左侧
                    centerRect.left = mLeftPadding;
                } else {
                    centerRect.left += moveX;
                }
            } else {
                if (centerRect.right - centerRect.left - moveX < minRect) { //不小于最小宽度|高度
                    centerRect.left = centerRect.right - minRect;
                } else {
                    centerRect.left += moveX;
                }
            }
            if (moveY > 0) { //向下拖动
                if (centerRect.bottom + moveY > getHeight() - mBottomPadding) { //不超出屏幕|View底部
                    centerRect.bottom = getHeight() - mBottomPadding;
                } else {
                    centerRect.bottom += moveY;
                }
            } else { //向上拖动
                if (centerRect.bottom - centerRect.top + moveY < minRect) { //不小于最小宽度|高度
                    centerRect.bottom = centerRect.top + minRect;
                } else {
                    centerRect.bottom += moveY;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        public void scaleRightBottom(MotionEvent event) {
            RectF savedRect = new RectF(centerRect);

            float moveX = event.getX() - mLastX;
            float moveY = event.getY() - mLastY;
            // Right and bottom edges, each clamped to its inset when growing and to minRect when
            // shrinking.
            if (moveX > 0) { // 向右拖动
                if (centerRect.right + moveX > getWidth() - mRightPadding) { //不超出屏幕|View右侧
                    centerRect.right = getWidth() - mRightPadding;
                } else {
                    centerRect.right += moveX;
                }
            } else {
                if (centerRect.right - centerRect.left + moveX < minRect) { //不小于最小宽度|高度
                    centerRect.right = centerRect.left + minRect;
                } else {
                    centerRect.right += moveX;
                }
            }
            if (moveY > 0) { // 向下拖动
                if (centerRect.bottom + moveY > getHeight() - mBottomPadding) { //不超出屏幕|View底部
                    centerRect.bottom = getHeight() - mBottomPadding;
                } else {
                    centerRect.bottom += moveY;
                }
            } else { // 向上拖动
                if (centerRect.bottom - centerRect.top + moveY < minRect) { //不小于最小宽度|高度
                    centerRect.bottom = centerRect.top + minRect;
                } else {
                    centerRect.bottom += moveY;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向上移动边 */
        public void moveSideTop(MotionEvent event) {
            // Moves only the top edge, clamped to the top inset when rising and to minRect when
            // lowering.
            RectF savedRect = new RectF(centerRect);

            float moveY = event.getY() - mLastY;
            if (moveY < 0) { // 向上拖动
                if (centerRect.top + moveY < mTopPadding) { //不超出屏幕|View顶部
                    centerRect.top = mTopPadding;
                } else {
                    centerRect.top += moveY;
                }
            } else { // 向下拖动
                if (centerRect.bottom - centerRect.top - moveY < minRect) { // 不小于最小宽度|高度
                    centerRect.top = centerRect.bottom - minRect;
                } else {
                    centerRect.top += moveY;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向右移动边 */
        public void moveSideRight(MotionEvent event) {
            // Moves only the right edge, against the right inset and minRect.
            RectF savedRect = new RectF(centerRect);

            float moveX = event.getX() - mLastX;
            if (moveX > 0) { // 向右拖动
                if (centerRect.right + moveX > getWidth() - mRightPadding) { //不超出屏幕|View右侧
                    centerRect.right = getWidth() - mRightPadding;
                } else {
                    centerRect.right += moveX;
                }
            } else {
                if (centerRect.right - centerRect.left + moveX < minRect) { //不小于最小宽度|高度
                    centerRect.right = centerRect.left + minRect;
                } else {
                    centerRect.right += moveX;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向下移动边 */
        public void moveSideBottom(MotionEvent event) {
            // Moves only the bottom edge, against the bottom inset and minRect.
            RectF savedRect = new RectF(centerRect);

            float moveY = event.getY() - mLastY;
            if (moveY > 0) { // 向下拖动
                if (centerRect.bottom + moveY > getHeight() - mBottomPadding) { //不超出屏幕|View底部
                    centerRect.bottom = getHeight() - mBottomPadding;
                } else {
                    centerRect.bottom += moveY;
                }
            } else { // 向上拖动
                if (centerRect.bottom - centerRect.top + moveY < minRect) { // 不小于最小宽度|高度
                    centerRect.bottom = centerRect.top + minRect;
                } else {
                    centerRect.bottom += moveY;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向左移动边 */
        public void moveSideLeft(MotionEvent event) {
            // Moves only the left edge, against the left inset and minRect.
            RectF savedRect = new RectF(centerRect);

            float moveX = event.getX() - mLastX;
            if (moveX < 0) { // 向左拖动
                if (centerRect.left + moveX < mLeftPadding) { //不超出屏幕|View左侧
                    centerRect.left = mLeftPadding;
                } else {
                    centerRect.left += moveX;
                }
            } else {
                if (centerRect.right - centerRect.left - moveX < minRect) { // 不小于最小宽度|高度
                    centerRect.left = centerRect.right - minRect;
                } else {
                    centerRect.left += moveX;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect; // Cancel current zoom step
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /**
         * 得到高宽比
         * @return
         */
        public float getFrameScale() {
            // Height over width: a frame 300 px tall and 600 px wide gives 0.5, the same meaning
            // as DrawCropFrame's ratio.
            float height = centerRect.height();
            float width = centerRect.width();
            return 1.0f * height / width;
        }
    }

    /**
     * Fixed-ratio strategy: corner drags use the hwScale versions in DrawCrop, and edge drags move
     * one edge while resizing the other axis symmetrically about the current centre.
     */
    public class DrawCropFrame extends DrawCrop {
        /**
         * Height over width, kept by every drag; rotate90 inverts it.
         */
        private float mFrameScale;

        /**
         * Centre refreshed before each edge drag and after each corner drag, so edge drags keep
         * the perpendicular centre fixed.
         */
        private float centreX; // 中心点X
        private float centreY; // 中心点Y

        public DrawCropFrame(RectF rect, float frameScale) {
            centerRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);

            this.mFrameScale = frameScale;

            // 初始化上下左右四边缩放区域
            mTopSideRect = new RectF();
            mRightSideRect = new RectF();
            mBottomSideRect = new RectF();
            mLeftSideRect = new RectF();

            changeRoundValue();
            invalidate();

            // Centre of the initial frame.
            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);
        }

        public void rotate90() {
            super.rotate90();
            // Width and height were swapped, so the ratio is inverted: 0.75 becomes about 1.333.
            mFrameScale = 1 / mFrameScale;
        }

        public void scaleLeftTop(MotionEvent event) {
            // The ratio-keeping corner logic lives in DrawCrop; the centre is refreshed afterwards
            // for later edge drags.
            scaleLeftTop(event, mFrameScale);

            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);
        }

        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, mFrameScale);

            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);
        }
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, mFrameScale);

            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);
        }
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, mFrameScale);

            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);
        }

        /** 向上移动边 */
        public void moveSideTop(MotionEvent event) {
            // Unlike the free frame, a move that would cross any inset is rejected whole instead
            // of clamped. Example: centreX 540, bottom 1000, top 700, moveY -100 and ratio 0.5
            // give top 600, height 400, width 800, left 140 and right 940.
            RectF savedRect = new RectF(centerRect);
            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);

            float moveY = event.getY() - mLastY;
            if (moveY < 0) { // 向上拖动
                float top = centerRect.top + moveY;
                float changeHeight = centerRect.bottom - top;
                float changeWidth = changeHeight / mFrameScale;
                float left = centreX - changeWidth / 2;
                float right = centreX + changeWidth / 2;
                if (top < mTopPadding) { //不超出屏幕|View顶部
                    centerRect = savedRect;
                } else if (left < mLeftPadding) {
                    centerRect = savedRect;
                } else if (right > getWidth() - mRightPadding) {
                    centerRect = savedRect;
                } else {
                    centerRect.top = top;
                    centerRect.left = left;
                    centerRect.right = right;
                }
            } else { // 向下拖动
                // Shrinking checks only the height against minRect; the width follows from the
                // ratio around centreX.
                if (centerRect.bottom - centerRect.top - moveY < minRect) { // 不小于最小宽度|高度
                    centerRect = savedRect;
                } else {
                    centerRect.top += moveY;
                    float changeHeight = getRectHeight(centerRect);
                    float changeWidth = changeHeight / mFrameScale;
                    centerRect.left = centreX - changeWidth / 2;
                    centerRect.right = centreX + changeWidth / 2;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect;
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向右移动边 */
        public void moveSideRight(MotionEvent event) {
            // Moving right widens the frame by moveX and sets the height to width * ratio centred
            // on centreY; any inset overflow rejects the step.
            RectF savedRect = new RectF(centerRect);
            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);

            float moveX = event.getX() - mLastX;
            if (moveX > 0) { // 向右拖动
                float right = centerRect.right + moveX;
                float changeWidth = right - centerRect.left;
                float changeHeight = changeWidth * mFrameScale;
                float top = centreY - changeHeight / 2;
                float bottom = centreY + changeHeight / 2;
                if (right > getWidth() - mRightPadding) { //不超出屏幕|View右侧
                    centerRect = savedRect;
                } else if (top < mTopPadding) {
                    centerRect = savedRect;
                } else if (bottom > getHeight() - mBottomPadding) {
                    centerRect = savedRect;
                } else {
                    centerRect.right = right;
                    centerRect.top = top;
                    centerRect.bottom = bottom;
                }
            } else {
                if (centerRect.right - centerRect.left + moveX < minRect) { //不小于最小宽度|高度
                    centerRect = savedRect;
                } else {
                    centerRect.right += moveX;
                    float changeWidth = getRectWidth(centerRect);
                    float changeHeight = changeWidth * mFrameScale;
                    centerRect.top = centreY - changeHeight / 2;
                    centerRect.bottom = centreY + changeHeight / 2;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect;
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向下移动边 */
        public void moveSideBottom(MotionEvent event) {
            // Lowering the bottom grows the height and derives the width about centreX; shrinking
            // is limited by minRect on the height.
            RectF savedRect = new RectF(centerRect);
            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);

            float moveY = event.getY() - mLastY;
            if (moveY > 0) { // 向下拖动
                float bottom = centerRect.bottom + moveY;
                float changeHeight = bottom - centerRect.top;
                float changeWidth = changeHeight / mFrameScale;
                float left = centreX - changeWidth / 2;
                float right = centreX + changeWidth / 2;
                if (bottom > getHeight() - mBottomPadding) { //不超出屏幕|View底部
                    centerRect = savedRect;
                } else if (left < mLeftPadding) {
                    centerRect = savedRect;
                } else if (right > getWidth() - mRightPadding) {
                    centerRect = savedRect;
                } else {
                    centerRect.bottom = bottom;
                    centerRect.left = left;
                    centerRect.right = right;
                }
            } else { // 向上拖动
                if (centerRect.bottom - centerRect.top + moveY < minRect) { // 不小于最小宽度|高度
                    centerRect = savedRect;
                } else {
                    centerRect.bottom += moveY;
                    float changeHeight = getRectHeight(centerRect);
                    float changeWidth = changeHeight / mFrameScale;
                    centerRect.left = centreX - changeWidth / 2;
                    centerRect.right = centreX + changeWidth / 2;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect;
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        /** 向左移动边 */
        public void moveSideLeft(MotionEvent event) {
            // Moving left widens the frame and derives the height about centreY; any inset
            // overflow rejects the step.
            RectF savedRect = new RectF(centerRect);
            centreX = getRectCentreX(centerRect);
            centreY = getRectCentreY(centerRect);

            float moveX = event.getX() - mLastX;
            if (moveX < 0) { // 向左拖动
                float left = centerRect.left + moveX;
                float changeWidth = centerRect.right - left;
                float changeHeight = changeWidth * mFrameScale;
                float top = centreY - changeHeight / 2;
                float bottom = centreY + changeHeight / 2;
                if (left < mLeftPadding) { //不超出屏幕|View左侧
                    centerRect = savedRect;
                } else if (top < mTopPadding) {
                    centerRect = savedRect;
                } else if (bottom > getHeight() - mBottomPadding) {
                    centerRect = savedRect;
                } else {
                    centerRect.left = left;
                    centerRect.top = top;
                    centerRect.bottom = bottom;
                }
            } else {
                if (centerRect.right - centerRect.left - moveX < minRect) { // 不小于最小宽度|高度
                    centerRect = savedRect;
                } else {
                    centerRect.left += moveX;
                    float changeWidth = getRectWidth(centerRect);
                    float changeHeight = changeWidth * mFrameScale;
                    centerRect.top = centreY - changeHeight / 2;
                    centerRect.bottom = centreY + changeHeight / 2;
                }
            }

            CornerPoints pts = getCropRectInImageSpace();
            if (CropTable.anyPointOutOfRange(pts)) {
                centerRect = savedRect;
            } else {
                mCropTable.setValue(pts, mCropTable.getAngle(), mCropTable.getImageAspect());
            }

            end(event);
        }

        public float getFrameScale() {
            return mFrameScale;
        }

        public void setFrameScale(float frameScale) {
            // Changes only the ratio used by later drags; centerRect is not reshaped, which is why
            // setCropFrameRect sets the rectangle first.
            mFrameScale = frameScale;
        }
    }
}
