/*
 * Represents a filter effect whose constructor sets only the type; name, packKey and param are not
 * assigned here. getEffectInfo looks up a localized pack name from a resource named
 * composite_sdk_pack_name_ plus packKey, and falls back to a fixed string resource when the lookup
 * returns 0. The method returns exactly one JSON object, always with type 0. Two nested enums pair
 * constant names with display strings.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamNoEffectItem;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class Filter extends Effect {

    private static final String TAG = Filter.class.getSimpleName();
    public static final String PARAM_KEY_OPACITY = "EffectOpacity";

    public Filter() {
        type = Type.Filter.name();
    }

    /**
     * A failed super.clone is printed and replaced by a new Filter, which carries only the type
     * and none of the source's other fields.
     */
    public Object clone() throws CloneNotSupportedException {
        Filter object = null;
        try {
            object = (Filter) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new Filter();
        }
        return object;
    }

    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("key", type);
            String packName;
            // The returned id is treated as a resource id, with 0 meaning no match. For example,
            // packKey abc looks up composite_sdk_pack_name_abc, and a null packKey concatenates to
            // composite_sdk_pack_name_null.
            int id = ResourceHelper.getString(context, "composite_sdk_pack_name_" + packKey);
            if (id == 0) {
                packName = context.getResources().getString(R.string.composite_sdk_param_Secret);
            } else {
                packName = context.getResources().getString(id);
            }
            data.put("packName", packName);
            data.put("name", name);
            if (param != null) {
                // The first parameter item must be a ParamNoEffectItem. Its value is sent in step
                // units, so step 0.01 and value 0.8 give 80.
                ParamNoEffectItem item = (ParamNoEffectItem) param.getParamItemList().get(0);
                data.put("value", Math.round(item.value / item.step));
                data.put("minValue", Math.round(item.min));
                data.put("type", 0);
            } else {
                data.put("value", 100);
                data.put("minValue", 0);
                data.put("type", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<JSONObject> result = new ArrayList<>();
        result.add(data);
        return result;
    }

    /**
     * Maps each filter constant to the label returned by getName. Finding a constant by its label
     * needs a scan of values(), because valueOf matches only constant names.
     */
    public enum FILTER_TYPE {
        C360_FilmFlex("FILM"),
        C360_Skin("SKIN"),
        C360_LightColor("FASHION"),
        C360_BW("B&W"),
        C360_Loft("LOFT"),
        C360_LOMO("LOMO"),
        C360_Retro("RETRO"),
        C360_ShiftColor("MONO"),
        C360_HDR("HDR"),
        C360_STORM("STORM"),
        C360_Sky("SKY"),
        C360_Night("STARS"),
        C360_Sketch("SKETCH"),
        Lighting_Halo("FLARE"),
        Lighting_Swatches("Colors"),
        Lighting_Blend_Screen_Leak("LEAKS"),
        Lighting_Grain("GRAIN"),
        Lighting_Raindrop("RainDrop"),
        Lighting_Weather("Weather"),
        Lighting_Blend_Screen_Spot("Lighting"),
        ;
        private String mName;

        private FILTER_TYPE(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * KEY_1 carries C360_Sketch, which matches a FILTER_TYPE constant name, while KEY_2 carries
     * SKIN, which matches a FILTER_TYPE label.
     */
    public enum FILTER_HDR_LOCK_KEY {
        KEY_1("C360_Sketch"),
        KEY_2("SKIN"),
        ;
        private String mName;

        private FILTER_HDR_LOCK_KEY(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
