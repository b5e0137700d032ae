/*
 * Groups effects under one localized category. Plain effects go into effects; composite effects go
 * into compositeEffects only when the category's type is Composite or CompositeLib, and they are
 * stamped with this key. getLocaleObject returns a shallow clone carrying the name, tag and
 * description segments for one locale. compareTo orders categories by an explicit order when both
 * have one, otherwise by the key's position among the Filter.FILTER_TYPE constants.
 */
package us.renbenix.mix.effects.model.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.renbenix.mix.effects.model.entity.type.Filter;
import us.renbenix.mix.toolkit.utils.LocaleSupport;

/**
 * 特效类型
 */
public class EffectType extends LocaleSupport<EffectType> implements Comparable<EffectType>, Cloneable {

    private static final String TAG =  EffectType.class.getSimpleName();

    public String key = "";
    public String type = "";
    public String guid = "";
    public String locale = "";
    public String name = "";
    public String tag = "";
    public String description = "";
    public String icon = "";
    public String color = "";
    public long optime;
    public int isNew;
    public String cePackKey;
    /**
     * Created by the first addEffect call; null until then.
     */
    public List<Effect> effects;
    public String[] effectNames;

    public List<CompositeEffect> compositeEffects = new ArrayList<>();

    /**
     * -1 means unset; compareTo uses order only when both sides have it set.
     */
    public int order = -1;

    public static final String COMPOSITE_DEFAULT_TYPE_KEY = "Composite_Default";
    public static final String COMPOSITE_DEFAULT_TYPE_GUID = "";
    public static final String COMPOSITE_DEFAULT_TYPE_NAME = "";
    public static final String COMPOSITE_DEFAULT_TYPE_ICON = "";
    public static final String COMPOSITE_DEFAULT_TYPE_COLOR = "";

    /**
     * Uses the Composite type so that addCompositeEffect accepts effects on the returned instance.
     */
    public static EffectType getEmptyDefaultCompositeType() {
        EffectType defaultType = new EffectType();
        defaultType.key = COMPOSITE_DEFAULT_TYPE_KEY;
        defaultType.type = Effect.Type.Composite.name();
        defaultType.name = COMPOSITE_DEFAULT_TYPE_NAME;
        defaultType.color = COMPOSITE_DEFAULT_TYPE_COLOR;
        defaultType.guid = COMPOSITE_DEFAULT_TYPE_GUID;
        defaultType.icon = COMPOSITE_DEFAULT_TYPE_ICON;
        return defaultType;
    }

    public void addEffect(Effect effect) {
        if (effects == null)
            effects = new ArrayList<>();
        effects.add(effect);
    }

    public void addCompositeEffect(CompositeEffect effect) {
        if (compositeEffects == null)
            compositeEffects = new ArrayList<>();
        // Effects for any other type are dropped without notice; type must be non-null here.
        if (type.equals(Effect.Type.Composite.name()) || type.equals(Effect.Type.CompositeLib.name())) {
            effect.typeKey = key;
            compositeEffects.add(effect);
        }
    }

    /**
     * Compares key, locale, name, type, optime and isNew; the effect lists take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EffectType)) return false;

        EffectType type1 = (EffectType) o;

        if (isNew != type1.isNew) return false;
        if (optime != type1.optime) return false;
        if (!key.equals(type1.key)) return false;
        if (!locale.equals(type1.locale)) return false;
        if (!name.equals(type1.name)) return false;
        return type.equals(type1.type);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + locale.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (int) (optime ^ (optime >>> 32));
        result = 31 * result + isNew;
        return result;
    }

    /**
     * Shallow copy: the clone shares the effects, compositeEffects and effectNames objects with
     * this instance. Yields a new empty EffectType if cloning throws.
     */
    @Override
    public EffectType clone() {
        EffectType type = null;
        try {
            type = (EffectType) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return type == null ? new EffectType() : type;
    }

    @Override
    public EffectType getLocaleObject(Locale locale) {
        // Same selection as Effect.getLocaleObject, also applied to tag: segment idx of each
        // '|'-separated text, or the first segment when idx is past the end.
        int idx = getIndex(locale);
        String locStr = getLocaleString(locale);

        String[] nameArr = this.name.split("\\|");
        String name = this.name;
        if (nameArr != null && nameArr.length > 0) {
            if (idx < nameArr.length) {
                name = nameArr[idx];
            } else {
                name = nameArr[0];
            }
        }

        String[] tagArr = this.tag.split("\\|");
        String tag = this.tag;
        if (tagArr != null && tagArr.length > 0) {
            if (idx < tagArr.length) {
                tag = tagArr[idx];
            } else {
                tag = tagArr[0];
            }
        }

        String[] desArr = this.description.split("\\|");
        String description = this.description;
        if (desArr != null && desArr.length > 0) {
            if (idx < desArr.length) {
                description = desArr[idx];
            } else {
                description = desArr[0];
            }
        }

        EffectType typeObj = this.clone();
        typeObj.locale = locStr;
        typeObj.name = name;
        typeObj.tag = tag;
        typeObj.description = description;
        return typeObj;
    }

    @Override
    public int compareTo(EffectType another) {

        // Higher order sorts first: this at 5 against another at 2 gives -3, so this comes before.
        // If only one side has an order, both fall through to the key comparison.
        if (another.order != -1 && this.order != -1) {
            return another.order - this.order;
        }

        Filter.FILTER_TYPE me = null;
        Filter.FILTER_TYPE old = null;
        // Otherwise by declaration order of Filter.FILTER_TYPE. A key that is not a constant sorts
        // after one that is. Equal constants, or two keys that are not constants, compare as 0.
        try {
            // valueOf throws for unknown names and NullPointerException for a null key; both are
            // caught and treated as no constant.
            old = Filter.FILTER_TYPE.valueOf(another.key);
        } catch (Exception e) {
            old = null;
        }

        try {
            me = Filter.FILTER_TYPE.valueOf(key);
        } catch (Exception e) {
            me = null;
        }

        if (null == old && null == me) {
            return 0;
        }

        if (null == old) {
            return -1;
        }

        if (null == me) {
            return 1;
        }

        return Integer.compare(me.ordinal(), old.ordinal());
    }
}
