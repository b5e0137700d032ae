/*
 * Defines a split-tone effect with five float parameters on the SplitTone command: shadow hue and
 * saturation, highlight hue and saturation, and balance. The constructor adds them in that order,
 * snapshots them into paramStr and indexes them with buildParamMap. getEffectInfo walks the items
 * and emits one JSON object per float item that has moved from its default, so untouched sliders
 * never appear in the result.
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
 * Split tone.
 */
public class SplitTone extends Effect {

    public static final String EFFECT_KEY_SPLIT_TONE = "SplitTone";
    public static final String PARAM_KEY_SHADOW_HUE = "Shadow_Hue";
    public static final String PARAM_KEY_SHADOW_SAT = "Shadow_Saturation";
    public static final String PARAM_KEY_HIGH_LIGHT_HUE = "Highlight_Hue";
    public static final String PARAM_KEY_HIGH_LIGHT_SAT = "Highlight_Saturation";
    public static final String PARAM_KEY_BALANCE = "Balance";

    private static final String TAG =  SplitTone.class.getSimpleName();

    public SplitTone() {
        type = Type.SplitTone.name();
        key = SplitTone.class.getSimpleName();
        gpuCmdStr = String.copyValueOf(EFFECT_KEY_SPLIT_TONE.toCharArray());
        icon = "";
        name = "composite_sdk_split_tone";
        param = new Param();
        ParamFloatItem shadowHue = new ParamFloatItem(PARAM_KEY_SHADOW_HUE, EFFECT_KEY_SPLIT_TONE, 0, 360f, 1f, 0, 0);
        param.addParamItem(shadowHue);
        ParamFloatItem shadowSat = new ParamFloatItem(PARAM_KEY_SHADOW_SAT, EFFECT_KEY_SPLIT_TONE, 0, 100f, 1f, 0, 0);
        param.addParamItem(shadowSat);
        ParamFloatItem highLightHue = new ParamFloatItem(PARAM_KEY_HIGH_LIGHT_HUE, EFFECT_KEY_SPLIT_TONE, 0, 360f, 1f, 0, 0);
        param.addParamItem(highLightHue);
        ParamFloatItem highLightSat = new ParamFloatItem(PARAM_KEY_HIGH_LIGHT_SAT, EFFECT_KEY_SPLIT_TONE, 0, 100f, 1f, 0, 0);
        param.addParamItem(highLightSat);
        // Balance is the only item built with a negative argument, -100f; the four hue and
        // saturation items share the same effect key and differ by key and bounds.
        ParamFloatItem balance = new ParamFloatItem(PARAM_KEY_BALANCE, EFFECT_KEY_SPLIT_TONE, -100f, 100f, 1f, 0, 0);
        param.addParamItem(balance);
        // Taken after all five items are added, so the stored string holds every slider.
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
        // Falls back to a fresh SplitTone with default values when the shallow copy fails, so
        // callers never get null.
        return effect != null ? effect : new SplitTone();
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
        // The list starts empty and stays empty when param is null or every float item is at its
        // default; unlike Sharpen, this method never returns null.
        List<JSONObject> lists = new ArrayList<>();
        if (param != null) {
            List<ParamItem> paras = param.getParamItemList();
            for (ParamItem para: paras) {
                // Items of other ParamItem types are skipped without output.
                if (para instanceof ParamFloatItem) {
                    if (((ParamFloatItem) para).value == ((ParamFloatItem) para).defaultValue) {
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("key", para.key);
                        jsonObject.put("packName", "");
                        jsonObject.put("name", "");
                        // The value is divided by step and rounded, so with step 1 a balance of
                        // -25 is sent as -25; minValue is the item's min rounded to a whole
                        // number.
                        jsonObject.put("value", Math.round(((ParamFloatItem) para).value / ((ParamFloatItem) para).step));
                        jsonObject.put("minValue", Math.round(((ParamFloatItem) para).min));
                        jsonObject.put("type", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added even if a put failed, so an entry may lack the later
                    // fields.
                    lists.add(jsonObject);
                }
            }
        }
        return lists;
    }
}
