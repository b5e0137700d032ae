/*
 * Builds AdjustItemKey addresses, each naming one adjustable parameter by effect type, effect key
 * (the simple class name of the effect entity), the param's own effect key and the param key. Some
 * lists are read from the effect definitions returned by EffectDataManager by filtering their
 * ParamItem lists; others are fixed strings written here. getAdjustData also looks up
 * EffectModel's AdvanceBase to copy icons and names onto the data manager's params. The class has
 * no fields, and each call builds new key objects.
 */
package us.renbenix.mix.modules.beauty.presenter;

import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamColorBalanceItem;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.type.AdvanceBase;
import us.renbenix.mix.effects.model.entity.type.AdvanceHSL;
import us.renbenix.mix.effects.model.entity.type.AdvanceVignette;
import us.renbenix.mix.effects.model.entity.type.AlphaBlending;
import us.renbenix.mix.effects.model.entity.type.EnhanceHdr;
import us.renbenix.mix.effects.model.entity.type.EnhanceSkin;
import us.renbenix.mix.effects.model.entity.type.Fade;
import us.renbenix.mix.effects.model.entity.type.Grain;
import us.renbenix.mix.effects.model.entity.type.ShadowHighlights;
import us.renbenix.mix.effects.model.entity.type.Sharpen;
import us.renbenix.mix.effects.model.entity.type.SplitTone;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftGauss;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.modules.beauty.RecyclerLayout;

public class AdjustHelper {

    /**
     * Collects the ParamVecItem params of the AdvanceHSL effect whose key starts with "Hue", in
     * the order the effect lists them. Other param kinds and keys are skipped, and an effect with
     * no match yields an empty list.
     */
    public static List<AdjustItemKey> getColorSaturation() {
        List<AdjustItemKey> list = new ArrayList<AdjustItemKey>();
        // The lookup key is the simple class name, the same string the items store in effectKey,
        // so renaming AdvanceHSL changes the lookup key as well.
        Effect effect = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
        List<ParamItem> paramList = effect.getParam().getParamItemList();
        for (ParamItem paramItem : paramList) {
            if (paramItem instanceof ParamVecItem && paramItem.key.startsWith("Hue")) {
                AdjustItemKey item = new AdjustItemKey();
                item.effectType = Effect.Type.AdvanceHSL;
                item.effectKey = AdvanceHSL.class.getSimpleName();
                item.paramKey = paramItem.key;
                item.paramEffectKey = paramItem.effectKey;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Walks AdvanceHSL the same way as getColorSaturation but keeps ParamVecItem keys ending in
     * "Color". The two filters are independent, so a key such as "HueColor" would land in both
     * lists.
     */
    public static List<AdjustItemKey> getColorBalance() {
        List<AdjustItemKey> list = new ArrayList<AdjustItemKey>();
        Effect mEffect = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
        List<ParamItem> paramList = mEffect.getParam().getParamItemList();
        for (ParamItem paramItem : paramList) {
            if (paramItem instanceof ParamVecItem && paramItem.key.endsWith("Color")) {
                AdjustItemKey item = new AdjustItemKey();
                item.effectType = Effect.Type.AdvanceHSL;
                item.effectKey = AdvanceHSL.class.getSimpleName();
                item.paramKey = paramItem.key;
                item.paramEffectKey = paramItem.effectKey;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Builds the full adjust list in block order: HDR, skin, sharpen, then each AdvanceBase param
     * except the curve item keyed "Curve" and color-balance items, then highlight, shadow,
     * vignette strength, center brightness, grain and fade. Only the AdvanceBase block reads
     * effect data; the other blocks are fixed strings, and each block logs its key triple.
     */
    public static List<AdjustItemKey> getAdjustData() {
        ArrayList<AdjustItemKey> list = new ArrayList<AdjustItemKey>();

        {
            // hdr
            AdjustItemKey hdrAdjustItem = new AdjustItemKey();
            hdrAdjustItem.effectType = Effect.Type.EnhanceHdr;
            hdrAdjustItem.effectKey = EnhanceHdr.class.getSimpleName();// 关联key
            hdrAdjustItem.paramKey = "Highlight";// param key
            hdrAdjustItem.paramEffectKey = "HDR_Light_L";// effect key
            list.add(hdrAdjustItem);
            GLogger.i("-mira 层次 : ", hdrAdjustItem.effectKey + ", " + hdrAdjustItem.paramKey + ", " + hdrAdjustItem.paramEffectKey);
        }

        {
            // 美肤
            AdjustItemKey skinAdjustItem = new AdjustItemKey();
            skinAdjustItem.effectType = Effect.Type.EnhanceSkin;
            skinAdjustItem.effectKey = EnhanceSkin.class.getSimpleName();// 关联key
            skinAdjustItem.paramKey = "Strong";// param key
            skinAdjustItem.paramEffectKey = "Portrait_Skin_Full";// effect key
            list.add(skinAdjustItem);
            GLogger.i("-mira 美肤 : ", skinAdjustItem.effectKey + ", " + skinAdjustItem.paramKey + ", " + skinAdjustItem.paramEffectKey);
        }

        {
            // 清晰度
            AdjustItemKey sharpenAdjustItem = new AdjustItemKey();
            sharpenAdjustItem.effectType = Effect.Type.Sharpen;
            sharpenAdjustItem.effectKey = Sharpen.class.getSimpleName();// 关联key
            sharpenAdjustItem.paramKey = "sharpness";// param key
            sharpenAdjustItem.paramEffectKey = "FastSharpen_AutoFit";// effect key
            list.add(sharpenAdjustItem);
            GLogger.i("-mira 清晰度 : ", sharpenAdjustItem.effectKey + ", " + sharpenAdjustItem.paramKey + ", " + sharpenAdjustItem.paramEffectKey);
        }

        {
            // AdvanceBase params except curve and color balance; icon and name come from the model's AdvanceBase
            Effect mAdvanceBase = EffectDataManager.getInstance().getEffect(AdvanceBase.class.getSimpleName());
            // The data manager's AdvanceBase supplies the param list to walk, and the EffectModel
            // entry with the same key supplies the icon, name and effectKey for each param. The
            // cast requires the model to hold an AdvanceBase under that key.
            AdvanceBase advanceBase = (AdvanceBase) EffectModel.getInstance().getEffectByKey(mAdvanceBase.key);
            List<ParamItem> paramList = mAdvanceBase.getParam().getParamItemList();
            for (ParamItem paramItem : paramList) {
                ParamItem tempParamItem = null;
                // Only a curve item keyed exactly "Curve" is dropped, because getColorCurve
                // addresses that param separately. The isEmpty check keeps a null key from
                // reaching equals, and a ParamCurveItem with any other key stays in the list.
                if (paramItem instanceof ParamCurveItem && !TextUtils.isEmpty(paramItem.key) && paramItem.key.equals("Curve")) {
                    continue;
                }
                if (paramItem instanceof ParamColorBalanceItem) {
                    continue;
                }
                // A linear search for the model param with the same key, where the first match
                // wins. Each remaining data-manager param needs a model counterpart, because
                // tempParamItem is dereferenced right after.
                List<ParamItem> tempParamItemList = advanceBase.getParam().getParamItemList();
                for (ParamItem modelParamItem : tempParamItemList) {
                    if (paramItem.key.equals(modelParamItem.key)) {
                        tempParamItem = modelParamItem;
                        break;
                    }
                }
                // Writes the model's icon and name onto the ParamItem object returned by
                // getEffect, so anything else holding that object sees them too.
                paramItem.icon = tempParamItem.icon;
                paramItem.name = tempParamItem.name;
                AdjustItemKey advanceAdjustItem = new AdjustItemKey();
                advanceAdjustItem.effectType = Effect.Type.AdvanceBase;
                advanceAdjustItem.effectKey = AdvanceBase.class.getSimpleName();// 关联key
                // The key equals the data-manager key because of the match above, but effectKey is
                // taken from the model param only.
                advanceAdjustItem.paramKey = tempParamItem.key;// param key
                advanceAdjustItem.paramEffectKey = tempParamItem.effectKey;// effect key
                list.add(advanceAdjustItem);
                GLogger.i("-mira 调整 : ", advanceAdjustItem.effectKey + ", " + advanceAdjustItem.paramKey + ", " + advanceAdjustItem.paramEffectKey);
            }
        }

        {
            // 高光
            AdjustItemKey highlightAdjustItem = new AdjustItemKey();
            // Highlight and shadow share the sub-effect key "Shadow_Highlights_Adjust" and differ
            // only in paramKey, so only the pair of paramEffectKey and paramKey tells them apart.
            // Vignette strength and center brightness below share "LightZ_Vignette" in the same
            // way.
            highlightAdjustItem.effectType = Effect.Type.ShadowHighlights;
            highlightAdjustItem.effectKey = ShadowHighlights.class.getSimpleName();
            highlightAdjustItem.paramKey = "Highlight";
            highlightAdjustItem.paramEffectKey = "Shadow_Highlights_Adjust";
            list.add(highlightAdjustItem);
            GLogger.i("-mira 高光 : ", highlightAdjustItem.effectKey + ", " + highlightAdjustItem.paramKey + ", " + highlightAdjustItem.paramEffectKey);
        }

        {
            // 阴影
            AdjustItemKey shadowAdjustItem = new AdjustItemKey();
            shadowAdjustItem.effectType = Effect.Type.ShadowHighlights;
            shadowAdjustItem.effectKey = ShadowHighlights.class.getSimpleName();
            shadowAdjustItem.paramKey = "Shadow";
            shadowAdjustItem.paramEffectKey = "Shadow_Highlights_Adjust";
            list.add(shadowAdjustItem);
            GLogger.i("-mira 阴影 : ", shadowAdjustItem.effectKey + ", " + shadowAdjustItem.paramKey + ", " + shadowAdjustItem.paramEffectKey);
        }

        {
            // 强度
            AdjustItemKey strongAdjustItem = new AdjustItemKey();
            strongAdjustItem.effectType = Effect.Type.AdvanceVignette;
            strongAdjustItem.effectKey = AdvanceVignette.class.getSimpleName();// 关联key
            strongAdjustItem.paramKey = "vignetteStrong";// param key
            strongAdjustItem.paramEffectKey = "LightZ_Vignette";// effect key
            list.add(strongAdjustItem);
            GLogger.i("-mira 暗角 : ", strongAdjustItem.effectKey + ", " + strongAdjustItem.paramKey + ", " + strongAdjustItem.paramEffectKey);
        }

        {
            // 中心亮度
            AdjustItemKey centerStrongAdjustItem = new AdjustItemKey();
            centerStrongAdjustItem.effectType = Effect.Type.AdvanceVignette;
            centerStrongAdjustItem.effectKey = AdvanceVignette.class.getSimpleName();// 关联key
            centerStrongAdjustItem.paramKey = "centerStrong";// param key
            centerStrongAdjustItem.paramEffectKey = "LightZ_Vignette";// effect key
            list.add(centerStrongAdjustItem);
            GLogger.i("-mira 中心亮 : ", centerStrongAdjustItem.effectKey + ", " + centerStrongAdjustItem.paramKey + ", " + centerStrongAdjustItem.paramEffectKey);
        }


        {
            // 颗粒
            AdjustItemKey grainAdjustItem = new AdjustItemKey();
            grainAdjustItem.effectType = Effect.Type.Grain;
            grainAdjustItem.effectKey = Grain.class.getSimpleName();// 关联key
            grainAdjustItem.paramKey = "Amount";// param key
            grainAdjustItem.paramEffectKey = "FilmGrain";// effect key
            list.add(grainAdjustItem);
            GLogger.i("-mira 颗粒 : ", grainAdjustItem.effectKey + ", " + grainAdjustItem.paramKey + ", " + grainAdjustItem.paramEffectKey);
        }

        {
            // 褪色
            AdjustItemKey fadeAdjustItem = new AdjustItemKey();
            fadeAdjustItem.effectType = Effect.Type.Fade;
            fadeAdjustItem.effectKey = Fade.class.getSimpleName();// 关联key
            fadeAdjustItem.paramKey = "Strength";// param key
            fadeAdjustItem.paramEffectKey = "Fade";// effect key
            list.add(fadeAdjustItem);
            GLogger.i("-mira 褪色 : ", fadeAdjustItem.effectKey + ", " + fadeAdjustItem.paramKey + ", " + fadeAdjustItem.paramEffectKey);
        }

        return list;
    }

    /**
     * Picks which tilt-shift effect class getTiltShiftAdjustItemKey addresses.
     */
    public enum TiltShiftType {
        Circle,
        Line,
        Gauss
    }

    /**
     * Picks the parameter within the chosen tilt-shift effect. Circle applies only to the Circle
     * type, Line1 and Line2 only to Line, and Gauss handles only Strong.
     */
    public enum TiltShiftParam {
        Strong,
        Boken,
        Circle,
        Line1,
        Line2
    }

    /**
     * effectType is always TiltShift. Boken and Strong use the type's "_BBlur" sub-effect, and the
     * shape params use the "_Single" one. Unsupported pairs leave paramKey and paramEffectKey
     * null: for example, (Gauss, Boken) gives effectKey "TiltShiftGauss" with no param. A null
     * type also leaves effectKey null.
     */
    public static AdjustItemKey getTiltShiftAdjustItemKey(TiltShiftType type, TiltShiftParam subtype) {
        AdjustItemKey key = new AdjustItemKey();
        key.effectType = Effect.Type.TiltShift;

        if (type == TiltShiftType.Circle) {
            key.effectKey = TiltShiftCircle.class.getSimpleName();
            if (subtype == TiltShiftParam.Boken) {
                key.paramEffectKey = "TiltShiftCircle_BBlur";
                key.paramKey = "bokehType";
            } else if (subtype == TiltShiftParam.Strong) {
                key.paramEffectKey = "TiltShiftCircle_BBlur";
                key.paramKey = "Strong";
            } else if (subtype == TiltShiftParam.Circle) {
                key.paramEffectKey = "TiltShiftCircle_Single";
                key.paramKey = "tiltShiftCircleParam";
            }
        } else if (type == TiltShiftType.Line) {
            key.effectKey = TiltShiftLine.class.getSimpleName();
            if (subtype == TiltShiftParam.Boken) {
                key.paramEffectKey = "TiltShiftLine_BBlur";
                key.paramKey = "bokehType";
            } else if (subtype == TiltShiftParam.Strong) {
                key.paramEffectKey = "TiltShiftLine_BBlur";
                key.paramKey = "Strong";
            } else if (subtype == TiltShiftParam.Line1) {
                key.paramEffectKey = "TiltShiftLine_Single";
                key.paramKey = "tiltShiftLineParam1";
            } else if (subtype == TiltShiftParam.Line2) {
                key.paramEffectKey = "TiltShiftLine_Single";
                key.paramKey = "tiltShiftLineParam2";
            }
        } else if (type == TiltShiftType.Gauss) {
            key.effectKey = TiltShiftGauss.class.getSimpleName();
            if (subtype == TiltShiftParam.Strong) {
                key.paramEffectKey = "DynamicGaussBlur";
                key.paramKey = "sigma";
            }
        }

        return key;


    }

    /**
     * Temperature and hue both delegate to getColorAdjustItem, so their sub-effect keys come from
     * AdvanceBase's data rather than from a fixed string.
     */
    public static AdjustItemKey getColorTemperature() {
        return getColorAdjustItem("Temperature");
    }

    public static AdjustItemKey getColorHue() {
        return getColorAdjustItem("Hue");
    }

    /**
     * Fixed address of the AdvanceBase curve param that getAdjustData leaves out. Unlike the
     * temperature and hue keys, its sub-effect key "LightZ_Base" is written here rather than read
     * from the effect data.
     */
    public static AdjustItemKey getColorCurve() {
        AdjustItemKey item = new AdjustItemKey();
        item.effectType = Effect.Type.AdvanceBase;
        item.effectKey = AdvanceBase.class.getSimpleName();
        item.paramKey = "Curve";
        item.paramEffectKey = "LightZ_Base";
        return item;
    }

    /**
     * Finds the first AdvanceBase param whose key equals the given one and copies its keys. With
     * no match, the loop ends without a break and all four fields of the returned item stay null.
     */
    private static AdjustItemKey getColorAdjustItem(String key) {
        Effect mAdvanceBase = EffectDataManager.getInstance().getEffect(AdvanceBase.class.getSimpleName());
        List<ParamItem> paramList = mAdvanceBase.getParam().getParamItemList();
        AdjustItemKey item = new AdjustItemKey();
        for (ParamItem paramItem : paramList) {
            if (!paramItem.key.equals(key)) {
                continue;
            }
            item.effectType = Effect.Type.AdvanceBase;
            item.effectKey = AdvanceBase.class.getSimpleName();
            item.paramKey = paramItem.key;
            item.paramEffectKey = paramItem.effectKey;
            break;
        }
        return item;
    }

    /**
     * 创建adjust key
     *
     * @param adjustItem param item
     * @param effectKey  effect key
     * @return adjust key
     */
    public static AdjustItemKey getLightAdjustItem(RecyclerLayout.LightingKeyItem adjustItem, String effectKey) {
        // The effect key comes from the caller, while the param key and sub-effect key are copied
        // from the lighting item, and effectType is fixed to Lighting.
        AdjustItemKey item = new AdjustItemKey();
        item.effectType = Effect.Type.Lighting;
        item.effectKey = effectKey;
        item.paramKey = adjustItem.key;
        item.paramEffectKey = adjustItem.effectKey;
        return item;
    }

    public static AdjustItemKey[] getSplitToneAdjustItemKeyList() {
        // Each row is {paramKey, paramEffectKey}: column 0 goes to paramKey and column 1 to
        // paramEffectKey below, so swapping the order inside a row would swap the two fields. All
        // five params share the "SplitTone" sub-effect.
        String[][] paramKeyList = {
                {"Shadow_Hue", "SplitTone"},
                {"Shadow_Saturation", "SplitTone"},
                {"Highlight_Hue", "SplitTone"},
                {"Highlight_Saturation", "SplitTone"},
                {"Balance", "SplitTone"},
        };
        // One slot per row, five in all, filled in row order, so index 0 is Shadow_Hue and index 4
        // is Balance.
        AdjustItemKey[] list = new AdjustItemKey[paramKeyList.length];
        for (int i = 0; i < paramKeyList.length; i++) {
            String[] paramKeys = paramKeyList[i];
            AdjustItemKey item = new AdjustItemKey();
            item.effectType = Effect.Type.SplitTone;
            item.effectKey = SplitTone.class.getSimpleName();
            item.paramEffectKey = paramKeys[1];
            item.paramKey = paramKeys[0];
            list[i] = item;
        }
        return list;
    }

    /**
     * Filter strength is the Opacity param of AlphaBlending's "Blend_Normal" sub-effect, and
     * nothing is read from effect data.
     */
    public static AdjustItemKey getFilterStrengthAdjustItemKey() {
        AdjustItemKey key = new AdjustItemKey();
        key.effectType = Effect.Type.AlphaBlending;
        key.effectKey = AlphaBlending.class.getSimpleName();
        key.paramKey = "Opacity";
        key.paramEffectKey = "Blend_Normal";
        return key;
    }

    /**
     * Returns two Lighting keys for the given effect, Opacity then textureAngle. Unlike the other
     * builders, these leave paramEffectKey null, so callers get only the effect and param keys.
     */
    public static List<AdjustItemKey> getEffectParamList(String effectKey) {
        ArrayList<AdjustItemKey> list = new ArrayList<AdjustItemKey>();
        AdjustItemKey key1 = new AdjustItemKey();
        key1.effectType = Effect.Type.Lighting;
        key1.effectKey = effectKey;
        key1.paramKey = "Opacity";
        list.add(key1);

        AdjustItemKey key2 = new AdjustItemKey();
        key2.effectType = Effect.Type.Lighting;
        key2.effectKey = effectKey;
        key2.paramKey = "textureAngle";
        list.add(key2);
        return list;
    }
}
