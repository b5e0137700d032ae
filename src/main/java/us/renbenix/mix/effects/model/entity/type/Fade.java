/*
 * Defines the fade effect as a single float parameter keyed Strength, whose GPU command is just
 * the effect name. The constructor registers that item before taking the paramStr snapshot and
 * building the parameter map. getEffectInfo reads the same first item back and reports it in step
 * units, returning null while it is unchanged.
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

public class Fade extends Effect {

    public static final String EFFECT_KEY_FADE = "Fade";

    public static final String PARAM_KEY_STRENGTH = "Strength";

    private static final String TAG = Fade.class.getSimpleName();

    public Fade() {
        type = Type.Fade.name();
        key = Fade.class.getSimpleName();
        gpuCmdStr = String.copyValueOf(EFFECT_KEY_FADE.toCharArray());

        icon = "";
        name = "composite_sdk_fade";

        param = new Param();

        ParamFloatItem paramFloatItem = new ParamFloatItem(PARAM_KEY_STRENGTH, EFFECT_KEY_FADE, 0f, 100f, 1f, 0f, 0f);
        param.addParamItem(paramFloatItem);

        paramStr = param.toString();
        buildParamMap(param);
    }


    /**
     * If super.clone throws, the exception is printed and a new default Fade is returned, so this
     * method does not return null.
     */
    public Object clone() throws CloneNotSupportedException {
        Fade object = null;
        try {
            object = (Fade) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new Fade();
        }
        return object;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    @Override
    public List<JSONObject> getEffectInfo(Context context) {

        JSONObject data = new JSONObject();
        try {
            // Unlike EnhanceSkin, the key sent here is the parameter name Strength, not the effect
            // type.
            data.put("key", PARAM_KEY_STRENGTH);
            data.put("packName", "");
            data.put("name", "");
            if (param != null) {
                ParamFloatItem item = (ParamFloatItem) param.getParamItemList().get(0);
                // A null return, not an empty list, marks an unchanged fade. The comparison is
                // exact on floats.
                if (item.value == item.defaultValue) {
                    return null;
                }
                // With step 1, a value of 42.6 is sent as 43.
                data.put("value", Math.round(item.value / item.step));
                data.put("minValue", Math.round(item.min));
                data.put("type", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<JSONObject> result = new ArrayList<>();
        result.add(data);
        return result;
    }
}
