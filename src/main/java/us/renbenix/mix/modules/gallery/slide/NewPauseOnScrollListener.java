package us.renbenix.mix.modules.gallery.slide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView form of the image loader's PauseOnScrollListener: loading pauses while the list
 * is dragged (if pauseOnScroll) or flung (if pauseOnFling) and resumes when it stops. With a
 * context set, Glide's requests for that context pause and resume with it.
 */
public class NewPauseOnScrollListener extends RecyclerView.OnScrollListener {
    private final ImageLoader mImageLoader;
    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;
    private Context mContext;

    public NewPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        mImageLoader = imageLoader;
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                mImageLoader.resume();
                if (mContext != null) {
                    Glide.with(mContext).resumeRequests();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (mPauseOnScroll) {
                    pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (mPauseOnFling) {
                    pause();
                }
                break;
            default:
                break;
        }
    }

    private void pause() {
        mImageLoader.pause();
        if (mContext != null) {
            Glide.with(mContext).pauseRequests();
        }
    }
}
