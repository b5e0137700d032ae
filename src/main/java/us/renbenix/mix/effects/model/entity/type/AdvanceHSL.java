/*
 * Defines an HSL adjustment effect whose items all target the "LightZ_HSL" GPU command: two float
 * sliders (highlight and shadow), eight three-component hue vectors and three four-component
 * color-balance vectors. The constructor builds the default Param, writes it to paramStr and calls
 * buildParamMap. buildParamByParamStr goes the other way: it parses paramStr, adds any missing
 * color-balance items through upgradeParam, keeps only the keys in PARAM_KEYS in that order,
 * writes the result back to paramStr and rebuilds the map. getEffectInfo reports changed float
 * sliders as JSON, and two static lookups map keys to name and icon strings.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;

public class AdvanceHSL extends Effect {
    private static final String TAG = AdvanceHSL.class.getSimpleName();

    public static final String PARAM_KEY_HIGHLIGHT = "Highlight";
    public static final String PARAM_KEY_SHADOW = "Shadow";
    public static final String PARAM_KEY_HUE_RED = "Hue_Red";
    public static final String PARAM_KEY_HUE_ORANGE = "Hue_Orange";
    public static final String PARAM_KEY_HUE_YELLOW = "Hue_Yellow";
    public static final String PARAM_KEY_HUE_GREEN = "Hue_Green";
    public static final String PARAM_KEY_HUE_CYAN = "Hue_Cyan";
    public static final String PARAM_KEY_HUE_BLUE = "Hue_Blue";
    public static final String PARAM_KEY_HUE_PURPLE = "Hue_Purple";
    public static final String PARAM_KEY_HUE_MAGENTA = "Hue_Magenta";
    public static final String PARAM_KEY_SHADOW_COLOR = "ShadowColor";
    public static final String PARAM_KEY_MIDDLE_COLOR = "MiddleColor";
    public static final String PARAM_KEY_HIGHLIGHT_COLOR = "HighlightColor";

    /**
     * Sets which items survive buildParamByParamStr and their order. An item whose key is missing
     * here is dropped on reload, so a new parameter key must be added here as well as in the
     * constructor.
     */
    private static final String[] PARAM_KEYS = {
            PARAM_KEY_HIGHLIGHT,
            PARAM_KEY_SHADOW,
            PARAM_KEY_HUE_RED,
            PARAM_KEY_HUE_ORANGE,
            PARAM_KEY_HUE_YELLOW,
            PARAM_KEY_HUE_GREEN,
            PARAM_KEY_HUE_CYAN,
            PARAM_KEY_HUE_BLUE,
            PARAM_KEY_HUE_PURPLE,
            PARAM_KEY_HUE_MAGENTA,
            PARAM_KEY_SHADOW_COLOR,
            PARAM_KEY_MIDDLE_COLOR,
            PARAM_KEY_HIGHLIGHT_COLOR
    };

    /**
     * Names of the lists inside Param.items that buildParamByParamStr filters. Because param.items
     * is replaced wholesale, a list stored under any other name is lost on reload.
     */
    private static final String[] ITEMS = {"floatItems", "vecItems"};

    public static final String PARAM_KEY_HUE_RED_NAME = "composite_sdk_hsl_color_red";
    public static final String PARAM_KEY_HUE_ORANGE_NAME = "composite_sdk_hsl_color_orange";
    public static final String PARAM_KEY_HUE_YELLOW_NAME = "composite_sdk_hsl_color_yellow";
    public static final String PARAM_KEY_HUE_GREEN_NAME = "composite_sdk_hsl_color_green";
    public static final String PARAM_KEY_HUE_CYAN_NAME = "composite_sdk_hsl_color_cyan";
    public static final String PARAM_KEY_HUE_BLUE_NAME = "composite_sdk_hsl_color_blue";
    public static final String PARAM_KEY_HUE_PURPLE_NAME = "composite_sdk_hsl_color_purple";
    public static final String PARAM_KEY_HUE_MAGENTA_NAME = "composite_sdk_hsl_color_magenta";
    public static final String PARAM_KEY_SHADOW_COLOR_NAME = "composite_sdk_hsl_shadow_color";
    public static final String PARAM_KEY_MIDDLE_COLOR_NAME = "composite_sdk_hsl_middle_color";
    public static final String PARAM_KEY_HIGHLIGHT_COLOR_NAME = "composite_sdk_hsl_highlight_color";

    public static final String PARAM_KEY_SHADOW_COLOR_DRAWABLE = "composite_sdk_hsl_balance_shadowlight";
    public static final String PARAM_KEY_MIDDLE_COLOR_DRAWABLE = "composite_sdk_hsl_balance_midtone";
    public static final String PARAM_KEY_HIGHLIGHT_COLOR_DRAWABLE = "composite_sdk_hsl_balance_highlight";

    public static final String EFFECT_KEY_LIGHTZ_HSL = "LightZ_HSL";


    public AdvanceHSL() {
        this.type = Type.AdvanceHSL.name();
        this.key = AdvanceHSL.class.getSimpleName();
        // The command string is only the effect name, with no inline values.
        this.gpuCmdStr = String.copyValueOf(EFFECT_KEY_LIGHTZ_HSL.toCharArray());

        param = new Param();

        // getEffectInfo reports round(value / step). With step 1, a highlight value of 35 is
        // reported as 35.
        ParamFloatItem highlight = new ParamFloatItem(PARAM_KEY_HIGHLIGHT, EFFECT_KEY_LIGHTZ_HSL,
                -100, 100, 1, 0, 0);
        highlight.name = "composite_sdk_highlight";
        highlight.icon = "composite_sdk_advance_param_highlight";
        ParamFloatItem shadow = new ParamFloatItem(PARAM_KEY_SHADOW, EFFECT_KEY_LIGHTZ_HSL,
                -100, 100, 1, 0, 0);
        shadow.name = "composite_sdk_shadow";
        shadow.icon = "composite_sdk_advance_param_shadow";
        ParamVecItem hueRed = new ParamVecItem(PARAM_KEY_HUE_RED, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        ParamVecItem hueOrange = new ParamVecItem(PARAM_KEY_HUE_ORANGE, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0","0,0,0", "");
        ParamVecItem hueYellow = new ParamVecItem(PARAM_KEY_HUE_YELLOW, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        ParamVecItem hueGreen = new ParamVecItem(PARAM_KEY_HUE_GREEN, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        ParamVecItem hueCyan = new ParamVecItem(PARAM_KEY_HUE_CYAN, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        ParamVecItem hueBue = new ParamVecItem(PARAM_KEY_HUE_BLUE, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        ParamVecItem huePurple = new ParamVecItem(PARAM_KEY_HUE_PURPLE, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        ParamVecItem HueMagenta = new ParamVecItem(PARAM_KEY_HUE_MAGENTA, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0", "0,0,0", "");
        // The three color-balance vectors have four components ending in 1, where the hue vectors
        // have three. Here they get an empty name argument and an empty icon, while upgradeParam
        // fills in the name and drawable constants.
        ParamVecItem highlightColor = new ParamVecItem(PARAM_KEY_HIGHLIGHT_COLOR, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0,1", "0,0,0,1", "");
        highlightColor.icon = "";
        ParamVecItem shadowColor = new ParamVecItem(PARAM_KEY_SHADOW_COLOR, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0,1", "0,0,0,1", "");
        shadowColor.icon = "";
        ParamVecItem middleColor = new ParamVecItem(PARAM_KEY_MIDDLE_COLOR, EFFECT_KEY_LIGHTZ_HSL,
                "0,0,0,1", "0,0,0,1", "");
        middleColor.icon = "";

        // Items are added in the same order as PARAM_KEYS (shadow, middle, highlight colors last),
        // so a reload through buildParamByParamStr gives the same order.
        param.addParamItem(highlight);
        param.addParamItem(shadow);
        param.addParamItem(hueRed);
        param.addParamItem(hueOrange);
        param.addParamItem(hueYellow);
        param.addParamItem(hueGreen);
        param.addParamItem(hueCyan);
        param.addParamItem(hueBue);
        param.addParamItem(huePurple);
        param.addParamItem(HueMagenta);
        param.addParamItem(shadowColor);
        param.addParamItem(middleColor);
        param.addParamItem(highlightColor);

        // paramStr is the serialized form that buildParamByParamStr later parses back.
        this.paramStr = param.toString();

        buildParamMap(param);
    }

    /**
     * Records which color-balance keys are already present in a bit set: bit 0 highlight, bit 1
     * shadow, bit 2 middle. It then appends a default vector for each clear bit. Example: a saved
     * param holding only HighlightColor gives 1 (binary 001), so shadow and middle items are
     * added. Duplicate keys only set the same bit again. New items go to the end of the list, and
     * the caller reorders them.
     */
    private void upgradeParam(Param param) {
        int paramBitSet = 0;
        for (ParamItem paramItem : param.getParamItemList()) {
            if (paramItem.key.equals(PARAM_KEY_HIGHLIGHT_COLOR)) {
                paramBitSet |= 1;
            }
            if (paramItem.key.equals(PARAM_KEY_SHADOW_COLOR)) {
                paramBitSet |= 1 << 1;
            }
            if (paramItem.key.equals(PARAM_KEY_MIDDLE_COLOR)) {
                paramBitSet |= 1 << 2;
            }
        }

        // add shadow color param when missing
        if ((paramBitSet & (1 << 1)) == 0) {
            ParamVecItem shadowColor = new ParamVecItem(PARAM_KEY_SHADOW_COLOR, EFFECT_KEY_LIGHTZ_HSL,
                    "0,0,0,1", "0,0,0,1", PARAM_KEY_SHADOW_COLOR_NAME);
            param.addParamItem(shadowColor);
            shadowColor.icon = PARAM_KEY_SHADOW_COLOR_DRAWABLE;
            GLogger.i(TAG, "Upgrade param shadow color!");
        }

        // add middle color param when missing
        if ((paramBitSet & (1 << 2)) == 0) {
            ParamVecItem middleColor = new ParamVecItem(PARAM_KEY_MIDDLE_COLOR, EFFECT_KEY_LIGHTZ_HSL,
                    "0,0,0,1", "0,0,0,1", PARAM_KEY_MIDDLE_COLOR_NAME);
            param.addParamItem(middleColor);
            middleColor.icon = PARAM_KEY_MIDDLE_COLOR_DRAWABLE;
            GLogger.i(TAG, "Upgrade param middle color!");
        }

        // add highlight color param when missing
        if ((paramBitSet & 1) == 0) {
            ParamVecItem highlightColor = new ParamVecItem(PARAM_KEY_HIGHLIGHT_COLOR, EFFECT_KEY_LIGHTZ_HSL,
                    "0,0,0,1", "0,0,0,1", PARAM_KEY_HIGHLIGHT_COLOR_NAME);
            param.addParamItem(highlightColor);
            highlightColor.icon = PARAM_KEY_HIGHLIGHT_COLOR_DRAWABLE;
            GLogger.i(TAG, "Upgrade param highlight color!");
        }
    }

    /**
     * If parsing returns null, an empty Param is used and paramStr is left as it was. Otherwise
     * the upgraded items are filtered by ITEMS and PARAM_KEYS, and paramStr is rewritten. The map
     * is rebuilt in both cases.
     */
    @Override
    public void buildParamByParamStr() {
        param = Param.loadFromJsonStr(this.paramStr);

        if (param == null) {
            param = new Param();
        } else {
            upgradeParam(param);
            // keep only the param items defined in this class, in the order of PARAM_KEYS
            Map<String, List<ParamItem>> items = new LinkedTreeMap<>();
            for (String itemStr : ITEMS) {
                List<ParamItem> newItemList = new ArrayList<>();
                List<ParamItem> oldItemList = param.items.get(itemStr);
                if (oldItemList != null) {
                    // The outer loop runs over PARAM_KEYS, so the new list follows that order
                    // whatever the saved order was. The break keeps only the first item for a
                    // duplicated key, and items with unknown keys are never copied.
                    for (String paramKey : PARAM_KEYS) {
                        for (ParamItem paramItem : oldItemList) {
                            if (paramItem.key.equals(paramKey)) {
                                newItemList.add(paramItem);
                                break;
                            }
                        }
                    }
                    items.put(itemStr, newItemList);
                }

            }

            param.items = items;

            // Writing the filtered form back means the upgrade and filtering are stored and need
            // not repeat on the next load.
            this.paramStr = param.toString();
        }

        buildParamMap(param);
    }

    /**
     * Returns a fresh default AdvanceHSL instead of throwing when super.clone fails. The caught
     * exception is only printed.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AdvanceHSL ah = null;
        try {
            ah = (AdvanceHSL) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ah == null ? new AdvanceHSL() : ah;
    }

    @Override
    public String toString() {
        // Only fields carrying Gson's @Expose annotation are written. A new Gson is built on every
        // call.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String g = gson.toJson(this);

        return g;
    }

    @Override
    public List<JSONObject> getEffectInfo(Context context) {
        List<JSONObject> list = new ArrayList<>();
        if (param != null) {
            List<ParamItem> paramItemList = param.getParamItemList();

            for (ParamItem item : paramItemList) {
                if ((item instanceof ParamFloatItem && ((ParamFloatItem) item).value != ((ParamFloatItem) item).defaultValue)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("key", item.key);
                        jsonObject.put("packName", "");
                        jsonObject.put("name", "");
                        jsonObject.put("value", Math.round(((ParamFloatItem) item).value / ((ParamFloatItem) item).step));
                        jsonObject.put("minValue", Math.round(((ParamFloatItem) item).min));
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

    /**
     * Returns null for Highlight, Shadow and any unknown key. A null key throws
     * NullPointerException because equals is called on it.
     */
    public static String getNameByKey(String key) {
        if (key.equals(PARAM_KEY_HUE_RED)) {
            return PARAM_KEY_HUE_RED_NAME;
        } else if (key.equals(PARAM_KEY_HUE_ORANGE)) {
            return PARAM_KEY_HUE_ORANGE_NAME;
        } else if (key.equals(PARAM_KEY_HUE_YELLOW)) {
            return PARAM_KEY_HUE_YELLOW_NAME;
        } else if (key.equals(PARAM_KEY_HUE_GREEN)) {
            return PARAM_KEY_HUE_GREEN_NAME;
        } else if (key.equals(PARAM_KEY_HUE_CYAN)) {
            return PARAM_KEY_HUE_CYAN_NAME;
        } else if (key.equals(PARAM_KEY_HUE_BLUE)) {
            return PARAM_KEY_HUE_BLUE_NAME;
        } else if (key.equals(PARAM_KEY_HUE_PURPLE)) {
            return PARAM_KEY_HUE_PURPLE_NAME;
        } else if (key.equals(PARAM_KEY_HUE_MAGENTA)) {
            return PARAM_KEY_HUE_MAGENTA_NAME;
        } else if (key.equals(PARAM_KEY_HIGHLIGHT_COLOR)) {
            return PARAM_KEY_HIGHLIGHT_COLOR_NAME;
        } else if (key.equals(PARAM_KEY_SHADOW_COLOR)) {
            return PARAM_KEY_SHADOW_COLOR_NAME;
        } else if (key.equals(PARAM_KEY_MIDDLE_COLOR)) {
            return PARAM_KEY_MIDDLE_COLOR_NAME;
        }

        return null;
    }

    /**
     * Only the three color-balance keys have an icon; every other key returns null.
     */
    public static String getIconByKey(String key) {
        if (key.equals(PARAM_KEY_HIGHLIGHT_COLOR)) {
            return PARAM_KEY_HIGHLIGHT_COLOR_DRAWABLE;
        } else if (key.equals(PARAM_KEY_SHADOW_COLOR)) {
            return PARAM_KEY_SHADOW_COLOR_DRAWABLE;
        } else if (key.equals(PARAM_KEY_MIDDLE_COLOR)) {
            return PARAM_KEY_MIDDLE_COLOR_DRAWABLE;
        }

        return null;
    }
}
