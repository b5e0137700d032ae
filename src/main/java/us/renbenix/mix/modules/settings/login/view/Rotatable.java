/*
 * Contract for objects that can be turned to a given orientation, with or without animation.
 */
package us.renbenix.mix.modules.settings.login.view;

public interface Rotatable {
    public void setOrientation(int orientation, boolean animation);
}
