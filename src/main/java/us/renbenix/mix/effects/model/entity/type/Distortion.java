/*
 * Contract for distortions that carry a single float change value, set and read back.
 */
package us.renbenix.mix.effects.model.entity.type;

public interface Distortion {
    void setChangeValue(float value);

    float getChangeValues();
}
