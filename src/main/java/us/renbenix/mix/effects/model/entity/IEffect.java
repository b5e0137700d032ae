/*
 * Read access to an effect's texture, requirement and parameters; Effect implements it and looks
 * up parameter items by parameter key and effect key.
 */
package us.renbenix.mix.effects.model.entity;

import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.texture.Texture;

public interface IEffect {
    Texture getTexture();
    Requirement getRequirement();
    Param getParam(boolean forceBuild);
    Param getParam();
    ParamItem getParamItem(String paramKey, String effectKey);
}
