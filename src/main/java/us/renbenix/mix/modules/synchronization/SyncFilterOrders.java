/*
 * Keeps a private app file that stores, for each composite filter, its owner id, key, visibility,
 * position, system flag and a version number, and rewrites the whole file on every change. Reads
 * go through readOrders, which first seeds the file from the composite effects loaded by
 * EffectModel when the file does not exist yet. Server copies fetched through GetFilterInfoApi are
 * merged in by saveOrdersFromSyncedJson before any add or remove is applied. After an edit,
 * positions are renumbered 0..n-1 and some paths ask SynchronizationManager to refresh the
 * composite effect order.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.utils.ConstantUtil;

public class SyncFilterOrders {

    /**
     * Parses a JSON array of objects into entries; a missing or null field keeps its default
     * (empty strings, visible, order 0, not system, acVersion -1). "invisible" is inverted: 0
     * gives visible true, and any other value such as 1 gives false. A parse error is only logged,
     * so the caller gets the entries read before the failure, or an empty list for malformed text.
     */
    private static ArrayList<FilterWithOrder> OrderJsonToOrderList(String mUserJsonData) {
        ArrayList<FilterWithOrder> filtersWithOrder = new ArrayList<FilterWithOrder>();
        try {
            JSONArray userFilterArray = new JSONArray(mUserJsonData);
            for (int i = 0; i < userFilterArray.length(); i++) {
                JSONObject userFilter = userFilterArray.getJSONObject(i);
                String userId = "";
                String filterKey = "";
                int invisible = 0;
                int order = 0;
                Boolean system = false;
                int acVersion = -1;
                if (!userFilter.isNull("userId")) {
                    userId = userFilter.getString("userId");
                }
                if (!userFilter.isNull("filterKey")) {
                    filterKey = userFilter.getString("filterKey");
                }
                if (!userFilter.isNull("invisible")) {
                    invisible = userFilter.getInt("invisible");
                }
                if (!userFilter.isNull("sort")) {
                    order = userFilter.getInt("sort");
                }
                if (!userFilter.isNull("system")) {
                    system = userFilter.getBoolean("system");
                }
                if (!userFilter.isNull("acVersion")) {
                    acVersion = userFilter.getInt("acVersion");
                }

                FilterWithOrder filter = new FilterWithOrder();
                filter.userId = userId;
                filter.filterKey = filterKey;
                filter.visible = (invisible == 0 ? true : false);
                filter.order = order;
                filter.system = system;
                filter.acVersion = acVersion;
                filtersWithOrder.add(filter);
            }
        }
        catch(Exception e) {
            GLogger.i("MING", e.getMessage());
        }
        return filtersWithOrder;
    }

    /**
     * Inverse of OrderJsonToOrderList: visibility is written back as "invisible" 0 or 1 and the
     * order field as "sort". An entry whose put throws is logged and left out, so the output can
     * hold fewer objects than the input list.
     */
    private static String OrderListToOrderJson(ArrayList<FilterWithOrder> filtersWithOrder) {
        JSONArray jsonarray = new JSONArray();
        for (FilterWithOrder filter : filtersWithOrder) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("userId", filter.userId);
                jsonObj.put("filterKey", filter.filterKey);
                jsonObj.put("invisible", (filter.visible?0:1));
                jsonObj.put("sort", filter.order);
                jsonObj.put("system", filter.system);
                jsonObj.put("acVersion", filter.acVersion);
                jsonarray.put(jsonObj);
            }
            catch(Exception e) {
                GLogger.i("MING", e.getMessage());
            }
        }
        return jsonarray.toString();
    }

    /**
     * Replaces the whole file content with the given text, because MODE_PRIVATE without append
     * truncates. Failures are only logged, so callers cannot tell whether the write happened. The
     * writer uses the platform default charset, the same one the reader in readOrders uses.
     */
    private static void saveOrderJsonToFile(String sUserJsonData) {
        OutputStreamWriter writer = null;
        try {
            FileOutputStream outputStream =
                    MainApplication.getAppContext().openFileOutput(ConstantUtil.FILTERS_ORDER_JSON_PATH, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(outputStream);
            writer.write(sUserJsonData);
        }
        catch (FileNotFoundException e) {
            GLogger.i("MING", e.getMessage());
        }
        catch (IOException e) {
            GLogger.i("MING", e.getMessage());
        }
        finally {
            // Closing the writer flushes its buffer and closes the underlying stream; without it
            // the written text may never reach the file.
            if(writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    GLogger.i("MING", e.getMessage());
                }
        }
    }

    /**
     * Seeds the file from the first composite EffectType only, keeping EffectModel's list order
     * and each effect's owner. acVersion is set to -1, so any server version above -1 compares as
     * newer in isNewerVersion. order is not assigned here. If no composite types are loaded, an
     * empty array is still written, so the file exists afterwards.
     */
    private static void initOrderToFile() {
        ArrayList<FilterWithOrder> existFiltersWithOrder = new ArrayList<FilterWithOrder>();
        EffectModel effectModel = EffectModel.getInstance().init(MainApplication.getAppContext());
        effectModel.loadEffectDict();
        List<EffectType> effectTypeList = effectModel.getEffectTypeList(Effect.Type.Composite);
        if (effectTypeList.size() != 0) {
            List<CompositeEffect> compositeList = effectTypeList.get(0).compositeEffects;
            if (compositeList.size() > 0) {
                for (CompositeEffect ce : compositeList) {
                    FilterWithOrder filter = new FilterWithOrder();
                    filter.filterKey = ce.key;
                    filter.visible = ce.mIsVisible;
                    filter.system = (ce.isDefault == 1);
                    filter.userId = ce.ownerId;
                    filter.acVersion = -1;
                    existFiltersWithOrder.add(filter);
                }
            }
        }
        saveOrderJsonToFile(OrderListToOrderJson(existFiltersWithOrder));
    }

    /**
     * Linear search comparing filterKey with equals; the merge paths use it to keep each key in a
     * list only once.
     */
    private static boolean existByKey(ArrayList<FilterWithOrder> filtersWithOrder, FilterWithOrder filterWithOrder) {
        for(int j=0; j < filtersWithOrder.size(); j++) {
            if(filtersWithOrder.get(j).filterKey.equals(filterWithOrder.filterKey))
                return true;
        }
        return false;
    }

    /**
     * Same as existByKey but matches on userId; saveOrdersFromSyncedJson uses it to tell whether a
     * local effect's owner appears anywhere in the server list.
     */
    private static boolean existByUserid(ArrayList<FilterWithOrder> filtersWithOrder, FilterWithOrder filterWithOrder) {
        for(int j=0; j < filtersWithOrder.size(); j++) {
            if(filtersWithOrder.get(j).userId.equals(filterWithOrder.userId))
                return true;
        }
        return false;
    }

    /**
     * Changes the userId of the first entry with the given key only, in place, and returns the
     * same list object it was given.
     */
    private static ArrayList<FilterWithOrder> modifyUserIdForOrder(ArrayList<FilterWithOrder> filtersWithOrder, String filterKey, String userId) {
        for(int i=0; i<filtersWithOrder.size(); i++) {
            if(filtersWithOrder.get(i).filterKey.equals(filterKey)) {
                filtersWithOrder.get(i).userId = userId;
                break;
            }
        }
        return filtersWithOrder;
    }

    /**
     * Adopts the composite effects for the logged-in user and does nothing when there is no user
     * or no user info. Keys not yet stored are inserted at index 0 one by one, so they end up
     * ahead of older entries in reverse of EffectModel's order: new X then Y gives Y, X, then the
     * old entries. Keys already stored keep their place but get the current user's id. After
     * regrouping, positions are renumbered, the file is saved and SynchronizationManager is asked
     * to refresh.
     */
    public static void addBatchDefaultOrdersToFile() {
        User user = LoginManager.instance().getUser();
        if (null != user && null != user.getInfo()) {
            // readOrders may itself create the file from the same effect list, so on a first run
            // every key is already present and only ownership changes.
            ArrayList<FilterWithOrder> existFiltersWithOrder = readOrders();
            EffectModel effectModel = EffectModel.getInstance().init(MainApplication.getAppContext());
            effectModel.loadEffectDict();
            List<EffectType> effectTypeList = effectModel.getEffectTypeList(Effect.Type.Composite);
            if (effectTypeList.size() != 0) {
                List<CompositeEffect> compositeList = effectTypeList.get(0).compositeEffects;
                if (compositeList.size() > 0) {
                    for (int i = 0; i < compositeList.size(); i++) {
                        // Effects with an isDefault value other than 0 or 1 are skipped, so they
                        // are neither added nor given the current user's id.
                        if (compositeList.get(i).isDefault == 1 || compositeList.get(i).isDefault == 0) {
                            FilterWithOrder filterWithOrder = new FilterWithOrder();
                            filterWithOrder.filterKey = compositeList.get(i).key;
                            filterWithOrder.visible = compositeList.get(i).mIsVisible;
                            filterWithOrder.system = (compositeList.get(i).isDefault == 1);
                            filterWithOrder.userId = user.getInfo().userId;

                            if (!existByKey(existFiltersWithOrder, filterWithOrder))
                                existFiltersWithOrder.add(0, filterWithOrder);
                            else
                                existFiltersWithOrder = modifyUserIdForOrder(existFiltersWithOrder, filterWithOrder.filterKey, user.getInfo().userId);
                        }
                    }
                }
            }

            // Entries of other users are taken out and re-appended at the end in their existing
            // order; an entry whose key is already in the list is not added twice.
            // For example, A(u2), B(u2), C(u3) comes back as A, B, C after the user's own entries.
            ArrayList<FilterWithOrder> otherUsersFiltersWithOrder = new ArrayList<FilterWithOrder>();
            // After the adoption loop, entries still owned by another id are those whose keys are
            // not among the adopted effects.
            for(FilterWithOrder existFwo : existFiltersWithOrder) {
                if(!user.getInfo().userId.equals(existFwo.userId))
                    otherUsersFiltersWithOrder.add(existFwo);
            }
            existFiltersWithOrder.removeAll(otherUsersFiltersWithOrder);

            for(int i=0; i<otherUsersFiltersWithOrder.size(); i++) {
                if(!existByKey(existFiltersWithOrder, otherUsersFiltersWithOrder.get(i))) {
                    existFiltersWithOrder.add(otherUsersFiltersWithOrder.get(i));
                }
            }

            // Positions are rewritten as list indices so "sort" matches the file order; three
            // entries get 0, 1 and 2.
            for(int i=0; i<existFiltersWithOrder.size(); i++) {
                existFiltersWithOrder.get(i).order = i;
            }

            String sUserJsonData = OrderListToOrderJson(existFiltersWithOrder);
            saveOrderJsonToFile(sUserJsonData);
            SynchronizationManager.getInstance(MainApplication.getAppContext()).updateCompositeEffectOrder();
        }
    }

    /**
     * Works asynchronously: nothing changes until the server reply for the logged-in user's id
     * arrives, and nothing happens at all without a logged-in user. The reply is merged first
     * through saveOrdersFromSyncedJson with isNewLogin false, so it replaces local data only when
     * its version is newer. The given filter is then put at the top if its key is absent. On error
     * only a log line is written.
     */
    public static void addOrderToFile(final FilterWithOrder filterWithOrder) {
        User user = LoginManager.instance().getUser();
        if (null != user && null != user.getInfo()) {
            GetFilterInfoApi.GetUserFilterInfo(user.getInfo().userId, new ApiCallback() {
                @Override
                public void onResponse(Object response, Object... param) {
                    GLogger.i("MING2", "获取滤镜顺序成功");
                    String mUserJsonData = response.toString();
                    saveOrdersFromSyncedJson(mUserJsonData, false);

                    ArrayList<FilterWithOrder> filtersWithOrder = readOrders();

                    // If the key is already stored, the list is not rewritten and
                    // SynchronizationManager is not notified, though the merge above may already
                    // have changed the file.
                    if (!existByKey(filtersWithOrder, filterWithOrder)) {
                        filtersWithOrder.add(0, filterWithOrder);
                        for(int i=0; i<filtersWithOrder.size(); i++) {
                            filtersWithOrder.get(i).order = i;
                        }
                        String sUserJsonData = OrderListToOrderJson(filtersWithOrder);
                        saveOrderJsonToFile(sUserJsonData);
                        SynchronizationManager.getInstance(MainApplication.getAppContext()).updateCompositeEffectOrder();
                    }
                }

                @Override
                public void onError(String errorString) {
                    GLogger.e("MING2", "获取滤镜顺序失败" + errorString);
                }
            });
        }
    }

    /**
     * Uses the same fetch-and-merge sequence as addOrderToFile, then deletes the first entry with
     * the given key. When the key is not found, nothing beyond the merge is saved and no refresh
     * is requested.
     */
    public static void removeOrderFromFile(final String filterKey) {
        User user = LoginManager.instance().getUser();
        if (null != user && null != user.getInfo()) {
            GetFilterInfoApi.GetUserFilterInfo(user.getInfo().userId, new ApiCallback() {
                @Override
                public void onResponse(Object response, Object... param) {
                    GLogger.i("MING2", "获取滤镜顺序成功");
                    String mUserJsonData = response.toString();
                    saveOrdersFromSyncedJson(mUserJsonData, false);
                    ArrayList<FilterWithOrder> filtersWithOrder = readOrders();
                    int filterPos = -1;
                    for (int i = 0; i < filtersWithOrder.size(); i++) {
                        if (filtersWithOrder.get(i).filterKey.equals(filterKey)) {
                            filterPos = i;
                            break;
                        }
                    }
                    if (filterPos != -1) {
                        // Removing shifts the later indices down, and the renumbering closes the
                        // gap: removing index 1 of four entries leaves orders 0, 1 and 2.
                        filtersWithOrder.remove(filterPos);
                        for (int i = 0; i < filtersWithOrder.size(); i++) {
                            filtersWithOrder.get(i).order = i;
                        }
                        String sUserJsonData = OrderListToOrderJson(filtersWithOrder);
                        saveOrderJsonToFile(sUserJsonData);
                        SynchronizationManager.getInstance(MainApplication.getAppContext()).updateCompositeEffectOrder();
                    }
                }

                @Override
                public void onError(String errorString) {
                    GLogger.e("MING2", "获取滤镜顺序失败" + errorString);
                }
            });
        }
    }

    /**
     * Decides whether a server list should replace local data by comparing the acVersion of a
     * single entry, not the whole list. It uses index 1 when both lists have at least two entries
     * and index 0 otherwise, and returns false if either list is empty or the versions are equal.
     * Example: local versions [-1, 3] against server [5, 7] compare 3 with 7 and return true; a
     * one-entry local list against a three-entry server list compares index 0 of each. readOrders
     * may create the file as a side effect.
     */
    private static boolean isNewerVersion(ArrayList<FilterWithOrder> syncedFiltersWithOrder) {
        ArrayList<FilterWithOrder> lastSavedFiltersWithOrder = readOrders();

        if (lastSavedFiltersWithOrder.size() > 0 && syncedFiltersWithOrder.size() > 0) {
            if(lastSavedFiltersWithOrder.size() > 1 && syncedFiltersWithOrder.size() > 1) {
                GLogger.i("MING4", "Synced version is " + syncedFiltersWithOrder.get(1).acVersion);
                GLogger.i("MING4", "Local version is " + lastSavedFiltersWithOrder.get(1).acVersion);
                if (lastSavedFiltersWithOrder.get(1).acVersion < syncedFiltersWithOrder.get(1).acVersion) {
                    GLogger.i("MING4", "Synced version is newer than server");
                    return true;
                }
            }
            else {
                GLogger.i("MING4", "Synced version is " + syncedFiltersWithOrder.get(0).acVersion);
                GLogger.i("MING4", "Local version is " + lastSavedFiltersWithOrder.get(0).acVersion);
                if (lastSavedFiltersWithOrder.get(0).acVersion < syncedFiltersWithOrder.get(0).acVersion) {
                    GLogger.i("MING4", "Synced version is newer than server");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges a server order list into the file only for a logged-in user with a non-empty id, and
     * only on a new login or when isNewerVersion reports the server copy as newer. Local effects
     * whose key the server also has are dropped in favour of the server copy. Those whose owner
     * appears nowhere in the server list are set aside, and the rest stay in front. The result is
     * the remaining local entries, then the server entries in server order, then the set-aside
     * ones, with each key only once.
     */
    public static void saveOrdersFromSyncedJson(String mUserJsonData, boolean isNewLogin) {
        String userId = "";
        // When isLogin is true, the user and its info are dereferenced directly, so a logged-in
        // state must come with user info.
        if (LoginManager.instance().isLogin()) {
            User user = LoginManager.instance().getUser();
            userId = user.getInfo().userId;
        }
        if (null != userId && !userId.isEmpty()) {
            ArrayList<FilterWithOrder> syncedFiltersWithOrder = OrderJsonToOrderList(mUserJsonData);

            if (isNewLogin || isNewerVersion(syncedFiltersWithOrder)) {
                // Merge the synced order with the local composite effects
                ArrayList<FilterWithOrder> existFiltersWithOrder = new ArrayList<FilterWithOrder>();
                EffectModel effectModel = EffectModel.getInstance().init(MainApplication.getAppContext());
                effectModel.loadEffectDict();
                List<EffectType> effectTypeList = effectModel.getEffectTypeList(Effect.Type.Composite);
                if (effectTypeList.size() != 0) {
                    List<CompositeEffect> compositeList = effectTypeList.get(0).compositeEffects;
                    if (compositeList.size() > 0) {
                        for (int i = 0; i < compositeList.size(); i++) {
                            FilterWithOrder filter = new FilterWithOrder();
                            filter.filterKey = compositeList.get(i).key;
                            filter.visible = compositeList.get(i).mIsVisible;
                            filter.system = (compositeList.get(i).isDefault == 1);
                            filter.userId = compositeList.get(i).ownerId;
                            // Inserting at index i into a list of size i is an append, so the
                            // effects keep EffectModel's order.
                            existFiltersWithOrder.add(i, filter);
                        }
                    }
                }

                ArrayList<FilterWithOrder> pairedUserFiltersWithOrder = new ArrayList<FilterWithOrder>();
                for(FilterWithOrder existFwo : existFiltersWithOrder) {
                    if(existByKey(syncedFiltersWithOrder, existFwo))
                        pairedUserFiltersWithOrder.add(existFwo);
                }
                existFiltersWithOrder.removeAll(pairedUserFiltersWithOrder);

                ArrayList<FilterWithOrder> otherUsersFiltersWithOrder = new ArrayList<FilterWithOrder>();
                for(FilterWithOrder existFwo : existFiltersWithOrder) {
                    if(!existByUserid(syncedFiltersWithOrder, existFwo))
                        otherUsersFiltersWithOrder.add(existFwo);
                }
                existFiltersWithOrder.removeAll(otherUsersFiltersWithOrder);

                // Example: local A(u1), B(u1), C(u9) and server B(u1), D(u1). B is paired and
                // dropped, and C is set aside because u9 is not in the server list, so only A
                // stays. Appending then gives A, B, D and finally C, with orders 0 to 3.
                for(int i=0; i < syncedFiltersWithOrder.size(); i++) {
                    if(!existByKey(existFiltersWithOrder, syncedFiltersWithOrder.get(i)))
                        existFiltersWithOrder.add(syncedFiltersWithOrder.get(i));
                }
                for(int i=0; i<otherUsersFiltersWithOrder.size(); i++) {
                    if(!existByKey(existFiltersWithOrder, otherUsersFiltersWithOrder.get(i)))
                        existFiltersWithOrder.add(otherUsersFiltersWithOrder.get(i));
                }
                for(int i=0; i<existFiltersWithOrder.size(); i++) {
                    existFiltersWithOrder.get(i).order = i;
                }

                String sUserJsonData = OrderListToOrderJson(existFiltersWithOrder);
                // Unlike the add, remove and batch paths, this write does not ask
                // SynchronizationManager to refresh.
                saveOrderJsonToFile(sUserJsonData);
            }
        }
    }

    public static boolean existSyncFile() {
        // The path is built from getFilesDir and the same name that openFileOutput and
        // openFileInput use, so it checks the very file the other methods read and write.
        File orderFile = new File(MainApplication.getAppContext().getFilesDir() + "/" + ConstantUtil.FILTERS_ORDER_JSON_PATH);
        return orderFile.exists();
    }

    /**
     * Never returns null: a missing file is seeded first. A read failure gives an empty list, and
     * text that fails to parse gives the entries parsed before the error.
     */
    public static ArrayList<FilterWithOrder> readOrders() {
        ArrayList<FilterWithOrder> filtersWithOrder = new ArrayList<FilterWithOrder>();

        if (!existSyncFile()) {
            initOrderToFile();
        }

        InputStreamReader reader = null;
        try {
            FileInputStream inputStream = MainApplication.getAppContext().openFileInput(ConstantUtil.FILTERS_ORDER_JSON_PATH);
            reader = new InputStreamReader(inputStream);
            char[] userFilterBuff = new char[1024];
            StringBuilder sbUserJsonData = new StringBuilder();
            int readCount;
            // Reads in 1024-char chunks until read returns -1, appending only readCount chars so
            // stale chars left from a previous chunk are not copied.
            while (-1 != (readCount = reader.read(userFilterBuff))) {
                sbUserJsonData.append(userFilterBuff, 0, readCount);
            }
            String mUserJsonData = String.valueOf(sbUserJsonData.toString());
            filtersWithOrder = OrderJsonToOrderList(mUserJsonData);
        }
        catch (Exception e) {
            GLogger.e("MING", "Get order failed");
            GLogger.e("MING", e.getMessage());
        }
        finally {
            if(reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    GLogger.e("MING", e.getMessage());
                }
        }
        return filtersWithOrder;
    }


    /**
     * Moves fromComposite's entry to the index toComposite held before the removal. It does
     * nothing if either key is missing, or if both keys are equal, since the else-if then leaves
     * toOrder at -1. Example: with A, B, C, D, moving A to C uses indices 0 and 2, and removing
     * then inserting gives B, C, A, D, so a move down lands after the target; moving D to B gives
     * A, D, B, C. The entry is rebuilt from fromComposite, so fields not set here, such as
     * acVersion, take FilterWithOrder's default rather than the stored value. No refresh is
     * requested.
     */
    public static void exchangeOrders(CompositeEffect fromComposite, CompositeEffect toComposite) {
        ArrayList<FilterWithOrder> filtersWithOrder = readOrders();
        int fromOrder = -1;
        int toOrder = -1;
        for(int i=0; i<filtersWithOrder.size(); i++) {
            if(filtersWithOrder.get(i).filterKey.equals(fromComposite.key)) {
                fromOrder = i;
            }
            else if(filtersWithOrder.get(i).filterKey.equals(toComposite.key)) {
                toOrder = i;
            }
        }

        if(fromOrder != -1 && toOrder != -1) {
            filtersWithOrder.remove(fromOrder);
            FilterWithOrder filterWithOrder = new FilterWithOrder();
            filterWithOrder.userId = fromComposite.ownerId;
            filterWithOrder.filterKey = fromComposite.key;
            filterWithOrder.visible = fromComposite.mIsVisible;
            filterWithOrder.system = (fromComposite.isDefault == 1);
            filtersWithOrder.add(toOrder, filterWithOrder);
            for(int i=0; i<filtersWithOrder.size(); i++) {
                filtersWithOrder.get(i).order = i;
            }
            String sUserJsonData = OrderListToOrderJson(filtersWithOrder);
            saveOrderJsonToFile(sUserJsonData);
        }
    }

    /**
     * Sets visibility on every entry with the key and leaves positions as they are, then writes
     * the list with the same fields OrderListToOrderJson uses. When no key matches, the file is
     * still rewritten with the same content. SynchronizationManager is not notified.
     */
    public static void switchVisibility(String compositeKey, boolean bVisibility) {
        ArrayList<FilterWithOrder> filtersWithOrder = readOrders();
        for(FilterWithOrder filter : filtersWithOrder) {
            if(filter.filterKey.equals(compositeKey))
                filter.visible = bVisibility;
        }
        JSONArray jsonarray = new JSONArray();
        for (FilterWithOrder filter : filtersWithOrder) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("userId", filter.userId);
                jsonObj.put("filterKey", filter.filterKey);
                jsonObj.put("invisible", filter.visible?0:1);
                jsonObj.put("sort", filter.order);
                jsonObj.put("system", filter.system);
                jsonObj.put("acVersion", filter.acVersion);
                jsonarray.put(jsonObj);
            }
            catch(Exception e) {
                GLogger.e("MING", e.getMessage());
            }
        }
        saveOrderJsonToFile(jsonarray.toString());
    }
}
