/*
 * Defines a vignette effect on the "LightZ_Vignette" command with three float items on a 0 to 1
 * scale in steps of 0.01. The constructor builds the defaults, serializes them to paramStr and
 * builds the param map. clone falls back to a new default instance, toString writes only exposed
 * fields, and getEffectInfo reports changed items other than the range.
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

public class AdvanceVignette extends Effect {
    private static final String TAG = AdvanceVignette.class.getSimpleName();

    public static final String PARAM_KEY_VIGNETTE_RANGE = "vignetteRange";
    public static final String PARAM_KEY_VIGNETTE_STRONG = "vignetteStrong";
    public static final String PARAM_KEY_CENTER_STRONG = "centerStrong";

    public static final String EFFECT_KEY_LIGHTZ_VIGNETTE = "LightZ_Vignette";

    public AdvanceVignette() {
        this.type = Type.AdvanceVignette.name();
        this.key = AdvanceVignette.class.getSimpleName();
        // The numbers in this command string repeat the values passed to the three items below
        // (0.9, 0, 0).
        this.gpuCmdStr = String.copyValueOf("LightZ_Vignette;vignetteRange=0.9;vignetteStrong=0;centerStrong=0".toCharArray());

        param = new Param();

        // The range item gets no name or icon, unlike the other two, and getEffectInfo never
        // reports it.
        ParamFloatItem vignetteRange = new ParamFloatItem(PARAM_KEY_VIGNETTE_RANGE, EFFECT_KEY_LIGHTZ_VIGNETTE,
                0, 1, 0.01f, 0.9f, 0.9f);
        ParamFloatItem vignetteStrong = new ParamFloatItem(PARAM_KEY_VIGNETTE_STRONG, EFFECT_KEY_LIGHTZ_VIGNETTE,
                0, 1, 0.01f, 0, 0);
        vignetteStrong.icon = "composite_sdk_advance_param_vignette_strong";
        vignetteStrong.name = "composite_sdk_vignette_strong";
        ParamFloatItem centerStrong = new ParamFloatItem(PARAM_KEY_CENTER_STRONG, EFFECT_KEY_LIGHTZ_VIGNETTE,
                0, 1, 0.01f, 0, 0);
        centerStrong.icon = "composite_sdk_advance_param_vignette_center_strong";
        centerStrong.name = "composite_sdk_vignette_center_strong";

        param.addParamItem(vignetteRange);
        param.addParamItem(vignetteStrong);
        param.addParamItem(centerStrong);

        this.paramStr = param.toString();
        buildParamMap(param);
    }

    /**
     * A fresh default instance is returned if super.clone fails, so callers never get null.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AdvanceVignette pv = null;
        try {
            pv = (AdvanceVignette) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pv == null ? new AdvanceVignette() : pv;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    /**
     * Skips vignetteRange and reports only float items whose value differs exactly from the
     * default. Example: vignetteStrong at 0.35 with step 0.01 gives round(0.35 / 0.01) = 35, and
     * minValue is round(0) = 0. The list is empty if param is null or nothing has changed.
     */
    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        List<JSONObject> list = new ArrayList<>();
        if (param != null) {
            List<ParamItem> paramItemList = param.getParamItemList();

            for (ParamItem paramItem : paramItemList) {
                if (!paramItem.key.equals(PARAM_KEY_VIGNETTE_RANGE)
                        && paramItem instanceof ParamFloatItem
                        && ((ParamFloatItem) paramItem).value != ((ParamFloatItem) paramItem).defaultValue) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("key", paramItem.key);
                        jsonObject.put("packName", "");
                        jsonObject.put("name", "");
                        jsonObject.put("value", Math.round(((ParamFloatItem) paramItem).value / ((ParamFloatItem) paramItem).step));
                        jsonObject.put("minValue", Math.round(((ParamFloatItem) paramItem).min));
                        jsonObject.put("type", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(jsonObject);
                }
            }
        }
        return list;
    }
}
