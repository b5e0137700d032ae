/*
 * Declares the storage-side contract behind the effects model. It mirrors the model's save,
 * remove, install, uninstall and lookup calls and reuses IEffectModel.Callback for progress. It
 * adds persistence of favorites, packs, type ordering, effect bitmaps and renames. It also builds
 * an EffectDict for a given Locale and takes a dictionary in the notify methods for favorite and
 * pack updates.
 */
package us.renbenix.mix.effects.model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.EffectTypeOrder;
import us.renbenix.mix.effects.model.entity.shop.EffectPackage;
import us.renbenix.mix.effects.model.entity.shop.Product;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;

public interface IEffectResourceManager {

    /**
     * URI scheme prefix for local file paths.
     */
    String FILE_PREFIX = "file://";

    /**
     * ZIP 压缩包 保存时间
     */
    long ZIP_FILE_RESERVE_TIME_MS = 1 * 1000;

    void init();

    void destroy();

    /**
     * 获取include缓存效果集
     */
    List<CompositeEffect> getCompositeEffectsByTags(String[] includeTags);

    void dumpAllCompositeEffect();

    List<CompositeEffect> getCompositeEffectsByRandom(int count);

    /**
     * 保存效果
     */
    boolean save(CompositeEffect effect, IEffectModel.Callback callback);

    boolean saveForSql(CompositeEffect effect);

    String saveEffectBimap(FilterPackDetails effectPack, Bitmap srcBitmap);

    boolean renameEffect(CompositeEffect effect, String newTitle);


    /**
     * 加载效果词典
     */
    EffectDict loadEffectDict(Locale locale);

    boolean updateEffectTypeOrder(List<EffectType> orders);

    /**
     * The non-null mark covers the varargs array itself, so callers may pass zero keys but not a
     * null array.
     */
    Map<String, EffectTypeOrder> getEffectTypeOrder(@NonNull String... keys);

    boolean addEffectPack(FilterPackDetails details, String packKey);

    boolean addEffects(List<CompositeEffect> favoriteList);

    boolean addFavoriteEffect(String effectKey);

    /**
     * Unlike IEffectModel.remove, which returns nothing, this version reports success as a
     * boolean.
     */
    boolean remove(CompositeEffect compositeEffect);

    boolean removeFavoriteEffect(String effectKey);

    boolean install(Product product, IEffectModel.Callback callback);

    boolean uninstall(EffectPackage effectPackage, IEffectModel.Callback callback);

    void notifyUpdateFavorite(EffectDict effectDict);

    void notifyUpdateEffectPack(EffectDict effectDict);


    /**
     * @return the directory the effect is installed in
     */
    File getEffectInstalledDir(String effect);


    boolean openEffect(CompositeEffect effect);

    boolean moveFavorite(List<String> keys);

    boolean movePack(List<CompositeEffectPack> packList);

    boolean move(List<CompositeEffect> effectList);
}
