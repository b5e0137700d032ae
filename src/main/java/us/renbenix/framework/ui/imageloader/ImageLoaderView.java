package us.renbenix.framework.ui.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageView that shows a URL through universal-image-loader. Options are built from
 * getOptionsBuilder() at each setImageUrl, so change them before; memory caching is on by default.
 */
public class ImageLoaderView extends ImageView {
    private final DisplayImageOptions.Builder mOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true);
    private ImageLoadingListener mListener;

    public ImageLoaderView(Context context) {
        super(context);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DisplayImageOptions.Builder getOptionsBuilder() {
        return mOptionsBuilder;
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        mListener = listener;
    }

    /**
     * Loads and shows the image at url ("http://", "file://", "drawable://"...); null shows the
     * empty-URI image of the options, by default none.
     */
    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this, mOptionsBuilder.build(), mListener);
    }

    /**
     * Shows later images cut to a circle.
     */
    public void displayCircle() {
        mOptionsBuilder.displayer(new CircleBitmapDisplayer());
    }

    /**
     * Stops a load still running for this view.
     */
    public void cancle() {
        ImageLoader.getInstance().cancelDisplayTask(this);
    }
}
