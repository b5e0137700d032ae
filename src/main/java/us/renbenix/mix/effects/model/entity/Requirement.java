/*
 * Version bounds with defaults of 500 for sdkMin and 10 for engineMin, and Integer.MAX_VALUE for
 * both maximums; Effect.getRequirement falls back to them.
 */
package us.renbenix.mix.effects.model.entity;

public class Requirement {
    private static final String TAG = EffectRequirement.class.getSimpleName();

    public int sdkMin = 500;
    public int sdkMax = Integer.MAX_VALUE;
    public int engineMin =  10;
    public int engineMax = Integer.MAX_VALUE;
}
