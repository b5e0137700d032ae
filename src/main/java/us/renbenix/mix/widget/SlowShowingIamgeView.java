/*
 * An image view that can reveal its picture from left to right, widening a clip rectangle a little
 * on each draw once a bitmap is known to be ready. Readiness comes from setImageResource, from
 * startAnimation, or from the wrapped loading listener's completion, which requests a redraw
 * through mHandler. onDraw then keeps invalidating itself until the clip reaches the full width,
 * and then turns the animation off.
 */
package us.renbenix.mix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;

public class SlowShowingIamgeView extends ImageLoaderView {
    private static int CLIP_VIEW = 1;
    private float scale;
    private Rect mViewRect = new Rect();
    private Paint mPaint;
    private float scaleRate;
    private boolean isShowAnimation = false;
    private boolean mLocalBitmapReady = false;
    private boolean mNetUrlBitmapReady = false;

    /**
     * Created without an explicit looper, so it delivers on the thread that constructed the view.
     * Load completion uses it to request the redraw on that thread.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == CLIP_VIEW) {
                invalidate();
            }
        }
    };

    @Override
    public void setImageLoadingListener(final ImageLoadingListener listener) {
        // Only a non-null listener is wrapped, so loading with no listener never sets
        // mNetUrlBitmapReady.
        if (listener != null) {
            super.setImageLoadingListener(new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    listener.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                    mNetUrlBitmapReady = true;
                    mHandler.sendEmptyMessage(CLIP_VIEW);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    listener.onLoadingCancelled(imageUri, view);
                }
            });
        } else {
            super.setImageLoadingListener(listener);
        }
    }

    public SlowShowingIamgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scale grows by scaleRate on each animated draw, so a reveal takes about 100 frames.
        scale = 0.0f;
        scaleRate = 0.01f;
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mHandler.sendEmptyMessage(CLIP_VIEW);
    }

    public void showSlideAnimation(boolean isShowAnimation) {
        this.isShowAnimation = isShowAnimation;
    }

    @Override
    public void setImageResource(int redId) {
        mLocalBitmapReady = true;
        super.setImageResource(redId);
    }

    public void startAnimation() {
        isShowAnimation = true;
        mLocalBitmapReady = true;
        mNetUrlBitmapReady = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isShowAnimation) {
            super.onDraw(canvas);
        } else if (mLocalBitmapReady || mNetUrlBitmapReady) {
            // For a 300 px wide view, after 30 frames scale is about 0.3 and the clip spans 0 to
            // 90 px. The clamp catches float overshoot past 1.
            scale = scale + scaleRate;
            if (scale >= 1.0f) {
                scale = 1.0f;
            }
            canvas.getClipBounds(mViewRect);
            canvas.clipRect(0, 0, mViewRect.width() * scale, mViewRect.bottom);
            super.onDraw(canvas);
            // Reaching full width clears the flag, so the invalidate below draws one normal frame
            // and the loop stops. scale is not reset anywhere, so a later animation starts already
            // at full width.
            if (scale == 1.0f) {
                isShowAnimation = false;
            }
            invalidate();
        } else {
            // The animation was requested but no bitmap is ready yet, so this draws normally and
            // waits for a ready flag and a redraw.
            super.onDraw(canvas);
        }

    }

}
