/*
 * Defines a normal-blend effect with a single "Opacity" float item on a 0 to 100 scale with step
 * 1, named "composite_sdk_blend". The constructor serializes the default Param to paramStr and
 * builds the param map. getEffectInfo reports the opacity only when it differs from the default.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;

public class AlphaBlending extends Effect {
    private static final String TAG = AlphaBlending.class.getSimpleName();

    public static final String PARAM_KEY_STRENGTH = "Opacity";

    public static final String EFFECT_KEY_BLEND = "Blend_Normal";

    public AlphaBlending() {
        this.type = Type.AlphaBlending.name();
        this.key = AlphaBlending.class.getSimpleName();
        // The inline opacity of 0 matches the item's default below.
        this.gpuCmdStr = String.copyValueOf("Blend_Normal;Opacity=0".toCharArray());

        icon = "";
        name = "composite_sdk_blend";

        param = new Param();

        ParamFloatItem amount = new ParamFloatItem(PARAM_KEY_STRENGTH, EFFECT_KEY_BLEND,
                0, 100, 1, 0, 0);
        param.addParamItem(amount);

        this.paramStr = param.toString();
        buildParamMap(param);
    }

    /**
     * On a failed super.clone, a new default instance is returned instead of null.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AlphaBlending ab = null;
        try {
            ab = (AlphaBlending) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ab == null ? new AlphaBlending() : ab;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String g = gson.toJson(this);

        return g;
    }

    /**
     * Unlike the sibling effects, this returns null rather than an empty list when opacity equals
     * its default. If param is null, the list still holds one object with only key, packName and
     * name set. The first item must be a ParamFloatItem. Example: value 40 with step 1 gives 40.
     */
    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", PARAM_KEY_STRENGTH);
            jsonObject.put("packName", "");
            jsonObject.put("name", "");
            if (param != null) {
                ParamFloatItem item = (ParamFloatItem) param.getParamItemList().get(0);

                if (item.value == item.defaultValue) {
                    return null;
                }

                jsonObject.put("value", Math.round(item.value / item.step));
                jsonObject.put("minValue", Math.round(item.min));
                jsonObject.put("type", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<JSONObject> list = new ArrayList<>();
        list.add(jsonObject);
        return list;
    }
}
