/*
 * Defines the portrait skin-smoothing effect. The constructor fills in the identity fields, a
 * starting GPU command string and a single float parameter item, then takes a paramStr snapshot
 * and builds the parameter map. getEffectInfo later reads that same first item to report the
 * adjusted strength as JSON, or returns null while the item still equals its default. toString
 * serializes only @Expose-annotated fields through Gson.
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

public class EnhanceSkin extends Effect {
    public static final String EFFECT_KEY_PORTRAINT_SKIN_FULL = "Portrait_Skin_Full";

    public static final String PARAM_KEY_STRONG = "Strong";
    private static final String TAG = EnhanceSkin.class.getSimpleName();

    public EnhanceSkin() {
        type = Type.EnhanceSkin.name();
        key = EnhanceSkin.class.getSimpleName();
        // copyValueOf over the char array yields a new String with the same characters. The
        // embedded Strong value is only the starting command text and is separate from the
        // parameter item added below.
        gpuCmdStr = String.copyValueOf("Portrait_Skin_Full;Curve0=<A>127=150</A>;Strong=0.5;whiteLevel=0".toCharArray());
        icon = "composite_sdk_skin_normal";
        name = "composite_sdk_skin";

        param = new Param();

        ParamFloatItem paramFloatItem = new ParamFloatItem(PARAM_KEY_STRONG, EFFECT_KEY_PORTRAINT_SKIN_FULL, 0f, 1f, 0.01f, 0f, 0f);
        param.addParamItem(paramFloatItem);

        // paramStr is taken as a string snapshot after the single item is added, so any item added
        // after this line would be missing from it.
        paramStr = param.toString();
        buildParamMap(param);
    }

    /**
     * Exceptions from super.clone are caught here, so a failed copy falls back to a new
     * EnhanceSkin with constructor defaults instead of propagating.
     */
    public Object clone() throws CloneNotSupportedException {
        EnhanceSkin object = null;
        try {
            object = (EnhanceSkin) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new EnhanceSkin();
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
            data.put("key", type);

            data.put("packName", "");
            data.put("name", "");
            if (param != null) {
                ParamFloatItem item = (ParamFloatItem) param.getParamItemList().get(0);
                // This is an exact float comparison. An untouched slider makes the method return
                // null instead of a list, so callers must handle null.
                if (item.value == item.defaultValue) {
                    return null;
                }
                // The value is sent in step units. For example, with step 0.01 a value of 0.37
                // becomes Math.round(37.0) = 37.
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
