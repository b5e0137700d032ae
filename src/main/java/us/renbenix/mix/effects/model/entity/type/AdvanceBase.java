/*
 * An advanced base adjustment effect with six slider parameters and a tone curve, all tied to the
 * LightZ_Base effect key. The constructor fills in a default GPU command string and a Param whose
 * JSON becomes paramStr. buildParamByParamStr later rebuilds param from a stored paramStr and
 * normalizes it back into that shape. getEffectInfo reports the sliders moved away from their
 * defaults, and toString writes only @Expose fields.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;

public class AdvanceBase extends Effect {
    private static final String TAG = AdvanceBase.class.getSimpleName();

    public static final String EFFECT_KEY_LIGHTZ_BASE = "LightZ_Base";
    public static final String PARAM_KEY_TEMPERATURE = "Temperature";
    public static final String PARAM_KEY_HUE = "Hue";
    public static final String PARAM_KEY_EXPOSURE = "Exposure";
    public static final String PARAM_KEY_CONTRAST = "Contrast";
    public static final String PARAM_KEY_VIBRANCE = "Vibrance";
    public static final String PARAM_KEY_SATURATION = "Saturation";
    public static final String PARAM_KEY_CURVE = "Curve";
    public static final String PARAM_KEY_COLOR_BALANCE = "ColorBalance";

    public static final String PARAM_NAME_TEMPERATURE = "composite_sdk_advance_base_param_temperature";
    public static final String PARAM_NAME_HUE = "composite_sdk_advance_base_param_hue";
    public static final String PARAM_NAME_EXPOSURE = "composite_sdk_advance_base_param_exposure";
    public static final String PARAM_NAME_CONTRAST = "composite_sdk_advance_base_param_contrast";
    public static final String PARAM_NAME_VIBRANCE = "composite_sdk_advance_base_param_vibrance";
    public static final String PARAM_NAME_SATURATION = "composite_sdk_advance_base_param_saturation";
    public static final String PARAM_NAME_CURVE = "composite_sdk_advance_base_param_curve";
    public static final String PARAM_NAME_COLOR_BALANCE = "composite_sdk_advance_base_param_color_balance";
    /**
     * The command string uses the single-point curve default, while the curve parameter item uses
     * the full 0-to-255 identity curve.
     */
    public static final String PARAM_CURVE_DEF_IOS_VALUE = "<R>0=0</R><G>0=0</G><B>0=0</B><A>0=0</A>";
    public static final String PARAM_CURVE_DEF_VALUE = "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,255=255</A>";

    /**
     * Sets the order in which buildParamByParamStr arranges float items. Keys not listed here are
     * dropped there, and the curve is handled separately.
     */
    private static final String[] PARAM_KEYS = new String[]{PARAM_KEY_TEMPERATURE, PARAM_KEY_HUE, PARAM_KEY_EXPOSURE,
            PARAM_KEY_CONTRAST, PARAM_KEY_VIBRANCE, PARAM_KEY_SATURATION};

    public AdvanceBase() {
        type = Type.AdvanceBase.name();
        key = AdvanceBase.class.getSimpleName();
        // ColorBalance appears only in the command string and gets no parameter item. copyValueOf
        // yields a string built from a fresh char array.
        gpuCmdStr = String.copyValueOf(("LightZ_Base;Temperature=0;Hue=0;Exposure=0;" +
                "Contrast=0;Vibrance=0;Saturation=0;Curve=" +
                PARAM_CURVE_DEF_IOS_VALUE + ";ColorBalance=0,0,0,0,0,0,0,0,0,1").toCharArray());

        param = new Param();
        ParamFloatItem temperature = new ParamFloatItem(PARAM_KEY_TEMPERATURE, EFFECT_KEY_LIGHTZ_BASE, -100f, 100f, 1f, 0f, 0, PARAM_NAME_TEMPERATURE, PARAM_NAME_TEMPERATURE);
        ParamFloatItem hue = new ParamFloatItem(PARAM_KEY_HUE, EFFECT_KEY_LIGHTZ_BASE, -100f, 100f, 1f, 0f, 0, PARAM_NAME_HUE, PARAM_NAME_HUE);
        ParamFloatItem exposure = new ParamFloatItem(PARAM_KEY_EXPOSURE, EFFECT_KEY_LIGHTZ_BASE, -5f, 5f, 0.05f, 0f, 0, PARAM_NAME_EXPOSURE, PARAM_NAME_EXPOSURE);
        ParamFloatItem contrast = new ParamFloatItem(PARAM_KEY_CONTRAST, EFFECT_KEY_LIGHTZ_BASE, -100f, 100f, 1f, 0f, 0, PARAM_NAME_CONTRAST, PARAM_NAME_CONTRAST);
        ParamFloatItem vibrance = new ParamFloatItem(PARAM_KEY_VIBRANCE, EFFECT_KEY_LIGHTZ_BASE, -100f, 100f, 1f, 0f, 0, PARAM_NAME_VIBRANCE, PARAM_NAME_VIBRANCE);
        ParamFloatItem saturation = new ParamFloatItem(PARAM_KEY_SATURATION, EFFECT_KEY_LIGHTZ_BASE, -100f, 100f, 1f, 0f, 0, PARAM_NAME_SATURATION, PARAM_NAME_SATURATION);
        ParamCurveItem curve = new ParamCurveItem(PARAM_KEY_CURVE, EFFECT_KEY_LIGHTZ_BASE, PARAM_CURVE_DEF_VALUE, PARAM_CURVE_DEF_VALUE);

        param.addParamItem(temperature);
        param.addParamItem(hue);
        param.addParamItem(exposure);
        param.addParamItem(contrast);
        param.addParamItem(vibrance);
        param.addParamItem(saturation);
        param.addParamItem(curve);

        // paramStr is serialized only after all seven items are added, so it holds the full
        // default set.
        paramStr = param.toString();
        buildParamMap(param);
    }

    @Override
    public void buildParamByParamStr() {

        param = Param.loadFromJsonStr(paramStr);
        if (param == null) {
            param = new Param();
        } else {
            // Gson's LinkedTreeMap iterates in insertion order, so the float group is written
            // before the curve group.
            Map<String, List<ParamItem>> items = new LinkedTreeMap<String, List<ParamItem>>();
            String floatItemName = Param.getItemsKey(ParamFloatItem.class.getSimpleName());
            List<ParamItem> newItemList = new ArrayList<ParamItem>();
            List<ParamItem> oldItemList = param.items.get(floatItemName);
            // An absent or empty float list leaves the float group out entirely rather than
            // writing it empty.
            if (oldItemList != null && oldItemList.size() != 0) {
                // Keep float items in the fixed PARAM_KEYS order
                for (String paramKey : PARAM_KEYS) {
                    Iterator<ParamItem> paramItemIterator = oldItemList.iterator();
                    while (paramItemIterator.hasNext()) {
                        ParamItem paramItem = paramItemIterator.next();
                        // Only the first item matching each key is kept, and a key missing from
                        // the stored list is not restored. For example, stored items Hue, Foo,
                        // Temperature become Temperature, Hue.
                        if (paramItem.key.equals(paramKey)) {
                            newItemList.add(paramItem);
                            break;
                        }
                    }
                }
                items.put(floatItemName, newItemList);
            }

            String StringItemName = Param.getItemsKey(ParamCurveItem.class.getSimpleName());
            List<ParamItem> itemList = param.items.get(StringItemName);
            if (itemList == null) {
                itemList = new ArrayList<ParamItem>();
            }
            // A missing or empty curve group gets the default identity curve, so a curve item is
            // always present after loading.
            if (itemList.isEmpty())
                itemList.add(new ParamCurveItem(PARAM_KEY_CURVE, EFFECT_KEY_LIGHTZ_BASE, PARAM_CURVE_DEF_VALUE, PARAM_CURVE_DEF_VALUE));
            items.put(StringItemName, itemList);

            // The items must be replaced before toString, so that the re-serialized paramStr
            // matches the normalized param.
            param.items = items;
            paramStr = param.toString();

        }
        buildParamMap(param);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        AdvanceBase clone = null;
        try {
            clone = (AdvanceBase) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Never returns null: if the superclass clone throws, a new default instance is returned
        // instead.
        return clone == null ? new AdvanceBase() : clone;

    }

    @Override
    public String toString() {
        // Only fields marked @Expose are written.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    /**
     * Builds one JSON object per float parameter whose value differs exactly from its default. The
     * curve item is skipped and an unchanged slider produces nothing, so untouched settings give
     * an empty list.
     */
    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (param != null) {
            List<ParamItem> paramItemList = param.getParamItemList();
            for (ParamItem item : paramItemList) {
                if (item instanceof ParamFloatItem) {
                    if (((ParamFloatItem) item).value != ((ParamFloatItem) item).defaultValue) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("key", item.key);
                            jsonObject.put("packName", "");
                            jsonObject.put("name", "");
                            // The value is reported in steps, rounded. A value of 0.5 with a step
                            // of 0.05 gives 10, and 25 with a step of 1 gives 25. minValue is the
                            // rounded minimum.
                            jsonObject.put("value", Math.round(((ParamFloatItem) item).value / ((ParamFloatItem) item).step));
                            jsonObject.put("minValue", Math.round(((ParamFloatItem) item).min));
                            jsonObject.put("type", 1);
                        } catch (JSONException e) {
                            // On a JSONException the partly filled object is still added to the
                            // list.
                            e.printStackTrace();
                        }
                        list.add(jsonObject);
                    }
                }
            }
        }
        return list;
    }
}
