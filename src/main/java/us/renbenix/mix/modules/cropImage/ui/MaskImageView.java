/*
 * Frame that shows a centre-cropped image, with a colour placeholder while the image is not in the
 * memory cache. setPath tags the inner view with the url, cancels its pending load and checks the
 * loader's memory cache with the same target size the loader would use. A hit is shown at once. On
 * a miss the placeholder colour is shown and, unless the list is flinging, a full load starts 200
 * ms later if the tag still matches.
 */
package us.renbenix.mix.modules.cropImage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;

public class MaskImageView extends RelativeLayout {
    private int mWidth, mHeight;
    private ImageLoaderView mPhotoView;

    public MaskImageView(Context context) {
        super(context);
        init();
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPhotoView = new ImageLoaderView(getContext());
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPhotoView, layoutParams);
        // Screen size serves as the upper bound when working out the target size, so the cache key
        // matches the one used when the image was loaded.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
    }

    public void setPath(final String url, String color, boolean isFling) {
        // The tag records the newest url; the delayed load compares against it to skip requests
        // that have been replaced.
        mPhotoView.setTag(url);
        ImageLoader.getInstance().cancelDisplayTask(mPhotoView);
        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(mPhotoView),
                new ImageSize(mWidth, mHeight));
        String memoryKey = MemoryCacheUtils.generateKey(url, targetSize);
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryKey);
        if (bitmap != null) {
            mPhotoView.setImageBitmap(bitmap);
        } else {
            int resColor = Color.WHITE;
            try {
                // The colour is a decimal int turned into hex. "-16777216" gives "ff000000", which
                // is black. A short result such as "ff" from "255" fails to parse, so white stays.
                resColor = Color.parseColor("#" + Integer.toHexString(Integer.parseInt(color)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPhotoView.setImageDrawable(new ColorDrawable(resColor));
            // Flinging or an empty url leaves only the placeholder; a later call with isFling
            // false starts the load.
            if (!isFling && !TextUtils.isEmpty(url)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //有前提条件是上面的url没有变化
                        if (url.equals(mPhotoView.getTag())) {
                            mPhotoView.setImageUrl(url);
                        }
                    }
                }, 200);
            }
        }
    }
}
