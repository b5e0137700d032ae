/*
 * Represents a lookup-table effect with no parameters of its own. The constructor sets only the
 * type, and getEffectInfo reports the type, a localized pack name and the name field as one JSON
 * object.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class LUT extends Effect {

    private static final String TAG = LUT.class.getSimpleName();


    public LUT() {
        type = Type.LUT.name();
    }

    /**
     * A failed super.clone is printed and replaced by a new LUT that has only its type set.
     */
    public Object clone() throws CloneNotSupportedException {
        LUT object = null;
        try {
            object = (LUT) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (object == null) {
            object = new LUT();
        }
        return object;
    }

    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("key", type);
            String packName;
            // Uses the same lookup as Filter. A 0 id means no string is named
            // composite_sdk_pack_name_ plus packKey, so the fixed composite_sdk_param_Secret
            // string is used instead.
            int id = ResourceHelper.getString(context, "composite_sdk_pack_name_" + packKey);
            if (id == 0) {
                packName = context.getResources().getString(R.string.composite_sdk_param_Secret);
            } else {
                packName = context.getResources().getString(id);
            }
            data.put("packName", packName);
            // Unlike Filter, no value, minValue or type entries are added, so the object holds
            // just three keys.
            data.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<JSONObject> result = new ArrayList<>();
        result.add(data);
        return result;
    }
}
