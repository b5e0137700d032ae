/*
 * Holds the loaded effect catalogue in memory: effect types and effects keyed by their key, plus
 * the list of effect packs and the list of favourite keys. Lookups such as getEffectTypeList and
 * getCompositeEffectList build sorted views on each call, and while doing so write order values
 * into the stored EffectType and CompositeEffect objects. The reorder methods change the shared
 * lists in place and return what a caller then persists. getCompositeEffectList hands out the
 * stored list itself, so removeCompositeEffect and any caller edits act on the dictionary. None of
 * the methods lock; EffectModel reaches them from its synchronized methods.
 */
package us.renbenix.mix.effects.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.EffectTypeOrder;
import us.renbenix.mix.effects.model.entity.type.Lighting;
import us.renbenix.mix.modules.synchronization.FilterWithOrder;
import us.renbenix.mix.modules.synchronization.SyncFilterOrders;

public class EffectDict {
    /**
     * Effect types keyed by EffectType.key, which is how normalizeCompositeEffectList stores its
     * default entry.
     */
    private Map<String, EffectType> mEffectTypeMap;
    /**
     * Effects keyed by effect key; EffectModel.getEffectByKey and the halo lookup below read it by
     * key.
     */
    private Map<String, Effect> mEffectMap;
    /**
     * Pack list whose element order is the display order that movePack rewrites.
     */
    private ArrayList<CompositeEffectPack> mEffectPack;
    /**
     * Favourite composite effect keys in list order; moveFavorite reorders this list in place.
     */
    private ArrayList<String> mEffectFavorite;

    public EffectDict() {
        mEffectTypeMap = new HashMap<>();
        mEffectMap = new HashMap<>();
        mEffectPack = new ArrayList<>();
        mEffectFavorite = new ArrayList<>();
    }

    public Map<String, EffectType> getEffectTypeMap() {
        return mEffectTypeMap;
    }

    public Map<String, Effect> getEffectMap() {
        return mEffectMap;
    }

    /**
     * Collects every stored type whose type string equals the enum name, then sorts the result by
     * EffectType's natural order. For Composite types it first copies order and visibility from
     * the sync file, and for Lighting it copies orders from the stored type orders, so the sort
     * sees fresh values. Both kinds of write stay on the shared objects after the call.
     */
    public List<EffectType> getEffectTypeList(Effect.Type type) {
        List<EffectType> effectTypeList = new ArrayList<>();
        // Only Lighting has stored type orders; for other types this stays null and the lookup
        // below is skipped.
        Map<String, EffectTypeOrder> orders = null;
        if (Effect.Type.Lighting == type) {
            orders = EffectModel.getInstance().getEffectTypeOrder(type.name());
        }
        for (EffectType entity : mEffectTypeMap.values()) {
            if (entity.type.equals(type.name())) {
                // The sync file is read again for every matching Composite type, each time
                // existSyncFile is true.
                if (type.name().equals("Composite") && entity.compositeEffects != null
                    && SyncFilterOrders.existSyncFile()) {
                    ArrayList<FilterWithOrder> filterWithOrder = SyncFilterOrders.readOrders();
                    if (filterWithOrder != null) {
                        // A composite's order becomes its index in the sync list, so a key that is
                        // the third entry gets order 2. Composites whose key is not in the file
                        // keep their previous order and visibility.
                        for (int i = 0; i < entity.compositeEffects.size(); i++) {
                            for (int j = 0; j < filterWithOrder.size(); j++) {
                                if (entity.compositeEffects.get(i).key.equals(filterWithOrder.get(j).filterKey)) {
                                    entity.compositeEffects.get(i).order = j;
                                    entity.compositeEffects.get(i).mIsVisible = filterWithOrder.get(j).visible;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (orders != null) {
                    // Orders are keyed by key and type joined with an underscore, so key "Warm" of
                    // type "Lighting" looks up "Warm_Lighting".
                    EffectTypeOrder order = orders.get(entity.key + "_" + entity.type);
                    if (order != null) {
                        entity.order = order.effec_order;
                    }
                }
                effectTypeList.add(entity);
            }
        }
        Collections.sort(effectTypeList);
        return effectTypeList;
    }

    /**
     * Makes sure at least one Composite type exists and cleans each one's composite list. Entries
     * keyed "Composite_Default_None" are dropped, and the first "Lighting_Halo_57" lighting effect
     * inside each composite takes the key and name of "Lighting_Halo_22". The kept entries are
     * then sorted into a new list that replaces the old one.
     */
    public void normalizeCompositeEffectList() {
        List<EffectType> effectTypeList = getEffectTypeList(Effect.Type.Composite);
        if (effectTypeList.isEmpty()) {
            // With no Composite type at all, a default type with an empty list is added to the map
            // so that later calls to getCompositeEffectList find one.
            EffectType effectType = new EffectType();
            effectType.compositeEffects = new ArrayList<>();
            effectType.key = "Composite_Default";
            effectType.type = Effect.Type.Composite.toString();
            effectType.name = Effect.Type.Composite.toString();
            getEffectTypeMap().put(effectType.key, effectType);
            effectTypeList = new ArrayList<EffectType>();
            effectTypeList.add(effectType);
        }
        for (EffectType effectType : effectTypeList) {
            List<CompositeEffect> cpEffectList = effectType.compositeEffects;
            List<CompositeEffect> newCpEffectList = new ArrayList<>();
            // Expects each Composite type to hold a non-null list; the default created above
            // starts empty.
            for (CompositeEffect compositeEffect : cpEffectList) {
                if (compositeEffect.key.equals("Composite_Default_None")) {
                    continue;
                }
                if (compositeEffect.effectList != null) {
                    for (Effect effect : compositeEffect.effectList) {
                        if (effect instanceof Lighting && effect.key.equals("Lighting_Halo_57")) {
                            // Expects "Lighting_Halo_22" to be in the effect map. Only key and
                            // name are copied; the effect's other fields stay as they were.
                            Effect halo22Effect = getEffectMap().get("Lighting_Halo_22");
                            effect.key = halo22Effect.key;
                            effect.name = halo22Effect.name;
                            break;
                        }
                    }
                }
                newCpEffectList.add(compositeEffect);
            }
            // Sorting a new list and swapping it in leaves the old list object unchanged for
            // anyone still holding it.
            Collections.sort(newCpEffectList);
            effectType.compositeEffects = newCpEffectList;
        }
    }

    /**
     * Returns the composite list of the first Composite type after sorting. That is the stored
     * list itself, so changes made to it reach the dictionary. With no Composite type, or a null
     * list, a new empty list comes back instead.
     */
    public List<CompositeEffect> getCompositeEffectList() {
        List<CompositeEffect> cpList = new ArrayList<>();
        List<EffectType> effectTypeList = getEffectTypeList(Effect.Type.Composite);
        if (0 != effectTypeList.size()) {
            EffectType cpEffectType = effectTypeList.get(0);
            List<CompositeEffect> tempList = cpEffectType.compositeEffects;
            if (null != tempList) {
                cpList = tempList;
            }
        }
        return cpList;
    }

    public List<CompositeEffectPack> getEffectPackList() {
        return mEffectPack;
    }

    public List<String> getEffectFavoriteList() {
        return mEffectFavorite;
    }

    public List<Effect> getEffectList(Effect.Type type) {
        List<Effect> effectList = new ArrayList<>();
        for (Effect entity : mEffectMap.values()) {
            if (entity.type.equals(type.name())) {
                effectList.add(entity);
            }
        }
        Collections.sort(effectList);
        return effectList;
    }

    /**
     * Removes from the live list returned by getCompositeEffectList, matching by
     * CompositeEffect.equals. When that call returned the empty fallback list, the removal has no
     * effect on the dictionary.
     */
    public void removeCompositeEffect(CompositeEffect compositeEffect) {
        List<CompositeEffect> compositeEffets = getCompositeEffectList();
        compositeEffets.remove(compositeEffect);
    }

    /**
     * 把可变的复合特效在dict中排好序
     *
     * @param fromEffect 被移动的
     * @param toEffect   目标位置
     */
    public List<CompositeEffect> move(CompositeEffect fromEffect, CompositeEffect toEffect) {
        // Takes the first Composite type the hash map yields, not the first in sorted order as
        // getCompositeEffectList does.
        List<CompositeEffect> compositeEffects = null;
        for (EffectType entity : mEffectTypeMap.values()) {
            if (entity.type.equals(Effect.Type.Composite.name())) {
                compositeEffects = entity.compositeEffects;
                break;
            }
        }

        List<CompositeEffect> effectList = new ArrayList<>();
        if (compositeEffects == null) {
            return effectList;
        }
        if (compositeEffects.isEmpty()) {
            return effectList;
        }
        int fromEffectIndex = -1;
        int toEffectIndex = -1;
        final int size = compositeEffects.size();
        // 找到位置
        for (int i = 0; i < size; ++i) {
            // Keys are compared, so the passed objects need not be the stored ones. Because of the
            // else-if, a fromEffect and toEffect with the same key leave toEffectIndex at -1, and
            // nothing moves.
            if (compositeEffects.get(i).key.equals(fromEffect.key)) {
                fromEffectIndex = i;
            } else if (compositeEffects.get(i).key.equals(toEffect.key)) {
                toEffectIndex = i;
            }
        }

        if (fromEffectIndex == -1 || toEffectIndex == -1) {
            return effectList;
        }

        // Removing and then inserting at the old target index puts the moved entry where the
        // target was: in [A,B,C,D], moving A onto C gives [B,C,A,D], and moving D onto B gives
        // [A,D,B,C]. The passed fromEffect object is the one inserted.
        compositeEffects.remove(fromEffectIndex);
        compositeEffects.add(toEffectIndex, fromEffect);

        // The moved entry takes the target's time. Every "mine" entry before the target index then
        // gains 100 and each one after it loses 100, so times spread around the new position. Only
        // "mine" entries are adjusted and returned, and this returned subset is what
        // EffectModel.move persists.
        fromEffect.lastModifyTime = toEffect.lastModifyTime;

        // 调整时间
        for (int i = 0; i < size; ++i) {
            CompositeEffect tEffect = compositeEffects.get(i);
            if ("mine".equals(tEffect.packKey)) {
                effectList.add(tEffect);
                if (i < toEffectIndex) {
                    tEffect.lastModifyTime += 100;
                } else if (i > toEffectIndex) {
                    tEffect.lastModifyTime -= 100;
                }
            }
        }
        return effectList;
    }

    /**
     * 收藏的复合特效在收藏列表中重新排好序
     *
     * @param fromFavoriteKey 被移动的收藏的复合特效的key
     * @param toFavoriteKey   目标位置的收藏的复合特效的key
     * @return 收藏的复合特效排序后的最新结果
     */
    public List<String> moveFavorite(String fromFavoriteKey, String toFavoriteKey) {
        // Reorders keys by the same remove-then-insert rule as move. Unknown keys, or matching
        // from and to keys, leave the list as it was. The same list object is returned either way.
        if (mEffectFavorite != null && !mEffectFavorite.isEmpty()) {
            int fromEffectIndex = -1;
            int toEffectIndex = -1;
            final int size = mEffectFavorite.size();
            // 找到位置
            for (int i = 0; i < size; ++i) {
                if (mEffectFavorite.get(i).equals(fromFavoriteKey)) {
                    fromEffectIndex = i;
                } else if (mEffectFavorite.get(i).equals(toFavoriteKey)) {
                    toEffectIndex = i;
                }
            }

            if (fromEffectIndex != -1 && toEffectIndex != -1) {
                mEffectFavorite.remove(fromEffectIndex);
                mEffectFavorite.add(toEffectIndex, fromFavoriteKey);
            }
        }
        return mEffectFavorite;
    }

    /**
     * 特效包在列表中重新排好序
     *
     * @param fromFavoriteKey 被移动的特效包的key
     * @param toFavoriteKey   目标位置的特效包的key
     * @return 特效包排序后的最新结果
     */
    public List<CompositeEffectPack> movePack(String fromFavoriteKey, String toFavoriteKey) {
        // Moves a pack by packKey with the remove-then-insert rule, then gives it the target
        // pack's time. Here packs before the target index lose 100 and packs after it gain 100,
        // the opposite direction from move, and every pack is adjusted, not only "mine" ones. For
        // [P,Q,R], moving P onto R gives [Q,R,P]: P takes R's old time, and Q and R each lose 100.
        if (mEffectPack != null && !mEffectPack.isEmpty()) {
            int fromPackIndex = -1;
            int toPackIndex = -1;

            CompositeEffectPack fromPack = null;
            CompositeEffectPack toPack = null;

            final int size = mEffectPack.size();
            // 找到位置
            for (int i = 0; i < size; ++i) {
                if (mEffectPack.get(i).packKey.equals(fromFavoriteKey)) {
                    fromPackIndex = i;
                    fromPack = mEffectPack.get(i);

                } else if (mEffectPack.get(i).packKey.equals(toFavoriteKey)) {
                    toPackIndex = i;
                    toPack = mEffectPack.get(i);
                }
            }

            if (fromPackIndex != -1 && toPackIndex != -1) {
                mEffectPack.remove(fromPackIndex);
                mEffectPack.add(toPackIndex, fromPack);
                fromPack.lastModifyTime = toPack.lastModifyTime;
                // 调整时间
                for (int i = 0; i < size; ++i) {
                    CompositeEffectPack pack = mEffectPack.get(i);
                    if (i < toPackIndex) {
                        pack.lastModifyTime -= 100;
                    } else if (i > toPackIndex) {
                        pack.lastModifyTime += 100;
                    }
                }
            }
        }
        // The stored list is returned whether or not anything moved.
        return mEffectPack;
    }


}
