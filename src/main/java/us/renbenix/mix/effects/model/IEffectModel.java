/*
 * Declares the effects model contract: set up through init, which returns the concrete
 * EffectModel, then queried for packs, effects, favorites and composite effects, and changed
 * through save, remove, install and uninstall. Those four mutating calls take the nested Callback
 * to report progress, and destroy ends the lifecycle.
 */
package us.renbenix.mix.effects.model;

import android.content.Context;

import java.io.File;
import java.util.List;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.shop.EffectPackage;
import us.renbenix.mix.effects.model.entity.shop.Product;

public interface IEffectModel {

    EffectModel init(Context mContext);

    void invalidEffectDict(boolean invalid);

    void destroy();

    boolean save(CompositeEffect compositeEffect, Callback callback);

    void remove(CompositeEffect compositeEffect);

    boolean install(Product product, Callback callback);

    boolean uninstall(EffectPackage effectPackage, Callback callback);

    List<CompositeEffectPack> getEffectPackList();

    List<Effect> getEffectsByPackKey(String packKey);

    List<String> getEffectFavoriteList();

    List<CompositeEffect> getCompositeEffectsByTags(String[] effectTags);

    List<CompositeEffect> getCompositeEffectList();

    List<CompositeEffect> getCompositeEffectsByRandom(int count);

    Effect getEffectByKey(String effectKey);

    File getEffectInstalledDir(String packKey);

    List<EffectType> getEffectTypeList(Effect.Type type);


    /**
     * Each hook takes untyped varargs, so a listener must learn from the implementation which
     * arguments arrive and in what order.
     */
    interface Callback {
        void onPreExecute(Object... args);

        void onExecute(Object... args);

        void onPostExecute(Object... args);
    }
}
