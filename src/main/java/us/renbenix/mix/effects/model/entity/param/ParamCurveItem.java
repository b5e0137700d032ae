/*
 * Stores a curve parameter as default, no-effect and current strings, plus an optional uuid for
 * the curve data. Each argument-taking constructor seeds the current value from the default.
 */
package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

public class ParamCurveItem extends ParamItem {

    private static final String TAG = ParamCurveItem.class.getSimpleName();

    @Expose
    public String defaultValue = "";

    @Expose
    public String noEffectValue = "";

    @Expose
    public String value = "";

    @Expose
    public String uuid;         // 曲线数据唯一标识

    /**
     * Used for deserialization: the strings start empty and uuid stays null.
     */
    public ParamCurveItem() {
    }

    public ParamCurveItem(String key, String name, String defaultValue, String noEffectValue) {
        super(key, name, Type.CurveItem);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
    }

    /**
     * Adds the uuid; the four-argument constructor leaves it null.
     */
    public ParamCurveItem(String key, String name, String defaultValue, String noEffectValue, String uuid) {
        super(key, name, Type.CurveItem);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
        this.uuid = uuid;
    }
}
