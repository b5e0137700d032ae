/*
 * Defines an HDR enhancement whose command chains auto level, RGB-to-HSV conversion, HDR_Light_L
 * with shadow and highlight, then HSV-to-RGB conversion. It holds three float items: shadow and
 * highlight from -1 to 1, and level from 0 to 2, all with step 0.01. getEffectInfo reports only
 * the highlight item, under the effect's type name as key.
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

public class EnhanceHdr extends Effect {
    private static final String TAG = EnhanceHdr.class.getSimpleName();

    public static final String PARAM_KEY_LEVEL = "Level";
    public static final String PARAM_KEY_SHADOW = "Shadow";
    public static final String PARAM_KEY_HIGHLIGHT = "Highlight";

    public static final String EFFECT_KEY_HDR_AUTO_LEVEL = "Enhance_AutoLevel";
    public static final String EFFECT_KEY_HDR_LIGHT_L = "HDR_Light_L";

    public EnhanceHdr() {
        this.type = Type.EnhanceHdr.name();
        this.key = EnhanceHdr.class.getSimpleName();
        this.gpuCmdStr = String.copyValueOf("Enhance_AutoLevel|Effect=RGB2HSV|Effect=HDR_Light_L;Shadow=0;Highlight=0|Effect=HSV2RGB".toCharArray());

        icon = "composite_sdk_hdr_normal";
        name = "composite_sdk_hdr";

        param = new Param();

        ParamFloatItem level = new ParamFloatItem(PARAM_KEY_LEVEL, EFFECT_KEY_HDR_AUTO_LEVEL,
                0, 2, 0.01f, 0, 0);
        ParamFloatItem shadow = new ParamFloatItem(PARAM_KEY_SHADOW, EFFECT_KEY_HDR_LIGHT_L,
                -1, 1, 0.01f, 0, 0);
        ParamFloatItem highlight = new ParamFloatItem(PARAM_KEY_HIGHLIGHT, EFFECT_KEY_HDR_LIGHT_L,
                -1, 1, 0.01f, 0, 0);

        // Items are added as shadow, highlight, level, so index 1 in getEffectInfo is highlight;
        // changing this order changes what is reported.
        param.addParamItem(shadow);
        param.addParamItem(highlight);
        param.addParamItem(level);

        this.paramStr = param.toString();

        buildParamMap(param);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EnhanceHdr hdr = null;
        try {
            hdr = (EnhanceHdr) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return hdr == null ? new EnhanceHdr() : hdr;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String g = gson.toJson(this);

        return g;
    }

    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The key is the type name "EnhanceHdr", not a parameter key.
            jsonObject.put("key", type);
            jsonObject.put("packName", "");
            jsonObject.put("name", "");
            // Returns null when highlight equals its default. When param is null or has fewer than
            // two items, the list holds an object with only key, packName and name.
            if (param != null && param.getParamItemList().size() > 1) {
                ParamFloatItem item = (ParamFloatItem) param.getParamItemList().get(1);
                if (item.value == item.defaultValue) {
                    return null;
                }
                // The step becomes max / 100; for highlight that is 1 / 100 = 0.01, the same as
                // before. The result is written into the item itself, not a local copy. A value of
                // 0.5 then reports as round(0.5 / 0.01) = 50, and minValue is round(-1) = -1.
                item.step = item.step * (item.max / item.step / 100);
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
