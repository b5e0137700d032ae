/*
 * Stacks a GL preview surface and a comparison image in one layout and switches between them.
 * While the view is pressed, the surface is drawn fully transparent through a zero-length alpha
 * animation, and a release or cancel restores it. hideView, showView and showEffectView cross-fade
 * the image with ObjectAnimator and set the surface's own alpha at the start or end of the fade;
 * hideView then reports the stored size to the hide listener. setLayoutParamSize gives both
 * children the same centred size so they overlap.
 */
package us.renbenix.mix.modules.beauty.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.framework.ui.imageloader.ImageLoaderView;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class ComparePGGLSurfaceView extends RelativeLayout implements View.OnTouchListener {
    private PGGLSurfaceView mPGGLSurfaceView;
    private ImageLoaderView mCompareImageView;
    /**
     * Zero-duration alpha animations that are kept after they finish; they change the surface's
     * drawing transparency, which combines with the view alpha set through setAlpha.
     */
    private AlphaAnimation mHideAnimator, mShowAnimator;
    private boolean mSurfaceViewIsHide;
    private Matrix mCompareViewOrigMatrix = new Matrix();
    private GLSurfaceViewHideListener mListener;
    /**
     * Size handed back through onHide when the hide fade finishes.
     */
    private int mShowWidth, mShowHeight;

    public interface GLSurfaceViewHideListener {
        void onHide(int showWidth,int showHeight);
    }

    public ComparePGGLSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public ComparePGGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "composite_sdk_compare_pgglsurfaceview"), this, true);
        mPGGLSurfaceView = (PGGLSurfaceView) findViewById(ResourceHelper.getId(context, "glsurfaceview"));
        mCompareImageView = (ImageLoaderView) findViewById(ResourceHelper.getId(context, "compare_imageview"));

        mHideAnimator = new AlphaAnimation(0f, 0f);
        mHideAnimator.setDuration(0);
        mHideAnimator.setFillAfter(true);
        mHideAnimator.setFillBefore(false);

        mShowAnimator = new AlphaAnimation(1f, 1f);
        mShowAnimator.setDuration(0);
        mShowAnimator.setFillAfter(true);
        mShowAnimator.setFillBefore(false);
        // The surface starts transparent until showPGGLSurfaceView or one of the fade methods sets
        // its alpha back to 1.
        hidePGGLSurfaceView();
        setOnTouchListener(this);

        GLogger.d("KAI","init");
    }

    public PGGLSurfaceView getPGGLSurfaceView() {
        return mPGGLSurfaceView;
    }

    public void setComparePhotoPath(String comparePhotoPath) {
        mCompareImageView.setImageUrl("file://" + comparePhotoPath);
    }

    public void setComparePhoto(Bitmap bitmap) {
        mCompareImageView.setImageBitmap(bitmap);
    }

    public Bitmap getCompareBitmap() {
        // Returns null when no drawable is set; a drawable of another type would make the cast
        // fail.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mCompareImageView.getDrawable();
        return bitmapDrawable != null ? bitmapDrawable.getBitmap() : null;
    }

    public void hidePGGLSurfaceView() {
        mPGGLSurfaceView.setAlpha(0);
    }

    public void showPGGLSurfaceView() {
        mPGGLSurfaceView.setAlpha(1);
    }

    public void setHideListener(GLSurfaceViewHideListener listener) {
        mListener = listener;
    }

    public void hideView(Bitmap bitmap,int width,int height) {
        mShowWidth=width;
        mShowHeight=height;
        mCompareImageView.setImageBitmap(bitmap);
        // Fades the image from 1 to 0.1 over 300 ms, and the surface is made transparent as the
        // fade starts.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mCompareImageView,"alpha",1, 0.1f);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(mListener!=null){
                    mListener.onHide(mShowWidth,mShowHeight);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(mListener!=null){
                    mListener.onHide(mShowWidth,mShowHeight);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mPGGLSurfaceView.setAlpha(0);
            }
        });
        anim.start();
    }

    public void showView(Bitmap bitmap) {
        mCompareImageView.setImageBitmap(bitmap);
        // Alpha is set to the start value first so the new bitmap does not show at full opacity
        // before the animator's first frame.
        mCompareImageView.setAlpha(0.1f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mCompareImageView, "alpha",0.1f, 1f);
        anim.setDuration(450);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The surface becomes visible again only once the image is fully opaque, whether
                // the fade ends or is cancelled.
                mPGGLSurfaceView.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mPGGLSurfaceView.setAlpha(1);

            }
        });
        anim.start();
    }

    public void showEffectView(final String showPath,final String comparePath,final int size) {
        // Held in a one-element array so the anonymous listener can clear the reference from
        // inside the callback.
        final Bitmap[] showBitmap = {ToolUtils.getBitmap(showPath,size)};
        mCompareImageView.setImageBitmap(showBitmap[0]);
        mCompareImageView.setAlpha(0.1f);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mCompareImageView, "alpha",0.1f, 1f);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPGGLSurfaceView.setAlpha(1);
                // After the fade-in, the surface is shown and the image is swapped to the
                // comparison picture, loaded with the same size argument.
                Bitmap compareBitmap = ToolUtils.getBitmap(comparePath,size);
                mCompareImageView.setImageBitmap(compareBitmap);
                showBitmap[0]=null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mPGGLSurfaceView.setAlpha(1);
                Bitmap compareBitmap = ToolUtils.getBitmap(comparePath,size);
                mCompareImageView.setImageBitmap(compareBitmap);
                showBitmap[0]=null;
            }
        });
        anim.start();
    }

    public void setLayoutParamSize(int showWidth, int showHeight) {
        // One LayoutParams object is shared by both children, so they get the same size and
        // centring.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(showWidth, showHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mPGGLSurfaceView.setLayoutParams(layoutParams);
        mCompareImageView.setLayoutParams(layoutParams);

        // Logs the image view's current size, which still reflects the previous layout pass
        // because the new params apply only after the next layout.
        GLogger.d("KAI", "mCompareImageView="+mCompareImageView.getWidth()+"  "+mCompareImageView.getHeight());
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPGGLSurfaceView.startAnimation(mHideAnimator);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPGGLSurfaceView.startAnimation(mShowAnimator);
                break;
        }
        // Consuming the event here is needed so the later UP or CANCEL is delivered to this
        // listener.
        return true;
    }

    private void setCompareViewMatrix() {
        Matrix mtx2concat = mPGGLSurfaceView.getImageMatrix();
        if (mtx2concat != null) {
            // Copies the original matrix, then applies the surface's image matrix after it;
            // nothing changes when the surface returns no matrix.
            Matrix mtx = new Matrix(mCompareViewOrigMatrix);
            mtx.postConcat(mtx2concat);
            mCompareImageView.setImageMatrix(mtx);
        }
    }
}
