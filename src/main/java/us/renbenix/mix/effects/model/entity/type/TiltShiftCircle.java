/*
 * Builds a circular tilt-shift effect from three vector items sharing the tiltShiftCircleParam
 * key, told apart by their mask, blur and single effect keys. It adds a Strong float and a
 * bokehType float under the blur key. buildParamByParamStr restores that set from paramStr and
 * adds a default bokeh item when a stored string lacks one. Convert2OriginalTiltShift turns an
 * effect typed NewTiltShift with this class's key into this layout. It maps the
 * NewBokehTiltShiftCircle items onto the default builders, then rebuilds paramStr and the param
 * map.
 */
package us.renbenix.mix.effects.model.entity.type;

import android.support.annotation.Nullable;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.List;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;

/**
 * Circle tilt shift effect.
 */
public class TiltShiftCircle extends TiltShift {

    public static final String EFFECT_KEY_MASK = "TiltShiftCircle_Mask";
    public static final String EFFECT_KEY_BLUR = "TiltShiftCircle_BBlur";
    public static final String EFFECT_KEY_SINGLE = "TiltShiftCircle_Single";
    public static final String PARAM_KEY_CIRCLE_PARAM = "tiltShiftCircleParam";
    public static final String PARAM_KEY_CIRCLE_STRONG_PARAM = "Strong";
    public static final String PARAM_KEY_CIRCLE_BOKEH_PARAM = "bokehType";

    private static final String TAG = TiltShiftCircle.class.getSimpleName();

    public TiltShiftCircle() {
        type = Type.TiltShift.name();
        key = TiltShiftCircle.class.getSimpleName();
        gpuCmdStr = String.copyValueOf(("TiltShiftCircle_Fast;" +
                "guassFrame=<PyramidLevel>2</PyramidLevel><StandLength>400</StandLength><StandAmount>5</StandAmount>;" +
                PARAM_KEY_CIRCLE_PARAM + "=0.5,0.5,0.1,0.3").toCharArray());

        maskCmd = EFFECT_KEY_MASK;
        // The blur command carries a _Shape suffix, while noBokehBlurCmd keeps the bare blur key.
        blurCmd = EFFECT_KEY_BLUR + "_Shape";
        noBokehBlurCmd = EFFECT_KEY_BLUR;
        singleCmd = EFFECT_KEY_SINGLE;

        param = new Param();

        // Blur param.
        ParamVecItem blurParam = getDefaultBlurItem();
        // Single param.
        ParamVecItem singleParam = getDefaultSingleItem();
        // Mask param.
        ParamVecItem maskParam = getDefaultMaskItem();

        ParamFloatItem strongItem = getDefaultStrongItem();
        // Overrides whatever value the builder gave the Strong item.
        strongItem.value = 0.3f;

        ParamFloatItem bokehItem = getDefaultBokehItem();

        // Items are added in the order blur, single, mask, strong, bokeh; paramStr below is taken
        // only after all five.
        param.addParamItem(blurParam);
        param.addParamItem(singleParam);
        param.addParamItem(maskParam);
        param.addParamItem(strongItem);
        param.addParamItem(bokehItem);

        paramStr = param.toString();
        buildParamMap(param);
    }

    /**
     * Each builder returns a new item, so callers can change its value without touching other
     * instances.
     */
    private static ParamVecItem getDefaultBlurItem() {
        return new ParamVecItem(PARAM_KEY_CIRCLE_PARAM, EFFECT_KEY_BLUR, "0.5,0.5,0.15,0.35", "0.5,0.5,0.15,0.35");
    }

    private static ParamVecItem getDefaultSingleItem() {
        return new ParamVecItem(PARAM_KEY_CIRCLE_PARAM, EFFECT_KEY_SINGLE, "0.5,0.5,0.15,0.05", "0.5,0.5,0.15,0.05");
    }

    private static ParamVecItem getDefaultMaskItem() {
        return new ParamVecItem(PARAM_KEY_CIRCLE_PARAM, EFFECT_KEY_MASK, "0.5,0.5,0.15,0.35", "0.5,0.5,0.15,0.35");
    }

    private static ParamFloatItem getDefaultStrongItem() {
        return new ParamFloatItem(PARAM_KEY_CIRCLE_STRONG_PARAM, EFFECT_KEY_BLUR, 0.3f, 1.5f, 0.1f, 1, 0);
    }

    private static ParamFloatItem getDefaultBokehItem() {
        return new ParamFloatItem(PARAM_KEY_CIRCLE_BOKEH_PARAM, EFFECT_KEY_BLUR, 0, 5, 1, 0, 0);
    }

    @Override
    public void buildParamByParamStr() {
        param = Param.loadFromJsonStr(paramStr);
        // If loading yields null, an empty Param is used so the bokeh check below still runs.
        if (param == null) {
            param = new Param();
        }
        // Param strings without a bokeh item get the default one.
        boolean isHas = false;
        List<ParamItem> lists = param.getParamItemList(ParamFloatItem.class.getSimpleName());
        for (ParamItem item: lists) {
            if (PARAM_KEY_CIRCLE_BOKEH_PARAM.equals(item.key) && EFFECT_KEY_BLUR.equals(item.effectKey)) {
                isHas = true;
            }
        }

        // paramStr is rewritten only when the bokeh item is missing, keeping the stored string in
        // step with param; buildParamMap then runs in both cases.
        if (!isHas) {
            ParamFloatItem bokehItem = getDefaultBokehItem();
            param.addParamItem(bokehItem);

            paramStr = param.toString();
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
        // Never returns null; a failed copy falls back to a fresh TiltShiftCircle with defaults.
        return effect != null ? effect : new TiltShiftCircle();
    }

    /**
     * Converts a new-style circle tilt shift into the original tilt shift form.
     * @param newTiltshift new
     * @return a original Effect, or null if it can't be converted
     */
    @Nullable
    public static Effect Convert2OriginalTiltShift(TiltShift newTiltshift) {
        TiltShift orignalEffect = null;
        // Returns null for any effect not typed NewTiltShift, and also when the key is not
        // TiltShiftCircle, since orignalEffect then stays null.
        if (!"NewTiltShift".equals(newTiltshift.type)) {
            return orignalEffect;
        }

        if (TiltShiftCircle.class.getSimpleName().equals(newTiltshift.key)) {
            try {
                // The clone keeps the source's other fields; only param, type and paramStr are
                // replaced below.
                orignalEffect = (TiltShift) newTiltshift.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                GLogger.e(TAG, "Clone effect object fail!");
                return null;
            }

            Param param = new Param();
            List<ParamItem> lists = newTiltshift.param.getParamItemList(ParamFloatItem.class.getSimpleName());
            for (int i = 0; i < lists.size(); ++i) {
                ParamItem item = lists.get(i);
                if (PARAM_KEY_CIRCLE_BOKEH_PARAM.equals(item.key)
                        && "NewBokehTiltShiftCircle".equals(item.effectKey)) {
                    ParamFloatItem iitem = getDefaultBokehItem();
                    iitem.value = ((ParamFloatItem)item).value;
                    param.addParamItem(iitem);
                } else if ("maxBlur".equals(item.key)
                        && "NewBokehTiltShiftCircle".equals(item.effectKey)) {
                    ParamFloatItem iitem = getDefaultStrongItem();
                    float max = ((ParamFloatItem) item).max;
                    float min = ((ParamFloatItem) item).min;
                    // Rescales the source range against a fixed 1.2 factor: value 50 with min 0
                    // and max 100 gives 50 * 1.2 / 100 = 0.6, and a span under 1 divides by 1
                    // instead. If no maxBlur item exists, no Strong item is added.
                    iitem.value = ((ParamFloatItem) item).value * 1.2f / (Math.max(max - min, 1));
                    param.addParamItem(iitem);
                }
            }

            boolean isHasBlurParam = false;
            List<ParamItem> lis = newTiltshift.param.getParamItemList(ParamVecItem.class.getSimpleName());
            for (int i = 0; i < lis.size(); ++i) {
                ParamItem item = lis.get(i);
                if (PARAM_KEY_CIRCLE_PARAM.equals(item.key)
                        && "NewBokehTiltShiftCircle".equals(item.effectKey)) {
                    // Only four-component vectors are used; others are skipped and the next
                    // matching item is tried.
                    float[] arr = ((ParamVecItem) item).getValues();
                    if (arr.length != 4) {
                        continue;
                    }

                    ParamVecItem iitem = getDefaultBlurItem();
                    iitem.setValues(arr);
                    param.addParamItem(iitem);

                    iitem = getDefaultSingleItem();
                    // The single item reuses the first three components with the fourth set to
                    // 0.05, so 0.4,0.6,0.2,0.3 becomes 0.4,0.6,0.2,0.05.
                    arr[3] = 0.05f;
                    iitem.setValues(arr);
                    param.addParamItem(iitem);

                    isHasBlurParam = true;
                    // Only the first usable vector item is converted.
                    break;
                }
            }
            // Without a usable vector, default blur and single items stand in.
            if (!isHasBlurParam) {
                ParamVecItem iitem = getDefaultBlurItem();
                param.addParamItem(iitem);

                iitem = getDefaultSingleItem();
                param.addParamItem(iitem);
            }

            // The mask item is always the default, never taken from the source.
            ParamVecItem iitem = getDefaultMaskItem();
            param.addParamItem(iitem);

            orignalEffect.param = param;
            // Marks the copy with the plain TiltShift type, then snapshots paramStr and rebuilds
            // the map from the new param.
            orignalEffect.type = Effect.Type.TiltShift.name();
            orignalEffect.paramStr = param.toString();
            orignalEffect.buildParamMap(param);
        }

        return orignalEffect;
    }

}
