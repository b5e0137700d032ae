/*
 * Reads the made image back as a color buffer, optionally at a requested size, draws the made
 * image to the screen, and wraps the buffer's pixels in an ARGB_8888 Bitmap that goes to an
 * optional listener. The destination size is fixed at construction, and zero in either dimension
 * means the buffer's default size is used. Every failing step ends in fail() rather than success.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.GLSurfaceViewRendererMethod;
import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;

public class GetGLSurfaceViewBitmapRendererMethod extends GLSurfaceViewRendererMethod {
    private static final String TAG = GetGLSurfaceViewBitmapRendererMethod.class.getSimpleName();
    private EffectGroupRendererMethod.RendererMethodActionListener mRendererMethodActionListener;
    /**
     * Requested output size; a 0 in either field selects the default buffer read in
     * rendererAction.
     */
    private int mDesWidth = 0;
    private int mDesHeight = 0;

    public GetGLSurfaceViewBitmapRendererMethod() {
        mDesWidth = 0;
        mDesHeight = 0;
    }

    public GetGLSurfaceViewBitmapRendererMethod(int desWidth, int desHeight) {
        mDesWidth = desWidth;
        mDesHeight = desHeight;
    }

    /**
     * 执行
     */
    @Override
    public void rendererAction() {
        boolean result = false;
        Bitmap bitmap = null;
        GLogger.i(TAG, "rendererAction");
        setCleanColor();
        PGColorBuffer pgColorBuffer;
        if (mDesWidth == 0 || mDesHeight == 0) {
            pgColorBuffer = getMakedImage2Buffer();
        } else {
            int maxW = getMakedImage2BufferWidth();
            int maxH = getMakedImage2BufferHeight();
            GLogger.i(TAG, "maxW = " + maxW + ", maxH = " + maxH);
            // Falls back to the default buffer when either reported limit is 0 or the request
            // exceeds it. For example, a request of 4000x3000 against limits of 3000x2000 uses the
            // default, while 1000x800 fits and is passed through.
            if (maxW == 0 || maxH == 0 || mDesWidth > maxW || mDesHeight > maxH) {
                pgColorBuffer = getMakedImage2Buffer();
            } else {
                GLogger.i(TAG, "desW = " + mDesWidth + ", desH = " + mDesHeight);
                pgColorBuffer = getMakedImage2Buffer(mDesWidth, mDesHeight);
            }
        }

        GLogger.i(TAG, "pgColorBuffer:" + pgColorBuffer);
        if (null == pgColorBuffer) {
            GLogger.e(TAG, "pgColorBuffer is null");
        } else {
            // The buffer is read before the screen render, and the bitmap is built only if that
            // render succeeds.
            boolean b = renderMakedImage2Screen();
            if (!b) {
                GLogger.e(TAG, "getMakeImage2Screen is fail");
            } else {
                bitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(),
                        pgColorBuffer.getImageWidth(), pgColorBuffer.getImageHeight(),
                        Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    GLogger.e(TAG, "createBitmap is fail");
                } else {
                    GLogger.i(TAG, "got bitmap, w = " + bitmap.getWidth() + ", h = " + bitmap.getHeight());
                    result = true;
                }
            }
        }

        // success receives the bitmap only after it was created, so a null bitmap never reaches
        // success; every other path calls fail().
        if (null != mRendererMethodActionListener) {
            if (result) {
                mRendererMethodActionListener.success(bitmap);
            } else {
                mRendererMethodActionListener.fail();
            }
        }
    }

    public void setRendererMethodActionListener(EffectGroupRendererMethod.RendererMethodActionListener rendererMethodActionListener) {
        mRendererMethodActionListener = rendererMethodActionListener;
    }
}
