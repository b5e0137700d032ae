/*
 * Describes a lighting (texture) effect for the effect list UI. getEffectInfo builds one JSON
 * entry from the effect's type, name and pack, and turns the opacity and texture-angle float
 * params into slider values. clone copies the effect through Effect's clone.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

/**
 * Texture (light) effect blended over the photo; its float params are the opacity and the texture
 * angle. The constructor sets only the type.
 */
public class Lighting extends Effect {

    private static final String TAG = Lighting.class.getSimpleName();
    /**
     * These keys are matched against ParamFloatItem.key in getEffectInfo; a float item with any
     * other key adds nothing.
     */
    public static final String PARAM_KEY_OPACITY = "Opacity";
    public static final String PARAM_KEY_TEXTURE_ANGLE = "textureAngle";

    public Lighting() {
        type = Type.Lighting.name();
    }

    /**
     * If super.clone throws, the exception is printed and a fresh Lighting with only its type set
     * is returned instead of a copy, so callers never see the exception.
     */
    public Object clone() throws CloneNotSupportedException {
        Lighting object = null;
        try {
            object = (Lighting) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new Lighting();
        }
        return object;
    }

    /**
     * One entry like Filter's: the opacity as value and minValue, plus the texture angle as
     * angleValue and angleMinValue when the effect has one.
     */
    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("key", type);
            String packName;
            // The pack name string is looked up by resource name from packKey. An id of 0 is taken
            // to mean there is no such string, and the fixed composite_sdk_param_Secret text is
            // used instead.
            int id = ResourceHelper.getString(context, "composite_sdk_pack_name_" + packKey);
            if (id == 0) {
                packName = context.getResources().getString(R.string.composite_sdk_param_Secret);
            } else {
                packName = context.getResources().getString(id);
            }
            data.put("packName", packName);
            data.put("name", name);
            // These defaults are kept when param is null or holds no opacity item.
            data.put("value", 100);
            data.put("minValue", 0);
            if (param != null) {
                for (ParamItem item : param.getParamItemList()) {
                    if (!(item instanceof ParamFloatItem)) {
                        continue;
                    }
                    ParamFloatItem floatItem = (ParamFloatItem) item;
                    if (PARAM_KEY_OPACITY.equals(floatItem.key)) {
                        // The slider value is the value counted in steps and rounded: value 0.75
                        // with step 0.01 gives 75. The min is rounded as it is, not divided by
                        // step.
                        data.put("value", Math.round(floatItem.value / floatItem.step));
                        data.put("minValue", Math.round(floatItem.min));
                    } else if (PARAM_KEY_TEXTURE_ANGLE.equals(floatItem.key)) {
                        data.put("angleValue", Math.round(floatItem.value / floatItem.step));
                        data.put("angleMinValue", Math.round(floatItem.min));
                    }
                }
            }
            data.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list always holds exactly this one entry, even when a put threw and left it partly
        // filled.
        List<JSONObject> result = new ArrayList<>();
        result.add(data);
        return result;
    }
}
