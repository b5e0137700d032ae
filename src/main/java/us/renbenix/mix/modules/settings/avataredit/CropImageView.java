/*
 * Wraps an ImageViewTouch and a CropMask that are found after inflation. setImagePath reads the
 * photo's bounds and EXIF rotation, decides whether cropping is allowed, and decodes a scaled
 * bitmap in an AsyncTask. It reports onLoadingStart and then onLoadingFinish(boolean) through
 * LoadingListener. The image-loader callbacks report to the same listener. getImageRectF combines
 * the image matrix with the mask's square to give the crop area as fractions of the image.
 */
package us.renbenix.mix.modules.settings.avataredit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class CropImageView extends RelativeLayout implements ImageLoadingListener {
    private static final String TAG = CropImageView.class.getSimpleName();

    private ImageViewTouch mSrcImg;
    private CropMask mMask;
    private boolean mIsCropSupport = true;
    private int mPhotoWidth;
    private int mPhotoHeight;
    private LoadingListener mLoadingListener;
    private DisplayMetrics mDisplayMetrics;
    private final int mCropAreaLength;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mCropAreaLength = mDisplayMetrics.widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child ids are resolved by name through ResourceHelper, so the layout must contain
        // src_img and crop_mask.
        this.mSrcImg = (ImageViewTouch) this.findViewById(ResourceHelper.getId(getContext(), "src_img"));
        this.mMask = (CropMask) this.findViewById(ResourceHelper.getId(getContext(), "crop_mask"));
    }

    public boolean isCropSupport() {
        return this.mIsCropSupport;
    }

    public void setImagePath(String path) {
        this.mSrcImg.setImageLoadingListener(this);
        this.mSrcImg.getOptionsBuilder().displayer(new FadeInBitmapDisplayer(400));

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // decoded; the first "file:/" is stripped from the path.
        BitmapFactory.decodeFile(path.replaceFirst("file:/", ""), ops);

        int angle = ToolUtils.getRotatedDegree(path.replaceFirst("file:/", ""));
        // A quarter-turn swaps the sides; for example, a 4000x3000 file rotated 90 gives width
        // 3000 and height 4000.
        if (angle == 90 || angle == 270) {
            this.mPhotoHeight = ops.outWidth;
            this.mPhotoWidth = ops.outHeight;
        } else {
            this.mPhotoWidth = ops.outWidth;
            this.mPhotoHeight = ops.outHeight;
        }

        mIsCropSupport = true;
        // A ratio above 2 in either direction disables cropping; for example, 3000x1200 gives 2.5,
        // while exactly 2:1 is allowed. If only one side decodes as 0, the float division gives
        // infinity and crop is disabled.
        if (((float) mPhotoWidth / mPhotoHeight > 2f) || (((float) mPhotoHeight / mPhotoWidth) > 2f)) {
            mIsCropSupport = false;
        }

        this.mSrcImg.setSize(mPhotoWidth, mPhotoHeight);

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPostExecute(Bitmap bmp) {
                if (bmp == null) {
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingFinish(false);
                    }
                } else {
                    mSrcImg.setImageBitmap(bmp);
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingFinish(true);
                    }
                }
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                String photoPath = path.replaceFirst("file:/", "");
                File file = new File(photoPath);
                Bitmap result = null;
                if (!file.exists()) {
                    return result;
                } else {
                    // The longest decoded side targets the shorter screen side times the image's
                    // aspect; for example, a 1080x1920 screen and a 4000x3000 image give
                    // 1080*4000/3000 = 1440.
                    int cropLength = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    int crop_max_length = Math.round((float) cropLength * Math.max(ops.outWidth, ops.outHeight) / Math.min(ops.outWidth, ops.outHeight));
                    result = ToolUtils.getBitmapForSmall(path.replaceFirst("file:/", ""), crop_max_length);
                }
                return result;
            }
        }.execute();

        // The task's onPostExecute is queued to this same UI thread, so onLoadingStart reaches the
        // listener before onLoadingFinish.
        if (this.mLoadingListener != null) {
            this.mLoadingListener.onLoadingStart();
        }
    }


    public RectF getImageRectF() {
        /**
         *   [ 1, 0, 0 ]
         * M=[ 0, 1, 0 ]
         *   [ 0, 0, 1 ]
         *
         */
        float[] values = new float[9];
        // Only scale and translation are read from the matrix, which assumes no rotation or skew.
        mSrcImg.getImageMatrix().getValues(values);
        float scale = values[0];
        float transX = values[2];//列方向偏移，X
        float transY = values[5];//行方向偏移，Y

        float curImageViewWidth = mSrcImg.getDrawable().getIntrinsicWidth() * scale;
        float curImageViewHeight = mSrcImg.getDrawable().getIntrinsicHeight() * scale;

        RectF maskRectF = mMask.getRectF();
        float maskWidth = maskRectF.right - maskRectF.left;
        float maskTop = maskRectF.top;

        // The horizontal offset is taken as an absolute value, while top measures from the mask's
        // top edge; for example, a 1440-wide displayed image with transX -180 and a 1080 mask
        // gives left 0.125 and right 0.875.
        float left = Math.abs(transX / curImageViewWidth);
        float top = (maskTop - transY) / curImageViewHeight;
        // Right and bottom both add the mask width, because the mask opening is a square.
        float right = left + maskWidth / curImageViewWidth;
        float bottom = top + maskWidth / curImageViewHeight;

        RectF rectF = new RectF(left, top, right, bottom);

        return rectF;
    }

    public SizeInfo getCropPictureSize() {
        return new SizeInfo(this.mPhotoWidth, this.mPhotoHeight);
    }


    @Override
    public void onLoadingStarted(String s, View view) {
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingStart();
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingFinish(false);
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // After the loader delivers the bitmap, ImageViewTouch recomputes its size before success
        // is reported.
        mSrcImg.initSize();
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingFinish(true);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        Drawable drawable = mSrcImg.getDrawable();
        // A cancelled load still counts as success when a live, non-recycled bitmap is already
        // shown.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap values = ((BitmapDrawable) drawable).getBitmap();
            if (values != null && !values.isRecycled()) {
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingFinish(true);
                }
                return;
            }
        }

        if (mLoadingListener != null) {
            mLoadingListener.onLoadingFinish(false);
        }
    }

    public void clearPhoto() {
        mSrcImg.clearImageBitmap();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.mLoadingListener = loadingListener;
    }

    // 在模式 1 和 2 之间切换
    public void changeCropMode() {
        if (mSrcImg.getMode() == 1) {
            mSrcImg.setMode(2);
        } else {
            mSrcImg.setMode(1);
        }
    }

    /**
     * Performs the same toggle as changeCropMode; the activity calls it once during onCreate.
     */
    public void changeToMatchCropMode() {
        if (mSrcImg.getMode() == 1) {
            mSrcImg.setMode(2);
        } else {
            mSrcImg.setMode(1);
        }
    }


    public int getCropMode() {
        return mSrcImg.getMode();
    }


    /**
     * Receives onLoadingStart and then onLoadingFinish, with false when decoding or loading fails.
     */
    public static interface LoadingListener {
        public void onLoadingStart();

        public void onLoadingFinish(boolean result);
    }
}
