/*
 * Carries one render request for a PhotoView: the view's key and composite effect, a weak
 * reference to the view, and the SDK render method built from them. initializeDownloaderTask must
 * run first; it cancels any previous method and builds a new one whose listener posts outcomes to
 * this task's Handler, from which handleDownloadState turns them into PhotoManager states.
 * PhotoManager pools these objects, and recycle cancels the method, clears the view reference and
 * drops the result bitmap so the object can serve another view.
 */
package us.renbenix.mix.modules.beauty.realtimerender;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.WeakReference;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.renderer.model.EffectCompositeForPathRendererMethod;

public class PhotoTask {

    private PhotoManager mPhotoManager;
    private String mKey;
    private CompositeEffect mEffect;
    /**
     * Weak, so a pooled or pending task does not keep a reused or destroyed view alive.
     */
    private WeakReference<PhotoView> mPhotoViewReference;
    private EffectCompositeForPathRendererMethod mMethod;

    /**
     * Bound to the looper of the thread that constructs the task; render callbacks are posted here
     * before reaching PhotoManager.handleState.
     */
    private Handler mHandler = new Handler();
    private Bitmap mEffectBitmap;
    private boolean mCacheEnabled;
    /**
     * The one-argument setEffectBitmap always sets this true, including the no-effect case where
     * the original bitmap is used; PhotoView reads it to clear its gray tint.
     */
    private boolean mIsEffectBitmap;

    /**
     * Render outcome codes, distinct from PhotoManager's STATE_* values (started is 0 here and 1
     * there).
     */
    static final int MAKE_STATE_FAILED = -1;
    static final int MAKE_STATE_STARTED = 0;
    static final int MAKE_STATE_COMPLETED = 1;

    /**
     * Key and effect are read from the view now, so later changes to the view do not alter this
     * task's key. The old method is cancelled before initMathed builds a new one.
     */
    void initializeDownloaderTask(PhotoManager manager, PhotoView photoView, boolean cache) {

        mPhotoManager = manager;
        mKey = photoView.getKey();
        mEffect = photoView.getCompositeEffect();
        mPhotoViewReference = new WeakReference<PhotoView>(photoView);
        mCacheEnabled = cache;
        cancleMethod();
        initMathed();
    }

    /**
     * With no effect, no render method is built and the original bitmap is taken as the result;
     * mMethod stays null after the cancel above.
     */
    private void initMathed() {

        if (getCompositeEffect() != null) {
            mMethod = new EffectCompositeForPathRendererMethod();
            // Reads the original through the view reference, so initializeDownloaderTask must set
            // that reference before calling this.
            mMethod.setBitmap(this.getOrigBitMap());
            mMethod.setEffectModel(EffectModel.getInstance().init(MainApplication.getApp()));
            mMethod.setCompositeEffect(getCompositeEffect());
            mMethod.setOnRendererActionListener(new EffectCompositeForPathRendererMethod.OnEffectCompositeForPathRendererActionListener() {
                @Override
                public void loadBitmap(Bitmap orgBitmap, final Bitmap effectBitmap) {
                    // Callbacks may arrive on a render thread; posting moves state handling onto
                    // this task's handler thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setEffectBitmap(effectBitmap);
                            handleDownloadState(MAKE_STATE_COMPLETED);
                        }
                    });
                }

                @Override
                public void failLoadBitmap() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleDownloadState(MAKE_STATE_FAILED);
                        }
                    });
                }
            });
        } else {

            setEffectBitmap(getOrigBitMap());
        }
    }

    public Bitmap getEffectBitmap() {
        return mEffectBitmap;
    }

    public void setEffectBitmap(Bitmap bitMap, boolean isEffectBitMap) {
        mEffectBitmap = bitMap;
        mIsEffectBitmap = isEffectBitMap;
    }

    public void setEffectBitmap(Bitmap bitMap) {
        setEffectBitmap(bitMap, true);
    }

    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    // Gets the view this task renders for, if it is still alive
    public PhotoView getPhotoView(){
        return mPhotoViewReference != null ? mPhotoViewReference.get() : null;
    }

    public EffectCompositeForPathRendererMethod getMethod() {
        return mMethod;
    }

    /**
     * MAKE_STATE_COMPLETED becomes STATE_COMPLETE, MAKE_STATE_FAILED becomes STATE_FAILED, and any
     * other value, MAKE_STATE_STARTED included, becomes STATE_STARTED.
     */
    public void handleDownloadState(int state) {
        int outState;

        // Converts the render state to the manager state
        switch (state) {
            case PhotoTask.MAKE_STATE_COMPLETED:
                outState = PhotoManager.STATE_COMPLETE;
                break;
            case PhotoTask.MAKE_STATE_FAILED:
                outState = PhotoManager.STATE_FAILED;
                break;
            default:
                outState = PhotoManager.STATE_STARTED;
                break;
        }
        mPhotoManager.handleState(this, outState);
    }

    public String getKey() {
        return mKey;
    }

    public Bitmap getOrigBitMap() {

        // The manager serves as the lock, so it must already be set by initializeDownloaderTask;
        // callers from different tasks serialize here.
        synchronized (this.mPhotoManager) {
            PhotoView photoView = getPhotoView();
            return photoView != null ? photoView.getOrgBitmap() : null;
        }
    }

    public CompositeEffect getCompositeEffect() {
        return mEffect;
    }

    /**
     * Releases the task's references so it can be reused.
     */
    void recycle() {
        cancleMethod();
        //清除弱引用
        if (mPhotoViewReference != null) {
            mPhotoViewReference.clear();
            mPhotoViewReference = null;
        }
        mEffectBitmap = null;
    }

    /**
     * Flags the current render method as cancelled and forgets it; a second call, or a call with
     * no method, does nothing.
     */
    public void cancleMethod(){
        if (mMethod != null) {
            mMethod.setCancelFlag(true);
            mMethod = null;
        }
    }

    public boolean isIsEffectBitmap() {
        return mIsEffectBitmap;
    }

    public void setIsEffectBitmap(boolean mIsEffectBitmap) {
        this.mIsEffectBitmap = mIsEffectBitmap;
    }
}
