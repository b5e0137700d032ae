/*
 * Shows two images split along a slanted line, covered by a solid mask until both have loaded. Two
 * CompareImageViews share one clip line: the left view keeps the part left of it and the right
 * view keeps the part right of it, so together they fill the frame. setLeftRightPath starts both
 * loads, paints the mask with the given colour and clears the finish flags. Each completion is
 * posted to the UI thread and counted only if its url is still the current one. Once both flags
 * are set the mask turns translucent.
 */
package us.renbenix.mix.modules.cropImage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.Camera360Lib.log.GLogger;

public class SlantCompareView extends RelativeLayout {
    private static final String TAG = SlantCompareView.class.getSimpleName();
    /**
     * The line runs from 60% of the width at the top to 54% at the bottom.
     */
    private static final float CLIP_TOP_POSITION = 0.6f;
    private static final float CLIP_BOTTOM_POSITION = 0.54f;
    private ImageView mMaskView;
    private CompareImageView mLeftView;
    private CompareImageView mRightView;
    private String mLeftUrl;
    private String mRightUrl;
    private boolean mLeftFinish;
    private boolean mRightFinish;

    public SlantCompareView(Context context) {
        super(context);
        init();
    }

    public SlantCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlantCompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLeftView = new CompareImageView(getContext());
        mLeftView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLeftView.setPosition(CompareImageView.LEFT);
        mLeftView.setClipPosition(CLIP_TOP_POSITION, CLIP_BOTTOM_POSITION);
        mRightView = new CompareImageView(getContext());
        mRightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRightView.setPosition(CompareImageView.RIGHT);
        mRightView.setClipPosition(CLIP_TOP_POSITION, CLIP_BOTTOM_POSITION);
        mMaskView = new ImageView(getContext());
        addView(mLeftView, layoutParams);
        addView(mRightView, layoutParams);
        // The mask is added last, so it draws over both images.
        addView(mMaskView, layoutParams);
    }

    public void setLeftRightPath(String leftPath, String rightPath, String color) {
        mLeftUrl = leftPath;
        mRightUrl = rightPath;
        mLeftView.setImageUrl(leftPath);
        mLeftView.setImageLoadingListener(mLeftViewImageLoadingListener);
        mRightView.setImageUrl(rightPath);
        mRightView.setImageLoadingListener(mRightViewImageLoadingListener);
        int resColor = Color.WHITE;
        try {
            // Same conversion as MaskImageView: decimal int to hex colour, with white if parsing
            // fails.
            resColor = Color.parseColor("#" + Integer.toHexString(Integer.parseInt(color)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GLogger.i(TAG,"color is "+color);
        }
        mMaskView.setBackgroundColor(resColor);
        // The completion callbacks are posted, so when called on the UI thread they run after this
        // reset rather than being wiped by it.
        setLeftRightLoadingStart();
    }

    private ImageLoadingListener mLeftViewImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap result) {
            // Posting moves the flag update onto the UI thread, where the flags and the mask are
            // also written.
            post(new Runnable() {
                @Override
                public void run() {
                    // A result for an older url is ignored, so a stale load cannot mark the new
                    // pair as finished.
                    if (imageUri.equals(mLeftUrl)){
                        setLeftFinish();
                        showSlantImageView();
                    }
                }
            });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private ImageLoadingListener mRightViewImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(final String imageUri, View view, Bitmap result) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (imageUri.equals(mRightUrl)) {
                        setRightFinish();
                        showSlantImageView();
                    }
                }
            });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private void setLeftRightLoadingStart() {
        mLeftFinish = false;
        mRightFinish = false;
    }

    private void setLeftFinish() {
        mLeftFinish = true;
    }

    private void setRightFinish() {
        mRightFinish = true;
    }

    private void showSlantImageView() {
        // If either load fails or is cancelled, its flag stays false and the mask stays opaque; on
        // success it becomes black at 0x33 alpha.
        if (mLeftFinish && mRightFinish) {
            mMaskView.setBackgroundColor(Color.parseColor("#33000000"));
        }
    }
}
