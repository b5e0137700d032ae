package us.renbenix.mix.effects.model.entity.param;

import com.google.gson.annotations.Expose;

/**
 * Base of the configurable effect parameters. An item is found by its key together with
 * effectKey, the child effect of the GPU command that it sets; type holds the Type name, which
 * Param reads back to rebuild the right subclass from JSON.
 */
public class ParamItem implements Cloneable {

    /**
     * The item kinds; each names its subclass, e.g. FloatItem is ParamFloatItem.
     */
    public enum Type {
        FloatItem, VecItem, CurveItem, NoEffectItem, StringItem, ColorBalanceItem
    }

    @Expose
    public String key;
    @Expose
    public String effectKey;
    @Expose
    public String type;
    @Expose
    public String name;
    @Expose
    public String icon;

    public ParamItem() {
    }

    public ParamItem(String key, String effectKey, Type type) {
        this.key = key;
        this.effectKey = effectKey;
        this.type = type.name();
    }

    /**
     * The fields are strings and numbers, so a field copy is a full copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
