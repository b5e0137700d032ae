/*
 * Addresses one adjustable parameter by effect type, effect key, the param's effect key and param
 * key.
 */
package us.renbenix.mix.modules.beauty.presenter;

import us.renbenix.mix.effects.model.entity.Effect;

public class AdjustItemKey {
    public Effect.Type effectType;
    public String effectKey;
    public String paramEffectKey;
    public String paramKey;
}
