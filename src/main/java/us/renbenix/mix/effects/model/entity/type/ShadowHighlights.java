/*
 * Defines the combined shadow and highlight adjustment as two float items sharing one effect key.
 * The constructor adds Highlight then Shadow, names each for display, takes the paramStr snapshot
 * and builds the parameter map. getEffectInfo walks every item and emits one JSON object per
 * changed float item, so callers receive zero, one or two entries and never null.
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

public class ShadowHighlights extends Effect {

    public static final String EFFECT_KEY_HLSH = "Shadow_Highlights_Adjust";

    public static final String PARAM_KEY_HIGHLIGHT = "Highlight";
    public static final String PARAM_KEY_SHADOW = "Shadow";

    private static final String TAG = ShadowHighlights.class.getSimpleName();

    public ShadowHighlights() {
        type = Type.ShadowHighlights.name();
        key = ShadowHighlights.class.getSimpleName();
        // The starting command reads Shadow_Highlights_Adjust;Shadow=0;Highlight=0. It lists
        // Shadow before Highlight, the reverse of the item order below.
        gpuCmdStr = String.copyValueOf((EFFECT_KEY_HLSH + ";" + PARAM_KEY_SHADOW + "=" + 0 + ";" + PARAM_KEY_HIGHLIGHT + "=" + 0).toCharArray());
        icon = "";

        param = new Param();

        // Highlight is added first, so in getEffectInfo output it comes before Shadow when both
        // have changed.
        ParamFloatItem hl = new ParamFloatItem(PARAM_KEY_HIGHLIGHT, EFFECT_KEY_HLSH, -100f, 100f, 1f, 0f, 0f);
        hl.name = "composite_sdk_highlight";
        param.addParamItem(hl);

        ParamFloatItem sh = new ParamFloatItem(PARAM_KEY_SHADOW, EFFECT_KEY_HLSH, -100f, 100f, 1f, 0f, 0f);
        sh.name = "composite_sdk_shadow";
        param.addParamItem(sh);

        paramStr = param.toString();
        buildParamMap(param);
    }


    /**
     * A failed super.clone is printed and replaced by a new instance with both items at their
     * constructor values.
     */
    public Object clone() throws CloneNotSupportedException {
        ShadowHighlights object = null;
        try {
            object = (ShadowHighlights) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new ShadowHighlights();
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

        List<JSONObject> result = new ArrayList<>();
        if (param != null) {
            List<ParamItem> list = param.getParamItemList();
            for (ParamItem item : list) {
                if (item instanceof ParamFloatItem) {
                    // Items still at their default are skipped, so an untouched effect yields an
                    // empty list rather than the null returned by the single-item effects.
                    if (((ParamFloatItem) item).value == ((ParamFloatItem) item).defaultValue) {
                        continue;
                    }
                    JSONObject data = new JSONObject();
                    try {
                        // The key sent is the item's own key, Highlight or Shadow, which lets the
                        // receiver tell the two entries apart.
                        data.put("key", item.key);

                        data.put("packName", "");
                        data.put("name", "");
                        // Example: Shadow at -35.4 with step 1 is sent as Math.round(-35.4) = -35.
                        data.put("value", Math.round(((ParamFloatItem) item).value / ((ParamFloatItem) item).step));
                        data.put("minValue", Math.round(((ParamFloatItem) item).min));
                        data.put("type", 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added even if a put threw, so a partially filled object can
                    // still appear in the list.
                    result.add(data);
                }
            }
        }
        return result;
    }
}
