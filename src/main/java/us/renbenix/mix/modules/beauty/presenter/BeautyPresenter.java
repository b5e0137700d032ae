/*
 * Connects the photo editing screens to effect data. Static helpers read, filter and reorder
 * composite effects, packs and favorites through the EffectModel singleton. Instance methods keep
 * one MakePhotoModel per Effect.Type, indexed by the type's ordinal. Call setCompositeEffect or
 * setClonedCompositeEffect first: they fill the EffectDataManager cache and build that array. The
 * adjust-item getters then hand out the cached ParamItem objects, and the setEffectParams
 * overloads write new values both into those objects and into the array slot for the item's type.
 * getCompositeEffect finally rebuilds a composite from whatever the slots hold.
 */
package us.renbenix.mix.modules.beauty.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.param.ParamColorBalanceItem;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamNoEffectItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.type.AdvanceBase;
import us.renbenix.mix.effects.model.entity.type.AdvanceHSL;
import us.renbenix.mix.effects.model.entity.type.AdvanceVignette;
import us.renbenix.mix.effects.model.entity.type.EnhanceHdr;
import us.renbenix.mix.effects.model.entity.type.EnhanceSkin;
import us.renbenix.mix.effects.model.entity.type.ShadowHighlights;
import us.renbenix.mix.effects.model.entity.type.SplitTone;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftGauss;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.renderer.model.TiltShiftMakePhotoModel;
import us.renbenix.mix.toolkit.utils.CompositeUtil;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * An instance carries the editing state of one composite effect. The static members keep no state
 * here and only reach the shared singletons.
 */
public class BeautyPresenter {
    /**
     * One slot per Effect.Type, addressed by ordinal; a null slot means that type is not applied.
     * The set methods replace the whole array, while setEffectModelEntry and setMakePhotoModel
     * change single slots. The field stays null until a set method runs, so every method that
     * indexes it needs that call first.
     */
    protected MakePhotoModel[] mEffectModelArray;
    /**
     * The composite as it was loaded. Only its key and packKey are read back. Parameter edits
     * never update it; the edited result comes from getCompositeEffect.
     */
    protected CompositeEffect mCompositeEffect;

    /**
     * Only the Filter and Lighting types are looked up in the model. Any other type, or a null
     * list from the model, yields an empty mutable list, so callers never receive null.
     */
    public static List<EffectType> getEffectGroupList(Context context, us.renbenix.mix.effects.model.entity.Effect.Type type) {
        List<EffectType> beautyGroupList = null;
        if (type == us.renbenix.mix.effects.model.entity.Effect.Type.Filter || type == us.renbenix.mix.effects.model.entity.Effect.Type.Lighting) {
            EffectModel effectModel = EffectModel.getInstance().init(context);
            beautyGroupList = effectModel.getEffectTypeList(type);
        }

        if (beautyGroupList == null) {
            beautyGroupList = new ArrayList<>();
        }

        return beautyGroupList;
    }

    /**
     * Returns the group's effects after CompositeUtil's HSL filtering. The context is passed
     * through to that filter.
     */
    public static List<Effect> getEffectsUnderEffectGroup(Context context, EffectType effectGroup) {
        return CompositeUtil.filterOutHslEffect(effectGroup.effects, context);
    }

    /**
     * Searches only the list a user may see (getCompositeEffectList). A match also needs packKey
     * "mine", so the same name inside another pack does not count as a clash.
     */
    public static boolean isCompositeNameExist(Context context, String name) {
        boolean exist = false;
        List<CompositeEffect> compositeEffectList = getCompositeEffectList(context);
        for (CompositeEffect ce : compositeEffectList) {
            if (ce.name.equals(name) && "mine".equals(ce.packKey)) {
                exist = true;
                break;
            }
        }

        return exist;
    }


    /**
     * Unlike isCompositeNameExist, this scans the model's full, unfiltered list and matches only
     * entries whose packKey is "effect_builtin".
     */
    public static boolean isCompositeNameExistInBuiltIn(Context context, String name) {
        boolean exist = false;

        EffectModel effectModel = EffectModel.getInstance().init(context);
        List<CompositeEffect> compositeEffectList = effectModel.getCompositeEffectList();
        for (CompositeEffect ce : compositeEffectList) {
            if (ce.name.equals(name) && "effect_builtin".equals(ce.packKey)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * Keeps, in the model's order, entries whose ownerId is empty, "effect_builtin" or
     * "effect_download", or equals the logged-in user's id. Example: an entry owned by "u1" is
     * shown only while user "u1" is logged in and is hidden after logout.
     */
    public static List<CompositeEffect> getCompositeEffectList(Context context) {
        EffectModel effectModel = EffectModel.getInstance().init(context);
        List<CompositeEffect> compositeEffectList = effectModel.getCompositeEffectList();
        List<CompositeEffect> showCompositeEffectList = new ArrayList<>();
        // When logged out the id stays "". The isLogin test on the last branch keeps it from
        // matching anything, and empty owner ids are already accepted by the first branch.
        String loginUserId = "";
        User user = User.create(context);
        boolean isLogin = user.isLogin();
        if (isLogin) {
            loginUserId = user.getInfo().userId;
        }

        for (CompositeEffect entity : compositeEffectList) {
            if (TextUtils.isEmpty(entity.ownerId)) {
                showCompositeEffectList.add(entity);
            } else if ("effect_builtin".equals(entity.ownerId)) {
                showCompositeEffectList.add(entity);
            } else if ("effect_download".equals(entity.ownerId)) {
                showCompositeEffectList.add(entity);
            } else if (isLogin && entity.ownerId.equals(loginUserId)) {
                showCompositeEffectList.add(entity);
            }
        }

        return showCompositeEffectList;
    }


    public static void notifyUpdateEffectFavorite(Context context) {
        EffectModel effectModel = EffectModel.getInstance().init(context);
        effectModel.notifyUpdateFavorite();
    }

    public static boolean hasFavoriteEffect(Context context) {
        List<CompositeEffect> compositeEffectList = getFavoriteCompositeEffectList(context);
        return !compositeEffectList.isEmpty();
    }

    /**
     * The favorite list stores effect keys. They are walked from last to first, so the result is
     * in reverse of the stored order: keys [a, b, c] give composites [c, b, a]. A key with no
     * visible composite (another user's, or a removed one) is skipped. A key matching several
     * composites takes the first.
     */
    public static List<CompositeEffect> getFavoriteCompositeEffectList(Context context) {
        EffectModel effectModel = EffectModel.getInstance().init(context);
        List<String> list = effectModel.getEffectFavoriteList();
        List<CompositeEffect> showCompositeEffectList;
        if (list != null && !list.isEmpty()) {
            List<CompositeEffect> compositeEffects = getCompositeEffectList(context);
            showCompositeEffectList = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; --i) {
                String effectKey = list.get(i);
                for (CompositeEffect compositeEffect : compositeEffects) {
                    if (compositeEffect.key.equals(effectKey)) {
                        showCompositeEffectList.add(compositeEffect);
                        break;
                    }
                }
            }
        } else {
            showCompositeEffectList = new ArrayList<>();
        }

        return showCompositeEffectList;
    }

    public static void notifyUpdateEffectPack(Context context) {
        EffectModel effectModel = EffectModel.getInstance().init(context);
        effectModel.notifyUpdateEffectPack();
    }

    /**
     * A null pack list from the model becomes an empty list.
     */
    public static List<CompositeEffectPack> getCompositeEffectPackList(Context context) {
        EffectModel effectModel = EffectModel.getInstance().init(context);
        List<CompositeEffectPack> compositeEffectPackList = effectModel.getEffectPackList();
        if (compositeEffectPackList == null) {
            compositeEffectPackList = new ArrayList<>();
        }
        return compositeEffectPackList;
    }

    public static List<Effect> filterOutHslEffect(List<Effect> filterOutList, Context context) {
        return CompositeUtil.filterOutHslEffect(filterOutList, context);
    }

    public static void removeCompositeEffect(CompositeEffect compositeEffect) {
        EffectModel.getInstance().remove(compositeEffect);
    }

    /**
     * Builds a composite that holds only a clone of the model's AdvanceBase effect, with its
     * "Curve" parameter under "LightZ_Base" set to the given value and uuid. Returns null when the
     * clone throws CloneNotSupportedException. If the Curve item is absent, the cloned effect is
     * added with its parameters unchanged.
     */
    public static CompositeEffect createCurveOnlyCompositeEffect(String value, String uuid) {
        Effect curveEntity = null;
        try {
            EffectModel model = EffectDataManager.getInstance().getEffectModel();
            curveEntity = (Effect) model.getEffectByKey(AdvanceBase.class.getSimpleName()).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        CompositeEffect ce = null;
        if (curveEntity == null) {
            return null;
        }
        ParamCurveItem curveItem = (ParamCurveItem) curveEntity.getParamItem("Curve", "LightZ_Base");
        if (curveItem != null) {
            curveItem.value = value;
            curveItem.uuid = uuid;
            // paramStr is regenerated from the parameter object so the serialized string carries
            // the new curve value.
            curveEntity.paramStr = curveEntity.getParam().toString();
        }
        ce = new CompositeEffect();
        ce.addEffect(curveEntity);
        return ce;
    }

    /**
     * Clears the cache before loading, so effects from a previously loaded composite do not
     * linger. Each effect in the composite is converted through MakePhotoModel.getEffectByEffect
     * and cached. With a null composite or null effect list the cache is left empty and init is
     * not called here. The slot array is still built from the argument.
     */
    public void setCompositeEffect(Context context, CompositeEffect compositeEffect) {
        EffectDataManager.getInstance().clearCache();
        if (compositeEffect != null && compositeEffect.effectList != null) {
            EffectDataManager.getInstance().init(context);
            mapEffect(compositeEffect.effectList);
        }
        mCompositeEffect = compositeEffect;
        mEffectModelArray = MakePhotoModel.getMakePhotoModelArray(compositeEffect);
    }

    /**
     * Clones every effect before caching it, so later parameter edits land on the clones rather
     * than on the objects in compositeEffect's list. An effect whose clone fails is left out. init
     * runs on every call, even for a null composite.
     */
    public void setClonedCompositeEffect(Context context, CompositeEffect compositeEffect) {
        EffectDataManager.getInstance().clearCache();
        ArrayList<Effect> clonedList = new ArrayList<>();

        if (compositeEffect != null && compositeEffect.effectList != null) {
            for (Effect entity : compositeEffect.effectList) {
                try {
                    clonedList.add((Effect) entity.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        EffectDataManager.getInstance().init(context);
        for (Effect effectEntity : clonedList) {
            EffectDataManager.getInstance().setClonedEffect(effectEntity);
        }
        mCompositeEffect = compositeEffect;
        // The slots are built from the cloned list, not from the composite, so the models and the
        // cache share the same cloned effects.
        mEffectModelArray = MakePhotoModel.getMakePhotoModelArrayByClonedEffectList(clonedList);
    }

    /**
     * The tag chooses the list. "EnhanceSkin" gives the single Strong item, "colors" gives
     * AdvanceHSL vector items whose key starts with "Hue", "balance" gives those whose key ends
     * with "Color", "adjust" gives the full list from getAdjustData, and any other tag gives an
     * empty list. The items hold the cached ParamItem objects themselves, so writes through
     * setEffectParams change the cached effect.
     */
    public List<AdjustItem> getAdjustItemList(final String tag) {
        ArrayList<AdjustItem> adjustItemList = new ArrayList<>();
        if (tag.equals("EnhanceSkin")) {
            Effect enhanceEntity = EffectDataManager.getInstance().getEffect(EnhanceSkin.class.getSimpleName());
            AdjustItem item1 = new AdjustItem();
            item1.effectType = Effect.Type.EnhanceSkin;
            item1.paramItem = enhanceEntity.getParamItem("Strong", "Portrait_Skin_Full");
            adjustItemList.add(item1);
        } else if (tag.equals("colors")) {
            Effect colorsEntity = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
            List<ParamItem> list = colorsEntity.getParam().getParamItemList();
            for (ParamItem item : list) {
                if (item instanceof ParamVecItem) {
                    // Only ParamVecItem entries are considered, so float items of the same effect
                    // never appear here even if their key matches.
                    if (item.key.startsWith("Hue")) {
                        AdjustItem item2 = new AdjustItem();
                        item2.effectType = Effect.Type.AdvanceHSL;
                        item2.paramItem = item;
                        adjustItemList.add(item2);
                    }
                }
            }
        } else if (tag.equals("balance")) {
            Effect colorsEntity = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
            List<ParamItem> list = colorsEntity.getParam().getParamItemList();
            for (ParamItem item : list) {
                if (item instanceof ParamVecItem) {
                    if (item.key.endsWith("Color")) {
                        AdjustItem item2 = new AdjustItem();
                        item2.effectType = Effect.Type.AdvanceHSL;
                        item2.paramItem = item;
                        adjustItemList.add(item2);
                    }
                }
            }
        } else if (tag.equals("adjust")) {
            // Replaces the empty list built above with the fixed adjust list.
            adjustItemList = getAdjustData();
        }
        return adjustItemList;
    }

    /**
     * For Filter, returns one item for EffectOpacity with an empty effect key. For Lighting,
     * returns two items, Opacity and textureAngle. The result is empty when the type is neither of
     * these or the effect is not cached; clearEffect relies on that emptiness.
     */
    public List<AdjustItem> getEffectParamList(Effect.Type effectType, String key) {
        ArrayList<AdjustItem> adjustItemList = new ArrayList<>();
        if (effectType == us.renbenix.mix.effects.model.entity.Effect.Type.Filter || effectType == Effect.Type.Lighting) {
            Effect effectEntity = EffectDataManager.getInstance().getEffect(key);
            if (effectEntity != null) {
                if (effectType == us.renbenix.mix.effects.model.entity.Effect.Type.Filter) {
                    AdjustItem item1 = new AdjustItem();
                    item1.effectType = effectType;
                    item1.paramItem = effectEntity.getParamItem("EffectOpacity", "");
                    adjustItemList.add(item1);
                } else if (effectType == Effect.Type.Lighting) {
                    AdjustItem item1 = new AdjustItem();
                    item1.effectType = effectType;
                    String cmdStr = effectEntity.gpuCmdStr == null ? "" : effectEntity.gpuCmdStr;
                    // Example: a gpuCmdStr of "A;B" makes the lookup use "A". A null gpuCmdStr
                    // becomes "", which TextUtils.split turns into an empty array, so cmdStr stays
                    // "".
                    String[] split = TextUtils.split(cmdStr, ";");
                    if (split.length > 0) {
                        cmdStr = split[0];
                    }
                    item1.paramItem = effectEntity.getParamItem("Opacity", cmdStr);
                    // Falls back to the effect's CPU command key when nothing is stored under the
                    // first GPU command.
                    if (item1.paramItem == null) {
                        item1.paramItem = effectEntity.getParamItem("Opacity", effectEntity.cpuCmd);
                    }
                    // Added even if both lookups returned null, so a Lighting effect always yields
                    // exactly two items.
                    adjustItemList.add(item1);

                    AdjustItem item2 = new AdjustItem();
                    item2.effectType = effectType;
                    item2.paramItem = effectEntity.getParamItem("textureAngle", cmdStr);
                    if (item2.paramItem == null) {
                        item2.paramItem = effectEntity.getParamItem("textureAngle", effectEntity.cpuCmd);
                    }
                    adjustItemList.add(item2);
                }
            }
        }

        return adjustItemList;
    }

    /**
     * Looks the current effect up by the enum's name, for example "Filter".
     */
    public Effect getCurrentEffect(Effect.Type effectType) {
        Effect currentEffectEntity = EffectDataManager.getInstance().getCurrentTypeEffect(effectType.name());
        return currentEffectEntity;
    }

    /**
     * Acts only when isUI is true; a false flag leaves both the item and the model untouched.
     * EnhanceHdr is routed to setEnhanceHDRParams, which drives three parameters. Any other type
     * must carry a ParamFloatItem, and its slot must be non-null. Example: 35 is stored as 35.0
     * and sent as "35".
     */
    public void setEffectParams(AdjustItem adjustItem, int value, boolean isUI) {
        String strValue = String.valueOf(value);
        if (isUI == true) {
            if (adjustItem.effectType == Effect.Type.EnhanceHdr) {
                setEnhanceHDRParams(value);
            } else {
                ((ParamFloatItem) adjustItem.paramItem).value = value;
                mEffectModelArray[adjustItem.effectType.ordinal()].setParams(adjustItem.paramItem.effectKey, adjustItem.paramItem.key, strValue);
            }
        }
    }

    /**
     * Same routing as the int overload, without the UI flag. The string sent is
     * String.valueOf(float), so 35f is sent as "35.0" and 0.5f as "0.5".
     */
    public void setEffectParams(AdjustItem adjustItem, float currValue) {
        if (adjustItem.effectType == Effect.Type.EnhanceHdr) {
            setEnhanceHDRParams(currValue);
        } else {
            ((ParamFloatItem) adjustItem.paramItem).value = currValue;
            mEffectModelArray[adjustItem.effectType.ordinal()].setParams(adjustItem.paramItem.effectKey, adjustItem.paramItem.key, String.valueOf(currValue));
        }
    }

    /**
     * Vector values are joined by buildParamString, so {1.0f, 0.5f} becomes "1.0,0.5". That string
     * is stored in the ParamVecItem and sent to the slot.
     */
    public void setEffectParams(AdjustItem adjustItem, float[] currValue) {
        String value = buildParamString(currValue);
        ((ParamVecItem) adjustItem.paramItem).value = value;
        mEffectModelArray[adjustItem.effectType.ordinal()].setParams(adjustItem.paramItem.effectKey, adjustItem.paramItem.key, value);
    }

    /**
     * Both the value and the uuid are kept on the curve item, but only the value is sent to the
     * model.
     */
    public void setEffectParams(AdjustItem adjustItem, String value, String uuid) {
        ParamCurveItem paramCurveItem = (ParamCurveItem) adjustItem.paramItem;
        paramCurveItem.value = value;
        paramCurveItem.uuid = uuid;
        mEffectModelArray[adjustItem.effectType.ordinal()].setParams(adjustItem.paramItem.effectKey, adjustItem.paramItem.key, value);
    }

    /**
     * The local item is updated only when it really is a ParamNoEffectItem. The slot always
     * receives the key and value string, without an effect key.
     */
    public void setNoEffectParams(AdjustItem item, float currValue) {
        if (item.paramItem instanceof ParamNoEffectItem) {
            ParamNoEffectItem noEffectParamItem = (ParamNoEffectItem) item.paramItem;
            noEffectParamItem.value = currValue;
        }
        mEffectModelArray[item.effectType.ordinal()].setNoEffectParams(item.paramItem.key, String.valueOf(currValue));
    }

    /**
     * Acts only on Filter and Lighting, and only when the effect is cached (non-empty parameter
     * list). The slot is emptied first. Clearing a slot does not touch the cache, which is why the
     * cache entry for effectKey is then dropped explicitly.
     */
    public boolean clearEffect(Effect.Type effectType, String effectKey) {
        boolean isClear = false;
        if (effectType == us.renbenix.mix.effects.model.entity.Effect.Type.Filter || effectType == Effect.Type.Lighting) {
            List<AdjustItem> adjustItemList = getEffectParamList(effectType, effectKey);
            if (!adjustItemList.isEmpty()) {
                setEffectModelEntry(effectType.ordinal(), null);
                EffectDataManager.getInstance().clearEffectCache(effectKey);
                isClear = true;
            }
        }

        return isClear;
    }

    /**
     * All three tilt-shift variants are evicted because any of them may be the one in use. The
     * method always returns true.
     */
    public boolean clearTiltShiftEffect() {
        setEffectModelEntry(Effect.Type.TiltShift.ordinal(), null);
        EffectDataManager.getInstance().clearEffectCache(TiltShiftLine.class.getSimpleName());
        EffectDataManager.getInstance().clearEffectCache(TiltShiftCircle.class.getSimpleName());
        EffectDataManager.getInstance().clearEffectCache(TiltShiftGauss.class.getSimpleName());
        return true;
    }

    public MakePhotoModel[] getEffectModelArray() {
        return mEffectModelArray;
    }

    /**
     * Rebuilds a composite from the current slots. With nothing loaded the key is set to "", and
     * packKey and jsonStr keep whatever MakePhotoModel gave them. Otherwise the loaded key and
     * packKey are copied over and jsonStr is regenerated with toString(false).
     */
    public CompositeEffect getCompositeEffect() {
        CompositeEffect compositeEffect = MakePhotoModel.getCompositeEffect(mEffectModelArray);
        if (mCompositeEffect == null) {
            compositeEffect.key = "";
        } else {
            compositeEffect.key = mCompositeEffect.key;
            compositeEffect.packKey = mCompositeEffect.packKey;
            compositeEffect.jsonStr = compositeEffect.toString(false);
        }
        return compositeEffect;
    }

    /**
     * Returns "" when no composite is loaded, so callers can compare without a null check.
     */
    public String getUndoCompositeEffectKey() {
        return mCompositeEffect == null ? "" : mCompositeEffect.key;
    }

    /**
     * Ignored when no composite is loaded.
     */
    public void setUndoCompositeEffectKey(String key) {
        if (mCompositeEffect != null) {
            mCompositeEffect.key = key;
        }
    }

    /**
     * Maps types that use one fixed effect to that effect class's simple name, which is the cache
     * key. Types without a case, such as Filter, Lighting or TiltShift, do nothing here; their key
     * must be passed to the two-argument overload.
     */
    public void initEffectModelEntry(Effect.Type effectType) {
        if (effectType != null) {
            String key = null;
            switch (effectType) {

                case EnhanceSkin:
                    key = us.renbenix.mix.effects.model.entity.type.EnhanceSkin.class.getSimpleName();
                    break;
                case EnhanceHdr:
                    key = us.renbenix.mix.effects.model.entity.type.EnhanceHdr.class.getSimpleName();
                    break;
                case Sharpen:
                    key = us.renbenix.mix.effects.model.entity.type.Sharpen.class.getSimpleName();
                    break;
                case AdvanceBase:
                    key = us.renbenix.mix.effects.model.entity.type.AdvanceBase.class.getSimpleName();
                    break;
                case AdvanceHSL:
                    key = AdvanceHSL.class.getSimpleName();
                    break;
                case AdvanceVignette:
                    key = us.renbenix.mix.effects.model.entity.type.AdvanceVignette.class.getSimpleName();
                    break;
                case SplitTone:
                    key = us.renbenix.mix.effects.model.entity.type.SplitTone.class.getSimpleName();
                    break;
                case Grain:
                    key = us.renbenix.mix.effects.model.entity.type.Grain.class.getSimpleName();
                    break;
                case Fade:
                    key = us.renbenix.mix.effects.model.entity.type.Fade.class.getSimpleName();
                    break;
                case AlphaBlending:
                    key = us.renbenix.mix.effects.model.entity.type.AlphaBlending.class.getSimpleName();
                    break;
                case ShadowHighlights:
                    key = ShadowHighlights.class.getSimpleName();
                    break;
                default:
                    break;
            }

            if (key != null) {
                initEffectModelEntry(effectType, key);
            }
        }
    }

    /**
     * key must be non-null. A key ending in "None" empties the slot. Any other key installs the
     * cached effect, and a cache miss also empties the slot, because a null effect takes the
     * clearing path.
     */
    public void initEffectModelEntry(Effect.Type effectType, String key) {
        if (!key.endsWith("None")) {
            us.renbenix.mix.effects.model.entity.Effect operationEffect = EffectDataManager.getInstance().getEffect(key);
            setEffectModelEntry(effectType.ordinal(), operationEffect);
        } else {
            setEffectModelEntry(effectType.ordinal(), null);
        }
    }

    /**
     * True when the slot for this type holds no model.
     */
    public boolean isEmptyEffectModelEntry(Effect.Type effectType) {
        return mEffectModelArray[effectType.ordinal()] == null ? true : false;
    }

    public boolean isNoEffectModelArray(MakePhotoModel[] makePhotoModelArray) {
        return ToolUtils.isNoEffectModelArray(makePhotoModelArray);
    }

    /**
     * The slot must be non-null. The result is the negation of the model's isScrollStopMake flag.
     */
    public boolean canShowPhotoRealTime(Effect.Type effectType) {
        MakePhotoModel model = mEffectModelArray[effectType.ordinal()];
        return !model.isScrollStopMake();
    }

    /**
     * A fresh install reads false here until setShaderCheckResult has run.
     */
    public boolean isShaderChecked(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);
        boolean isChecked = preferences.getBoolean("PG_EDIT_SDK_SHADER_CHECKED", false);
        return isChecked;
    }

    /**
     * Stores the result and marks the check as done in one edit. apply() updates the in-memory
     * values at once and writes to disk in the background.
     */
    public void setShaderCheckResult(Context context, boolean support) {
        SharedPreferences sp = context.getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PG_EDIT_SDK_SHADER_CHECK_RESULT", support);
        editor.putBoolean("PG_EDIT_SDK_SHADER_CHECKED", true);
        editor.apply();
    }

    /**
     * Defaults to true, so HSL counts as supported until a check result has been stored.
     */
    public boolean isHSLSupport(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);
        boolean support = preferences.getBoolean("PG_EDIT_SDK_SHADER_CHECK_RESULT", true);
        return support;
    }

    public boolean doSave(String imagePath, ISaveCallback callback) {
        return true;
    }

    /**
     * This and the following forwarders call the EffectModel singleton without init(context),
     * unlike the list getters above.
     */
    public static void moveCompositeEffect(final CompositeEffect fromCompositeEffect, final CompositeEffect toCompositeEffect) {
        EffectModel.getInstance().move(fromCompositeEffect, toCompositeEffect);
    }

    public void openCompositeEffect(CompositeEffect effect) {
        EffectModel.getInstance().open(effect);
    }

    public void renameCompositeEffect(CompositeEffect effect, String name) {
        EffectModel.getInstance().rename(effect, name);
    }

    public static void moveFavoriteCompositeEffect(String fromKey, String tokey) {
        EffectModel.getInstance().moveFavorite(fromKey, tokey);
    }

    public static void movePack(final String fromKey, final String tokey) {
        EffectModel.getInstance().movePack(fromKey, tokey);
    }

    /**
     * Each effect from the composite is converted by MakePhotoModel.getEffectByEffect before it
     * replaces the cached entry.
     */
    private void mapEffect(List<Effect> compositeEffectList) {
        for (Effect compositeEffect : compositeEffectList) {
            us.renbenix.mix.effects.model.entity.Effect effect = MakePhotoModel.getEffectByEffect(compositeEffect);
            EffectDataManager.getInstance().setEffect(effect);
        }
    }

    private void mapClonedEffect(List<Effect> compositeEffectList) {
        for (Effect value : compositeEffectList) {
            EffectDataManager.getInstance().setEffect(value);
        }
    }

    /**
     * A null effect empties the slot and leaves the cache alone. Installing an effect whose key
     * equals the current one returns early, keeping the existing model and the parameters already
     * set on it. Replacing a Lighting or Filter effect evicts the old effect's cached data before
     * the new model is built.
     */
    protected void setEffectModelEntry(int index, Effect operationEffect) {
        if (operationEffect == null) {
            mEffectModelArray[index] = null;
        } else {
            if (mEffectModelArray[index] != null) {
                if (operationEffect.key.equals(mEffectModelArray[index].getEffect().key)) {
                    return;
                }

                // drop the cached data of the replaced lighting or filter effect
                if (index == Effect.Type.Lighting.ordinal() || index == Effect.Type.Filter.ordinal()) {
                    EffectDataManager.getInstance().clearEffectCache(mEffectModelArray[index].getEffect().key);
                }
            }

            MakePhotoModel makePhotoModelModel = null;
            // The effect's type is a string compared with the enum name. Tilt-shift effects get
            // the specialised model with make type 1; every other effect gets a plain
            // MakePhotoModel.
            if (operationEffect.type.equals(Effect.Type.TiltShift.name())) {
                makePhotoModelModel = new TiltShiftMakePhotoModel();
                ((TiltShiftMakePhotoModel) makePhotoModelModel).setMakeType(1);
            } else {
                makePhotoModelModel = new MakePhotoModel();
            }

            makePhotoModelModel.setEffect(operationEffect);
            mEffectModelArray[index] = makePhotoModelModel;
        }
    }

    /**
     * Joins the floats with commas and removes the trailing comma. Example: {0.2f, 1.0f} gives
     * "0.2,1.0". The array must be non-empty, because the final deleteCharAt would otherwise be
     * given -1.
     */
    private String buildParamString(float[] value) {
        StringBuilder paramBuilder = new StringBuilder();

        for (float paramElem : value) {
            paramBuilder.append(paramElem).append(",");
        }

        paramBuilder.deleteCharAt(paramBuilder.length() - 1);
        return paramBuilder.toString();
    }

    /**
     * One slider drives three parameters: Highlight and Shadow under "HDR_Light_L" take the value,
     * and Level under "Enhance_AutoLevel" takes twice the value. Example: 0.3 sets 0.3, 0.3 and
     * 0.6. For Level, the cached item keeps the signed double while the model receives its
     * absolute value, so -0.3 stores -0.6 but sends "0.6".
     */
    private void setEnhanceHDRParams(float currValue) {
        Effect enhanceHDR = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.EnhanceHdr.class.getSimpleName());
        ParamFloatItem highLightParamItem = (ParamFloatItem) enhanceHDR.getParamItem("Highlight", "HDR_Light_L");
        ParamFloatItem shadowParamItem = (ParamFloatItem) enhanceHDR.getParamItem("Shadow", "HDR_Light_L");
        ParamFloatItem levelParamItem = (ParamFloatItem) enhanceHDR.getParamItem("Level", "Enhance_AutoLevel");

        highLightParamItem.value = currValue;
        shadowParamItem.value = currValue;
        levelParamItem.value = currValue * 2;

        setParamsModel(Effect.Type.EnhanceHdr, highLightParamItem, String.valueOf(currValue));
        setParamsModel(Effect.Type.EnhanceHdr, shadowParamItem, String.valueOf(currValue));
        setParamsModel(Effect.Type.EnhanceHdr, levelParamItem, String.valueOf(Math.abs(currValue * 2)));
    }

    /**
     * Writes to the slot for the given type, which must be non-null.
     */
    private void setParamsModel(Effect.Type effectType, ParamItem item, String value) {
        mEffectModelArray[effectType.ordinal()].setParams(item.effectKey, item.key, value);
    }

    /**
     * Builds the "adjust" list in a fixed order: HDR highlight, skin, sharpen, the AdvanceBase
     * items, HSL highlight and shadow, vignette strength and centre strength, grain, and fade.
     * Each entry's icon and name are copied onto the cached ParamItem so the UI can label it. Some
     * take them from the effect itself, others from the matching parameter of the model's template
     * effect. Every effect involved must already be cached.
     */
    private ArrayList<AdjustItem> getAdjustData() {
        ArrayList<AdjustItem> adjustItemList = new ArrayList<>();
        EnhanceHdr enhanceHdrEntity = (EnhanceHdr) EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.EnhanceHdr.class.getSimpleName());
        ParamFloatItem enhanceHdrParamItem = (ParamFloatItem) enhanceHdrEntity.getParamItem("Highlight", "HDR_Light_L");
        enhanceHdrParamItem.icon = enhanceHdrEntity.icon;
        enhanceHdrParamItem.name = enhanceHdrEntity.name;
        AdjustItem item1 = new AdjustItem();
        item1.paramItem = enhanceHdrParamItem;
        item1.effectType = Effect.Type.EnhanceHdr;
        adjustItemList.add(item1);

        EnhanceSkin enhanceSkinEntity = (EnhanceSkin) EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.EnhanceSkin.class.getSimpleName());
        ParamFloatItem enhanceSkinParamItem = (ParamFloatItem) enhanceSkinEntity.getParamItem("Strong", "Portrait_Skin_Full");
        enhanceSkinParamItem.icon = enhanceSkinEntity.icon;
        enhanceSkinParamItem.name = enhanceSkinEntity.name;
        AdjustItem item2 = new AdjustItem();
        item2.paramItem = enhanceSkinParamItem;
        item2.effectType = Effect.Type.EnhanceSkin;
        adjustItemList.add(item2);

        Effect sharpenEntity = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.Sharpen.class.getSimpleName());
        ParamItem sharpenParamItem = sharpenEntity.getParamItem("sharpness", "FastSharpen_AutoFit");
        sharpenParamItem.icon = sharpenEntity.icon;
        sharpenParamItem.name = sharpenEntity.name;
        AdjustItem item3 = new AdjustItem();
        item3.paramItem = sharpenParamItem;
        item3.effectType = Effect.Type.Sharpen;
        adjustItemList.add(item3);

        Effect mEffect = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.AdvanceBase.class.getSimpleName());
        // The model's template for the same key supplies only the labels; parameter values are
        // still read from the cached effect.
        AdvanceBase advanceBaseEntity = (AdvanceBase) EffectModel.getInstance().getEffectByKey(mEffect.key);
        List<ParamItem> list = mEffect.getParam().getParamItemList();
        for (ParamItem item : list) {
            // Skips the curve item keyed "Curve" and every colour-balance item. Curve items with
            // any other key, including an empty key, stay in the list.
            if (item instanceof ParamCurveItem) {
                String key = item.key;
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("Curve")) {
                        continue;
                    }
                }
            } else if (item instanceof ParamColorBalanceItem) {
                continue;
            }
            ParamItem entity = null;
            List<ParamItem> paramList = advanceBaseEntity.getParam().getParamItemList();
            // Labels come from the first template parameter with the same key.
            for (ParamItem paramItem : paramList) {
                if (item.key.equals(paramItem.key)) {
                    entity = paramItem;
                    break;
                }
            }
            item.icon = entity.icon;
            item.name = entity.name;
            AdjustItem item4 = new AdjustItem();
            item4.paramItem = item;
            item4.effectType = Effect.Type.AdvanceBase;
            adjustItemList.add(item4);
        }

        Effect mEffect1 = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
        ParamFloatItem entity1 = (ParamFloatItem) mEffect1.getParamItem("Highlight", "LightZ_HSL");
        // Both HSL entries take their icon and name from the template's parameter of the same key,
        // not from the effect, because the two entries belong to one effect and need distinct
        // labels.
        ParamFloatItem paramFloatItem = (ParamFloatItem) EffectModel.getInstance().getEffectByKey(mEffect1.key).getParamItem("Highlight", "LightZ_HSL");
        entity1.icon = paramFloatItem.icon;
        entity1.name = paramFloatItem.name;
        AdjustItem item5 = new AdjustItem();
        item5.paramItem = entity1;
        item5.effectType = Effect.Type.AdvanceHSL;
        adjustItemList.add(item5);

        ParamFloatItem paramFloatItem1 = (ParamFloatItem) mEffect1.getParamItem("Shadow", "LightZ_HSL");
        ParamFloatItem paramFloatItem2 = (ParamFloatItem) EffectModel.getInstance().getEffectByKey(mEffect1.key).getParamItem("Shadow", "LightZ_HSL");
        paramFloatItem1.icon = paramFloatItem2.icon;
        paramFloatItem1.name = paramFloatItem2.name;
        AdjustItem item6 = new AdjustItem();
        item6.paramItem = paramFloatItem1;
        item6.effectType = Effect.Type.AdvanceHSL;
        adjustItemList.add(item6);

        AdvanceVignette vignetteEntity = (AdvanceVignette) EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.AdvanceVignette.class.getSimpleName());
        ParamItem paramFloatItem3 = vignetteEntity.getParamItem("vignetteStrong", "LightZ_Vignette");
        ParamFloatItem paramFloatItem4 = (ParamFloatItem) EffectModel.getInstance().getEffectByKey(vignetteEntity.key).getParamItem("vignetteStrong", "LightZ_Vignette");
        paramFloatItem3.icon = paramFloatItem4.icon;
        paramFloatItem3.name = paramFloatItem4.name;

        AdjustItem item7 = new AdjustItem();
        item7.paramItem = paramFloatItem3;
        item7.effectType = Effect.Type.AdvanceVignette;
        adjustItemList.add(item7);

        // The variable is reused for the second vignette parameter, which is again labelled from
        // its template counterpart.
        paramFloatItem3 = vignetteEntity.getParamItem("centerStrong", "LightZ_Vignette");
        ParamFloatItem paramFloatItem5 = (ParamFloatItem) EffectModel.getInstance().getEffectByKey(vignetteEntity.key).getParamItem("centerStrong", "LightZ_Vignette");
        paramFloatItem3.icon = paramFloatItem5.icon;
        paramFloatItem3.name = paramFloatItem5.name;
        AdjustItem item8 = new AdjustItem();
        item8.paramItem = paramFloatItem3;
        item8.effectType = Effect.Type.AdvanceVignette;
        adjustItemList.add(item8);

        Effect mEffect2 = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.Grain.class.getSimpleName());
        ParamItem grainParamItem = mEffect2.getParamItem("Amount", "FilmGrain");
        grainParamItem.icon = mEffect2.icon;
        grainParamItem.name = mEffect2.name;
        AdjustItem item9 = new AdjustItem();
        item9.paramItem = grainParamItem;
        item9.effectType = Effect.Type.Grain;
        adjustItemList.add(item9);

        Effect mEffect3 = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.Fade.class.getSimpleName());
        ParamItem fadeParamItem = mEffect3.getParamItem("Strength", "Fade");
        fadeParamItem.icon = mEffect3.icon;
        fadeParamItem.name = mEffect3.name;
        AdjustItem item10 = new AdjustItem();
        item10.paramItem = fadeParamItem;
        item10.effectType = Effect.Type.Fade;
        adjustItemList.add(item10);
        return adjustItemList;
    }

    /**
     * Returns one item per SplitTone parameter, in parameter order, all labelled with the effect's
     * own icon and name. The array length equals the parameter count, so each slot gets filled.
     */
    public AdjustItem[] getSplitToneAdjustItems() {
        Effect mEffect = EffectDataManager.getInstance().getEffect(SplitTone.class.getSimpleName());
        List<ParamItem> list = mEffect.getParam().getParamItemList();
        AdjustItem[] adjustItems = new AdjustItem[list.size()];
        int index = 0;
        for (ParamItem paramItem : list) {
            paramItem.icon = mEffect.icon;
            paramItem.name = mEffect.name;
            AdjustItem item1 = new AdjustItem();
            item1.paramItem = paramItem;
            item1.effectType = Effect.Type.SplitTone;
            adjustItems[index++] = item1;
        }
        return adjustItems;
    }

    /**
     * Tilt-shift has several effect variants, so the current one is looked up by the type's name
     * rather than by a class key.
     */
    public Effect getCurrentTiltShiftEffect() {
        return EffectDataManager.getInstance().getCurrentTypeEffect(Effect.Type.TiltShift.name());
    }

    /**
     * Writes only to the TiltShift slot, which must be non-null.
     */
    public void setParamsModel(String effectKey, String key, String value) {
        MakePhotoModel[] models = getEffectModelArray();
        models[Effect.Type.TiltShift.ordinal()].setParams(effectKey, key, value);
    }

    /**
     * Copies each component of the base image vector into the blur vector except index
     * CIRCLE_ROTATION + 1, which keeps the blur's own value. Example: with CIRCLE_ROTATION 2, base
     * [a,b,c,d,e] and blur [p,q,r,s,t] give blur [a,b,c,s,e]. The blur vector must be at least as
     * long as the base one. Both items go to the TiltShift slot, and the pair is returned base
     * first.
     */
    public ParamVecItem[] updateParam(Effect effectEntity,
                                      String pictureEffectKey,
                                      String blurEffectKey,
                                      String paramKey,
                                      int CIRCLE_ROTATION) {
        //底图参数
        ParamVecItem pictureParamItem = (ParamVecItem) effectEntity.getParamItem(paramKey, pictureEffectKey);
        //模糊图片参数
        ParamVecItem blurParamItem = (ParamVecItem) effectEntity.getParamItem(paramKey, blurEffectKey);
        float[] pictureParamValues = pictureParamItem.getValues();
        float[] blurParamValues = blurParamItem.getValues();
        for (int i = 0; i < pictureParamValues.length; i++) {
            if (i != (CIRCLE_ROTATION + 1)) {
                blurParamValues[i] = pictureParamValues[i];
            }
        }

        blurParamItem.setValues(blurParamValues);
        pictureParamItem.setValues(pictureParamValues);

        // The value strings sent here are read after both setValues calls.
        setParamsModel(pictureParamItem.effectKey, pictureParamItem.key, pictureParamItem.value);
        setParamsModel(blurParamItem.effectKey, blurParamItem.key, blurParamItem.value);
        return new ParamVecItem[]{pictureParamItem, blurParamItem};
    }

    /**
     * Fills the TiltShift slot the way setEffectModelEntry does, with two differences: it evicts
     * no cache entry and does not set a make type on the tilt-shift model. The local array is the
     * same object as the field, so writes land in the presenter's state. The same key leaves the
     * slot unchanged.
     */
    public void setMakePhotoModel(Effect operationEffect) {
        MakePhotoModel[] mEffectModelArray = getEffectModelArray();
        int index = Effect.Type.TiltShift.ordinal();
        if (operationEffect == null) {
            mEffectModelArray[index] = null;
        } else if (mEffectModelArray[index] == null || !operationEffect.key.equals(mEffectModelArray[index].getEffect().key)) {
            MakePhotoModel makePhotoModelModel = null;
            if (operationEffect.type.equals(Effect.Type.TiltShift.name())) {
                makePhotoModelModel = new TiltShiftMakePhotoModel();
            } else {
                makePhotoModelModel = new MakePhotoModel();
            }

            makePhotoModelModel.setEffect(operationEffect);
            mEffectModelArray[index] = makePhotoModelModel;
        }
    }

    /**
     * Lighting resolves the parameter under the first GPU command and then the CPU command, as
     * getEffectParamList does. Every other type uses the key's own parameter effect key. The
     * effect must be cached.
     */
    public AdjustItem getAdjustItemData(AdjustItemKey key) {
        Effect mEffect = EffectDataManager.getInstance().getEffect(key.effectKey);
        AdjustItem item = new AdjustItem();
        item.effectType = key.effectType;
        if (key.effectType != Effect.Type.Lighting) {
            item.paramItem = mEffect.getParamItem(key.paramKey, key.paramEffectKey);
        } else {
            String cmdStr = mEffect.gpuCmdStr == null ? "" : mEffect.gpuCmdStr;
            String[] split = TextUtils.split(cmdStr, ";");
            if (split.length > 0) {
                cmdStr = split[0];
            }
            item.paramItem = mEffect.getParamItem(key.paramKey, cmdStr);
            if (item.paramItem == null) {
                item.paramItem = mEffect.getParamItem(key.paramKey, mEffect.cpuCmd);
            }
        }


        return item;
    }

    /**
     * Maps a short key to one item: "exposure", "contrast", "saturation" and "vibrance" read
     * AdvanceBase, "highlight" and "shadow" read AdvanceHSL, and "lux" reads the HDR highlight.
     * Any other key returns null. Only the HSL and HDR items get their labels refreshed here.
     */
    public AdjustItem getAdjustItem(String key) {
        AdjustItem item = null;

        if ("exposure".equals(key)) {
            Effect mEffect = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.AdvanceBase.class.getSimpleName());
            ParamFloatItem entity1 = (ParamFloatItem) mEffect.getParamItem("Exposure", "LightZ_Base");
            item = new AdjustItem();
            item.paramItem = entity1;
            item.effectType = Effect.Type.AdvanceBase;
        } else if ("highlight".equals(key)) {
            Effect mEffect1 = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
            ParamFloatItem entity2 = (ParamFloatItem) mEffect1.getParamItem("Highlight", "LightZ_HSL");
            ParamFloatItem paramFloatItem = (ParamFloatItem) EffectModel.getInstance().getEffectByKey(mEffect1.key).getParamItem("Highlight", "LightZ_HSL");
            entity2.icon = paramFloatItem.icon;
            entity2.name = paramFloatItem.name;
            item = new AdjustItem();
            item.paramItem = entity2;
            item.effectType = Effect.Type.AdvanceHSL;
        } else if ("shadow".equals(key)) {

            Effect mEffect1 = EffectDataManager.getInstance().getEffect(AdvanceHSL.class.getSimpleName());
            ParamFloatItem paramFloatItem1 = (ParamFloatItem) mEffect1.getParamItem("Shadow", "LightZ_HSL");
            ParamFloatItem paramFloatItem2 = (ParamFloatItem) EffectModel.getInstance().getEffectByKey(mEffect1.key).getParamItem("Shadow", "LightZ_HSL");
            paramFloatItem1.icon = paramFloatItem2.icon;
            paramFloatItem1.name = paramFloatItem2.name;
            item = new AdjustItem();
            item.paramItem = paramFloatItem1;
            item.effectType = Effect.Type.AdvanceHSL;
        } else if ("contrast".equals(key)) {
            Effect mEffect = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.AdvanceBase.class.getSimpleName());
            ParamFloatItem entity3 = (ParamFloatItem) mEffect.getParamItem("Contrast", "LightZ_Base");
            item = new AdjustItem();
            item.paramItem = entity3;
            item.effectType = Effect.Type.AdvanceBase;
        } else if ("lux".equals(key)) {
            EnhanceHdr enhanceHdrEntity = (EnhanceHdr) EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.EnhanceHdr.class.getSimpleName());
            ParamFloatItem enhanceHdrParamItem = (ParamFloatItem) enhanceHdrEntity.getParamItem("Highlight", "HDR_Light_L");
            enhanceHdrParamItem.icon = enhanceHdrEntity.icon;
            enhanceHdrParamItem.name = enhanceHdrEntity.name;
            item = new AdjustItem();
            item.paramItem = enhanceHdrParamItem;
            item.effectType = Effect.Type.EnhanceHdr;
        } else if ("saturation".equals(key)) {
            Effect mEffect = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.AdvanceBase.class.getSimpleName());
            ParamFloatItem entity4 = (ParamFloatItem) mEffect.getParamItem("Saturation", "LightZ_Base");
            item = new AdjustItem();
            item.paramItem = entity4;
            item.effectType = Effect.Type.AdvanceBase;
        } else if ("vibrance".equals(key)) {
            Effect mEffect = EffectDataManager.getInstance().getEffect(us.renbenix.mix.effects.model.entity.type.AdvanceBase.class.getSimpleName());
            ParamFloatItem entity5 = (ParamFloatItem) mEffect.getParamItem("Vibrance", "LightZ_Base");
            item = new AdjustItem();
            item.paramItem = entity5;
            item.effectType = Effect.Type.AdvanceBase;
        }

        return item;
    }

    /**
     * Reports the end of a save, either with the output image path or as a failure without
     * details.
     */
    public static interface ISaveCallback {
        public void onSaveFinished(String outputImagePath);

        public void onSaveFailed();
    }
}
