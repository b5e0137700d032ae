/*
 * Holds the editable copies of effects for one process, reached through a single shared instance.
 * Each effect key maps to a clone of the EffectModel template, created on first lookup and reused
 * afterwards, so parameter edits never change the template. A second map, keyed by effect type,
 * remembers the copy most recently fetched with getEffect or stored by the set methods, so only
 * one copy per type is current. Parameter values are read and written as strings and converted
 * according to the parameter item's type.
 */
package us.renbenix.mix.effects.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamColorBalanceItem;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamNoEffectItem;
import us.renbenix.mix.effects.model.entity.param.ParamStringItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;

public class EffectDataManager {
    /**
     * Created eagerly when the class loads, so the constructor's EffectModel.getInstance() call
     * also runs then.
     */
    private static final EffectDataManager DATA_MANAGER = new EffectDataManager();
    /*
     * 由于滤镜可重复添加(非合成滤镜)，存储滤镜参数值在上次退出时的数据。
     */
    private Map<Object, Effect> mOperationDataMap = new HashMap<>();
    /*
     * 当前添加滤镜，合成滤镜在目前中只缓存一个滤镜(点击参数难以区分合成滤镜)。
     * 只做缓存用，如需真正操作需经历clone的过程获取clone Effect进行操作
     */
    private Map<String, Effect> mMakeDataMap = new HashMap<>();
    /**
     * Template source used by createEffect through getEffectModel; clear() sets it to null, while
     * clearCache() keeps it.
     */
    private EffectModel mEffectModel;

    private EffectDataManager() {
        mEffectModel = EffectModel.getInstance();
    }

    public static EffectDataManager getInstance() {
        return DATA_MANAGER;
    }

    public void init(Context context) {
        mEffectModel.init(context);
    }

    public EffectModel getEffectModel() {
        return mEffectModel;
    }

    /**
     * Goes through getEffect, so writing a value also creates the copy on first use and makes it
     * the current copy for its type.
     */
    public void setParamValue(String type, String paramKey, String value) {
        Effect effect = getEffect(type);
        setParamValueInterval(effect, paramKey, value);
    }

    /**
     * Reading also goes through getEffect, so it too makes this copy current for its type.
     */
    public String getParamValue(String type, String paramKey) {
        Effect effect = getEffect(type);
        return getParamValueInterval(effect, paramKey);
    }

    public ParamItem getParam(String type, String paramKey) {
        Effect effect = getEffect(type);
        return effect.getParamItem(paramKey, effect.key);
    }

    /**
     * Same lookup as getEffectOnly, but it also records the result as current for its type: after
     * getEffect("A") and then getEffect("B"), where both are of type T, getCurrentTypeEffect(T)
     * returns B's copy.
     */
    public Effect getEffect(String key) {
        Effect effect = getEffectOnly(key);
        mMakeDataMap.put(effect.type, effect);
        return effect;
    }

    /**
     * Looks up or lazily creates the copy for this key without touching the per-type map, so it
     * can be used to inspect an effect without making it current.
     */
    public Effect getEffectOnly(String key) {
        Effect effect = mOperationDataMap.get(key);
        if (effect == null) {
            effect = createEffect(key);
            mOperationDataMap.put(key, effect);
        }
        return effect;
    }

    /**
     * 根据key获取Effect，然后在获取对应的Operation
     * 
     * @param key
     */
    public void clearEffectCache(String key) {
        if (key == null) {
            return;
        }
        Effect effect = mOperationDataMap.get(key);
        if (effect != null) {
            // Removes the type entry only if it still points to this exact object, so a different
            // copy of the same type that became current later stays selected.
            if (mMakeDataMap.get(effect.type) == effect) {
                mMakeDataMap.remove(effect.type);
            }
            mOperationDataMap.remove(key);
        }
    }

    /**
     * 获取选中的合成滤镜，否则为null
     * 
     * @param type Effect.Type
     */
    public Effect getCurrentTypeEffect(String type) {
        return mMakeDataMap.get(type);
    }

    private Effect createEffect(String key) {
        Effect target = null;
        try {
            // The template is cloned, so later edits only touch the copy; if clone throws, the
            // trace is printed and null is returned.
            target = (Effect) getEffectModel().getEffectByKey(key).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return target;
    }

    private void setParamValueInterval(Effect e, String key, String value) {
        ParamItem pi = e.getParamItem(key, e.key);
        // Dispatches on the item's type string compared with the enum constant names; a type not
        // listed here leaves the item unchanged.
        if (ParamItem.Type.FloatItem.name().equals(pi.type)) {
            ParamFloatItem pfi = ((ParamFloatItem) pi);
            // Float.parseFloat throws NumberFormatException for non-numeric input such as an empty
            // string.
            pfi.value = Float.parseFloat(value);
        } else if (ParamItem.Type.NoEffectItem.name().equals(pi.type)) {
            ParamNoEffectItem pnei = ((ParamNoEffectItem) pi);
            pnei.value = Float.parseFloat(value);
        } else if (ParamItem.Type.StringItem.name().equals(pi.type)) {
            ParamStringItem psi = (ParamStringItem) pi;
            psi.value = value;
        } else if (ParamItem.Type.CurveItem.name().equals(pi.type)) {
            ParamCurveItem psi = (ParamCurveItem) pi;
            psi.value = value;
        } else if (ParamItem.Type.ColorBalanceItem.name().equals(pi.type)) {
            ParamColorBalanceItem cbi = (ParamColorBalanceItem) pi;
            cbi.value = value;
        } else if (ParamItem.Type.VecItem.name().equals(pi.type)) {
            ParamVecItem psi = (ParamVecItem) pi;
            psi.value = value;
        }
    }

    private String getParamValueInterval(Effect e, String paramKey) {
        ParamItem item = e.getParamItem(paramKey, e.key);
        if (ParamItem.Type.FloatItem.name().equals(item.type)) {
            ParamFloatItem pfi = (ParamFloatItem) item;
            // Numeric values come back in Java float formatting, so writing "1" and reading it
            // back gives "1.0".
            return String.valueOf(pfi.value);
        } else if (ParamItem.Type.NoEffectItem.name().equals(item.type)) {
            ParamNoEffectItem pnei = (ParamNoEffectItem) item;
            return String.valueOf(pnei.value);
        } else if (ParamItem.Type.StringItem.name().equals(item.type)) {
            ParamStringItem psi = (ParamStringItem) item;
            return psi.value;
        } else if (ParamItem.Type.VecItem.name().equals(item.type)) {
            ParamVecItem psi = (ParamVecItem) item;
            return psi.value;
        } else if (ParamItem.Type.CurveItem.name().equals(item.type)) {
            ParamCurveItem psi = (ParamCurveItem) item;
            return psi.value;
        } else if (ParamItem.Type.ColorBalanceItem.name().equals(item.type)) {
            ParamColorBalanceItem pcbi = (ParamColorBalanceItem) item;
            return pcbi.value;
        }

        // Returned for any item type that none of the branches above matches.
        return null;
    }

    public void clear() {
        mOperationDataMap.clear();
        mMakeDataMap.clear();
        // Unlike clearCache, this also drops the model reference.
        mEffectModel = null;
    }

    public void clearCache() {
        mOperationDataMap.clear();
        mMakeDataMap.clear();
    }

    /**
     * 清除添加的Effect
     * 
     * @param effectKey
     */
    public void clearType(String effectKey) {
        // Removes the copy by key, then clears its type entry; if no copy existed, the key itself
        // is used as the type. Unlike clearEffectCache, this does not check that the type entry is
        // the same object.
        Effect effect = mOperationDataMap.remove(effectKey);
        mMakeDataMap.remove(effect != null ? effect.type : effectKey);
    }

    /**
     * 现在合成只存一个map
     * 
     * @param effect
     */
    public void setEffect(Effect effect) {
        Effect target = mOperationDataMap.get(effect.key);
        // When no copy exists for effect.key, the passed object is not stored; a fresh clone of
        // the template under that key goes into both maps.
        if (target == null) {
            target = createEffect(effect.key);
            mOperationDataMap.put(target.key, target);
            mMakeDataMap.put(target.type, target);
        } else {
            // When a copy exists, the passed object replaces it in both maps, keyed by the old
            // copy's key and type.
            mOperationDataMap.put(target.key, effect);
            mMakeDataMap.put(target.type, effect);
        }

    }

    /**
     * 设置的集合是一个clone效果，mOperationDataMap指向一个试用效果，所以有可能存在Effect.Type
     * 重复问题
     * 
     * @param target
     */
    public void setClonedEffect(Effect target) {
        if (target != null) {
            // The given object is stored as-is under its key and type, replacing any earlier
            // entries; null is ignored.
            mOperationDataMap.put(target.key, target);
            mMakeDataMap.put(target.type, target);
        }
    }
}
