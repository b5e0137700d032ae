/*
 * Queues renders on SDKManager. One is a one-off probe that reports whether the LightZ_HSL effect
 * can be set; the other is a stored GLSurfaceView render method that is shown on the next
 * onResume.
 */
package us.renbenix.mix.modules.beauty.presenter;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.GLSurfaceViewCompositeRendererMethod;

public class RenderController {
    public interface ICheckShaderCallback{
        void onCheckResult(boolean result);
    };
    private GLSurfaceViewCompositeRendererMethod mOnResumeRenderMethod;
    private SDKManager mSDKManager;

    public RenderController(SDKManager sdkManager) {
        mSDKManager = sdkManager;
    }

    public void checkShaderSupport(final ICheckShaderCallback callback) {
        PGRendererMethod rendererMethod = new PGRendererMethod() {
            @Override
            public void rendererAction() {
                // The result is reported from inside rendererAction, so the callback fires only
                // when the SDK runs this method.
                boolean ret = setEffect("Effect=LightZ_HSL");
                callback.onCheckResult(ret);
            }
        };
        mSDKManager.makePhoto(rendererMethod);
    }

    public void setOnResumeRenderMethod(GLSurfaceViewCompositeRendererMethod rendererMethod) {
        mOnResumeRenderMethod = rendererMethod;
    }

    public void onResume() {
        if (mOnResumeRenderMethod != null) {
            mSDKManager.showPhoto(mOnResumeRenderMethod);
            // Cleared after showing, so later resumes do nothing until setOnResumeRenderMethod is
            // called again.
            mOnResumeRenderMethod = null;
        }
    }

}
