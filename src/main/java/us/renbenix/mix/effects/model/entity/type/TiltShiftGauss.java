/*
 * Defines a Gaussian tilt-shift effect whose only parameter is the sigma float on the
 * DynamicGaussBlur key, set to 1.0 in the constructor. buildParamByParamStr reloads param from
 * paramStr without filling defaults. Convert2OriginalTiltShift turns an effect typed NewTiltShift
 * with this class's key into a copy typed TiltShift that carries a single sigma item.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.support.annotation.Nullable;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.List;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;

/**
 * Gauss tilt shift effect.
 */
public class TiltShiftGauss extends TiltShift {

    public static final String EFFECT_KEY_BLUR = "DynamicGaussBlur";
    public static final String PARAM_KEY_GAUSS_STRONG_PARAM = "sigma";

    private static final String TAG = TiltShiftGauss.class.getSimpleName();

    public TiltShiftGauss() {
        type = Type.TiltShift.name();
        key = TiltShiftGauss.class.getSimpleName();

        param = new Param();
        ParamFloatItem strongItem = getDefaultStrongItem();
        // Replaces whatever value the builder gave the item, before paramStr is taken.
        strongItem.value = 1.0f;
        param.addParamItem(strongItem);
        paramStr = param.toString();
        buildParamMap(param);
    }

    private static ParamFloatItem getDefaultStrongItem() {
        return new ParamFloatItem(PARAM_KEY_GAUSS_STRONG_PARAM, EFFECT_KEY_BLUR, 1.0f, 5.0f, 0.1f, 1, 0);
    }

    @Override
    public void buildParamByParamStr() {
        param = Param.loadFromJsonStr(paramStr);
        // A null load falls back to an empty Param; unlike TiltShiftCircle, nothing is added and
        // paramStr is left as read.
        if (param == null) {
            param = new Param();
        }
        buildParamMap(param);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Effect effect = null;
        try {
            effect = (Effect)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Never returns null; a failed copy yields a fresh TiltShiftGauss with the default sigma.
        return effect != null ? effect : new TiltShiftGauss();
    }

    /**
     * Converts a new-style gauss tilt shift into the original tilt shift form.
     * @param newTiltshift new
     * @return a original Effect, or null if it can't be converted
     */
    @Nullable
    public static Effect Convert2OriginalTiltShift(TiltShift newTiltshift) {
        TiltShift orignalEffect = null;
        // Returns null for other types, and for a key other than TiltShiftGauss, since
        // orignalEffect then stays null.
        if (!"NewTiltShift".equals(newTiltshift.type)) {
            return orignalEffect;
        }

        if (TiltShiftGauss.class.getSimpleName().equals(newTiltshift.key)) {
            try {
                orignalEffect = (TiltShift) newTiltshift.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                GLogger.e(TAG, "Clone effect object fail!");
                return null;
            }

            Param param = new Param();
            boolean isHasStrongParam = false;
            List<ParamItem> lis = newTiltshift.param.getParamItemList(ParamFloatItem.class.getSimpleName());
            for (int i = 0; i < lis.size(); ++i) {
                ParamItem item = lis.get(i);
                // Only a sigma item on DynamicGaussBlur counts; its value is copied as is into a
                // fresh default item, and the loop stops at the first one.
                if (PARAM_KEY_GAUSS_STRONG_PARAM.equals(item.key)
                        && EFFECT_KEY_BLUR.equals(item.effectKey)) {

                    ParamFloatItem iitem = getDefaultStrongItem();
                    iitem.value = ((ParamFloatItem)item).value;
                    param.addParamItem(iitem);
                    isHasStrongParam = true;

                    break;

                }
            }

            // This guarantees exactly one sigma item in the result, using the default builder when
            // the source has none.
            if (!isHasStrongParam) {
                ParamFloatItem iitem = getDefaultStrongItem();
                param.addParamItem(iitem);
            }

            // param is set first so that paramStr and the map both reflect it.
            orignalEffect.param = param;
            orignalEffect.type = Effect.Type.TiltShift.name();
            orignalEffect.paramStr = param.toString();
            orignalEffect.buildParamMap(param);
        }

        return orignalEffect;
    }

}
