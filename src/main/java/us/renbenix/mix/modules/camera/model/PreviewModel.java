package us.renbenix.mix.modules.camera.model;

import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import us.renbenix.mix.modules.camera.util.CMLogger;

/**
 * Preview on a SurfaceView: the surface holder is given to the camera as its preview display.
 */
public class PreviewModel implements IPreviewModel {
    private static final String TAG = PreviewModel.class.getSimpleName();
    private SurfaceHolder mHolder;
    private SurfaceHolder.Callback mCallback;
    private CameraManager.CameraProxy mCamera;

    @Override
    public void init(SurfaceView surfaceView, View overlay, SurfaceHolder.Callback callback) {
        mHolder = surfaceView.getHolder();
        mCallback = callback;
        // addCallback ignores a callback that is already registered.
        mHolder.addCallback(callback);
    }

    @Override
    public void setSurfaceVisibility(SurfaceView surfaceView, View overlay) {
        surfaceView.setVisibility(View.VISIBLE);
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }
        // When the view was hidden and shown again within one frame (a camera switch), the
        // surface survives and surfaceChanged does not fire again.
        Surface surface = mHolder == null ? null : mHolder.getSurface();
        if (surface != null && surface.isValid() && mCallback != null) {
            Rect frame = mHolder.getSurfaceFrame();
            mCallback.surfaceChanged(mHolder, 0, frame.width(), frame.height());
        }
    }

    @Override
    public void setCamera(CameraManager.CameraProxy camera) {
        mCamera = camera;
    }

    @Override
    public void preStartPreview() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.getCamera().setPreviewDisplay(mHolder);
        } catch (IOException e) {
            CMLogger.d(TAG, "setPreviewDisplay failed: " + e);
        }
    }

    @Override
    public void destroy() {
        if (mHolder != null && mCallback != null) {
            mHolder.removeCallback(mCallback);
        }
        mHolder = null;
        mCallback = null;
    }
}
