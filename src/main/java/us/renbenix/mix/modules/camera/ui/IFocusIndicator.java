package us.renbenix.mix.modules.camera.ui;

/**
 * Common interface for focus indicator views.
 */
public interface IFocusIndicator {

    /**
     * Show start when focusing.
     */
    void showStart();

    /**
     * Show success when focus success.
     *
     * @param timeout, if hide directly.
     */
    void showSuccess(boolean timeout);

    /**
     * Show fail when focus failed.
     *
     * @param timeout, if hide directly.
     */
    void showFail(boolean timeout);

    /**
     * Clear focus view.
     */
    void clear();
}
