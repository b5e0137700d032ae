/*
 * Stacks a touch-driven image view (ImageViewTouch) and a crop mask (CropMask) in one layout and
 * keeps the two in step while the user crops. Touch gestures go to whichever child claims the
 * ACTION_DOWN, and a nesting counter turns paired start and end calls into single OnUpdateListener
 * notifications. Loading reads the photo bounds, swaps them for a 90 or 270 degree rotation, and
 * turns cropping off when one side is more than twice the other. It then scales the bitmap down
 * off the main thread and sizes the mask once the image view reports the bitmap loaded. The crop
 * state lives in the mask's CropTable: rotation, mirroring and restore methods change that table
 * and then move, rotate and scale the image so the crop centre lines up with the mask's shown
 * rectangle.
 */
package us.renbenix.mix.modules.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.toolkit.utils.UiUtils;

/**
 * Implements ImageLoadingListener so it can be given to Universal Image Loader, whose callbacks
 * are forwarded to the OnLoadListener.
 */
public class CropImageView extends RelativeLayout implements ImageLoadingListener {
    /**
     * Margin in dp, turned into pixel paddings in the constructor and applied equally to both
     * children.
     */
    private static final int PADDING = 10;
    private ImageViewTouch mSrcImg;
    private CropMask mMask;
    /**
     * Only one of these two flags is set per gesture, because ACTION_DOWN tests the mask first and
     * the image only in the else branch; both are cleared on UP or CANCEL.
     */
    private boolean mIsTouchMask;
    private boolean mIsTouchSrc;
    private float mLeftPadding, mRightPadding, mTopPadding, mBottomPadding;
    private DisplayMetrics mDisplayMetrics;
    private OnUpdateListener mListener;
    private OnLoadListener mLoadingListener;
    private boolean mIsCropSupport = true;

    // for animation
    private boolean mCanUpdate = true;

    /**
     * Quarter-turn rotation, changed in steps of 90 and passed through MathUtils.normalizeAngle;
     * setRotationAndScale2Step adds it to the fine angle.
     */
    private int mAngle90;
    /**
     * Bitmap width over height, set when the image view finishes loading; it stays 0 until then,
     * so calling init earlier hands the mask an aspect of 0.
     */
    private float mImageAspect;

    /**
     * Photo size after the rotation swap in setImagePath, or the raw bitmap size in
     * setImageBitmap; returned by getCropPictureSize.
     */
    private int mPhotoHeight;
    private int mPhotoWidth;
    /**
     * Nesting depth of onStartUpdate and onEndUpdate calls; the listener hears only the 0-to-1 and
     * 1-to-0 steps.
     */
    private int mOnUpdateCount;

    /**
     * Display metrics are read once here and later cap the decode size in setImagePath; the bottom
     * padding is larger than the other three by the crop_bottom_padding dimension.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager localWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        localWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mLeftPadding = UiUtils.dpToPixel(PADDING);
        mRightPadding = mLeftPadding;
        mTopPadding = mLeftPadding;
        mBottomPadding = UiUtils.dpToPixel(PADDING) + context.getResources().getDimension(R.dimen.crop_bottom_padding);
    }

    /**
     * Children are found by the id names "src_img" and "crop_mask", so the layout must hold views
     * of those types with those ids, or the casts or the calls below fail. Each child gets a
     * back-reference and the same padding, so both work in one content area.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSrcImg = (ImageViewTouch) findViewById(ResourceHelper.getId(getContext(), "src_img"));
        mMask = (CropMask) findViewById(ResourceHelper.getId(getContext(), "crop_mask"));
        mSrcImg.setCropImageView(this);
        mMask.setCropImageView(this);
        mSrcImg.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
        mMask.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch cancels a running image animation before the guard below, so even a DOWN
        // that is then swallowed stops it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mSrcImg.onAnimationCancel();
        }

        // While input is disabled by hideView or an image or centring animation runs, events are
        // consumed and dropped; returning true keeps the gesture coming here.
        if (!mCanUpdate || mSrcImg.isUpdateAnim() || mMask.isCenterAnim())
            return true;

        // Masking with ACTION_MASK strips the pointer index, so the POINTER_DOWN and POINTER_UP
        // cases match for any pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The mask gets first claim on the touch and the image second; if neither claims
                // it, both flags stay false and later MOVE events do nothing.
                if (mMask.onTouch(event)) {
                    mMask.startAlphaAnim();
                    mMask.removeCenterAnim();
                    mIsTouchMask = true;
                    onStartUpdate();
                } else if (mSrcImg.onTouch(event)) {
                    mMask.startAlphaAnim();
                    mMask.removeCenterAnim();
                    mIsTouchSrc = true;
                    onStartUpdate();
                }
                break;
            // UP and CANCEL go to both children whatever the owner, then onEndUpdate balances the
            // onStartUpdate made on DOWN. If DOWN claimed nothing, the count drops below zero here
            // and the next onStartUpdate clamps it back to 0.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouchMask = false;
                mIsTouchSrc = false;
                mMask.stopAlphaAnim();
                mMask.onTouch(event);
                mSrcImg.onTouch(event);
                onEndUpdate();
                // After release the mask schedules its delayed centring animation; touches
                // arriving while it runs are dropped by the guard above.
                mMask.startCenterAnimDelayed();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouchMask) {
                    mMask.onTouch(event);
                    if (mListener != null) {
                        onUpdate(true);
                    }
                } else if (mIsTouchSrc) {
                    mSrcImg.onTouch(event);
                    if (mListener != null) {
                        onUpdate(true);
                    }
                }
                break;

            // Extra pointers go only to the child that owns the gesture, so that child sees the
            // whole multi-pointer sequence.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mIsTouchMask) {
                    mMask.onTouch(event);
                } else if (mIsTouchSrc) {
                    mSrcImg.onTouch(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (mIsTouchMask) {
                    mMask.onTouch(event);
                } else if (mIsTouchSrc) {
                    mSrcImg.onTouch(event);
                }
                break;
        }
        return true;
    }


    /**
     * A negative count from an unmatched end is reset to 0 first. Example: start, start, end, end
     * gives the listener one onStartUpdate (count 0 to 1) and one onEndUpdate (count 1 to 0).
     */
    public void onStartUpdate() {
        mOnUpdateCount = mOnUpdateCount < 0 ? 0 : mOnUpdateCount;
        if (mOnUpdateCount == 0 && mListener != null) {
            mListener.onStartUpdate();
        }
        mOnUpdateCount++;
    }

    public void onUpdate(boolean fade) {
        if (mListener != null) {
            mListener.onUpdate(fade);
        }
    }

    /**
     * Has no lower bound: an end with no matching start leaves the count at -1 with no
     * notification.
     */
    public void onEndUpdate() {
        mOnUpdateCount--;
        if (mOnUpdateCount == 0 && mListener != null) {
            mListener.onEndUpdate();
        }
    }

    /**
     * Forwards the mask's centring animation start and end to the listener; with no listener set
     * these calls do nothing.
     */
    public void onCenterAnimStart() {
        if (mListener != null) {
            mListener.onCenterAnimStart();
        }
    }

    public void onCenterAnimEnd() {
        if (mListener != null) {
            mListener.onCenterAnimEnd();
        }
    }

    /**
     * onStartUpdate and onEndUpdate bracket a whole interaction, while onUpdate(fade) fires for
     * each move step in between.
     */
    public interface OnUpdateListener {
        public void onUpdate(boolean fade);

        public void onStartUpdate();

        public void onEndUpdate();

        public void onCenterAnimStart();

        public void onCenterAnimEnd();
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mListener = listener;
    }

    /**
     * False when the last loaded photo has one side more than twice the other.
     */
    public boolean isCropSupport() {
        return mIsCropSupport;
    }

    /**
     * Strips the first "file:/" before each file access and reads only the bounds, on the calling
     * thread. Example: 4000x1500 gives a ratio of 2.67, so cropping is off; 3000x1500 gives
     * exactly 2.0, which is not above 2, so it stays on. The decode runs on a new single-thread
     * executor; shutdown lets the queued task finish and then ends the thread. onPostExecute runs
     * on the main thread, so when this method is called there, onStart below reaches the listener
     * before onEnd.
     */
    public void setImagePath(final String path) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.replaceFirst("file:/", ""), ops);

        int rotate = ToolUtils.getRotatedDegree(path.replaceFirst("file:/", ""));
        // Example: a 4000x3000 file with rotate 90 gives mPhotoWidth 3000 and mPhotoHeight 4000.
        if (rotate == 90 || rotate == 270) {
            mPhotoHeight = ops.outWidth;
            mPhotoWidth = ops.outHeight;
        } else {
            mPhotoWidth = ops.outWidth;
            mPhotoHeight = ops.outHeight;
        }
        mIsCropSupport = true;
        if (((float) mPhotoWidth / (float) mPhotoHeight > 2.0f) || ((float) mPhotoHeight / (float) mPhotoWidth > 2.0f)) {
            mIsCropSupport = false;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                // Null comes from a missing file or from ToolUtils.getBitmapForSmall; failure is
                // reported and the image view is left unchanged.
                if (bitmap == null) {
                    if (mLoadingListener != null) {
                        mLoadingListener.onEnd(false);
                    }
                    return;
                }
                // Aspect, mask sizing and the free crop wait for the image view's load callback,
                // so the mask uses the new bitmap's aspect and this view's size at that moment.
                mSrcImg.setImageBitmap(bitmap, new ImageViewTouch.OnLoadingBitmapListener() {
                            @Override
                            public void onLoadingEnd() {
                                mImageAspect = (float) bitmap.getWidth() / bitmap.getHeight();
                                mMask.setWidthHeight(getWidth(), getHeight(), getResources().getDisplayMetrics(), mImageAspect);
                                mMask.showCropFree(0);
                                if (mLoadingListener != null) {
                                    mLoadingListener.onEnd(true);
                                }
                            }
                        }
                );
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                String str = path.replaceFirst("file:/", "");
                File file = new File(str);
                if (!file.exists()) {
                    return null;
                }
                // The long side target is the short screen side scaled by the photo's
                // long-to-short ratio, never more than the photo's own long side and never more
                // than twice the short screen side. Example, short screen side 1080: a 4000x3000
                // photo gives 1440; an 800x600 photo gives 1440, lowered to 800; a 6000x1000 photo
                // gives 6480, lowered to 6000, then capped at 2160. Only max and min of the raw
                // bounds are used, so rotation does not change w.
                int min = Math.min(mDisplayMetrics.widthPixels,
                        mDisplayMetrics.heightPixels);
                int w = Math.round(min * (float) Math.max(ops.outWidth, ops.outHeight)
                        / (float) Math.min(ops.outWidth, ops.outHeight));
                w = Math.max(ops.outWidth, ops.outHeight) > w ? w : Math.max(ops.outWidth, ops.outHeight);
                if (w > min * 2) {
                    w = min * 2;
                }
                return ToolUtils.getBitmapForSmall(path.replaceFirst("file:/", ""), w);
            }
        }.executeOnExecutor(executorService);
        executorService.shutdown();
        if (mLoadingListener != null) {
            mLoadingListener.onStart();
        }
    }

    /**
     * Applies the same 2:1 rule to the bitmap's own size with no rotation swap. Unlike
     * setImagePath, the load callback does not call mMask.showCropFree(0).
     */
    public void setImageBitmap(final Bitmap bitmap) {
        mPhotoWidth = bitmap.getWidth();
        mPhotoHeight = bitmap.getHeight();
        mIsCropSupport = true;
        if (((float) mPhotoWidth / (float) mPhotoHeight > 2.0f) || ((float) mPhotoHeight / (float) mPhotoWidth > 2.0f)) {
            mIsCropSupport = false;
        }
        mSrcImg.setImageBitmap(bitmap, new ImageViewTouch.OnLoadingBitmapListener() {
                            @Override
                            public void onLoadingEnd() {
                                mImageAspect = (float) bitmap.getWidth() / bitmap.getHeight();
                                mMask.setWidthHeight(getWidth(), getHeight(), getResources().getDisplayMetrics(), mImageAspect);
                                if (mLoadingListener != null) {
                                    mLoadingListener.onEnd(true);
                                }
                            }
                        }
        );
        if (mLoadingListener != null) {
            mLoadingListener.onStart();
        }
    }


    /**
     * Resets quarter turn, animations, image size and the crop table, then shows the free crop.
     * The mask size needs this view laid out, and the aspect needs a finished load.
     */
    public void init() {
        mSrcImg.removeAnim();
        mMask.removeCenterAnim();
        mAngle90 = 0;
        mSrcImg.initSize();
        mMask.setWidthHeight(getWidth(), getHeight(),
                getResources().getDisplayMetrics(), mImageAspect);
        mMask.initCropTable();
        mMask.showCropFree(0);
    }

    /**
     * Order matters: the quarter turn is set first because setRotationAndScale2Step at the end
     * reads mAngle90. Table and frame are restored next, mirroring is applied without a redraw,
     * and the stored seek bar value is turned into degrees for the final redraw. With no saved
     * crop, the view is only redrawn from the current table.
     */
    public void restoreLastState() {
        Context context = getContext();
        if (SharedPreferencesUtils.isUpdateCrop(context)) {
            setRotation90(SharedPreferencesUtils.getCrop90Rotation(context));
            setCropTable(SharedPreferencesUtils.getCropTable(context));
            setCropFrameRect(SharedPreferencesUtils.getCropFrame(context), SharedPreferencesUtils.getCropScale(context));

            boolean mirror = SharedPreferencesUtils.getCropMirror(context);
            if (mirror) {
                mirrorHWithoutUpdateUI();
            }
            float angle = SharedPreferencesUtils.getCropRotationSeekBarValue(context);
            angle = MathUtils.convertCropSeekbarVal2Degree(angle);
            setRotationAndScale2Step(angle);
        } else {
            updateView();
        }
    }

    /**
     * Same order as restoreLastState, reading a PgCropState. The saved pre-rotation table is
     * cleared so setRotationAndScale takes the restored table as its new base, and the mask then
     * jumps to its centred state without timing. A null state only redraws.
     */
    public void restoreFromState(PgCropState cropState) {
        if (cropState == null)
            updateView();
        else {
            setRotation90(cropState.rotate90);
            setCropTable(new CropTable(cropState.noRatateCropTable));
            setCropFrameRect(new RectF(cropState.frameRect), cropState.scale);

            if (cropState.isMirror) {
                mirrorHWithoutUpdateUI();
            }
            float angle = cropState.levelSeekbarVal;
            angle = MathUtils.convertCropSeekbarVal2Degree(angle);
            if (mMask != null) {
                mMask.setCropTableBeforeRotate(null);
            }

            setRotationAndScale2Step(angle);
            if (mMask != null) {
                mMask.startCenterAnimNoTime();
            }
        }
    }

    /**
     * Dimensions after the rotation swap for a path load, or raw bitmap dimensions for a bitmap
     * load.
     */
    public SizeInfo getCropPictureSize() {
        return new SizeInfo(mPhotoWidth, mPhotoHeight);
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        if (mLoadingListener != null) {
            mLoadingListener.onStart();
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (mLoadingListener != null) {
            mLoadingListener.onEnd(false);
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // A completed loader request resets the image view size but does not resize the mask.
        mSrcImg.initSize();
        if (mLoadingListener != null) {
            mLoadingListener.onEnd(true);
        }
    }

    /**
     * A cancelled load still counts as success if the image view already holds a non-recycled
     * bitmap, for example one shown earlier; otherwise it is reported as failure.
     */
    @Override
    public void onLoadingCancelled(String s, View view) {
        Drawable drawble = mSrcImg.getDrawable();
        if (drawble != null && drawble instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawble).getBitmap();
            if (bm != null && !bm.isRecycled()) {
                if (mLoadingListener != null) {
                    mLoadingListener.onEnd(true);
                }
                return;
            }
        }
        if (mLoadingListener != null) {
            mLoadingListener.onEnd(false);
        }
    }

    public void clearPhoto() {
        mSrcImg.clearImageBitmap();
    }

    /**
     * onStart and onEnd bracket loading; onAnimHide and onAnimShow report the fades in hideView
     * and showView.
     */
    public interface OnLoadListener {
        public void onStart();

        public void onEnd(boolean isSuccess);

        public void onAnimHide();

        public void onAnimShow();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadingListener = listener;
    }

    /**
     * On a rotation step with no saved table, the mask keeps the current table as the pre-rotation
     * table. On later steps the current table is reset from that saved table through setValue, and
     * only then is the new angle set.
     */
    private void setRotationAndScale(float angleNew, boolean fromRotate) {
        CropTable cropTable = mMask.getCropTable();
        if (fromRotate) {
            CropTable tmpRot0CropTable = mMask.getCropTableBeforeRotate();
            if (tmpRot0CropTable == null) {
                mMask.setCropTableBeforeRotate(cropTable);
            } else {
                // start again from the crop table saved before rotating
                cropTable.setValue(tmpRot0CropTable);
            }
        }

        cropTable.setNewAngle(angleNew);

        updateViewByCropTable(cropTable);
    }

    /**
     * Scale is the shown crop width over the TL-TR corner distance times the bitmap height.
     * Corners are normalized, so they are multiplied by bitmap width and height. Example: width
     * 900, distance 0.5, bitmap 1600x1200 gives 900/600 = 1.5. With tl (0.2,0.3), br (0.6,0.7):
     * centre (640,600), and a rect centre of (540,800) gives dx -100, dy 200. The image turns by
     * the negated table angle and scales about that centre.
     */
    private void updateViewByCropTable(CropTable cropTable) {
        float[] srcImgWH = mSrcImg.getBitmapWidthHeight();
        RectF rectCrop = mMask.getCropShownRect();

        float wCropRect = rectCrop.width();
        float hCropRect = cropTable.getTlTrCornersDistance() * srcImgWH[1];

        float scaleNew = wCropRect / hCropRect;

        PgCropComm.CornerPoints cornerPoints = cropTable.getCorners();
        float icx = (cornerPoints.tl.x + cornerPoints.br.x) / 2f;
        float icy = (cornerPoints.tl.y + cornerPoints.br.y) / 2f;

        float cx = srcImgWH[0] * icx;
        float cy = srcImgWH[1] * icy;

        float dx = rectCrop.centerX() - cx;
        float dy = rectCrop.centerY() - cy;

        float angle = -cropTable.getAngle();
        mSrcImg.moveAndRotateAndScaleBitmap(cropTable.isMirror(), dx, dy, cx, cy, angle, cx, cy, scaleNew);
    }

    public void updateView() {
        CropTable cropTable = mMask.getCropTable();
        updateViewByCropTable(cropTable);
    }

    /**
     * Uses the same translation and rotation as updateViewByCropTable but keeps the image view's
     * current scale, so only position and angle follow the table.
     */
    public void updateViewByMove() {
        CropTable cropTable = mMask.getCropTable();
        float angle = cropTable.getAngle();

        float[] srcImgWH = mSrcImg.getBitmapWidthHeight();
        RectF rectCrop = mMask.getCropShownRect();

        PgCropComm.CornerPoints cornerPoints = cropTable.getCorners();
        float icx = (cornerPoints.tl.x + cornerPoints.br.x) / 2f;
        float icy = (cornerPoints.tl.y + cornerPoints.br.y) / 2f;

        float cx = srcImgWH[0] * icx;
        float cy = srcImgWH[1] * icy;

        float dx = rectCrop.centerX() - cx;
        float dy = rectCrop.centerY() - cy;

        mSrcImg.moveAndRotateAndScaleBitmap(cropTable.isMirror(), dx, dy, cx, cy, -angle, cx, cy, mSrcImg.getCurrentScale());
    }

    public void updateViewByScale() {
        updateView();
    }

    /**
     * When false, onTouchEvent swallows every gesture; hideView clears it and sets it again after
     * the fade.
     */
    public void setCanUpdate(boolean canUpdate) {
        this.mCanUpdate = canUpdate;
    }

    public void setPhotoRotation(boolean isRotation) {
        mMask.setPhotoRotation(isRotation);
    }

    /**
     * The fine angle is negated and added to the quarter turn. Example: mAngle90 -90 and a step of
     * 10 give -100 before normalizeAngle. The mask's matrix and rect are reset before the table
     * changes.
     */
    public void setRotationAndScale2Step(float angleStep1) {
        mMask.resetMatrixAndRectBeforeChangeCropScale();
        setRotationAndScale(MathUtils.normalizeAngle(-angleStep1 + mAngle90), true);
    }

    /**
     * src and des hold interleaved x,y pairs, so each must have at least 2*pointCount floats. The
     * image matrix maps bitmap pixels into the view's crop space.
     */
    public void mapPointsFromImage2CropSpace(float[] src, float[] des, int pointCount) {
        Matrix matrixCurrent = mSrcImg.getImageMatrix();
        matrixCurrent.mapPoints(des, 0, src, 0, pointCount);
    }

    /**
     * Normalized points are scaled to pixels first. Example: (0.5,0.5) in a 1600x1200 bitmap
     * becomes (800,600) before the matrix.
     */
    public void mapPointsFromNormalizedImage2CropSpace(float[] src, float[] des, int pointCount) {
        float[] src2 = new float[pointCount * 2];
        float[] bitmapWH = mSrcImg.getBitmapWidthHeight();
        for (int i = 0; i < pointCount; i++) {
            src2[i * 2] = src[i * 2] * bitmapWH[0];
            src2[i * 2 + 1] = src[i * 2 + 1] * bitmapWH[1];
        }
        mapPointsFromImage2CropSpace(src2, des, pointCount);
    }

    /**
     * Matrix.invert leaves the new identity matrix unchanged when the image matrix cannot be
     * inverted, so points then pass through as they are.
     */
    public void mapPointsFromCrop2ImageSpace(float[] src, float[] des, int pointCount) {
        Matrix matrixCurrent = mSrcImg.getImageMatrix();

        Matrix matrixInvert = new Matrix();
        matrixCurrent.invert(matrixInvert);
        matrixInvert.mapPoints(des, 0, src, 0, pointCount);
    }

    /**
     * Divides by the bitmap size after the inverse mapping; a zero width or height gives infinite
     * or NaN float results.
     */
    public void mapPointsFromCrop2NormalizedImageSpace(float[] src, float[] des, int pointCount) {
        mapPointsFromCrop2ImageSpace(src, des, pointCount);

        float[] srcImgWH = mSrcImg.getBitmapWidthHeight();
        for (int i = 0; i < pointCount; i++) {
            des[i * 2] = des[i * 2] / srcImgWH[0];
            des[i * 2 + 1] = des[i * 2 + 1] / srcImgWH[1];
        }
    }
    /**
     * Same as the current-matrix versions, but with a matrix supplied by the caller instead of the
     * image view's present one.
     */
    public void mapPointsFromCrop2ImageSpaceByMatrix(Matrix matrix, float[] src, float[] des, int pointCount) {
        Matrix matrixInvert = new Matrix();
        matrix.invert(matrixInvert);
        matrixInvert.mapPoints(des, 0, src, 0, pointCount);
    }
    public void mapPointsFromCrop2NormalizedImageSpaceByMatrix(Matrix matrix, float[] src, float[] des, int pointCount) {
        mapPointsFromCrop2ImageSpaceByMatrix(matrix, src, des, pointCount);

        float[] srcImgWH = mSrcImg.getBitmapWidthHeight();
        for (int i = 0; i < pointCount; i++) {
            des[i * 2] = des[i * 2] / srcImgWH[0];
            des[i * 2 + 1] = des[i * 2 + 1] / srcImgWH[1];
        }
    }

    /**
     * Corners are packed in the order TL, TR, BL, BR. Each is mapped on its own because under
     * rotation the rect becomes a tilted quad in image space.
     */
    public PgCropComm.CornerPoints getNormalizedCornersByCropSpaceRect(RectF rectInCropSpace) {
        float[] src = new float[8];
        float[] des = new float[8];
        src[0] = rectInCropSpace.left;
        src[1] = rectInCropSpace.top;
        src[2] = rectInCropSpace.right;
        src[3] = rectInCropSpace.top;
        src[4] = rectInCropSpace.left;
        src[5] = rectInCropSpace.bottom;
        src[6] = rectInCropSpace.right;
        src[7] = rectInCropSpace.bottom;

        mapPointsFromCrop2NormalizedImageSpace(src, des, 4);

        PgCropComm.CornerPoints pts = new PgCropComm.CornerPoints();
        pts.tl.x = des[0];
        pts.tl.y = des[1];
        pts.tr.x = des[2];
        pts.tr.y = des[3];
        pts.bl.x = des[4];
        pts.bl.y = des[5];
        pts.br.x = des[6];
        pts.br.y = des[7];

        return pts;
    }
    public PgCropComm.CornerPoints getNormalizedCornersByCropSpaceRect(Matrix matrix, RectF rectInCropSpace) {
        float[] src = new float[8];
        float[] des = new float[8];
        src[0] = rectInCropSpace.left;
        src[1] = rectInCropSpace.top;
        src[2] = rectInCropSpace.right;
        src[3] = rectInCropSpace.top;
        src[4] = rectInCropSpace.left;
        src[5] = rectInCropSpace.bottom;
        src[6] = rectInCropSpace.right;
        src[7] = rectInCropSpace.bottom;

        mapPointsFromCrop2NormalizedImageSpaceByMatrix(matrix, src, des, 4);

        PgCropComm.CornerPoints pts = new PgCropComm.CornerPoints();
        pts.tl.x = des[0];
        pts.tl.y = des[1];
        pts.tr.x = des[2];
        pts.tr.y = des[3];
        pts.bl.x = des[4];
        pts.bl.y = des[5];
        pts.br.x = des[6];
        pts.br.y = des[7];

        return pts;
    }

    /**
     * Clockwise lowers mAngle90 by 90 and turns the image +90. The mask rect is rotated first, so
     * the pivot is the centre of the rotated rect. The table then takes the mask's corners in
     * image space with its angle reduced by the same 90. Example: table angle 10 turned clockwise
     * gives -80 before normalization.
     */
    public void setRotationAndScale90(boolean clockwise) {
        mMask.removeCenterAnim();

        if (clockwise)
            mAngle90 -= 90;
        else
            mAngle90 += 90;

        mAngle90 = MathUtils.normalizeAngle(mAngle90);

        mMask.rotate90CenterRect();

        RectF rectCrop = mMask.getCropShownRect();
        float[] ptCropRotatingCen = new float[]{
                (rectCrop.left + rectCrop.right) / 2,
                (rectCrop.top + rectCrop.bottom) / 2,
        };


        int angle = clockwise ? 90 : (-90);
        mSrcImg.rotateFromCurrentState(angle,
                ptCropRotatingCen[0],
                ptCropRotatingCen[1]);


        CropTable cropTable = mMask.getCropTable();
        PgCropComm.CornerPoints cornerPoints = mMask.getCropRectInImageSpace();
        float newAngle = cropTable.getAngle() - angle;
        newAngle = MathUtils.normalizeAngle(newAngle);
        cropTable.setValue(cornerPoints, newAngle, cropTable.getImageAspect());

        mMask.startCenterAnim();
    }

    /**
     * Mirrors the live table and any saved pre-rotation table, so later rotation steps that reset
     * from the saved table keep the mirroring. The no-redraw form suits restore paths that redraw
     * later.
     */
    public void mirrorHWithoutUpdateUI() {
        mirrorH_inner(false);
    }

    public void mirrorH() {
        mirrorH_inner(true);
    }

    public void mirrorH_inner(boolean updateViewAfterSet) {
        CropTable cropTable = mMask.getCropTable();
        cropTable.mirrorH();
        CropTable tmpRot0CropTable = mMask.getCropTableBeforeRotate();
        if (tmpRot0CropTable != null) {
            tmpRot0CropTable.mirrorH();
        }
        if(updateViewAfterSet) {
            updateView();
        }
    }

    public Matrix getImageTouchViewMatrix() {
        return mSrcImg.getImageMatrix();
    }

    /**
     * The free crop also jumps the mask to its centred state, while the fixed ratio methods below
     * only cancel centring.
     */
    public void showCropFree() {
        mMask.removeCenterAnim();
        mMask.showCropFree();
        mMask.startCenterAnimNoTime();
    }

    /**
     * Each preset passes one number to CropMask.showCrop, for example 1.0 here, 2/3 (about 0.667)
     * from showCrop32 and 1/2.35 (about 0.426) from showCrop2351.
     */
    public void showCrop11() {
        mMask.removeCenterAnim();
        mMask.showCrop(1.0f);
    }

    public void showCrop32() {
        mMask.removeCenterAnim();
        mMask.showCrop(2.0f / 3.0f);
    }

    public void showCrop23() {
        mMask.removeCenterAnim();
        mMask.showCrop(3.0f / 2.0f);
    }

    public void showCrop43() {
        mMask.removeCenterAnim();
        mMask.showCrop(3.0f / 4.0f);
    }

    public void showCrop34() {
        mMask.removeCenterAnim();
        mMask.showCrop(4.0f / 3.0f);
    }

    public void showCrop169() {
        mMask.removeCenterAnim();
        mMask.showCrop(9.0f / 16.0f);
    }

    public void showCrop916() {
        mMask.removeCenterAnim();
        mMask.showCrop(16.0f / 9.0f);
    }

    public void showCrop75() {
        mMask.removeCenterAnim();
        mMask.showCrop(5.0f / 7.0f);
    }

    public void showCrop57() {
        mMask.removeCenterAnim();
        mMask.showCrop(7.0f / 5.0f);
    }

    public void showCrop54() {
        mMask.removeCenterAnim();
        mMask.showCrop(4.0f / 5.0f);
    }

    public void showCrop45() {
        mMask.removeCenterAnim();
        mMask.showCrop(5.0f / 4.0f);
    }

    public void showCrop2351() {
        mMask.removeCenterAnim();
        mMask.showCrop(1.0f / 2.35f);
    }

    /**
     * Builds a normalized rect around the table centre, with half-width equal to half the TL-TR
     * distance over the image aspect and half-height equal to half the TR-BR distance. The table
     * angle is ignored. Example: centre (0.5,0.5), distances 0.6 and 0.4, aspect 1.5 give left
     * 0.3, right 0.7, top 0.3, bottom 0.7.
     */
    public RectF getCropRectF() {
        CropTable cropTable = mMask.getCropTable();

        double dist_tl_tr = cropTable.getTlTrCornersDistance();
        double dist_tr_br = cropTable.getTrBrCornersDistance();
        PgCropComm.TlBrCorners corners = cropTable.getTlBrCorners();
        double cx_image = (corners.tl.x + corners.br.x) / 2f;
        double cy_image = (corners.tl.y + corners.br.y) / 2f;

        float left = (float) (cx_image - (dist_tl_tr / 2.0) / cropTable.getImageAspect());
        float top = (float) (cy_image - dist_tr_br / 2.0);
        float right = (float) (cx_image + (dist_tl_tr / 2.0) / cropTable.getImageAspect());
        float bottom = (float) (cy_image + dist_tr_br / 2.0);

        return new RectF(left, top, right, bottom);
    }

    /**
     * Math.round gives the nearest whole degree, with halves rounded up: 12.5 becomes 13 and -12.5
     * becomes -12.
     */
    public int getCropRotation() {
        CropTable cropTable = mMask.getCropTable();
        return Math.round(cropTable.getAngle());
    }

    public float getSrcImageAspectRatio() {
        CropTable cropTable = mMask.getCropTable();
        return cropTable.getImageAspect();
    }

    public CropTable getCropTable() {
        return mMask.getCropTable();
    }
    public void setCropTable(CropTable cropTable) {
        mMask.setCropTable(cropTable);
    }

    public RectF getCropFrameRect() {
        return mMask.getCropShownRect();
    }
    public void setCropFrameRect(RectF r, float scaleShownRect) {
        mMask.setCropFrameRect(r, scaleShownRect);
    }

    public int getRotation90() {
        return mAngle90;
    }

    /**
     * Stores the value as given, with no normalization and no redraw; restore paths rely on a
     * later setRotationAndScale2Step.
     */
    public void setRotation90(int angle90) {
        mAngle90 = angle90;
    }

    public float getCropRectScale() {
        return mMask.getCropRectScale();
    }

    public boolean isCropCenter() {
        return mMask.isCenterCrop();
    }

    /**
     * Fades this view to 0.2 alpha over 300 ms with input disabled. On end or cancel, the given
     * view's alpha goes back to 1, the photo is cleared, and hiding plus re-enabling input is
     * posted to run later. onAnimHide is called before that posted runnable runs.
     */
    public void hideView(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1, 0.2f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setAlpha(1);
                clearPhoto();
                CropImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        CropImageView.this.setVisibility(View.GONE);
                        CropImageView.this.setCanUpdate(true);
                    }
                });
                if (mLoadingListener != null) {
                    mLoadingListener.onAnimHide();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                view.setAlpha(1);
                clearPhoto();
                CropImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        CropImageView.this.setVisibility(View.GONE);
                        CropImageView.this.setCanUpdate(true);
                    }
                });
                if (mLoadingListener != null) {
                    mLoadingListener.onAnimHide();
                }
            }
        });
        setCanUpdate(false);
        animator.start();
    }


    /**
     * The given view is made fully transparent at once and is not restored here. This view becomes
     * visible at 0.2 alpha and fades to 1 with an accelerate factor of 2; onAnimShow fires only on
     * end.
     */
    public void showView(final View view) {
        view.setAlpha(0);
        setVisibility(View.VISIBLE);
        setAlpha(0.2f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0.2f, 1);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator(2));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                if (mLoadingListener != null) {
                    mLoadingListener.onAnimShow();
                }
            }
        });
        animator.start();
    }

}
