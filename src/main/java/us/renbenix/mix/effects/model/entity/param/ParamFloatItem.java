/*
 * Describes a float parameter with a min, a max, a step, a default, a no-effect value and the
 * current value, which the argument-taking constructors start at the default. Arguments are stored
 * as given, with no check that min, max and default are in order.
 */
package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

public class ParamFloatItem extends ParamItem{
    private static final String TAG = ParamFloatItem.class.getSimpleName();

    @Expose
    public float min;
    @Expose
    public float max;
    @Expose
    public float step;
    @Expose
    public float defaultValue;
    @Expose
    public float value;
    @Expose
    public float noEffectValue;

    public ParamFloatItem(String key, String name, float min, float max, float step, float defaultValue, float noEffectValue) {
        super(key, name, Type.FloatItem);

        this.min = min;
        this.max = max;
        this.step = step;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
    }

    /**
     * Also sets the inherited icon, and the stored name ends up as description rather than the
     * name argument.
     */
    public ParamFloatItem(String key, String name, float min, float max, float step, float defaultValue, float noEffectValue, String icon,
                          String description) {
        super(key, name, Type.FloatItem);

        this.min = min;
        this.max = max;
        this.step = step;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
        this.icon = icon;
        this.name = description;
    }

    /**
     * Leaves every float at 0, to be filled by deserialization or by direct field writes.
     */
    public ParamFloatItem() {
    }
}
