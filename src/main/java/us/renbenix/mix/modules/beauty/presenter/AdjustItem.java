/*
 * Pairs an effect type with one of its ParamItem entries as a single adjustment entry.
 */
package us.renbenix.mix.modules.beauty.presenter;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamItem;

/**
 * 调整条目
 */
public class AdjustItem {
    public Effect.Type effectType;
    public ParamItem paramItem;
}
