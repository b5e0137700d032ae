/*
 * Models the line-shaped tilt-shift effect as a set of GPU commands (blur, blur without bokeh,
 * single, mask) plus a Param holding each command's line position and line parameters and the blur
 * strength and bokeh type. The constructor builds the default Param, serialises it into paramStr
 * and indexes it with buildParamMap. buildParamByParamStr reverses that, restoring the Param from
 * the stored JSON string and adding a default bokeh item when one is absent.
 * Convert2OriginalTiltShift maps an effect stored under the "NewTiltShift" type back onto this
 * model, carrying over the values it can read and using defaults for the rest.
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

public class TiltShiftLine extends TiltShift {
    public static final String PARAM_KEY_LINE_PARAM1 = "tiltShiftLineParam1";
    public static final String PARAM_KEY_LINE_PARAM2 = "tiltShiftLineParam2";
    public static final String PARAM_KEY_LINE_STRONG_PARAM = "Strong";
    public static final String PARAM_KEY_LINE_BOKEH_PARAM = "bokehType";
    public static final String EFFECT_KEY_BLUR = "TiltShiftLine_BBlur";
    public static final String EFFECT_KEY_SINGLE = "TiltShiftLine_Single";
    public static final String EFFECT_KEY_MASK = "TiltShiftLine_Mask";

    private static final String TAG = TiltShiftLine.class.getSimpleName();

    /**
     * The type is the shared TiltShift type name, and the class name in key is what
     * Convert2OriginalTiltShift checks to recognise these effects.
     */
    public TiltShiftLine() {
        super();
        type = Effect.Type.TiltShift.name();
        key = TiltShiftLine.class.getSimpleName();
        gpuCmdStr = String.copyValueOf(
                ("TiltShiftLine_Fast;" +
                        "guassFrame=<PyramidLevel>2</PyramidLevel><StandLength>400</StandLength><StandAmount>5</StandAmount>;" +
                        PARAM_KEY_LINE_PARAM1 + "=0.5,0.5;" +
                        PARAM_KEY_LINE_PARAM2 + "=0.0,0.1,0.2").toCharArray());

        maskCmd = EFFECT_KEY_MASK;
        // The bokeh blur command is the blur key with "_Shape" appended, and the plain blur key
        // serves as the command used when there is no bokeh.
        blurCmd = EFFECT_KEY_BLUR + "_Shape";
        noBokehBlurCmd = EFFECT_KEY_BLUR;
        singleCmd = EFFECT_KEY_SINGLE;

        // Each command gets its own pair of line items (a two-value param1 and a three-value
        // param2), while Strong and bokehType are attached to the blur command only.
        param = new Param();
        ParamVecItem blurParam1 = getDefaultBlurItem1();
        ParamVecItem blurParam2 = getDefaultBlurItem2();
        ParamVecItem singleParam1 = getDefaultSingleItem1();
        ParamVecItem singleParam2 = getDefaultSingleItem2();
        ParamVecItem maskParam1 = getDefaultMaskItem1();
        ParamVecItem maskParam2 = getDefaultMaskItem2();
        ParamFloatItem strong = getDefaultStrongItem();
        // Sets the strength explicitly to 0.3, whatever the item's constructor stored.
        strong.value = 0.3f;
        ParamFloatItem bokehItem = getDefaultBokehItem();

        param.addParamItem(blurParam1);
        param.addParamItem(blurParam2);
        param.addParamItem(singleParam1);
        param.addParamItem(singleParam2);
        param.addParamItem(maskParam1);
        param.addParamItem(maskParam2);
        param.addParamItem(strong);
        param.addParamItem(bokehItem);
        // paramStr and the map from buildParamMap must both be built from the same Param so that
        // they agree.
        paramStr = param.toString();

        buildParamMap(param);
    }

    private static ParamVecItem getDefaultBlurItem1() {
        return new ParamVecItem(PARAM_KEY_LINE_PARAM1, EFFECT_KEY_BLUR,
                "0.5,0.5", "0.5,0.5");
    }

    private static ParamVecItem getDefaultBlurItem2() {
        return new ParamVecItem(PARAM_KEY_LINE_PARAM2, EFFECT_KEY_BLUR,
                "0.0,0.15,0.35", "0.0,0.15,0.35");
    }

    private static ParamVecItem getDefaultSingleItem1() {
        return new ParamVecItem(PARAM_KEY_LINE_PARAM1, EFFECT_KEY_SINGLE,
                "0.5,0.5", "0.5,0.5");
    }

    private static ParamVecItem getDefaultSingleItem2() {
        return new ParamVecItem(PARAM_KEY_LINE_PARAM2, EFFECT_KEY_SINGLE,
                "0.0,0.15,0.05", "0.0,0.15,0.05");
    }

    private static ParamVecItem getDefaultMaskItem1() {
        return new ParamVecItem(PARAM_KEY_LINE_PARAM1, EFFECT_KEY_MASK,
                "0.5,0.5", "0.5,0.5");
    }

    private static ParamVecItem getDefaultMaskItem2() {
        return new ParamVecItem(PARAM_KEY_LINE_PARAM2, EFFECT_KEY_MASK,
                "0.0,0.15,0.35", "0.0,0.15,0.35");
    }

    private static ParamFloatItem getDefaultStrongItem() {
        return new ParamFloatItem(PARAM_KEY_LINE_STRONG_PARAM, EFFECT_KEY_BLUR,
                0.3f, 1.5f, 0.1f, 1.0f, 0.0f);
    }

    private static ParamFloatItem getDefaultBokehItem() {
        return new ParamFloatItem(PARAM_KEY_LINE_BOKEH_PARAM, EFFECT_KEY_BLUR,
                0f, 5f, 1f, 0f, 0f);
    }

    @Override
    public void buildParamByParamStr() {
        param = Param.loadFromJsonStr(paramStr);
        if (param == null) {
            param = new Param();
        }

        // Strings saved without a bokehType item for the blur command get the default one
        // appended. paramStr is rewritten only in that case, so the next load finds the item.
        boolean bokehExist = false;
        List<ParamItem> floatList = param.getParamItemList(ParamFloatItem.class.getSimpleName());
        for (ParamItem item : floatList) {
            if (PARAM_KEY_LINE_BOKEH_PARAM.equals(item.key)
                    && EFFECT_KEY_BLUR.equals(item.effectKey)) {
                bokehExist = true;
                break;
            }
        }

        if (!bokehExist) {
            ParamFloatItem bokehItem = getDefaultBokehItem();
            param.addParamItem(bokehItem);
            paramStr = param.toString();
        }
        buildParamMap(param);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TiltShiftLine newObj = null;
        try {
            newObj = (TiltShiftLine) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (newObj == null) {
            newObj = new TiltShiftLine();
        }
        return newObj;
    }

    @Nullable
    public static Effect Convert2OriginalTiltShift(TiltShift obj) {
        if (!"NewTiltShift".equals(obj.type)) {
            return null;
        }
        if (!TiltShiftLine.class.getSimpleName().equals(obj.key)) {
            return null;
        }

        TiltShift e = null;
        try {
            e = (TiltShift) obj.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            GLogger.e(TAG, "Clone effect object fail!");
            return null;
        }

        Param param = new Param();

        // Float items are cast to ParamFloatItem because they were fetched by that class's simple
        // name. Without a maxBlur item the result gets no Strong item, and without a bokeh item it
        // gets no bokehType item.
        List<ParamItem> floatItemList = obj.param.getParamItemList(ParamFloatItem.class.getSimpleName());
        for (int i = 0; i < floatItemList.size(); i++) {
            ParamFloatItem item = (ParamFloatItem) floatItemList.get(i);

            if (TiltShiftLine.PARAM_KEY_LINE_BOKEH_PARAM.equals(item.key)
                    && "NewBokehTiltShiftLine".equals(item.effectKey)) {
                ParamFloatItem bokehItem = getDefaultBokehItem();
                bokehItem.value = item.value;
                param.addParamItem(bokehItem);
            } else if ("maxBlur".equals(item.key)
                    && "NewBokehTiltShiftLine".equals(item.effectKey)) {
                // Map the max blur of the new effect onto the strong value
                ParamFloatItem strongItem = getDefaultStrongItem();
                // Divides by the item's range, with a floor of 1. For example, value 5 with min 0
                // and max 10 gives 5 × 1.2 / 10 = 0.6, while a range of 0.5 is treated as 1, so
                // value 0.5 gives 0.6.
                float diff = Math.max(item.max - item.min, 1.0f);
                strongItem.value = (item.value * 1.2f) / diff;
                param.addParamItem(strongItem);
            }
        }

        boolean param1Exist = false;
        boolean param2Exist = false;
        List<ParamItem> vecItemList = obj.param.getParamItemList(ParamVecItem.class.getSimpleName());
        // The first item with the right number of values wins for each key (two for param1, three
        // for param2). Items of the wrong length are skipped, and the loop ends once both keys
        // have been found.
        for (int i = 0; i < vecItemList.size() && !(param1Exist && param2Exist); i++) {
            ParamVecItem item = (ParamVecItem) vecItemList.get(i);
            if (TiltShiftLine.PARAM_KEY_LINE_PARAM1.equals(item.key)
                    && "NewBokehTiltShiftLine".equals(item.effectKey)) {

                if (!param1Exist) {
                    float[] values = item.getValues();
                    if (values.length == 2) {
                        param1Exist = true;

                        ParamVecItem blurItem = getDefaultBlurItem1();
                        blurItem.setValues(values);
                        param.addParamItem(blurItem);
                        ParamVecItem singleItem = getDefaultSingleItem1();
                        singleItem.setValues(values);
                        param.addParamItem(singleItem);
                    }
                }
            } else if (TiltShiftLine.PARAM_KEY_LINE_PARAM2.equals(item.key)
                    && "NewBokehTiltShiftLine".equals(item.effectKey)) {

                if (!param2Exist) {
                    float[] values = item.getValues();
                    if (values.length == 3) {
                        param2Exist = true;

                        ParamVecItem blurItem = getDefaultBlurItem2();
                        blurItem.setValues(values);
                        param.addParamItem(blurItem);
                        ParamVecItem singleItem = getDefaultSingleItem2();
                        // The single command's third line value is forced to 0.05, the same as its
                        // default, instead of taking the source value.
                        values[2] = 0.05f;
                        singleItem.setValues(values);
                        param.addParamItem(singleItem);
                    }
                }
            }
        }

        // Any line parameter not found, or found only with the wrong length, falls back to the
        // default for both the blur and the single command.
        if (!param1Exist) {
            param.addParamItem(getDefaultBlurItem1());
            param.addParamItem(getDefaultSingleItem1());
        }
        if (!param2Exist) {
            param.addParamItem(getDefaultBlurItem2());
            param.addParamItem(getDefaultSingleItem2());
        }

        // Mask items always start from their defaults, since the source's mask values are never
        // read.
        param.addParamItem(getDefaultMaskItem1());
        param.addParamItem(getDefaultMaskItem2());

        e.param = param;
        // The clone is retyped to the shared TiltShift type, and paramStr and the param map are
        // rebuilt from the new Param so that all three agree.
        e.type = Effect.Type.TiltShift.name();
        e.paramStr = param.toString();
        e.buildParamMap(param);

        return e;
    }
}
