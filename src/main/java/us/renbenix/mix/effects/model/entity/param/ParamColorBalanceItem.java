/*
 * Holds one colour-balance parameter as three strings: a default, a no-effect value and the
 * current value, which each argument-taking constructor starts equal to the default. Fields marked
 * @Expose are the ones Gson writes when exposure filtering is on, and TAG is not among them.
 */
package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

public class ParamColorBalanceItem extends ParamItem{

    private static final String TAG = ParamColorBalanceItem.class.getSimpleName();

    @Expose
    public String defaultValue = "";

    @Expose
    public String noEffectValue = "";

    @Expose
    public String value = "";

    /**
     * No-argument constructor leaves every string empty, so Gson can create the object and then
     * fill the fields.
     */
    public ParamColorBalanceItem() {
    }

    public ParamColorBalanceItem(String key, String name, String defaultValue, String noEffectValue) {
        super(key, name, Type.ColorBalanceItem);

        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
    }

    /**
     * Same as the four-argument form, but also sets the inherited icon and overwrites the
     * inherited name with description.
     */
    public ParamColorBalanceItem(String key, String name, String defaultValue, String noEffectValue, String icon,
                                 String description) {
        super(key, name, Type.ColorBalanceItem);

        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
        this.icon = icon;
        this.name = description;
    }
}
