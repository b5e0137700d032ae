/*
 * Plain string parameter holding default, no-effect and current text. The four-argument
 * constructor starts the current value at the default.
 */
package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

public class ParamStringItem extends ParamItem {

    private static final String TAG = ParamStringItem.class.getSimpleName();

    @Expose
    public String defaultValue = "";

    @Expose
    public String noEffectValue = "";

    @Expose
    public String value = "";

    /**
     * Strings stay empty until Gson or a caller sets them.
     */
    public ParamStringItem() {
    }

    public ParamStringItem(String key, String name, String defaultValue, String noEffectValue) {
        super(key, name, Type.StringItem);

        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
    }
}
