/*
 * Decides whether a composite effect, or a plain list of effects, can be applied on this device. A
 * list passes only if every effect resolves in the EffectModel and, while HSL is reported
 * unsupported, no Filter uses a key from FILTER_OUT_HSL_EFFECT and no effect is AdvanceHSL. The
 * HSL flag is read through SharedPreferencesUtils.isSupportHSL. checkSupportHSL runs a renderer
 * probe and records its outcome through SharedPreferencesUtils. filterOutHslEffect and
 * isSupportEffect apply the same key exclusion when building effect lists.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.MakePhotoModel;

public class CompositeUtil {

    //不支持 HSL 时需要过滤掉的特效key
    public static final String[] FILTER_OUT_HSL_EFFECT = {"C360_STORM_03","C360_STORM_05","C360_STORM_07"};


    /**
     * In the code shown, each isSupportComposite call invokes this callback exactly once,
     * synchronously, before returning.
     */
    public interface OnSupportListener {
        void isSupport(boolean isSupport);
    }

    /**
     * A JSON string that fails to parse to a CompositeEffect reports false without consulting the
     * model.
     */
    public static void isSupportComposite(String json, OnSupportListener listener, Context context, EffectModel model){

        CompositeEffect compositeEffect = CompositeEffect.loadFromJsonStrForSynchronizaition(json);
        if(compositeEffect == null) {
            listener.isSupport(false);
            return;
        }
        isSupportComposite(compositeEffect, listener, context, model);
    }

    /**
     *
     * @param compositeEffect : composite object
     * @param listener : if support listener
     * @param context : is support hsl The value stored
     * @param model : effect model
     */
    public static void isSupportComposite(CompositeEffect compositeEffect, OnSupportListener listener,Context context, EffectModel model) {

        // A missing composite or effect list reports false; an empty list passes the loop and is
        // supported unless version exceeds 6.
        if (compositeEffect == null || compositeEffect.effectList == null) {
            listener.isSupport(false);
            return;
        }
        boolean isSupportHSL = SharedPreferencesUtils.isSupportHSL(context);
        boolean isOK = true, isHaveHSL = false;
        // Filter effects are looked up by key after the HSL exclusion check; types accepted by
        // shouldGetEffectByKey are looked up by key; all other types are looked up by their type
        // name. The first failing effect ends the scan. For example, a Filter keyed C360_STORM_05
        // fails while HSL is unsupported.
        for (Effect effect : compositeEffect.effectList) {
            if (effect.type.equals(Effect.Type.Filter.name())) {
                if(!isSupportHSL && !isSupportEffect(effect.key)) {
                    isOK = false;
                    break;
                } else if (model.getEffectByKey(effect.key) == null) {
                    isOK = false;
                    break;
                }
            } else if (MakePhotoModel.shouldGetEffectByKey(effect.type)) {
                if (model.getEffectByKey(effect.key) == null) {
                    isOK = false;
                    break;
                }
            } else if (model.getEffectByKey(effect.type) == null) {
                isOK = false;
                break;
            }

            // Reached only by effects that resolved, so HSL is noted only when the rest of the
            // check still holds.
            if (effect.key.equals(Effect.Type.AdvanceHSL.name()) || Effect.Type.AdvanceHSL.name().equals(effect.type) ) {
                isHaveHSL = true;
            }
        }
        // Checked after the loop, so a version-7 composite is refused even when every effect
        // resolves.
        if(compositeEffect.version > 6) {
            isOK = false;
        }
        // The result is isOK && (!isHaveHSL || isSupportHSL).
        if (isOK) {
            if (isHaveHSL) {
                if (isSupportHSL) {
                    listener.isSupport(true);
                } else {
                    listener.isSupport(false);
                }
            } else {
                listener.isSupport(true);
            }
        } else {
            listener.isSupport(false);
        }
    }

    /**
     * Same per-effect rules as isSupportComposite but returns the answer and has no version check.
     * A null list gives false and an empty list gives true.
     */
    public static boolean checkSupport(List<Effect> list, EffectModel model) {
        if(list == null) {
            return false;
        }
        boolean isOK = true, isHaveHSL = false;
        boolean isSupportHSL = SharedPreferencesUtils.isSupportHSL(MainApplication.getAppContext());
        for (Effect effect : list) {
            if (effect.type.equals(Effect.Type.Filter.name())) {
                if(!isSupportHSL && !isSupportEffect(effect.key)) {
                    isOK = false;
                    break;
                } else if (model.getEffectByKey(effect.key) == null) {
                    isOK = false;
                    break;
                }
            } else if (MakePhotoModel.shouldGetEffectByKey(effect.type)) {
                if (model.getEffectByKey(effect.key) == null) {
                    isOK = false;
                    break;
                }
            } else if (model.getEffectByKey(effect.type) == null) {
                isOK = false;
                break;
            }
            if (effect.key.equals(Effect.Type.AdvanceHSL.name()) || Effect.Type.AdvanceHSL.name().equals(effect.type)){
                isHaveHSL = true;
            }

        }
        if (isOK) {
            if (isHaveHSL && !isSupportHSL) {
                isOK = false;
            }
        }

        return isOK;
    }

    /**
     * The HSL result is written inside rendererAction, so it is stored only when SDKManager runs
     * the action passed to makePhoto.
     */
    public static void checkSupportHSL(SDKManager manager, final Context context) {

        PGRendererMethod render = new PGRendererMethod() {
            @Override
            public void rendererAction() {
                // Whether the renderer accepts the LightZ_HSL effect is the stored support value.
                boolean ret = setEffect("Effect=LightZ_HSL");
                SharedPreferencesUtils.supportHSL(context, ret);
                SharedPreferencesUtils.checkSupport(context);
            }
        };

        manager.makePhoto(render);
    }



    /**
     * 不支持 HSL 时，过滤掉特效列表中不支持的特效
     * @return 过滤过后的特效列表
     */
    public static List<Effect> filterOutHslEffect(List<Effect> list, Context context) {
        // A null input returns null. When HSL is supported, the same list instance is returned.
        // Otherwise a new list keeps the allowed effects in their original order.
        if(list == null) {
            return null;
        }
        if(!SharedPreferencesUtils.isSupportHSL(context)) {
            List<Effect> filterOutList = new ArrayList<>();
            for(Effect effect : list) {
                if(isSupportEffect(effect.key)) {
                    filterOutList.add(effect);
                }
            }
            list = filterOutList;
        }
        return list;
    }
    /**
     * 特效key不在 FILTER_OUT_HSL_EFFECT 中时返回 true
     */
    public static boolean isSupportEffect(String key) {
        // A linear scan over the three keys. A null key matches none of them and so returns true.
        boolean isSupport = true;
        for (String filterKey : FILTER_OUT_HSL_EFFECT) {
            if (filterKey.equals(key)) {
                isSupport = false;
                break;
            }
        }
        return isSupport;
    }

    /**
     * check is the new effect type is tiltshift
     * @return true is tiltshift type or false not
     */
    public static boolean isNewEffectInV6(Effect effect) {
        // Only the TiltShift type counts. A null effect or null type gives false.
        boolean isTiltShift = false;
        if (effect != null) {
            if(effect.type != null &&  effect.type.equals(Effect.Type.TiltShift.name())) {
                isTiltShift = true;
            }
        }
        return  isTiltShift;
    }
}
