/*
 * Describes the rotate-and-straighten entry. The constructor sets type, key, icon, name and a
 * fixed multi-stage GPU command, but assigns no parameter items. getEffectInfo shares the
 * float-parameter reporting of the other adjustments, so what it emits depends on whether param
 * was set on the instance.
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
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;

public class RotateStraighten extends Effect {

    private static final String TAG = RotateStraighten.class.getSimpleName();


    public RotateStraighten() {
        type = Type.RotateStraighten.name();
        key = RotateStraighten.class.getSimpleName();
        // The appended pieces form
        // Enhance_AutoLevel|Effect=RGB2HSV|Effect=HDR_Light_L;Shadow=0;Highlight=0|Effect=HSV2RGB.
        // That is four pipe-separated segments, and the third carries two name=value pairs after
        // semicolons.
        gpuCmdStr = String.copyValueOf((new StringBuffer()
                .append("Enhance_AutoLevel")
                .append("|")
                .append("Effect=RGB2HSV")
                .append("|")
                .append("Effect=HDR_Light_L")
                .append(";")
                .append("Shadow")
                .append("=")
                .append("0")
                .append(";")
                .append("Highlight")
                .append("=")
                .append("0")
                .append("|")
                .append("Effect=HSV2RGB")
                .toString()).toCharArray()
        );

        icon = "composite_sdk_rotateStraighten_normal";
        name = "composite_sdk_rotateStraighten";
    }


    /**
     * Exceptions from super.clone are swallowed, and a new RotateStraighten with the constructor's
     * command string is returned instead.
     */
    public Object clone() throws CloneNotSupportedException {
        RotateStraighten object = null;
        try {
            object = (RotateStraighten) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new RotateStraighten();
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
            // When param is null, the single returned object holds only key, packName and name.
            // When param is set, its first item must be a ParamFloatItem, or the cast throws
            // ClassCastException, which the JSONException catch does not handle.
            if (param != null) {
                ParamFloatItem item = (ParamFloatItem) param.getParamItemList().get(0);
                if (item.value == item.defaultValue) {
                    return null;
                }
                // Example: value 15 with step 1 is sent as 15. A value equal to the default
                // returns null above instead.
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
