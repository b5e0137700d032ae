/*
 * Contract for objects rotated to an orientation, optionally animated.
 */
package us.renbenix.mix.modules.camera.entity;

public interface Rotatable {

    void setOrientation(int orientation, boolean animation);

}
