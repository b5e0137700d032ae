/*
 * Describes a single-slider sharpen effect. The constructor builds one float parameter under the
 * sharpness key, tied to the FastSharpen_AutoFit command. It then snapshots the parameter into
 * paramStr and indexes it with buildParamMap. getEffectInfo reports that parameter as JSON only
 * when its value differs from the default. clone and toString give copies and a Gson form limited
 * to @Expose fields.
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
import us.renbenix.mix.effects.model.entity.param.ParamItem;

/**
 * Sharpen effect.
 */
public class Sharpen extends Effect {

    public static final String EFFECT_KEY_FAST_SHARPEN = "FastSharpen_AutoFit";
    public static final String PARAM_KEY_SHARPENESS = "sharpness";

    private static final String TAG = Sharpen.class.getSimpleName();

    public Sharpen() {
        type = Type.Sharpen.name();
        key = Sharpen.class.getSimpleName();
        gpuCmdStr = String.copyValueOf(EFFECT_KEY_FAST_SHARPEN.toCharArray());
        icon = "composite_sdk_advance_param_sharpen";
        name = "composite_sdk_sharpness";
        param = new Param();
        ParamFloatItem item = new ParamFloatItem(PARAM_KEY_SHARPENESS, EFFECT_KEY_FAST_SHARPEN, 0f, 1f, 0.01f, 0, 0);
        param.addParamItem(item);
        // The snapshot is taken after the item is added, so any further addParamItem here has to
        // come before it and before buildParamMap.
        paramStr = param.toString();
        buildParamMap(param);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Effect effect = null;
        try {
            effect = (Effect)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // This never returns null: if the shallow copy fails, a fresh Sharpen with constructor
        // defaults is returned instead of this one's state.
        return effect != null ? effect : new Sharpen();
    }

    @Override
    public String toString() {
        Gson gs = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gs.toJson(this);
    }

    /**
     * @see us.renbenix.mix.effects.model.entity.Effect#getEffectInfo(android.content.Context)
     * @param context Context
     * @return Json
     */
    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", PARAM_KEY_SHARPENESS);
            jsonObject.put("packName", "");
            jsonObject.put("name", "");
            if (param != null) {
                // Reads index 0 only, which the constructor fills with the sharpness item.
                ParamItem paramSharp = param.getParamItemList().get(0);
                if (((ParamFloatItem) paramSharp).value == ((ParamFloatItem) paramSharp).defaultValue) {
                    // Returns null rather than an empty list when the slider sits exactly at its
                    // default; the float comparison is exact.
                    return null;
                }
                // The value is sent in step units: with a step of 0.01, a value of 0.37 gives
                // Math.round(37.0) = 37.
                jsonObject.put("value", Math.round(((ParamFloatItem) paramSharp).value / ((ParamFloatItem) paramSharp).step));
                jsonObject.put("minValue", Math.round(((ParamFloatItem) paramSharp).min));
                jsonObject.put("type", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<JSONObject> lists = new ArrayList<>();
        lists.add(jsonObject);
        return lists;
    }
}
