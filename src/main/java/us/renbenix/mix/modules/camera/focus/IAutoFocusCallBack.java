package us.renbenix.mix.modules.camera.focus;

import android.graphics.Point;

/**
 * What FocusManager asks of its host: drive the camera's focus, take the picture and show the
 * focus indicator.
 */
public interface IAutoFocusCallBack {

    /**
     * Takes the picture; false when it cannot be taken now.
     */
    boolean capture();

    void autoFocus();

    void cancelAutoFocus();

    /**
     * Applies the focus settings after the focus area changed.
     */
    void setFocusParameters();

    void showStart();

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();

    /**
     * Moves the focus area to the tapped point (x, y) on a preview of previewW x previewH.
     */
    void onSetFocusArea(int x, int y, int previewW, int previewH);

    void onSetFocusSize(int width, int height);

    void onResetFocusArea();

    Point getFocusSize();
}
