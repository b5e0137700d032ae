/*
 * Float parameter of type NoEffectItem with the same min, max, step, default, no-effect and
 * current fields as ParamFloatItem, but no display name.
 */
package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

public class ParamNoEffectItem extends ParamItem{
    private static final String TAG = ParamNoEffectItem.class.getSimpleName();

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

    public ParamNoEffectItem(String key, float min, float max, float step, float defaultValue, float noEffectValue) {
        // Passes an empty name to the superclass because this constructor takes none.
        super(key, "", Type.NoEffectItem);

        this.min = min;
        this.max = max;
        this.step = step;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.noEffectValue = noEffectValue;
    }

    /**
     * All floats stay 0 until set.
     */
    public ParamNoEffectItem() {
    }
}
