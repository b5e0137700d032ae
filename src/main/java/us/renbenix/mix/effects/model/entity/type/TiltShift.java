/*
 * Acts as the shared base for tilt-shift effects: it sets the common type, key, icon and name, and
 * holds command strings that subclasses fill in. getEffectInfo reports the item keyed Strong as a
 * text value. getNewValue maps a label from TAGS to the float at the same index in VALUES.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;

/**
 * Tilt shift effect.
 */
public class TiltShift extends Effect {

    /**
     * TAGS and VALUES are parallel: getNewValue reads VALUES at the index where the tag matched,
     * so both must keep the same length and order.
     */
    public static final String[] TAGS = {"F1.0", "F1.2", "F1.4", "F2.0", "F2.8", "F3.2"};
    public static final float[] VALUES = {1.5f, 1.25f, 1.0f, 0.8f, 0.55f, 0.3f};

    public static final String[] BOKEH_NAMES= new String[]{"none","circle","heart","star","pentagon"};

    public static final String BOKEH_NONE = "none";

    public static final String BOKEH_CIRCLE = "circle";
    public static final String BOKEH_HEART = "heart";
    public static final String BOKEH_STAR = "star";
    public static final String BOKEH_PENTAGON = "pentagon";
    public static final String BOKEH_TRIANGLE = "triangle";


    private static final String TAG = TiltShift.class.getSimpleName();

    /**
     * Left unset here; TiltShiftCircle fills all four in its constructor.
     */
    public String maskCmd;
    public String blurCmd;
    public String noBokehBlurCmd;
    public String singleCmd;

    public TiltShift() {
        type = Type.TiltShift.name();
        key = TiltShift.class.getSimpleName();
        icon = "composite_sdk_advance_base_param_tilt_shift";
        name = "composite_sdk_tilt_shift";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Effect effect = null;
        try {
            effect = (Effect)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return effect != null ? effect : new TiltShift();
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
            // Uses the effect type, not a parameter key, as the reported key.
            jsonObject.put("key", type);
            jsonObject.put("packName", "");
            jsonObject.put("name", "");
            if (param != null) {
                List<ParamItem> paraStrongs = param.getParamItemList();
                outerloop:
                for (ParamItem paraStrong : paraStrongs) {
                    if (paraStrong.key.equals("Strong")) {
                        // The value is sent as a string of the raw float, not divided by step,
                        // with type 0 rather than the 1 used by Sharpen and SplitTone.
                        jsonObject.put("value", "" + ((ParamFloatItem)paraStrong).value);
                        jsonObject.put("minValue", 0);
                        jsonObject.put("type", 0);
                        break outerloop;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<JSONObject> lists = new ArrayList<>();
        lists.add(jsonObject);
        return lists;
    }

    public static float getNewValue(String tag) {
        int i = -1;
        // The loop stops at the first match because i leaves -1: "F2.0" matches at index 3 and
        // yields 0.8f, while an unknown or null tag yields -1.
        for (int j = 0, len = TAGS.length; j < len && i == -1; ++j) {
            if (TAGS[j].equals(tag)) {
                i = j;
            }
        }
        return i != -1 ? VALUES[i] : -1;
    }

}
