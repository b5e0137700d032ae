/*
 * Builds per-effect render models from a composite effect and drives the native renderer with
 * them. The static factories turn an effect list, a random pick or an earlier model array into an
 * array indexed by Effect.Type ordinal, with null in each slot whose type is absent; TiltShift
 * entries get the TiltShiftMakePhotoModel subclass. Each instance holds a GPU command string from
 * EffectFactory, parameter entries keyed by effectKey+key, extra fragments appended to the
 * command, and an optional texture path and index taken from the effect. setEffect or
 * setEffectParams must run before make(), which sends these to an EffectGroupRendererMethod in a
 * fixed order and calls listener.fail() on the first failing step.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import us.renbenix.androidsdk.PGNativeMethod;
import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.EffectFactory;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamNoEffectItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.texture.Texture;
import us.renbenix.mix.effects.model.entity.texture.TextureItem;
import us.renbenix.mix.effects.model.entity.type.AdvanceBase;
import us.renbenix.mix.effects.model.entity.type.AlphaBlending;
import us.renbenix.mix.effects.model.entity.type.Grain;
import us.renbenix.mix.effects.model.entity.type.ShadowHighlights;
import us.renbenix.mix.effects.model.entity.type.SplitTone;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;
import us.renbenix.mix.toolkit.utils.ConstantUtil;

/**
 * 原有渲染流程Model
 */
public class MakePhotoModel {

    private static final    String TAG                  = MakePhotoModel.class.getName();
    /**
     * Sentinel meaning no texture; the field textureIndex starts at this value and hasTexture()
     * compares against it.
     */
    private static final    int    DEFAULT_TEXTURE_INDEX            = -1;
    /**
     * Old base effect name that getGpuCmd and getRevisedEffectForSdk rewrite to the new name below
     * before it reaches the SDK.
     */
    private static          String sOldLightZBaseEffectStr          = "LightZ_Base";
    private static          String sNewLightZBaseEffectStr          = "LightZ_Base_NewCurve";

    private String gpuCmd;//sdk渲染命令字符串
    private Effect effect;//当前处理的effect
    private int    textureWidth;
    private int    textureHeight;
    /**
     * Becomes true only after getTextureARGB decodes the texture; make() skips uploading the
     * texture file by path while isSetedTexture() reports true.
     */
    private boolean setTexture;

    /**
     * One effect parameter as the triple child effect key, parameter key and string value;
     * instances live in mParamsMap under the key effectKey+key.
     */
    public static class ParamsModel {

        private String effectKey;
        private String key;
        private String value;

        /**
         * Copy constructor that makes new String instances of all three fields; new String(null)
         * throws NullPointerException, so every field of the source must be set.
         */
        public ParamsModel(ParamsModel model){
            this.setEffectKey(new String(model.getEffectKey()));
            this.setKey(new String((model.getKey())));
            this.setValue(new String(model.getValue()));
        }

        public ParamsModel(){

        }

        public String getEffectKey() {
            return effectKey;
        }

        public void setEffectKey(String effectKey) {
            this.effectKey = effectKey;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Both methods fall back to Object, so equality is identity: two instances with identical
         * fields are not equal and hash differently.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Decides which field names a composite item in the effect cache: Filter, Lighting, TiltShift,
     * the literal "NewTiltShift" and LUT are found by the item's key, every other type by its type
     * name. A null type gives false.
     */
    public static boolean shouldGetEffectByKey(String effectType) {
        return effectType != null &&
                (effectType.equals(Effect.Type.Filter.name()) ||
                        effectType.equals(Effect.Type.Lighting.name()) ||
                        effectType.equals(Effect.Type.TiltShift.name()) ||
                        effectType.equals("NewTiltShift") ||
                        effectType.equals(Effect.Type.LUT.name())
                );
    }

    /**
     * Fetches the effect from EffectDataManager by key or type (chosen by shouldGetEffectByKey),
     * overwrites its paramStr with the string saved in the composite item, then forces a param
     * rebuild so the params reflect that string. For example a Filter item with key "F1" is
     * fetched with getEffect("F1"), while a Grain item is fetched with getEffect("Grain").
     */
    public static Effect getEffectByEffect(Effect compositeEffectItem) {
        Effect effect;
        //effect存入缓存的key与type是不一样的，这里（composite）为了找到effect的key
        if (shouldGetEffectByKey(compositeEffectItem.type)) {
            effect = EffectDataManager.getInstance().getEffect(compositeEffectItem.key);
            effect.paramStr = compositeEffectItem.paramStr; //给拿出来的effect赋上自己保存在composite中的参数
        }
        else {
            effect = EffectDataManager.getInstance().getEffect(compositeEffectItem.type);
            effect.paramStr = compositeEffectItem.paramStr; //给拿出来的effect赋上自己保存在composite中的参数
        }

        //为effect强制重建param
        effect.getParam(true);

        return effect;
    }


    //生成模型数组
    public static MakePhotoModel[] getMakePhotoModelArrayEx(CompositeEffect compositeEffect, Set<String> filterSet) {
        // One slot per Effect.Type value, indexed by ordinal; if the list holds two items of the
        // same type, the later one overwrites the earlier.
        MakePhotoModel[] photoModelList = new MakePhotoModel[Effect.Type.values().length];

        // A null composite or list gives an array of nulls, never null itself.
        if (compositeEffect == null || compositeEffect.effectList == null) {
            return photoModelList;
        }

        for (Effect compositeEffectItem : compositeEffect.effectList) {
            // filterSet holds type names to skip; a null set skips nothing.
            if(filterSet != null && filterSet.contains(compositeEffectItem.type)) continue;

            MakePhotoModel copyModel;
            // TiltShift gets its own model subclass with make type 1; every other type uses the
            // base class.
            if (compositeEffectItem.type.equals(Effect.Type.TiltShift.name())) {
                copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel)copyModel).setMakeType(1);
            }
            else {
                copyModel = new MakePhotoModel();
            }

            Effect effect = getEffectByEffect(compositeEffectItem);

            // setEffectParams records every parameter item, including those still at their default
            // value.
            copyModel.setEffectParams(effect);

            // Effect.Type.valueOf throws IllegalArgumentException when the item's type string is
            // not the name of an enum constant.
            int effectTypeIndex = Effect.Type.valueOf(compositeEffectItem.type).ordinal();
            photoModelList[effectTypeIndex] = copyModel;
        }
        return photoModelList;
    }


    //按参数filterSet过滤生成模型数组
    public static MakePhotoModel[] getMakePhotoModelArrayForWithFilter(CompositeEffect compositeEffect, Set<String> filterSet) {
        // Same result as getMakePhotoModelArrayEx: items whose type is in filterSet are skipped,
        // the rest are looked up in the data manager and stored by type ordinal.
        MakePhotoModel[] photoModelList = new MakePhotoModel[Effect.Type.values().length];

        if (compositeEffect == null || compositeEffect.effectList == null) {
            return photoModelList;
        }

        for (int i = 0; i < compositeEffect.effectList.size(); i++) {

            if(filterSet == null || !filterSet.contains(compositeEffect.effectList.get(i).type)) {

                Effect compositeEffectItem = compositeEffect.effectList.get(i);

                MakePhotoModel copyModel;
                if (compositeEffectItem.type.equals(Effect.Type.TiltShift.name())) {
                    copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                    ((TiltShiftMakePhotoModel)copyModel).setMakeType(1);
                }
                else {
                    copyModel = new MakePhotoModel();
                }

                Effect effect = getEffectByEffect(compositeEffectItem);

                copyModel.setEffectParams(effect);

                int effectTypeIndex = Effect.Type.valueOf(compositeEffectItem.type).ordinal();
                photoModelList[effectTypeIndex] = copyModel;
            }
        }

        return photoModelList;
    }

    /**
     * Like getEffectByEffect but reads from the given EffectModel and works on a clone, so writing
     * paramStr and rebuilding params change the clone, not the entry held by the model.
     */
    public static Effect getEffectByEffectForComposite(Effect compositeEffectItem, EffectModel model) {

        Effect effect = null;
        if (shouldGetEffectByKey(compositeEffectItem.type)) {
            try {
                effect = (Effect) model.getEffectByKey(compositeEffectItem.key).clone();
                effect.paramStr = compositeEffectItem.paramStr; // 给拿出来的effect赋上自己保存在composite中的参数
            }
            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                effect = (Effect) model.getEffectByKey(compositeEffectItem.type).clone();
                effect.paramStr = compositeEffectItem.paramStr; // 给拿出来的effect赋上自己保存在composite中的参数
            }
            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        //为effect强制重建param
        effect.getParam(true);
        return effect;
    }


    //EffectModel model参数未使用
    public static MakePhotoModel[] getMakePhotoModelArray(CompositeEffect compositeEffect, EffectModel model) {
        // Delegates with no filter, so every item in the composite gets a model.
        return getMakePhotoModelArrayEx(compositeEffect, null);
    }


    public static MakePhotoModel[] getMakePhotoModelArray(CompositeEffect compositeEffect) {
        return getMakePhotoModelArrayEx(compositeEffect, null);
    }

    // 对比专用，没有取EffectModel中的所有参数
    public static MakePhotoModel[] getMakePhotoModelArrayForCompare(CompositeEffect compositeEffect) {
        // Uses a clone of each composite item as is, with no lookup, and setEffect records only
        // parameters that differ from their defaults.
        MakePhotoModel[] photoModelList = new MakePhotoModel[Effect.Type.values().length];
        if (compositeEffect == null || compositeEffect.effectList == null) {
            return photoModelList;
        }

        for (int i = 0; i < compositeEffect.effectList.size(); i++) {
            Effect compositeEffectItem = compositeEffect.effectList.get(i);
            MakePhotoModel copyModel;

            if (compositeEffectItem.type.equals(Effect.Type.TiltShift.name())) {
                copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel)copyModel).setMakeType(1);
            }
            else {
                copyModel = new MakePhotoModel();
            }

            // If cloning fails, the model still goes into the array but has no effect and no
            // command.
            try {
                copyModel.setEffect((Effect) compositeEffectItem.clone());
            }
            catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            int effectTypeIndex = Effect.Type.valueOf(compositeEffectItem.type).ordinal();
            photoModelList[effectTypeIndex] = copyModel;
        }
        return photoModelList;

    }

    // 对比专用，有取EffectModel中的所有参数
    public static MakePhotoModel[] getMakePhotoModelArrayForCompare(CompositeEffect compositeEffect, EffectModel model) {
        // Looks up each item in the EffectModel through getEffectByEffectForComposite, then
        // applies it with setEffect, which records only non-default parameters.
        MakePhotoModel[] photoModelList = new MakePhotoModel[Effect.Type.values().length];
        if (compositeEffect == null || compositeEffect.effectList == null) {
            return photoModelList;
        }

        for (int i = 0; i < compositeEffect.effectList.size(); i++) {
            Effect compositeEffectItem = compositeEffect.effectList.get(i);
            MakePhotoModel copyModel;

            if (compositeEffectItem.type.equals(Effect.Type.TiltShift.name())) {
                copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel)copyModel).setMakeType(1);
            }
            else {
                copyModel = new MakePhotoModel();
            }

            Effect effect = getEffectByEffectForComposite(compositeEffectItem, model);
            copyModel.setEffect(effect);
            int effectTypeIndex = Effect.Type.valueOf(compositeEffectItem.type).ordinal();
            photoModelList[effectTypeIndex] = copyModel;
        }
        return photoModelList;
    }
    
    /**
     * True unless textureIndex still holds the -1 sentinel, meaning setEffect or setEffectParams
     * found a texture item.
     */
    public boolean hasTexture() {
        return DEFAULT_TEXTURE_INDEX != textureIndex;
    }

    /**
     * Keeps the model references whose slot lies within the inclusive range [filterStartIndex,
     * filterEndIndex] and leaves all other slots null; for example start 2 and end 4 keep slots 2,
     * 3 and 4. The models are shared with the input, not copied.
     */
    public static MakePhotoModel[] getMakePhotoModelArrayWithFilter(MakePhotoModel[] modelArray,
                                                                     int filterStartIndex, int filterEndIndex) {
        MakePhotoModel[] filterModelArray = new MakePhotoModel[Effect.Type.values().length];
        for (int i = 0; i < modelArray.length; i++) {
            if (i < filterStartIndex || i > filterEndIndex) {
                continue;
            }
            filterModelArray[i] = modelArray[i];
        }
        return filterModelArray;
    }

    /**
     * Builds a new model for each non-null slot within the inclusive index range, sharing the
     * Effect object but with its own parameter and extra-fragment entries. Returns null instead of
     * an array when no slot in the range holds a model.
     */
    public static MakePhotoModel[] getNewMakePhotoModelArrayWithFilter(MakePhotoModel[] modelArray,
                                                                        int filterStartIndex, int filterEndIndex) {
        boolean isStartToEndNull = true;
        MakePhotoModel[] filterModelArray = new MakePhotoModel[Effect.Type.values().length];
        for (int i = 0; i < modelArray.length; i++) {
            if (i < filterStartIndex || i > filterEndIndex || modelArray[i] == null) {
                continue;
            }
            MakePhotoModel copyModel;
            // TiltShift copies here always get make type 1, whatever the source model had.
            if (modelArray[i].getEffect().type.equals(Effect.Type.TiltShift.name())) {
                copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel)copyModel).setMakeType(1);
            }
            else {
                copyModel = new MakePhotoModel();
            }
            filterModelArray[i] = copyModel;
            // setEffect first fills the copy with the effect's non-default values; the loops below
            // then write the source model's entries over them, so on a shared key the source's
            // value wins.
            filterModelArray[i].setEffect(modelArray[i].getEffect());
            Iterator<ParamsModel> iterator_j = modelArray[i].getParamsMap().values().iterator();
            while (iterator_j.hasNext()) {
                ParamsModel model = iterator_j.next();
                // setParams creates a new ParamsModel for the copy, so later edits to the copy's
                // values do not reach the source model.
                filterModelArray[i].setParams(model.effectKey, model.key, model.value);
            }
            Map<String, String> map =  modelArray[i].getNoEffectParamMap();
            Iterator<String> iterator_k = map.keySet().iterator();
            while (iterator_k.hasNext()) {
                String key = iterator_k.next();
                filterModelArray[i].setNoEffectParams(key, map.get(key));
            }
            // Reached only after a slot was copied, so the null return below happens only when
            // every in-range slot was null.
            isStartToEndNull = false;
        }

        if(isStartToEndNull == true) {
            filterModelArray = null;
        }

        return filterModelArray;
    }

    /**
     * Same copy as the range overload, but filterSet lists the type ordinals to drop, and it must
     * not be null because contains is called on it directly.
     */
    public static MakePhotoModel[] getNewMakePhotoModelArrayWithFilter(MakePhotoModel[] modelArray,
                                                                       HashSet<Integer> filterSet/*表示要过滤掉的效果*/) {
        boolean isBeforeFilterAllNull = true;
        MakePhotoModel[] filterModelArray = new MakePhotoModel[Effect.Type.values().length];
        for (int i = 0; i < modelArray.length; i++) {
            if (filterSet.contains(i) || modelArray[i] == null) {
                continue;
            }
            MakePhotoModel copyModel;
            // The cast relies on TiltShift slots holding a TiltShiftMakePhotoModel, which every
            // factory in this class ensures; the source's make type is carried over.
            if (modelArray[i].getEffect().type.equals(Effect.Type.TiltShift.name())) {
                copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel)copyModel).setMakeType(((TiltShiftMakePhotoModel)modelArray[i]).getMakeType());
            }
            else {
                copyModel = new MakePhotoModel();
            }
            filterModelArray[i] = copyModel;
            filterModelArray[i].setEffect(modelArray[i].getEffect());
            Iterator<ParamsModel> iterator_j = modelArray[i].getParamsMap().values().iterator();
            while (iterator_j.hasNext()) {
                ParamsModel model = iterator_j.next();
                filterModelArray[i].setParams(model.effectKey, model.key, model.value);
            }
            Map<String, String> map =  modelArray[i].getNoEffectParamMap();
            Iterator<String> iterator_k = map.keySet().iterator();
            while (iterator_k.hasNext()) {
                String key = iterator_k.next();
                filterModelArray[i].setNoEffectParams(key, map.get(key));
            }
            isBeforeFilterAllNull = false;
        }
        /*如果未被过滤的effect全部为null，返回null*/
        if(isBeforeFilterAllNull) {
            filterModelArray = null;
        }
        return filterModelArray;
    }

    /**
     * Uses the given effects directly, without lookup or cloning; setEffect records only
     * non-default parameters.
     */
    public static MakePhotoModel[] getMakePhotoModelArrayByClonedEffectList(List<Effect> effectList) {
        MakePhotoModel[] photoModelList = new MakePhotoModel[Effect.Type.values().length];
        if (effectList == null) {
            return photoModelList;
        }

        for (Effect compositeEffectItem : effectList) { 

            MakePhotoModel copyModel;
            if (compositeEffectItem.type.equals(Effect.Type.TiltShift.name())) {
                copyModel = (MakePhotoModel) new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel)copyModel).setMakeType(1);
            }
            else {
                copyModel = new MakePhotoModel();
            }
            copyModel.setEffect(compositeEffectItem);
            int effectTypeIndex = Effect.Type.valueOf(compositeEffectItem.type).ordinal();
            photoModelList[effectTypeIndex] = copyModel;
        }
        return photoModelList;
    }

    // 此函数没有将MakePhotoModel上整个参数放到effect中
    public static CompositeEffect getCompositeEffect(MakePhotoModel[] modelArray) {
        // Effects are added in type-ordinal order, not in the order they had in any earlier list.
        CompositeEffect compositeEffect = new CompositeEffect();
        for (MakePhotoModel makePhotoModel : modelArray) {
            if (makePhotoModel != null) {
                compositeEffect.addEffect(makePhotoModel.getEffect());
            }
        }
        return compositeEffect;
    }

    /**
     * Gives each effect type its own Random seeded from one unseeded generator, so the draws for
     * one type do not shift the picks of another.
     */
    public static Random[] getCompositeRandomArray() {
        Random tempRandom = new Random();
        Random[] randomArray = new Random[Effect.Type.values().length];
        for (int i = 0; i < randomArray.length; i++) {
            randomArray[i] = new Random(tempRandom.nextInt());
        }
        return randomArray;
    }

    /**
     * Fills only the Filter, Lighting and Frame slots, each with an effect chosen from the model's
     * list by that type's Random; a type with an empty list stays null. randomArray needs at least
     * one entry per Effect.Type, usually from getCompositeRandomArray.
     */
    public static MakePhotoModel[] getRandomComposite(EffectModel model, Random[] randomArray) {
        MakePhotoModel[] photoModelList = new MakePhotoModel[Effect.Type.values().length];
        for (Effect.Type type : Effect.Type.values()) {
            if (type == Effect.Type.Filter || type == Effect.Type.Lighting || type == Effect.Type.Frame) {
                List<Effect> effectList = model.getEffectList(type);
                if (effectList.size() == 0) continue;
                int index = randomArray[type.ordinal()].nextInt(effectList.size());
                MakePhotoModel photoModel = new MakePhotoModel();
                photoModel.setEffect(effectList.get(index));
                photoModelList[type.ordinal()] = photoModel;
            }
        }
        return photoModelList;
    }

    private int    textureIndex = DEFAULT_TEXTURE_INDEX;
    /**
     * Set to the path of the last texture item the effect lists, built as textureDir plus
     * separator plus item name.
     */
    private String texturePath;
    //渲染模式参数命令
    private Map<String, ParamsModel> mParamsMap = new HashMap<String, ParamsModel>();

    //非opengl渲染的渲染命令
    private Map<String, String> mNoEffectParamsMap = new HashMap<String, String>();

    /**
     * True once any parameter entry is stored; make() then sends each entry to the renderer.
     */
    public boolean hasParams() {
        return mParamsMap.size() != 0;
    }

    private boolean scrollStopMake = false;

    public Effect getEffect() {
        return effect;
    }

    /**
     * Derives the command from the effect and records only parameter values that differ from their
     * defaults, except curve items, which are always recorded. The maps are not cleared first, so
     * entries from an earlier effect on this model remain.
     */
    public void setEffect(Effect effect) {
        gpuCmd = EffectFactory.getGPUCmd(effect); //SplitTone曲线参数由sdk生成，所以这里并不能完成效果参数的设定工作
        Texture texture = effect.getTexture();
        if (texture != null && texture.items != null && texture.items.size() != 0) {
            // With several texture items each one overwrites index and path, so only the last item
            // is kept.
            for (TextureItem textureItem : texture.items) {
                setTextureIndex(textureItem.index);
                setTexturePath(texture.textureDir + File.separator + textureItem.name);
            }
        }

        Param param = effect.getParam();
        if (param != null) {
            for (ParamItem item : param.getParamItemList()) {
                if (item instanceof ParamFloatItem) {
                    ParamFloatItem paramItem = (ParamFloatItem) item;
                    // Exact float comparison: a value of 0.5 with default 0.5 is skipped, while
                    // 0.50001 is recorded.
                    if (paramItem.value != paramItem.defaultValue) {
                        setParams(paramItem.effectKey, paramItem.key, String.valueOf(paramItem.value));
                    }
                }
                else if (item instanceof ParamNoEffectItem) {
                    ParamNoEffectItem paramItem = (ParamNoEffectItem) item;
                    if (paramItem.value != paramItem.defaultValue) {
                        setNoEffectParams(paramItem.key, String.valueOf(paramItem.value));
                    }
                }
                else if (item instanceof ParamVecItem) {
                    ParamVecItem paramItem = (ParamVecItem) item;
                    // TextUtils.equals treats two nulls as equal, so a vector with both value and
                    // default null is skipped.
                    if (!TextUtils.equals(paramItem.value, paramItem.defaultValue)) {
                        setParams(paramItem.effectKey, paramItem.key, paramItem.value);
                    }
                }
                else if (item instanceof ParamCurveItem) {
                    ParamCurveItem paramitem = (ParamCurveItem) item;
                    String value;
                    // A null curve value is stored as an empty string, so the command later reads
                    // "key=" rather than "key=null".
                    if(paramitem.value == null) {
                        value = "";
                    }
                    else {
                        value = paramitem.value;
                    }
                    setParams(paramitem.effectKey, paramitem.key, value);
                }
            }
        }

        this.effect = effect;
    }

    /**
     * With extra fragments present, returns a copy of the command with "|key=value" appended for
     * each entry, leaving the field unchanged and skipping the base rename. Otherwise, for
     * AdvanceBase effects, renames the base effect in the field itself: "Effect=LightZ_Base;X=1"
     * becomes "Effect=LightZ_Base_NewCurve;X=1".
     */
    private String getGpuCmd() {
        if (mNoEffectParamsMap.size() != 0) {
            StringBuilder paramsBuilder = new StringBuilder(gpuCmd);

            // On one specific device model and for one skin effect key, a smoothing segment in the
            // command is replaced with "Effect=Normal" before the fragments are appended.
            if ("MI 3".equals(Build.MODEL)) {
                if (effect != null && "C360_Skin_Red".equals(effect.key)) {
                    paramsBuilder = new StringBuilder(gpuCmd.replaceAll(
                            "Effect=Portrait_Smooth;Level=0.3",
                            "Effect=Normal"));
                }
            }

            // HashMap iteration order is unspecified, so the order of appended fragments may vary
            // between runs.
            for (String key : mNoEffectParamsMap.keySet()) {
                String item = "|" + key + "=" + mNoEffectParamsMap.get(key);
                paramsBuilder.append(item);
            }
            return paramsBuilder.toString();
        }

        if (effect instanceof AdvanceBase) {
            // The trailing semicolon in the check stops a second rename, because a renamed command
            // starts with "Effect=LightZ_Base_NewCurve;" and no longer matches.
            if (gpuCmd.startsWith("Effect="+sOldLightZBaseEffectStr+";")) {
                gpuCmd = gpuCmd.replaceFirst(sOldLightZBaseEffectStr, sNewLightZBaseEffectStr);
            }
        }
        return gpuCmd;
    }

    public void setGpuCmd(String gpuCmd) {
        this.gpuCmd = gpuCmd;
    }

    /**
     * Maps the old base name, case-insensitively, to the new one so that parameter child keys
     * match a renamed command; any other key is returned unchanged.
     */
    private String getRevisedEffectForSdk(String origEffectKey) {

        if (sOldLightZBaseEffectStr.equalsIgnoreCase(origEffectKey)) {
            return sNewLightZBaseEffectStr;
        } else {
            return origEffectKey;
        }
    }


    public int getTextureIndex() {
        return textureIndex;
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public String getTexturePath() {
        return texturePath;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

    /**
     * Decodes the image at texturePath and returns its pixels as a row-major ARGB array of width
     * times height ints (100x50 gives 5000). It stores the size, frees the bitmap and marks the
     * texture as set. On decode failure it returns null and changes neither size nor flag.
     */
    public int[] getTextureARGB() {
        int[] textureARGB;
        Bitmap bitmap = BitmapFactory.decodeFile(texturePath);
        GLogger.d(TAG, "texturePath:" + texturePath);
        if (bitmap == null) {
            GLogger.e(TAG, "decode texture failed:" + texturePath);
            return null;
        }
        textureHeight = bitmap.getHeight();
        textureWidth = bitmap.getWidth();
        textureARGB = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(textureARGB,  0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();
        setTexture = true;
        return textureARGB;
    }

    /**
     * True only after a successful getTextureARGB and while the global needClearTexture flag is
     * false.
     */
    public boolean isSetedTexture(){
        return setTexture && !ConstantUtil.needClearTexture;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    /**
     * Unlike setEffect, records every parameter item whatever its value, after forcing a param
     * rebuild through getParam(true).
     */
    public void setEffectParams(Effect effect) {
        setEffectParamsEx(effect, true);
    }

    private void setEffectParamsEx(Effect effect, boolean isWithParamsValue) {
        gpuCmd = EffectFactory.getGPUCmd(effect);
        Texture texture = effect.getTexture();
        if (texture != null && texture.items != null && texture.items.size() != 0) {
            for (TextureItem textureItem : texture.items) {
                setTextureIndex(textureItem.index);
                setTexturePath(texture.textureDir + File.separator + textureItem.name);
            }
        }

        // Curve values are stored here as they are, null included, unlike setEffect, which
        // replaces null with an empty string.
        for (ParamItem item : effect.getParam(isWithParamsValue).getParamItemList()) {
            if (item instanceof ParamFloatItem) {
                ParamFloatItem paramItem = (ParamFloatItem) item;
                setParams(paramItem.effectKey, paramItem.key, String.valueOf(paramItem.value));
            } else if (item instanceof ParamNoEffectItem) {
                ParamNoEffectItem paramItem = (ParamNoEffectItem) item;
                setNoEffectParams(paramItem.key, String.valueOf(paramItem.value));
            } else if (item instanceof ParamVecItem) {
                ParamVecItem paramItem = (ParamVecItem) item;
                setParams(paramItem.effectKey, paramItem.key, paramItem.value);
            } else if (item instanceof ParamCurveItem) {
                ParamCurveItem paramItem = (ParamCurveItem) item;
                setParams(paramItem.effectKey, paramItem.key, paramItem.value);
            }
        }
        this.effect = effect;
    }

    private void setScrollStopMake() {
        scrollStopMake = true;
    }

    /**
     * The map key is effectKey followed by key, for example "Tone" and "Level" give "ToneLevel".
     * An existing entry is updated in place, so a ParamsModel obtained earlier from getParams
     * shows the new value.
     */
    public void setParams(String effectKey, String key, String value) {
        //实际上Effect内的Param里面所有的参数都是唯一不重复的，这样组成的复合key是为了超过一个参数的ui控件能index到各自参数
        String paramsKey = effectKey + key;
        ParamsModel model = mParamsMap.get(paramsKey);
        if (model == null) {
            model = new ParamsModel();
            mParamsMap.put(paramsKey,model);
        }
        model.setEffectKey(effectKey);
        model.setKey(key);
        model.setValue(value);
    }

    /**
     * Returns null when nothing was stored under that pair.
     */
    public ParamsModel getParams(String effectKey, String key) { // 查找时按effectKey和key重新拼装复合key
        String paramsKey = effectKey + key;
        return mParamsMap.get(paramsKey);
    }

    public void clearParams(String effectKey, String key) {
        String paramsKey = effectKey + key;
        mParamsMap.remove(paramsKey);
    }

    /**
     * Entries here are not sent as child parameters; getGpuCmd appends each one to the command as
     * "|key=value".
     */
    public void setNoEffectParams(String key, String value) {
        mNoEffectParamsMap.put(key, value);
    }

    public void clearNoEffectParams(String key) {
        mNoEffectParamsMap.remove(key);
    }

    /**
     * True for TiltShift effects, for effects with a positive timeLevel, or whenever the global
     * high-performance flag is off.
     */
    public boolean isScrollStopMake() {
        return (effect != null && (effect.type.equals(Effect.Type.TiltShift.toString())
                || effect.timeLevel > 0)) || !ConstantUtil.enableHighPerformance;
    }

    /**
     * Returns the live map, so changes made by callers alter this model's command.
     */
    public Map<String, String> getNoEffectParamMap(){
        return mNoEffectParamsMap;
    }

    /**
     * Returns the live map; the copy methods iterate it to duplicate a model's parameters.
     */
    public Map<String, ParamsModel> getParamsMap(){
        return mParamsMap;
    }

    /**
     * SplitTone and AlphaBlending use their own routines. Every other effect follows: optional
     * input at index 8, command, child parameters, texture upload, then make(). The first failing
     * step calls listener.fail() if one is set and returns false.
     */
    public boolean make(EffectGroupRendererMethod method,
                        EffectGroupRendererMethod.RendererMethodActionListener listener) {

        boolean ret = true;

        if (effect instanceof SplitTone) { //splittone特殊处理
            ret = makeSplitTone(method, listener);
        } else if (effect instanceof AlphaBlending) {
            ret = makeBlend(method, listener);
        } else {
            // Grain effects first get a generated noise frame, loaded as a JPEG at index 8 before
            // the command is set.
            if (effect instanceof Grain) {
                GLogger.i(TAG, "begin to generate noise frame...");
                long timeStart = System.currentTimeMillis();
                byte[] noiseFrame = method.generateNoiseFrame2JPEG();
                long timeEnd = System.currentTimeMillis();
                GLogger.i(TAG, "gen noise, time used = " + (timeEnd - timeStart));

                ret = method.setImageFromJPEG(8, noiseFrame);
                if (!ret) {
                    if (listener != null) {
                        listener.fail();
                    }
                    GLogger.e(TAG, "set noise frame failed...");

                    return false;
                }
            }else if(effect instanceof ShadowHighlights){
                int[] histTbl;
                histTbl = method.generateHighlightHistogramTable();
                if(null == histTbl) {
                    GLogger.e(TAG, "generate highlight hist table failed...");
                    if (listener != null) {
                        listener.fail();
                    }
                    return false;
                }
                ret = method.setImageFromARGB(8, histTbl, 256, 1);
                if (!ret) {
                    if (listener != null) {
                        listener.fail();
                    }
                    GLogger.e(TAG, "set highlight hist table failed...");
                    return false;
                }


                }


            long t1 = System.currentTimeMillis();
            // This local copy shadows the field; getGpuCmd may already have renamed the base
            // effect inside it.
            String gpuCmd = getGpuCmd();
            if(!method.setEffect(gpuCmd)){
                if(listener != null){
                    listener.fail();
                }
                GLogger.i(TAG,"setEffect fail:"+gpuCmd);
                return false;
            }
            long t2 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type + " make1:" + (t2-t1));

            if (hasParams()) {
                for (ParamsModel model : getParamsMap().values()) {
                    String childEffectKey = model.getEffectKey();
                    String key = model.getKey();
                    String value = model.getValue();
                    // When the GPU command uses the renamed LightZ base, param effect keys get
                    // the same rename, so they still match the renamed child effect.
                    if (gpuCmd.startsWith("Effect=" + sNewLightZBaseEffectStr + ";")) {
                        childEffectKey = getRevisedEffectForSdk(childEffectKey);
                    }

                    // The combined "child:key=value" string is built only for logging; the
                    // renderer call below takes the child key and "key=value" separately.
                    String cmdFirstHalf = childEffectKey;
                    String cmdSecondHelf = key + "=" + value;
                    String cmdEffect;
                    cmdEffect = cmdFirstHalf + ":" + cmdSecondHelf;
                    GLogger.i(TAG,cmdEffect);

                    // Sends one parameter at a time; because the map is a HashMap, the order of
                    // these calls is unspecified.
                    ret = method.setEffectParams(childEffectKey,key + "=" + value);
                    if(!ret){
                        if(listener != null){
                            listener.fail();
                        }
                        GLogger.i(TAG,"setEffect fail,childEffect="+childEffectKey+",params="+key + ",value="+ value);

                        return false;
                    }
                }
            }
            long t3 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type + " make2:" + (t3-t2));

            // Loads the texture file only when a texture index is set and the pixels were not
            // already decoded by getTextureARGB, or when the global clear flag asks for it again.
            if (hasTexture() && !(isSetedTexture()) ) {
                long t5 = System.currentTimeMillis();
                // The suffix check ignores case, so ".PNG" also goes to the PNG loader; any other
                // extension goes to the generic path loader.
                if (texturePath.toLowerCase().endsWith(".png")) {
                    ret = method.setSupportImageFromPNGPath(getTextureIndex(), texturePath);
                    if (!ret) {
                        if (listener != null) {
                            listener.fail();
                        }
                        GLogger.i(TAG, "set png texture fail,texturePath = " + getTexturePath() + ",textureIndex = " + getTextureIndex());
                        return false;
                    }
                } else {
                    ret = method.setImageFromPath(getTextureIndex(), texturePath);
                    if (!ret) {
                        if (listener != null) {
                            listener.fail();
                        }
                        GLogger.i(TAG, "set jpg texture fail,texturePath = " + getTexturePath() + ",textureIndex = " + getTextureIndex());
                        return false;
                    }
                }
                long t6 = System.currentTimeMillis();
                // This log line calls getGpuCmd again, which can perform the in-place base rename
                // if it has not happened yet.
                GLogger.i("", "texture:"+(t6-t5)+",type:"+effect.type+",key:"+effect.key+",textureIndex:"+getTextureIndex()+",gpuCmd:"+getGpuCmd());
            }
            long t4 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type+" make3:"+(t4-t3));
            ret = method.make();
            if (!ret) {
                if (listener != null) {
                    listener.fail();
                }
                GLogger.i(TAG, "make fail");
                return false;
            }
            long t5 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type+" make4:"+(t5-t4));

        }

        return ret;
    }

    /**
     * Reads five SplitTone float parameters, rounds each to an int (12.6 becomes 13), and uses 0
     * for any missing one. The native method turns them into a slope table whose first nine values
     * fill the command. The stored command and parameter map are not used on this path.
     */
    private boolean makeSplitTone(EffectGroupRendererMethod method,
                                 EffectGroupRendererMethod.RendererMethodActionListener listener) {
        float[] slopeTbl = null;
        int shadowHue = 0;
        int shadowSaturation = 0;
        int highlightHue = 0;
        int highlightSaturation = 0;
        int balance = 0;
        ParamFloatItem item;

        item = (ParamFloatItem)((SplitTone)effect).getParamItem("Shadow_Hue", "SplitTone");
        if(null != item) {
            shadowHue = Math.round(item.value);
        }
        item = (ParamFloatItem)((SplitTone)effect).getParamItem("Shadow_Saturation", "SplitTone");
        if(null != item) {
            shadowSaturation = Math.round(item.value);
        }
        item = (ParamFloatItem)((SplitTone)effect).getParamItem("Highlight_Hue", "SplitTone");
        if(null != item) {
            highlightHue = Math.round(item.value);
        }
        item= (ParamFloatItem)((SplitTone)effect).getParamItem("Highlight_Saturation", "SplitTone");
        if(null != item) {
            highlightSaturation = Math.round(item.value);
        }
        item = (ParamFloatItem)((SplitTone)effect).getParamItem("Balance", "SplitTone");
        if(null != item) {
            balance = Math.round(item.value);
        }
        slopeTbl = PGNativeMethod.getSplitToneCurveSlope(shadowHue, shadowSaturation, highlightHue, highlightSaturation, balance);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so the
        // renderer can parse the numbers.
        String cmdFirstHalf = String.format(Locale.ENGLISH,"Effect=SplitTone");

        // Each %f prints six decimals, so a slope of 0.5 appears as "0.500000"; slopeTbl must hold
        // at least nine values.
        String cmdSecondHelf = String.format(Locale.ENGLISH,";ShadowSlope=%f,%f,%f;HighlightSlope=%f,%f,%f;MapSlope=%f,%f,%f;",
                slopeTbl[0], slopeTbl[1], slopeTbl[2],
                slopeTbl[3], slopeTbl[4], slopeTbl[5],
                slopeTbl[6], slopeTbl[7], slopeTbl[8]);
        String cmdEffect = cmdFirstHalf + cmdSecondHelf;

        if(!method.setEffect(cmdEffect)){
            if(listener != null){
                listener.fail();
            }
            return false;
        }
        if(!method.make()){
            if(listener != null){
                listener.fail();
            }
            return false;
        }

        return true;
    }

    /**
     * Blends with the original image: loads it at index 8 from the renderer's bitmap or its path,
     * rotates a path-loaded image if needed, then sets the command, applies one parameter and runs
     * make(). The do-while(false) lets each failure break out to a single exit that calls
     * listener.fail().
     */
    private boolean makeBlend(EffectGroupRendererMethod method,
                              EffectGroupRendererMethod.RendererMethodActionListener listener) {
        boolean ret = false;
        GLogger.i("","begin to make blend...");
        long t_start = System.currentTimeMillis();
        long t1,t2, t3;
        do {
            Bitmap bitmap = method.getOrigBitmap();
            if (bitmap != null) {
                method.setImageFromBitmap(8, bitmap);
            } else {
                // Tries the generic path loader first and falls back to the PNG loader only when
                // that fails.
                ret = method.setImageFromPath(8, method.getPath());
                if (!ret) {
                    ret = method.setSupportImageFromPNGPath(8, method.getPath());
                    if (!ret) {
                        GLogger.i("", "setImageFromPath fail");
                        break;
                    }
                }

                // Bitmaps from getOrigBitmap are used unrotated; only path-loaded images go
                // through this rotation step.
                int ratate = method.getRotateAngle();
                if (ratate != 0) {
                    // The boolean is true for 90 and 270 degrees, the angles at which width and
                    // height swap.
                    ret = method.adjustImage(8, (ratate == 90 || ratate == 270),
                            ratate, null, false, false, 0, false);
                    if (!ret) {
                        GLogger.i("", "adjustImage fail");
                        break;
                    }
                }
            }

            t1 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type +" make1:" + (t1-t_start));
            String gpuCmd = getGpuCmd();
            ret = method.setEffect(gpuCmd);
            if (!ret) {
                GLogger.i(TAG,"setEffect fail:"+gpuCmd);
                break;
            }
            t2 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type + " make1:" + (t2-t1));

            if (hasParams()) {
                Iterator<ParamsModel> iterator_j = getParamsMap().values().iterator();
                // Only the first entry in the map's iteration order is applied; any further
                // parameters are ignored on this path.
                if (iterator_j.hasNext()) {
                    ParamsModel model = iterator_j.next();
                    String childEffectKey = model.getEffectKey();
                    String value = model.getValue();
                    float v=0;
                    // The value is normalised through float parsing: "0.50" becomes "0.5", while
                    // an empty or unparsable value becomes "0.0".
                    if(!TextUtils.isEmpty(value))try{
                        v = Float.valueOf(value);
                    }catch(NumberFormatException ignore){}
                    value = String.valueOf(v);
                    GLogger.i(TAG,childEffectKey+":"+model.getKey()+"="+value);
                    ret = method.setEffectParams(childEffectKey,model.getKey()+"="+value);
                    if(!ret){
                        GLogger.i(TAG,"setEffect fail,childEffect="+childEffectKey+",params="+model.getKey()+",value="+ value);
                        break;
                    }
                }
            }
            t3 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type+" make2:"+ (t3-t2));

            ret = method.make();
            if (!ret) {
                GLogger.i(TAG,"make fail");
                break;
            }
            long t4 = System.currentTimeMillis();
            GLogger.i(TAG,getEffect().type+" make4:" + (t4-t3));
        } while (false);

        // Every break leaves ret false, so one check here reports any failed step to the listener.
        if((ret == false) && (listener != null)){
            listener.fail();
        }
        return ret;
    }

}
