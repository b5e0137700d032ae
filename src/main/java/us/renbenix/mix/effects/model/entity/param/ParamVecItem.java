/*
 * Keeps a vector parameter as comma-separated float text and converts between that text and float
 * arrays. getValues and getDefaultValues parse value and defaultValue through
 * parseValueFromString, and setValues writes an array back into value. A round trip of {1f, 0.5f}
 * produces "1.0,0.5" and parses back to the same array.
 */
package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

public class ParamVecItem extends ParamItem {

    private static final String TAG = ParamVecItem.class.getSimpleName();

    @Expose
    public String defaultValue = "";

    @Expose
    public String noEffectValue = "";

    @Expose
    public String value = "";

    public ParamVecItem() {
    }

    public ParamVecItem(String key, String name, String defaultValue, String noEffectValue) {
        super(key, name, Type.VecItem);

        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
    }

    public ParamVecItem(String key, String name, String defaultValue, String noEffectValue, String description) {
        super(key, name, Type.VecItem);

        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
        this.name = description;
    }

    public float[] getValues() {
        return parseValueFromString(value);
    }

    public float[] getDefaultValues() {
        return parseValueFromString(defaultValue);
    }

    /**
     * Null gives an empty array. Otherwise each comma-split piece goes through Float.parseFloat,
     * so "0.5,1,2" yields {0.5, 1.0, 2.0}. An empty string or any non-numeric piece throws
     * NumberFormatException.
     */
    public static float[] parseValueFromString(String valueStr) {
        float[] values;
        if (valueStr == null) {
            values = new float[0];
        } else {
            String[] valueStrs = valueStr.split(",");
            values = new float[valueStrs.length];

            for (int i = 0; i < valueStrs.length; i++) {
                String str = valueStrs[i];
                values[i] = Float.parseFloat(str);
            }
        }

        return values;
    }

    public void setValues(float[] dst) {
        StringBuilder dstStr = new StringBuilder();
        // Each float is written in String.valueOf form followed by a comma, so {1f, 0.5f} builds
        // "1.0,0.5,". A null array throws NullPointerException here.
        for (float f : dst) {

            dstStr.append(f);
            dstStr.append(",");
        }
        // Drops the trailing comma. An empty array leaves the builder empty, so value becomes "".
        if(dstStr.length() > 1){
            dstStr.deleteCharAt(dstStr.length() - 1);
        }
        value = dstStr.toString();
    }
}
