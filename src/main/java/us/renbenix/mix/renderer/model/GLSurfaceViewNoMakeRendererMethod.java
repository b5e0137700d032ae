/*
 * Draws the renderer's already-made image to the GL surface without running a new make step, after
 * clearing with the clear color, and reports the outcome to an optional listener.
 */
package us.renbenix.mix.renderer.model;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.GLSurfaceViewRendererMethod;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;

public class GLSurfaceViewNoMakeRendererMethod extends GLSurfaceViewRendererMethod {
    private static final String TAG = GLSurfaceViewNoMakeRendererMethod.class.getSimpleName();
    private EffectGroupRendererMethod.RendererMethodActionListener mRendererMethodActionListener;

    /**
     * 执行
     */
    @Override
    public void rendererAction() {
        boolean result = false;
        setCleanColor();
        boolean b = renderMakedImage2Screen();
        if (!b) {
            GLogger.e(TAG, "getMakeImage2Screen is fail");
        } else {
            result = true;
        }

        // With no listener set, the outcome is only logged; a false return from
        // renderMakedImage2Screen goes to fail(), otherwise successForGLSurfaceView() is called.
        if (null != mRendererMethodActionListener) {
            if (result) {
                mRendererMethodActionListener.successForGLSurfaceView();
            } else {
                mRendererMethodActionListener.fail();
            }
        }
    }

    public void setRendererMethodActionListener(EffectGroupRendererMethod.RendererMethodActionListener rendererMethodActionListener) {
        mRendererMethodActionListener = rendererMethodActionListener;
    }
}
