package us.renbenix.mix.modules.camera.model;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Shows the camera preview on a SurfaceView.
 */
public interface IPreviewModel {

    /**
     * Binds the surface view; callback receives its surface events. overlay is an optional view
     * shown with the preview (may be null).
     */
    void init(SurfaceView surfaceView, View overlay, SurfaceHolder.Callback callback);

    /**
     * Shows the surface view (and the overlay). If its surface already exists, the callback is
     * told at once, since no new surface event will come.
     */
    void setSurfaceVisibility(SurfaceView surfaceView, View overlay);

    /**
     * The camera that draws into the surface; null once released.
     */
    void setCamera(CameraManager.CameraProxy camera);

    /**
     * Hands the surface to the camera before its preview starts.
     */
    void preStartPreview();

    /**
     * Unbinds the surface view.
     */
    void destroy();
}
