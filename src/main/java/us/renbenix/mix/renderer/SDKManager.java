/*
 * Ties one image SDK instance and an optional GL surface view to a host's resume and pause calls.
 * Two flags make repeated resume calls do nothing: onResume creates the SDK once from a key string
 * resource and the shader file, then resumes the view. onPause destroys the SDK and pauses the
 * view, while onPauseWithoutDestroySDK only pauses the view and drops it. makePhoto passes a
 * renderer method to the SDK and showPhoto passes one to the view, each doing nothing when its
 * target is null.
 */
package us.renbenix.mix.renderer;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.GLSurfaceViewRendererMethod;
import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDKEx;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.effects.model.EffectFactory;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class SDKManager {
    private PGImageSDKEx mPGImageSDK;
    private PGGLSurfaceView mGlSurfaceView;
    private Context mContext;

    /**
     * Both are reset by onPause, and isActionResume needs both true.
     */
    private boolean isSDKResumed = false;
    private boolean isSurfaceViewResumed = false;

    public SDKManager(Context context, PGGLSurfaceView glSurfaceView) {
        this.mContext = context;
        this.mGlSurfaceView = glSurfaceView;
    }

    public SDKManager(Context context) {
        this(context, null);
    }

    public void onResume() {
        onResumeSDK();

        if (mPGImageSDK == null) {
            GLogger.e("NOVA", "-------------PGImageSDK is null------------------");
        }

        onResumeSurfaceView();
    }

    public void onPause() {
        // Clearing the flag lets the next onResume build a new SDK, since this one is destroyed
        // below.
        isSDKResumed = false;
        isSurfaceViewResumed = false;
        if (mPGImageSDK != null) {
            mPGImageSDK.destroySDK();
            mPGImageSDK = null;
        }

        if (mGlSurfaceView != null) {
            mGlSurfaceView.onPause();
        }
    }

    public void setSurfaceView(PGGLSurfaceView glSurfaceView) {
        this.mGlSurfaceView = glSurfaceView;
    }

    /**
     * Does nothing once resumed; onPauseWithoutDestroySDK leaves both this flag and the SDK in
     * place.
     */
    public void onResumeSDK() {
        if (!isSDKResumed) {
            if (mPGImageSDK == null) {
                //初始化SDK
                mPGImageSDK = new PGImageSDKEx(mContext,
                        mContext.getString(ResourceHelper.getString(mContext, "composite_sdk_key")),
                        EffectFactory.getShaderFile(mContext));
            }
            isSDKResumed = true;
        }
    }

    /**
     * A call while already resumed ignores the argument; a null view still marks the surface as
     * resumed.
     */
    public void onResumeSurfaceView(PGGLSurfaceView glSurfaceView) {
        if (!isSurfaceViewResumed) {
            this.mGlSurfaceView = glSurfaceView;
            if (this.mGlSurfaceView != null) {
                mGlSurfaceView.onResume();
            }
            isSurfaceViewResumed = true;
        }
    }

    public void onResumeSurfaceView() {
        if (!isSurfaceViewResumed) {
            if (this.mGlSurfaceView != null) {
                mGlSurfaceView.onResume();
            }
            isSurfaceViewResumed = true;
        }
    }

    public void onResumeAndSetSurfaceView(PGGLSurfaceView glSurfaceView) {
        onResumeSDK();
        onResumeSurfaceView(glSurfaceView);
    }

    /**
     * The view is dropped after pausing, so a later resume needs onResumeSurfaceView(view) or
     * setSurfaceView first; the no-argument form would mark the surface resumed without a view.
     */
    public void onPauseWithoutDestroySDK() {
        isSurfaceViewResumed = false;
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onPause();
            mGlSurfaceView = null;
        }
    }

    public void destroySelf() {
        onPause();
        mGlSurfaceView = null;
    }

    public void makePhoto(PGRendererMethod pgRendererMethod) {
        if (this.mPGImageSDK != null) {
            this.mPGImageSDK.renderAction(pgRendererMethod);
        }
    }

    public void showPhoto(GLSurfaceViewRendererMethod pgGlSurfaceViewRendererMethod) {
        if (this.mGlSurfaceView != null) {
            this.mGlSurfaceView.renderAction(pgGlSurfaceViewRendererMethod);
        }
    }

    public boolean isActionResume() {
        boolean isResume = false;

        if (isSDKResumed && isSurfaceViewResumed) {
            isResume = true;
        }

        return isResume;
    }

    public boolean getIsSDKResumed() {
        return isSDKResumed;
    }

    public boolean getIsSurfaceViewResumed() {
        return isSurfaceViewResumed;
    }

    public void cancelImageSDKRenderActions() {
        if (mPGImageSDK != null) {
            mPGImageSDK.cancelRenderAction();
        }
    }

    public boolean hasTaskInImageSDK() {
        // False whenever the SDK is absent, for example after onPause.
        return mPGImageSDK == null ? false : mPGImageSDK.hasTask();
    }
}
