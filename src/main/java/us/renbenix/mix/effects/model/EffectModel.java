/*
 * Process-wide singleton that fronts the effect catalogue: it keeps an EffectDict in memory and an
 * IEffectResourceManager for storage, installs and persistence. init builds the manager and loads
 * the dictionary for the default locale, and repeats this when the stored system language differs
 * from the current one. Reads go to the dictionary. Writes go to the manager first and touch the
 * dictionary only after the manager reports success, while the move methods reorder the dictionary
 * and then hand the new order to the manager. Most public methods are synchronized on the
 * instance, and many use the dictionary or manager without a null check, so they expect init to
 * have run.
 */
package us.renbenix.mix.effects.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.EffectTypeOrder;
import us.renbenix.mix.effects.model.entity.shop.EffectPackage;
import us.renbenix.mix.effects.model.entity.shop.Product;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class EffectModel implements IEffectModel {

    private static final String TAG = EffectModel.class.getSimpleName();

    /**
     * Created on the first getInstance call; getInstance is synchronized on the class, so two
     * first callers get the same object.
     */
    private static EffectModel sInstance;

    private IEffectResourceManager mEffectResourceManager;
    private EffectDict mEffectDict;
    /**
     * Atomic so that hasInited can read it without taking the instance lock.
     */
    private AtomicBoolean mInitialized = new AtomicBoolean(false);

    private EffectModel() {
    }

    public synchronized static EffectModel getInstance() {
        if (sInstance == null) {
            sInstance = new EffectModel();
        }
        return sInstance;
    }

    /**
     * Looks up the stored effect for the given key, then returns the Filter type whose key equals
     * that effect's typeKey. Returns null if the effect is unknown or no Filter type matches.
     */
    public static EffectType getFilterEffectType(EffectModel effectModel, Effect effect) {
        Effect withInfoEffect = effectModel.getEffectByKey(effect.key);
        List<EffectType> filterEffectTypeList = effectModel.getEffectTypeList(Effect.Type.Filter);
        if (null != filterEffectTypeList && null != withInfoEffect) {
            for (EffectType effectType : filterEffectTypeList) {
                if (effectType.key.equals(withInfoEffect.typeKey)) {
                    return effectType;
                }
            }
        }

        return null;
    }

    /**
     * 检查上一次是否已加载过当前语言的效果引擎
     *
     * @return true:语言改变了，需要重新init
     */
    private boolean isLangChanged(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String currentLang = locale.getLanguage();
        String lastLang = SharedPreferencesUtils.getSystemLanguage(context);
        if (!currentLang.equals(lastLang)) {
            SharedPreferencesUtils.setSystemLanguage(context, currentLang);
            return true;
        }
        return false;
    }

    @Override
    public synchronized EffectModel init(Context context) {
        // Short-circuit: when not yet initialized, the language check is skipped, so the stored
        // language is not written on the first init; it is compared and updated on later calls.
        if (!mInitialized.get() || isLangChanged(context)) {
            // A fresh resource manager replaces the old one, which is destroyed first.
            if (null != mEffectResourceManager) {
                mEffectResourceManager.destroy();
            }
            // The new manager receives this model, and its init runs before loadEffectDict, which
            // reads the dictionary through it.
            mEffectResourceManager = new EffectResourceManager(context, this);
            mEffectResourceManager.init();
            loadEffectDict();
            mInitialized.set(true);
        }
        return this;
    }

    public boolean hasInited() {
        return mInitialized.get();
    }

    @Override
    public synchronized void destroy() {
        // invalidEffectDict(false) below only logs, so mEffectDict keeps its last content after
        // destroy while the manager is gone.
        mInitialized.set(false);
        if (null != mEffectResourceManager) {
            mEffectResourceManager.destroy();
            mEffectResourceManager = null;
        }
        invalidEffectDict(false);
    }

    @Override
    public List<CompositeEffect> getCompositeEffectsByTags(String[] tags) {
        List<CompositeEffect> compositeEffects;
        if (null == tags || 0 == tags.length) {
            GLogger.e(TAG, "tags array is empty");
            compositeEffects = new ArrayList<>();
        } else {
            Set<String> tagsSet = new HashSet<>();
            Collections.addAll(tagsSet, tags);
            String[] realTags = tagsSet.toArray(new String[]{});
            compositeEffects = mEffectResourceManager.getCompositeEffectsByTags(realTags);
        }
        return compositeEffects;
    }

    @Override
    public List<CompositeEffect> getCompositeEffectsByRandom(int count) {
        // A count of 0 is only logged; the manager is still called with it.
        if (0 == count) {
            GLogger.e(TAG, "count is 0");
        }
        return mEffectResourceManager.getCompositeEffectsByRandom(count);
    }


    /** 设置该EffectResourceManager对象 */
    public void setEffectResourceManager(IEffectResourceManager effectManager) {
        this.mEffectResourceManager = effectManager;
    }

    /**
     * 按当前语言加载特效字典
     */
    public synchronized void loadEffectDict() {
        // Replaces the whole dictionary with a fresh one from the manager for Locale.getDefault().
        // Lists obtained earlier belong to the old dictionary and do not see later changes.
        GLogger.i(TAG, "Load effect dict");
        mEffectDict = mEffectResourceManager.loadEffectDict(Locale.getDefault());
    }

    /**
     * Unlike init, this always tears down and rebuilds, whatever the initialized flag or the
     * language.
     */
    public synchronized EffectModel forceInit(Context context) {
        GLogger.i(TAG, "forceInit...");
        destroy();

        mEffectResourceManager = new EffectResourceManager(context, this);
        mEffectResourceManager.init();
        loadEffectDict();
        mInitialized.set(true);
        return this;
    }

    /**
     * These reads pass straight to the dictionary. getCompositeEffectList, getEffectPackList and
     * getEffectFavoriteList return the dictionary's live lists.
     */
    @Override
    public synchronized List<EffectType> getEffectTypeList(Effect.Type type) {
        return mEffectDict.getEffectTypeList(type);
    }

    @Override
    public synchronized List<CompositeEffect> getCompositeEffectList() {
        return mEffectDict.getCompositeEffectList();
    }

    @Override
    public synchronized List<CompositeEffectPack> getEffectPackList() {
        return mEffectDict.getEffectPackList();
    }

    @Override
    public synchronized List<String> getEffectFavoriteList() {
        return mEffectDict.getEffectFavoriteList();
    }

    @Override
    public synchronized Effect getEffectByKey(String key) {
        return mEffectDict.getEffectMap().get(key);
    }

    public synchronized List<Effect> getEffectList(Effect.Type type) {
        return mEffectDict.getEffectList(type);
    }

    @Override
    public synchronized List<Effect> getEffectsByPackKey(String guid) {
        if (mEffectDict == null) {
            loadEffectDict();
        }
        List<Effect> effectList = new ArrayList<>();
        if (mEffectDict != null) {
            Map<String, Effect> mEffectMap = mEffectDict.getEffectMap();
            for (Effect effect : mEffectMap.values()) {
                if (effect.packKey == null) {
                    continue;
                }
                if (effect.packKey.equals(guid)) {
                    effectList.add(effect);
                }
            }
        }
        return effectList;
    }

    @Override
    public synchronized File getEffectInstalledDir(String filterKey) {
        return mEffectResourceManager.getEffectInstalledDir(filterKey);
    }

    @Override
    public synchronized boolean install(Product product, Callback progressCallback) {
        return mEffectResourceManager.install(product, progressCallback);
    }

    @Override
    public synchronized boolean uninstall(EffectPackage product, Callback progressCallback) {
        return mEffectResourceManager.uninstall(product, progressCallback);
    }

    @Override
    public synchronized void invalidEffectDict(boolean reLoad) {
        GLogger.i(TAG, "Invalid effect dict");
        if (reLoad) {
            loadEffectDict();
        }
    }

    @Override
    public synchronized boolean save(CompositeEffect compositeEffect, Callback callback) {
        return mEffectResourceManager.save(compositeEffect, callback);
    }

    public synchronized boolean saveForSql(CompositeEffect compositeEffect) {
        return mEffectResourceManager.saveForSql(compositeEffect);
    }

    @Override
    public synchronized void remove(CompositeEffect compositeEffect) {
        boolean removeSuccess = mEffectResourceManager.remove(compositeEffect);
        if (removeSuccess && mEffectDict != null) {
            mEffectDict.removeCompositeEffect(compositeEffect);
        }
    }

    /**
     * Collects every "mine" composite whose name equals filterName first, and only then removes
     * them, so the live dictionary list is not changed while it is iterated. The result is the
     * outcome of the last removal only: with two matches where the first succeeds and the second
     * fails, false is returned even though one was removed. With no match the result is false.
     */
    public synchronized boolean removeEffectByName(String filterName) {
        boolean removeSuccess = false;
        if (mEffectDict != null) {
            List<CompositeEffect> needToDeleteCEs = new ArrayList<>();
            List<CompositeEffect> cfList = mEffectDict.getCompositeEffectList();
            for (CompositeEffect ce : cfList) {
                if (ce.name.equals(filterName) && "mine".equals(ce.packKey)) {
                    needToDeleteCEs.add(ce);
                }
            }

            for (CompositeEffect ce : needToDeleteCEs) {
                removeSuccess = mEffectResourceManager.remove(ce);
                if (removeSuccess) {
                    mEffectDict.removeCompositeEffect(ce);
                }
            }
        }
        return removeSuccess;
    }

    /**
     * Each key is removed through the manager, then from the dictionary favourites on success. As
     * in removeEffectByName, only the last key's result is returned.
     */
    public synchronized boolean removeFavoriteByKey(List<String> favoriteKeyList) {
        boolean removeSuccess = false;
        if (null != favoriteKeyList && !favoriteKeyList.isEmpty()) {
            for (String key : favoriteKeyList) {
                removeSuccess = removeFavoriteEffect(key);
                if (removeSuccess) {
                    mEffectDict.getEffectFavoriteList().remove(key);
                }
            }
        }
        return removeSuccess;
    }

    /**
     * 给定的key中已被收藏的key
     *
     * @param favoriteKeyList 要查找的key
     * @return 已收藏的key
     */
    public synchronized List<String> getFavoriteByKeys(List<String> favoriteKeyList) {
        List<String> favoriteKey = new ArrayList<>();
        if (mEffectDict != null) {
            if (null != favoriteKeyList && !favoriteKeyList.isEmpty()) {
                List<String> fk = mEffectDict.getEffectFavoriteList();
                for (String key : fk) {
                    if (favoriteKeyList.contains(key)) {
                        favoriteKey.add(key);
                    }
                }
            }
        }
        return favoriteKey;
    }

    /**
     * 要删除的组合特效名字所对应的key
     *
     * @param filterName 组合特效名字
     * @return 名字相同的我的组合特效的key
     */
    public synchronized List<String> getCompositeEffectByName(String filterName) {
        List<String> keyList = new ArrayList<>();
        if (mEffectDict != null) {
            List<CompositeEffect> cfList = mEffectDict.getCompositeEffectList();
            for (CompositeEffect ce : cfList) {
                if (ce.name.equals(filterName) && "mine".equals(ce.packKey)) {
                    keyList.add(ce.key);
                }
            }
        }
        return keyList;
    }

    /**
     * Removes through the manager only; the dictionary keeps the entry.
     */
    public synchronized boolean removeForSql(CompositeEffect compositeEffect) {
        return mEffectResourceManager.remove(compositeEffect);
    }

    /**
     * 把可变的复合特效在dict中排好序
     *
     * @param fromEffect 被移动的
     * @param toEffect   目标位置
     */
    public synchronized void move(CompositeEffect fromEffect, CompositeEffect toEffect) {
        List<CompositeEffect> cpList = mEffectDict.move(fromEffect, toEffect);
        mEffectResourceManager.move(cpList);
    }

    /**
     * 收藏的复合特效在收藏列表中重新排好序
     *
     * @param fromFavoriteKey 被移动的收藏的复合特效的key
     * @param toFavoriteKey   目标位置的收藏的复合特效的key
     */
    public synchronized void moveFavorite(String fromFavoriteKey, String toFavoriteKey) {
        // The whole favourite list is passed on, even when the keys were not found and nothing
        // moved.
        List<String> favoriteList = mEffectDict.moveFavorite(fromFavoriteKey, toFavoriteKey);
        mEffectResourceManager.moveFavorite(favoriteList);
    }

    /**
     * 特效包在列表中重新排好序
     *
     * @param fromFavoriteKey 被移动的特效包的key
     * @param toFavoriteKey   目标位置的特效包的key
     */
    public synchronized void movePack(String fromFavoriteKey, String toFavoriteKey) {
        // The whole pack list goes to the manager after the dictionary reorder, moved or not.
        List<CompositeEffectPack> packList = mEffectDict.movePack(fromFavoriteKey, toFavoriteKey);
        mEffectResourceManager.movePack(packList);
    }

    public synchronized void open(final CompositeEffect compositeEffect) {
        mEffectResourceManager.openEffect(compositeEffect);
    }

    /**
     * Finds the stored composite with the same key, so the name changes on the dictionary's
     * object, not the caller's. When no key matches or the name already equals newName, false is
     * returned and nothing is done. The in-memory name is set only after the manager reports
     * success.
     */
    public synchronized boolean rename(CompositeEffect effect, String newName) {
        CompositeEffect compositeEffect = null;

        List<CompositeEffect> dictCFList = mEffectDict.getCompositeEffectList();
        for (CompositeEffect ce : dictCFList) {
            if (ce.key.equals(effect.key)) {
                compositeEffect = ce;
                break;
            }
        }
        if (compositeEffect != null) {
            GLogger.i("MING", "rename, key = " + compositeEffect.key + ", oldname = " + compositeEffect.name + ", name = " + newName);
        }
        if (compositeEffect != null && (compositeEffect.name == null || !compositeEffect.name.equals(newName))) {
            boolean renameSuccess = mEffectResourceManager.renameEffect(compositeEffect, newName);
            if (renameSuccess) {
                compositeEffect.name = newName;
            }
            return renameSuccess;
        }
        return false;
    }

    /**
     * 按key重命名复合特效
     */
    public synchronized boolean renameMineEffect(String filterKey, String newName) {
        CompositeEffect compositeEffect = null;
        GLogger.i("MING", "renameMineEffect, key = " + filterKey + ", name = " + newName);
        List<CompositeEffect> dictCFList = mEffectDict.getCompositeEffectList();
        for (CompositeEffect ce : dictCFList) {
            if (ce.key.equals(filterKey)) {
                compositeEffect = ce;
                break;
            }
        }

        if ((compositeEffect == null || compositeEffect.name == null || !compositeEffect.name.equals(newName))) {
            boolean renameSuccess = mEffectResourceManager.renameEffect(compositeEffect, newName);
            if (renameSuccess && compositeEffect != null) {
                compositeEffect.name = newName;
            }
            return renameSuccess;
        }
        return false;
    }

    public synchronized boolean addEffectPack(FilterPackDetails filterPackDetails, String path) {
        return mEffectResourceManager.addEffectPack(filterPackDetails, path);
    }

    public synchronized boolean addEffects(List<CompositeEffect> compositeEffectList) {
        return mEffectResourceManager.addEffects(compositeEffectList);
    }

    public synchronized boolean addFavoriteEffect(String favoriteKey) {
        return mEffectResourceManager.addFavoriteEffect(favoriteKey);
    }

    public synchronized boolean removeFavoriteEffect(String favoriteKey) {
        return mEffectResourceManager.removeFavoriteEffect(favoriteKey);
    }

    /**
     * Hands the current dictionary object to the manager.
     */
    public synchronized void notifyUpdateFavorite() {
        mEffectResourceManager.notifyUpdateFavorite(mEffectDict);
    }

    public synchronized void notifyUpdateEffectPack() {
        mEffectResourceManager.notifyUpdateEffectPack(mEffectDict);
    }

    public synchronized String saveEffectBitmap(FilterPackDetails filterPacDetails, Bitmap bitmap) {
        return mEffectResourceManager.saveEffectBimap(filterPacDetails, bitmap);
    }

    public synchronized void dumpAllCompositeEffect() {
        mEffectResourceManager.dumpAllCompositeEffect();
    }

    /**
     * Not synchronized. When reached from getEffectTypeList above through EffectDict and
     * getInstance, the instance lock is already held.
     */
    public Map<String, EffectTypeOrder> getEffectTypeOrder(String... effectTypes) {
        return mEffectResourceManager.getEffectTypeOrder(effectTypes);
    }

    public synchronized boolean updateEffectTypeOrder(List<EffectType> list) {
        return mEffectResourceManager.updateEffectTypeOrder(list);
    }
}
