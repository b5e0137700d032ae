/*
 * Selection callbacks and a selected-state resource id for frame items.
 */
package us.renbenix.mix.modules.beauty.view;

public interface FrameItemInterface {
    public void onSelected();

    public void onUnSelected();

    public int getSelectedResId();
}
