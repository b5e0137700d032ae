/*
 * Defines the film grain effect with two float parameters, Amount and Rough, both sent under the
 * FilmGrain command. The constructor adds Amount first and Rough second, then takes the paramStr
 * snapshot and builds the parameter map. getEffectInfo reports only the first item, so Rough never
 * decides whether info is produced.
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

public class Grain extends Effect {

    public static final String EFFECT_KEY_GRAIN = "FilmGrain";

    public static final String PARAM_KEY_AMOUNT = "Amount";
    public static final String PARAM_KEY_ROUGHNESS = "Rough";

    private static final String TAG = Grain.class.getSimpleName();

    public Grain() {
        type = Type.Grain.name();
        key = Grain.class.getSimpleName();
        gpuCmdStr = String.copyValueOf(EFFECT_KEY_GRAIN.toCharArray());

        icon = "";
        name = "composite_sdk_grain";

        param = new Param();

        ParamFloatItem amount = new ParamFloatItem(PARAM_KEY_AMOUNT, EFFECT_KEY_GRAIN, 0f, 100f, 1f, 0f, 0f);
        param.addParamItem(amount);

        ParamFloatItem roughness = new ParamFloatItem(PARAM_KEY_ROUGHNESS, EFFECT_KEY_GRAIN, 0f, 100f, 1f, 0f, 0f);
        // Rough's value is overwritten with 10 after construction. Because getEffectInfo inspects
        // only Amount, this starting value does not cause info to be emitted.
        roughness.value = 10f;
        param.addParamItem(roughness);

        // The snapshot is taken after both items are added, so it reflects the Rough value of 10
        // set above.
        paramStr = param.toString();
        buildParamMap(param);
    }


    /**
     * Exceptions from super.clone are swallowed, and a fresh Grain with both default items is
     * returned instead.
     */
    public Object clone() throws CloneNotSupportedException {
        Grain object = null;
        try {
            object = (Grain) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new Grain();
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
            data.put("key", PARAM_KEY_AMOUNT);

            data.put("packName", "");
            data.put("name", "");
            if (param != null) {
                // Index 0 is Amount because it was added first. Reordering the constructor would
                // change which slider is reported here.
                ParamFloatItem item = (ParamFloatItem) param.getParamItemList().get(0);
                if (item.value == item.defaultValue) {
                    return null;
                }
                // Example: Amount 25 with step 1 is sent as 25, and the key stays Amount whatever
                // the value.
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
