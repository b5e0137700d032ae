/*
 * Keeps a local SQLite queue of pending filter (composite effect) changes and reconciles it with
 * the cloud. Add and delete actions are written to the synchronization table, read back as
 * SynchronizationTask objects and pushed by SynchronizationTaskService. Changes coming from the
 * cloud are staged in synchronization_composite_effect and applied to EffectModel by
 * addSynchronizationCompositeEffects, which renames clashing local effects and queues rename tasks
 * for them. Favorites are synced by version number: the cloud list is merged with a per-user
 * cached list, written to the effect database, and the cache is uploaded and then trimmed. Filter
 * order and visibility are uploaded and re-read through chained GetFilterInfoApi callbacks, and
 * each method that touches a database opens a writable handle and closes it in its finally block.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectDatabaseHelper;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.utils.CompositeUtil;
import us.renbenix.mix.toolkit.utils.FilterDataManager;

/**
 * Process-wide singleton that owns the sync tables and the calls that start the sync services;
 * every method that reads or writes a database opens and closes its own handle.
 */
public class SynchronizationManager {
    private static final String TAG = SynchronizationManager.class.getSimpleName();
    /**
     * Stored as the type column of queued synchronization rows, and also compared against the
     * status column of staged rows in addSynchronizationCompositeEffects.
     */
    public static final int ACTION_TYPE_ADD_FAVOURITE = 1;
    /**
     * When queued with an empty ownerId this type does not insert a row but cancels the rows
     * already queued for the key; see addAction.
     */
    public static final int ACTION_TYPE_REMOVE_FAVOURITE = 2;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SynchronizationManager sManager;
    /**
     * Context passed to the first getInstance call; contexts passed to later calls are ignored, so
     * it lives as long as the singleton.
     */
    private Context mContext;
    /**
     * Helper for the synchronization, synchronization_composite_effect and cache_favourite_table
     * tables; several methods swap in a fresh SynchronizationModelHelper before using it.
     */
    private SynchronizationModelHelper mDBHelper;
    /**
     * Stays null until a method that writes the effect database assigns a new EffectDatabaseHelper
     * to it.
     */
    private EffectDatabaseHelper mEffectDBHelper;

    private SynchronizationManager(Context context) {
        mContext = context;
        mDBHelper = new SynchronizationModelHelper(context);
    }

    /**
     * Synchronized on the class so two threads calling at the same time cannot build two
     * instances; the context argument is used only when the instance is first created.
     */
    synchronized static public SynchronizationManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new SynchronizationManager(context);
        }
        return sManager;
    }

    /**
     * Returns true when the SQL statement runs without throwing and false otherwise. A remove with
     * an empty or null ownerId (no signed-in user) deletes every queued row with that key instead
     * of inserting, so a filter created and removed while signed out leaves nothing to sync. For
     * example addAction(2, info, "k1", "") deletes all "k1" rows, while addAction(2, info, "k1",
     * "u9") inserts a new row. Synchronized with deleteAction so queue edits do not interleave.
     */
    synchronized public boolean addAction(int type, String info, String filterKey, String ownerId) {
        boolean result = false;
        SQLiteDatabase db = null;

        try {
            db = mDBHelper.getWritableDatabase();
            if ((type == ACTION_TYPE_REMOVE_FAVOURITE)
                    && TextUtils.isEmpty(ownerId)) {
                // Deletes by key, so this removes add rows and rename rows alike for that filter.
                db.execSQL("DELETE FROM synchronization WHERE key = ?",
                        new Object[]{filterKey});
            } else {
                // The id column is not set here; the id read back in getSynchronizationTaskList is
                // what deleteAction later uses.
                db.execSQL("INSERT INTO synchronization (type, info,key,ownerId) VALUES (?,?,?,?)",
                        new Object[]{type, info,filterKey,ownerId });
            }
            result = true;
        } catch (Exception e) {
            GLogger.e(TAG, "actionAction failed, type = " + type + ", filterKey = " + filterKey);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the handle whether the statement succeeded or threw.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Queues a create task with type 1 for the given key and owner.
     */
    public boolean addCreateAction(String info,String key,String ownerId) {
        return addAction(ACTION_TYPE_ADD_FAVOURITE, info,key,ownerId);
    }

    /**
     * Queues a delete task with type 2; with an empty ownerId this instead drops the queued rows
     * for the key.
     */
    public boolean addDeleteAction(String info, String key, String ownerId) {
        return addAction(ACTION_TYPE_REMOVE_FAVOURITE, info,key,ownerId);
    }

    /**
     * Removes one queued row by its id column, the value that getSynchronizationTaskList stores on
     * each task with setTaskId. Returns false only when the statement throws.
     */
    synchronized public boolean deleteAction(int taskId) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM synchronization WHERE id = ?",
                    new Object[]{taskId});
            result = true;
            GLogger.i(TAG, "deleteAction :" + taskId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Builds tasks from the queued rows that have an owner; rows without one wait until
     * setPreSyncFilterOwnerFromNoneToLoggedUser fills it in. Returns the tasks collected so far if
     * reading fails partway, and an empty list if the query itself fails.
     */
    public List<SynchronizationTask> getSynchronizationTaskList(final Context context) {
        List<SynchronizationTask> taskList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDBHelper.getWritableDatabase();
            // In SQL a NULL ownerId compared with != '' is not true, so rows with a NULL owner are
            // left out just like rows with an empty one.
            cursor = db.rawQuery("SELECT * FROM synchronization where ownerId != ?",new String[]{""});
            int index_type = cursor.getColumnIndex("type");
            int index_info = cursor.getColumnIndex("info");
            int index_id = cursor.getColumnIndex("id");
            while(cursor.moveToNext()){
                int type = cursor.getInt(index_type);

                String info = cursor.getString(index_info);
                int id = cursor.getInt(index_id);
                // SynchronizationTask.getTask chooses the task object from the type; a null result
                // skips the row but leaves it in the table.
                SynchronizationTask task = SynchronizationTask.getTask(type,info,context);
                if(task != null){
                    task.setTaskId(id);
                    taskList.add(task);
                }
            }
            GLogger.i(TAG,"SynchronizationTask count :"+taskList.size());
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG,"getSynchronizationTaskList exception ");
        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

       return taskList;
    }

    /**
     * Stages one downloaded effect for addSynchronizationCompositeEffects; status selects what
     * that pass does with it (4 save and rename, 3 remove, 1 or 2 save). The icon bytes are
     * decoded later with icon.length, so rows with status 4, 1 or 2 need a non-null icon.
     */
    public boolean addSynchronizationCompositeEffect(String data,String filterKey,int status,byte[] icon,String filterName){
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();

            db.execSQL("INSERT INTO synchronization_composite_effect (data, filterKey, status, icon, filterName) VALUES (?,?,?,?,?)",
                    new Object[]{data, filterKey, status,icon,filterName});

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Removes every staged row for the given filter key; returns false only when the statement
     * throws.
     */
    public boolean deleteSynchronizationCompositeEffect(String filterKey) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM synchronization_composite_effect WHERE filterKey = ?",
                    new Object[]{filterKey});
            result = true;
            GLogger.i(TAG, "deleteSynchronizationCompositeEffect :" + filterKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Empties the staging table; addSynchronizationCompositeEffects runs the same statement at the
     * end of a successful pass.
     */
    public boolean deleteAllSynchronizationCompositeEffect(){
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.execSQL("DELETE FROM synchronization_composite_effect");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
      } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Applies every staged cloud row to the local effect model and returns how many saves, renames
     * and removals succeeded. All rows are read from one cursor, the staging table is cleared
     * after the loop, and only then, with the database closed, are rename tasks queued for local
     * effects renamed to avoid name clashes. If any step throws, the catch ends the pass, the
     * table is not cleared and the rows stay for the next call.
     */
    public int addSynchronizationCompositeEffects() {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // Filled only with local effects that were renamed during this pass; their new names must
        // still reach the cloud.
        ArrayList<KeyNamePair> effects2Rename = new ArrayList<>();  // List of effects need to be renamed because of duplicated name
        // init(mContext) makes sure the model is loaded before its composite list is searched
        // below.
        EffectModel effectModel = EffectModel.getInstance().init(mContext);
        try{
            db = mDBHelper.getWritableDatabase();
            // No ORDER BY, so rows are handled in whatever order SQLite returns them.
            cursor = db.rawQuery("SELECT * FROM synchronization_composite_effect", null);

            int index_data = cursor.getColumnIndex("data");
            int index_icon = cursor.getColumnIndex("icon");
            int index_status = cursor.getColumnIndex("status");
            int index_filterKey = cursor.getColumnIndex("filterKey");
            int index_filterName = cursor.getColumnIndex("filterName");

            while (cursor.moveToNext()) {
                String data = cursor.getString(index_data);
                int status = cursor.getInt(index_status);
                String filterKey = cursor.getString(index_filterKey);
                String filterName = cursor.getString(index_filterName);

                //building icon
                byte[] icon = cursor.getBlob(index_icon);

                // status 4: save the effect and rename it
                if(status == 4){
                    // With no signed-in user the row is skipped, but since the final DELETE clears
                    // the whole table, a skipped row is not retried.
                    User user = LoginManager.instance().getUser();
                    if (null == user || null == user.getInfo()) {
                        continue;
                    }
                    // Data that cannot be parsed into an effect is skipped the same way.
                    CompositeEffect ce = CompositeEffect.loadFromJsonStrForSynchronizaition(data);
                    if(ce == null){
                        continue;
                    }
                    // The downloaded effect is claimed for the current user and put in the "mine"
                    // pack, which is what the name-clash search and
                    // updateCompositeEffectNameFromLocal look at.
                    ce.ownerId = user.getInfo().userId;

                    ce.packKey = "mine";

                    // A non-empty filterName column overrides both names taken from the JSON data.
                    if (null != filterName && !"".equals(filterName)) {
                        ce.name = filterName;
                        ce.localeName = filterName;
                    }

                    // Skip effects that are not supported
                    final boolean [] resultArray = new boolean[1];
                    resultArray[0] = true;
                    CompositeUtil.isSupportComposite(ce, new CompositeUtil.OnSupportListener() {
                        @Override
                        public void isSupport(boolean result) {
                            resultArray[0] = result;
                        }
                    }, mContext, effectModel);

                    if (false == resultArray[0]) {
                        continue;
                    }

                    // Update name if same local composite effect already exists.
                    updateCompositeEffectNameFromLocal(ce);
                    // For example, a download named "Sky" while a different local effect is
                    // already called "Sky" gives that local effect's key and a new name such as
                    // "Sky(1)".
                    KeyNamePair item = getKeyNamePairIfNeedRename(ce);  // If ce.name duplicates with local composite effect, then get the key and new name of local effect.
                    if (null != item) {
                        // The local effect is renamed first so the downloaded one can keep its
                        // name when saved.
                        effectModel.renameMineEffect(item.key, item.name);  // rename local effect
                        effects2Rename.add(item);   // Add this effect to task list. After all filter synced from cloud and saved to local db, then effects saved in task list will be pushed to be cloud.
                    }

                    // A null icon makes icon.length throw, which ends the whole pass in the catch
                    // block.
                    ce.setIconBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                    // setFilterNoUseKey is called for the key only when the save succeeds.
                    if (effectModel.saveForSql(ce)) {
                        FilterDataManager.instance().setFilterNoUseKey(ce.key);
                        count++;
                        // reloaded, so that the rename below and later rows of this pass find it
                        effectModel.invalidEffectDict(true);
                    }
                    // Applies filterName again through EffectModel.rename; a success also adds to
                    // count, so one status-4 row can add up to two.
                    if(effectModel.rename(ce,filterName)){
                        FilterDataManager.instance().setFilterNoUseKey(ce.key);
                        count++;
                        GLogger.i(TAG, "addSynchronizationCompositeEffects :" + ce.key);
                    }
                }else if(status == 3){
                    // status 3: remove the local effect
                    for(CompositeEffect compositeEffect:effectModel.getCompositeEffectList()){
                        if(compositeEffect.key.equals(filterKey)){
                            if (effectModel.removeForSql(compositeEffect)) {
                                count++;
                                GLogger.i(TAG, "deleteSynchronizationCompositeEffects :" + compositeEffect.key);
                            }
                            break;
                        }

                    }

                }else if(status == SynchronizationManager.ACTION_TYPE_ADD_FAVOURITE
                        || status == SynchronizationManager.ACTION_TYPE_REMOVE_FAVOURITE){
                    User user = LoginManager.instance().getUser();
                    if (null == user || null == user.getInfo()) {
                        continue;
                    }
                    CompositeEffect ce = CompositeEffect.loadFromJsonStrForSynchronizaition(data);
                    if(ce == null){
                        continue;
                    }
                    ce.ownerId = user.getInfo().userId;

                    ce.packKey = "mine";

                    if (null != filterName && !"".equals(filterName)) {
                        ce.name = filterName;
                        ce.localeName = filterName;
                    }

                    // Skip effects that are not supported
                    final boolean[] resultArray = new boolean[1];
                    resultArray[0] = true;
                    CompositeUtil.isSupportComposite(ce, new CompositeUtil.OnSupportListener() {
                        @Override
                        public void isSupport(boolean result) {
                            resultArray[0] = result;
                        }
                    }, mContext, effectModel);

                    if (false == resultArray[0]) {
                        continue;
                    }

                    // Update name if same local composite effect already exists.
                    updateCompositeEffectNameFromLocal(ce);
                    KeyNamePair item = getKeyNamePairIfNeedRename(ce);  // If ce.name duplicates with local composite effect, then get the key and new name of local effect.
                    if (null != item) {
                        effectModel.renameMineEffect(item.key, item.name);  // rename local effect
                        effects2Rename.add(item);   // Add this effect to task list. After all filter synced from cloud and saved to local db, then effects saved in task list will be pushed to be cloud.
                    }

                    ce.setIconBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                    // count only grows when saveForSql succeeds, so unsupported or skipped rows
                    // are not counted.
                    if (effectModel.saveForSql(ce)) {
                        FilterDataManager.instance().setFilterNoUseKey(ce.key);
                        count++;
                        GLogger.i(TAG, "addSynchronizationCompositeEffects :" + ce.key);
                        // reloaded, so that later rows of this pass (a rename, a delete) find it
                        effectModel.invalidEffectDict(true);

                    }
                }
            }

            // Reached only if the loop finished without throwing, and removes every staged row,
            // including the ones skipped above.
            db.execSQL("DELETE FROM synchronization_composite_effect");


        } catch (Exception e) {
            e.printStackTrace();
            GLogger.i(TAG,"getSynchronizationTaskList exception ");
        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        // Done after the database is closed, because each rename task opens the synchronization
        // database again.
        if (!effects2Rename.isEmpty()) {
            // submit rename job
            submitRenameJobAfterSyncFilters(effects2Rename);
        }

        return count;
    }

    // Use the name of the local "mine" composite effect with the same key.
    private void updateCompositeEffectNameFromLocal(CompositeEffect ce2update) {
        List<CompositeEffect> list = EffectModel.getInstance().getCompositeEffectList();
        for (CompositeEffect ce : list) {
            if (!TextUtils.isEmpty(ce.packKey) && ce.packKey.equals("mine")) {
                if (null != ce.key && ce.key.equals(ce2update.key)) {
                    ce2update.name = ce.name;
                    ce2update.localeName = ce.localeName;
                    return;
                }
            }
        }
    }

    /**
     * Pairs the key of a local effect with the name it must be given; both start as empty strings.
     */
    private static class KeyNamePair {
        public String key;
        public String name;
        public KeyNamePair() {
            key = "";
            name = "";
        }
    }

    // If downloaded.ce.name already exists locally, then we set local effect key and new name to KeyNamePair object. Otherwise, just return null.
    private KeyNamePair getKeyNamePairIfNeedRename(CompositeEffect downloadedCe) {
        if (null != downloadedCe) {
            // A nameless download cannot clash, so no rename is needed.
            if (TextUtils.isEmpty(downloadedCe.name)) {
                return null;
            }

            GLogger.i("BAI", "input, key = " + downloadedCe.key + ", name = " + downloadedCe.name);
            String inputName = downloadedCe.name;

            // If input string = "abcdef", and string "abcdef" already exists locally, then the duplicatedItemKey is the key of that local effect.
            // And add 0 to existNumber which means this effect with "abcdef" already exists.
            // If input string = "abcdef(1)", and string like "abcdef(XX)" already exists locally, then XX is added to existNumber. (XX: +integer)
            String duplicatedItemKey = null;    // store the keys whose names are duplicated with the CompositeEffect name
            // Holds 0 for an exact clash and n for each "name(n)" variant; the gap search starts
            // at 1, so 0 only marks that a clash exists.
            TreeSet<Integer> existNumbers = new TreeSet<>();
            // existNumbers includes all numbers appearing in "yyyy(i)", which meets below conditions:
            // 1. "yyyy" equals to inputString that doesn't includes "(i)";
            // 2. "i" is Integer.

            // use regex to filter "aaa(num)bbb"
            String reg = "^" + Pattern.quote(inputName) + "\\((\\d+)\\)(.*)";
            Pattern pattern = Pattern.compile(reg);

            List<CompositeEffect> list = EffectModel.getInstance().getCompositeEffectList();

            for (CompositeEffect effect : list) {
                // Effects with no name or pack are ignored.
                if (TextUtils.isEmpty(effect.name) || TextUtils.isEmpty(effect.packKey)) {
                    continue;
                }

                if (effect.packKey.equals("mine")) {    // Only check local DB composite effect list
                    // An effect with the same key is the same filter, not a clash.
                    if (!effect.key.equals(downloadedCe.key)) {    // exclude itar self(only check between different keys)
                        if (inputName.equals(effect.name)) {    // must compare with the input, and exclude compare effect itself.
                            duplicatedItemKey = effect.key;
                            existNumbers.add(0);
                        } else {
                            Matcher matcher = pattern.matcher(effect.name);
                            if (matcher.matches()) {
                                String str = matcher.group(1);
                                try {
                                    // Digits too large for an int, such as "Sky(99999999999)",
                                    // throw here and are not counted.
                                    Integer i = Integer.valueOf(str);
                                    existNumbers.add(i);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // Only an exact name match triggers a rename; numbered variants alone just reserve
            // their numbers.
            if (duplicatedItemKey != null) {    //the CE name should be changed now
                KeyNamePair item = new KeyNamePair();

                int i = 1;
                // Finds the smallest positive number not yet used, e.g. {0, 1, 2} gives 3.
                while (existNumbers.contains(i)) {  //search gap
                    ++i;
                }

                item.key = duplicatedItemKey;
                item.name = inputName + "(" + String.valueOf(i) + ")";

                GLogger.i("BAI", "output, key = " + item.key + ", new name = " + item.name);
                return item;
            }
        }

        return null;
    }

    /**
     * Each pair becomes a rename task through addRenameTaskToSyncDB, which starts the sync service
     * itself, and the service is started once more after the loop.
     */
    private void submitRenameJobAfterSyncFilters(ArrayList<KeyNamePair> effects2Rename) {
        if (!effects2Rename.isEmpty()) {
            for (KeyNamePair item : effects2Rename) {
                addRenameTaskToSyncDB(item.key, item.name);
            }

            SynchronizationTaskService.startSynchronizationService(mContext);
        }
    }

    public void addCompositeEffect(String effectPath, String orgPath, String jsonInfo,
                                   String localName, boolean isForRename){
        // Hands the work to AddSynchronizationCompositeEffectService together with the stored
        // context.
        AddSynchronizationCompositeEffectService.startAddSynchronizationCompositeEffectService(effectPath, orgPath, jsonInfo, localName ,mContext, isForRename);
    }

    /**
     * Effects with isDefault equal to 1 are never queued for deletion. The delete payload carries
     * the current user id; if that id is empty, addDeleteAction cancels the queued rows for the
     * key instead of adding one. The service is started either way.
     */
    public void deleteCompositeEffect(CompositeEffect compositeEffect) {
        if (compositeEffect.isDefault != 1) {
            String userId = LoginManager.instance().getUserId();
            DeleteSynchronizationCompositeEffectBean bean = new DeleteSynchronizationCompositeEffectBean();
            bean.setFilterKey(compositeEffect.key);
            bean.setUserId(userId);
            addDeleteAction(bean.toJsonString(), compositeEffect.key, userId);
            GLogger.i(TAG, "filterKey: " + compositeEffect.key + ", userId:" + bean.getUserId());
            SynchronizationTaskService.startSynchronizationService(mContext);
        }

    }

    /**
     * Same as deleteCompositeEffect but takes only a key, so there is no default-effect check.
     */
    public void deleteCompositeEffectByKey(String key) {
        String userId = LoginManager.instance().getUserId();
        DeleteSynchronizationCompositeEffectBean bean = new DeleteSynchronizationCompositeEffectBean();
        bean.setFilterKey(key);
        bean.setUserId(userId);
        addDeleteAction(bean.toJsonString(), key, userId);
        GLogger.i(TAG, "filterKey: " + key + ",userId:" + bean.getUserId());
        SynchronizationTaskService.startSynchronizationService(mContext);
    }

    /**
     * Runs the first-time upload at most once: the preference flag is cleared before the service
     * is started, so a later call returns false even if that service run fails.
     */
    public boolean addCompositeEffectForFirst() {
        boolean result = SynchronizationSharedPreferences.isUpgradeToTwoPointThree(mContext);
        if (result) {
            SynchronizationSharedPreferences.setUpgradeToTwoPointThree(
                    mContext, false);
            AddSynchronizationCompositeEffectService.startAddFirstSynchronizationCompositeEffectService(mContext);
        }

        return result;
    }

    /**
     * Starts the first synchronization for a newly logged-in or registered user.
     */
    public void startFirstSynchronizationForNewOrRegUser(boolean isNewReg) {
        // Nothing is started unless a user with info is signed in.
        User user = LoginManager.instance().getUser();

        if (user != null && user.getInfo() != null) {
            Intent intent = new Intent(mContext, SynchronizationTaskService.class);
            // The flag extra marks this request as 1, apart from the start-or-update request (2)
            // and the favorites request (3) below.
            intent.putExtra("flag", 1);
            intent.putExtra("isNewReg", isNewReg);
            intent.putExtra("userId", user.getInfo().userId);
            mContext.startService(intent);
        }
    }

    /**
        start up or updated
     */
    public void startFirstSynchronizationForStartOrUpdate(){
        User user = LoginManager.instance().getUser();

        if (user != null && user.getInfo() != null) {
            Intent intent = new Intent(mContext, SynchronizationTaskService.class);
            // Same service as the new-user request, with flag 2 and no isNewReg extra.
            intent.putExtra("flag", 2);
            intent.putExtra("userId", user.getInfo().userId);
            mContext.startService(intent);
        }
    }

    /**
        sync the favorite filters of the logged-in user with the cloud
     */
    public void startSyncFavoritesWithCloud() {
        User user = LoginManager.instance().getUser();
        if (user != null && user.getInfo() != null) {
            Intent intent = new Intent(mContext, SynchronizationTaskService.class);
            // Flag 3 asks the service for the favorites sync; the user id travels with the intent.
            intent.putExtra("flag", 3);
            intent.putExtra("userId", user.getInfo().userId);
            mContext.startService(intent);
        }
    }

    /**
     * Starts the service that processes the queued tasks from getSynchronizationTaskList.
     */
    public void startSynchronization(){
        SynchronizationTaskService.startSynchronizationService(mContext);
    }

    /**
     * Reads the local filter order, asks the server which of those keys are user filters, and
     * uploads the order of the entries that qualify. A failed check request or an unparsable
     * response uploads nothing. A successful upload is followed by getCompositeEffectOrder, which
     * stores the server's version of the order.
     */
    public void moveOrSwitchCompositeEffect() {
        final User user = LoginManager.instance().getUser();

        if (user != null && user.getInfo() != null) {
            final ArrayList<FilterWithOrder> existFiltersWithOrder = SyncFilterOrders.readOrders();
            JSONArray filterKeyArray = new JSONArray();
            for (FilterWithOrder fwo : existFiltersWithOrder) {
                // Every locally ordered key is sent for checking, system filters included.
                filterKeyArray.put(fwo.filterKey);
            }
            String userFilterKeyArray = filterKeyArray.toString();

            GetFilterInfoApi.JudgeIsUserFilterByUserId(user.getInfo().userId, userFilterKeyArray, new ApiCallback() {
                @Override
                public void onResponse(Object data, Object... params) {
                    try {
                        if (data != null) {
                            // The response is read as a JSON object that maps filter keys to
                            // booleans.
                            JSONObject judgedUserFilter = new JSONObject(data.toString());

                            if (judgedUserFilter != null) {
                                JSONArray userFilterArray = new JSONArray();
                                for (FilterWithOrder fwo : existFiltersWithOrder) {
                                    // An entry is kept if it is a system filter, if the server
                                    // marked its key true (optBoolean gives false for a missing
                                    // key), or if it belongs to the current user.
                                    if (fwo.system || (judgedUserFilter.optBoolean(fwo.filterKey)) || user.getInfo().userId.equals(fwo.userId)) {
                                        JSONObject userFilter = new JSONObject();
                                        try {
                                            userFilter.put("filterKey", fwo.filterKey);
                                            // The server field is the inverse of the local flag:
                                            // visible true is sent as invisible 0, hidden as 1.
                                            userFilter.put("invisible", (fwo.visible ? 0 : 1));
                                        } catch (Exception e) {
                                            GLogger.e("MING", e.getMessage());
                                        }
                                        userFilterArray.put(userFilter);
                                    }
                                }
                                GLogger.i("MING2", "move上传滤镜" + userFilterArray.toString());

                                String fitlersOrderJson = userFilterArray.toString();

                                GetFilterInfoApi.UpdateUserFilterByUserId(user.getInfo().userId, fitlersOrderJson, new ApiCallback() {
                                    @Override
                                    public void onResponse(Object data, Object... params) {
                                        GLogger.i("MING2", "上传滤镜顺序成功");
                                        // Looks up the singleton instead of using this, since this
                                        // code runs in a nested callback.
                                        SynchronizationManager.getInstance(MainApplication.getAppContext()).getCompositeEffectOrder(user.getInfo().userId, false);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        GLogger.e("MING2", "上传滤镜顺序失败" + error);
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        GLogger.e("MING2", "返回的验证是否为用户滤镜的数据无效");
                    }


                }

                @Override
                public void onError(String error) {
                    GLogger.e("MING2", "判断是否为用户滤镜请求失败" + error);
                }
            });
        }
    }

    /**
     * Uploads the order of only the entries owned by the current user, without asking the server
     * first; an empty array is still sent when no entry matches. On success the order is read back
     * from the server.
     */
    public void updateCompositeEffectOrder() {
        final User user = LoginManager.instance().getUser();

        if (user != null && user.getInfo() != null) {
            final ArrayList<FilterWithOrder> existFiltersWithOrder = SyncFilterOrders.readOrders();

            JSONArray userFilterArray = new JSONArray();
            for (FilterWithOrder fwo : existFiltersWithOrder) {
                if (user.getInfo().userId.equals(fwo.userId)) {
                    JSONObject userFilter = new JSONObject();
                    try {
                        userFilter.put("filterKey", fwo.filterKey);
                        userFilter.put("invisible", (fwo.visible ? 0 : 1));
                    } catch (Exception e) {
                        GLogger.e("MING", e.getMessage());
                    }
                    userFilterArray.put(userFilter);
                }
            }
            GLogger.i("MING2", "上传滤镜" + userFilterArray.toString());

            String filtersOrderJson = userFilterArray.toString();
            GetFilterInfoApi.UpdateUserFilterByUserId(user.getInfo().userId, filtersOrderJson, new ApiCallback() {
                @Override
                public void onResponse(Object data, Object... params) {
                    GLogger.i("MING2", "上传滤镜顺序成功");
                    SynchronizationManager.getInstance(MainApplication.getAppContext()).getCompositeEffectOrder(user.getInfo().userId, false);
                }

                @Override
                public void onError(String error) {
                    GLogger.e("MING2", "上传滤镜顺序失败" + error);
                }
            });
        }
    }

    /**
     * Saves the server's JSON through SyncFilterOrders.saveOrdersFromSyncedJson; isNewLogin is
     * passed through unchanged. Errors are only logged.
     */
    public void getCompositeEffectOrder(String userId, final boolean isNewLogin) {
        GetFilterInfoApi.GetUserFilterInfo(userId, new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                GLogger.i("MING2", "获取滤镜顺序成功" + data.toString());
                String mUserJsonData = data.toString();
                SyncFilterOrders.saveOrdersFromSyncedJson(mUserJsonData, isNewLogin);
            }

            @Override
            public void onError(String error) {
                GLogger.e("MING2", "获取滤镜顺序失败" + error);
            }
        });
    }

    /**
     * set none to local user
     * @param userId
     */
    public boolean setFilterOwnerFromNoneToLoggedUser(String userId, boolean isNewReg) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }

        boolean result = false;

        // Cache the current favorite filter list for this user.
        List<String> favorites = EffectModel.getInstance().init(mContext).getEffectFavoriteList();
        addNewCachedFavoritesByUser(favorites, userId);

        SQLiteDatabase db = null;
        try {
            mEffectDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
            db = mEffectDBHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("ownerId", userId);
            // Rows whose ownerId is NULL do not match the empty-string condition and keep no
            // owner.
            int nCount = db.update("composite_effect", cv, "packKey = ? and ownerId = ? and installation = ?", new String[]{"mine", "", "1"});
            GLogger.i("MING2", "更新的行数" + nCount);
            result = true;

            // A new registration also adds default order entries to the order file.
            if (isNewReg) {
                SyncFilterOrders.addBatchDefaultOrdersToFile();
            }

        } catch (Exception e) {
            GLogger.i("MING2", "更新owner失败" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Done outside the try so the in-memory dictionary matches the database after any outcome.
        EffectModel.getInstance().invalidEffectDict(true);
        return result;
    }

    /**
     * at the time of not login set none to user
     * assignment sync filter data 's ownerId from none to localuser.
     */
    public boolean setPreSyncFilterOwnerFromNoneToLoggedUser(String userId, boolean isNewReg) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = null;
        try {
            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM synchronization", null);

            if (null != cursor) {
                GLogger.i("MING", "setPreSyncFilterOwnerFromNone, count = " + cursor.getCount());
                int index_info = cursor.getColumnIndex("info");
                int index_id = cursor.getColumnIndex("id");
                while (cursor.moveToNext()) {
                    String info = cursor.getString(index_info);
                    int id = cursor.getInt(index_id);

                    // Every queued info string is parsed as an add-effect bean, whatever the row
                    // type.
                    AddSynchronizationCompositeEffectBean bean = AddSynchronizationCompositeEffectBean.getBean(info);
                    if (bean.getUserId() == null || bean.getUserId().isEmpty()) {
                        bean.setUserId(userId);
                        // Updates by the row id, so only the row being read is changed.
                        db.execSQL("UPDATE synchronization SET info = ?, ownerId = ? WHERE id = ?", new Object[]{bean.toJsonString(), userId, id});
                    }
                }
                cursor.close();
            }
            result = true;
            if (isNewReg) {
                SyncFilterOrders.addBatchDefaultOrdersToFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Usage：when sync get favourite filters, at time of sync task
     * Function:set ownerId from none to touristUser's, before create login  task.
     */
    public boolean setSyncFavouriteTaskOwnerFromNoneToLoggedUser(String userId, boolean isNewReg) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }

        SQLiteDatabase db = null;
        try {
            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            int nCount = db.update("cache_favourite_table", cv, "userId = ?", new String[]{""});
            GLogger.i("MING2", "更新的行数" + nCount);
        } catch (Exception e) {
            GLogger.i("MING2", "获取滤镜顺序成功" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Does nothing without a non-empty userId and a network connection. Fetches the cloud
     * favorites together with the version stored locally; when the cloud version is newer, the
     * cloud list is merged with this user's cached list and written to the effect database. In
     * every successful response the pending cache is then offered to
     * updateFavouriteFiltersToCloud. Example: local 5, cloud 7, cloud keys [a, b], cached [b, c]
     * gives [a, b, c], and the stored version becomes 7.
     */
    public void syncFavouriteFiltersWithCloud(final String userId, final boolean isNewReg) {
        if (userId != null && !userId.isEmpty() && NetworkUtils.hasInternet(mContext)) {
            final int nVersionFromLocal = SynchronizationSharedPreferences.getNativeFavoriteFilterVersion(mContext);
            GetFilterInfoApi.getFavouriteFilters(mContext, userId, String.valueOf(nVersionFromLocal), new ApiCallback() {
                @Override
                public void onResponse(Object data, Object... params) {
                    GLogger.i("MING2", "获取喜欢的滤镜成功" + data.toString());
                    String mJsonData = data.toString();
                    // Returns -1 when the response has no usable acVersion.
                    int nVersionFromCloud = getCloudFavouriteFilterVersion(mJsonData);
                    if (nVersionFromLocal < nVersionFromCloud) {
                        List<FavouriteFilter> filters = parseFavouriteFilterFromJson(mJsonData);
                        CachedFavorites cachedFavorites = getCachedFavoritesByUser(userId);

                        ArrayList<String> newKeyList = mergeCurrentFavoritesWithCached(filters, cachedFavorites.keyList);
                        // The favorites table is fully replaced with the merged list.
                        boolean updatedbSuccess = writeFavoritesIntoDB(newKeyList);

                        // 如果数据库写入失败，不更新本地版本号
                        if (updatedbSuccess) {
                            BeautyPresenter.notifyUpdateEffectFavorite(mContext);
                            SynchronizationSharedPreferences.setNativeFavoriteFilterVersion(mContext, nVersionFromCloud);
                        }

                        boolean needUpload = false;
                        // The merged list is longer than the cloud list only when the cache held
                        // keys the cloud lacks, as with c in the example above.
                        if (newKeyList.size() != filters.size()) {
                            needUpload = true;
                        }
                        if (needUpload) {
                            // 上传的时候，使用完整版本
                            setCachedFavoritesByUser(newKeyList, userId, cachedFavorites.version + 1);
                        } else {    // 否则清除cache
                            // With nothing beyond the cloud list, clearing the cache leaves
                            // updateFavouriteFiltersToCloud below nothing to upload.
                            clearFavouriteCacheDBById(userId);
                        }
                    }
                    // Runs even when the cloud was not newer, so a pending cache is still pushed.
                    updateFavouriteFiltersToCloud(userId, nVersionFromLocal);
                }

                @Override
                public void onError(String error) {
                    GLogger.e("MING2", "获取喜欢的滤镜失败" + error);
                }
            });
        }
    }

    /**
     * Deletes every local favorite. The notification and the model reload are in finally, so they
     * happen even if the delete fails.
     */
    public void clearFavouriteFiltersFromLocal() {
        SQLiteDatabase db = null;
        try {
            mEffectDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
            db = mEffectDBHelper.getWritableDatabase();
            db.delete("composite_effect_favorite", null, null);

            GLogger.i("MING2", "清除本地喜欢的滤镜成功");
        } catch (Exception e) {
            GLogger.e("MING2", "清除本地喜欢的滤镜失败" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            BeautyPresenter.notifyUpdateEffectFavorite(mContext);
            EffectModel.getInstance().invalidEffectDict(true);
        }
    }

    /**
     * Drops every cached favorites row for the user, at any version.
     */
    public boolean clearFavouriteCacheDBById(String userId) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();
            db.delete("cache_favourite_table", "userId = ?", new String[]{userId});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Deletes only rows up to and including the given version, so a list cached during an upload
     * (with a higher version) survives.
     */
    private boolean clearFavouriteCacheDBByIdAndVersion(String userId, int version) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();
            db.delete("cache_favourite_table", "userId = ? and version <= ?", new String[]{userId, String.valueOf(version)});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Keys are joined with commas, so they must not contain commas, because
     * getCachedFavoritesByUser splits on them.
     */
    public boolean addNewCachedFavoritesByUser(List<String> filterKeyList, String userId) {
        String keyList = TextUtils.join(",", filterKeyList.toArray());
        return addNewCachedFavoritesByUser(keyList, userId);
    }

    // Assign a new version number.
    // Delete all before the last version number.
    public boolean addNewCachedFavoritesByUser(String keyList, String userId) {
        boolean result = false;
        SQLiteDatabase db = null;

        Cursor cursor = null;
        try {
            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();

            int version = -1;
            cursor = db.rawQuery("SELECT max(version) FROM cache_favourite_table WHERE userId = ?", new String[] {userId});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    version = cursor.getInt(0);
                }
            }
            // The new version is always one above the largest found.
            version++;
            GLogger.i("MING2", "addNewCachedFavoritesByUser, new version = " + version + ", user = " + userId);
            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            cv.put("version", version);
            cv.put("keyList", keyList);
            db.insert("cache_favourite_table", null, cv);

            db.delete("cache_favourite_table", "userId = ? and version < ?", new String[] {userId, String.valueOf(version)});

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Like addNewCachedFavoritesByUser but the caller picks the version; older versions are then
     * deleted. Storing the same version twice leaves two rows with that version.
     */
    public boolean setCachedFavoritesByUser(List<String> filterKeyList, String userId, int version) {
        String keyList = TextUtils.join(",", filterKeyList.toArray());
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            cv.put("version", version);
            cv.put("keyList", keyList);
            db.insert("cache_favourite_table", null, cv);
            GLogger.i("MING2", "setCachedFavoritesByUser, new version = " + version);
            // 删除前面的版本号
            db.delete("cache_favourite_table", "userId = ? and version < ?", new String[] {userId, String.valueOf(version)});
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * A version of -1 with an empty key array means no cached row was found.
     */
    private static class CachedFavorites {
        public String userId;
        public int version;
        public String[] keyList;

        public CachedFavorites() {
            userId = "";
            version = -1;
            keyList = new String[] {};
        }
    }

    // @Return keyList maybe 0 length if not found records in cached DB table
    private CachedFavorites getCachedFavoritesByUser(String userId) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbhelper = null;
        Cursor cursor = null;

        CachedFavorites favorites = new CachedFavorites();
        favorites.userId = userId;
        favorites.version = -1;

        try {
            dbhelper = new SynchronizationModelHelper(mContext);
            db = dbhelper.getWritableDatabase();

            if (null == db) {
                return favorites;
            }

            String keyList = "";
            // Rows are not ordered, so the loop keeps the largest version seen.
            cursor = db.rawQuery("SELECT version, keyList FROM cache_favourite_table WHERE userId = ?", new String[] {userId});
            if (null != cursor) {
                // find the latest version
                while (cursor.moveToNext()) {
                    int version = cursor.getInt(0); // column 0 is version

                    if (version > favorites.version) {
                        keyList = cursor.getString(1);  // column 1 is key list
                        favorites.version = version;
                    }
                }

                // An empty stored string splits into an empty array.
                favorites.keyList = TextUtils.split(keyList, ",");
            }

            // remove older versions
            if (favorites.version != -1) {
                db.delete("cache_favourite_table", "userId = ? and version < ?", new String[] {userId, String.valueOf(favorites.version)});
            }

            return favorites;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }

            if (null != dbhelper) {
                // The helper is closed here too, since it was created only for this call.
                dbhelper.close();
            }
        }
        return favorites;
    }

    /**
     * Builds a list that keeps the cloud keys first, in the order parseFavouriteFilterFromJson
     * sorted them, then adds cached keys not already present, in cache order. The TreeMap is used
     * only as a set for the membership test. Example: cloud [a, b], cached [b, c, c] gives [a, b,
     * c].
     */
    private ArrayList<String> mergeCurrentFavoritesWithCached(List<FavouriteFilter> filters, String[] cachedKeys) {
        TreeMap<String, Boolean> keySet = new TreeMap<>();
        for (FavouriteFilter filter : filters) {
            keySet.put(filter.FilterKey, true);
        }
        ArrayList<String> newKeyList = new ArrayList<String>();
        for (FavouriteFilter filter : filters) {
            newKeyList.add(filter.FilterKey);
        }

        for (String key : cachedKeys) {
            if (!keySet.containsKey(key)) {
                newKeyList.add(key);
                keySet.put(key, true);
            }
        }
        return newKeyList;
    }

    /**
     * Replaces the whole favorites table with keyList inside one transaction, so readers never see
     * a half-written list. Returns true only when the transaction is committed without an
     * exception.
     */
    private boolean writeFavoritesIntoDB(ArrayList<String> keyList) {
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            mEffectDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
            db = mEffectDBHelper.getWritableDatabase();

            db.beginTransaction();
            db.delete("composite_effect_favorite", null, null);
            for (String filterKey : keyList) {
                db.execSQL("INSERT OR REPLACE INTO composite_effect_favorite (key) VALUES(?)", new Object[] {filterKey});
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            success = true;
        } catch (Exception e) {
            GLogger.e("MING2", "更新本地喜欢的滤镜失败" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return success;
    }

    /**
     * Uploads the highest cached favorites list for the user, if any; all keys are sent as
     * visible. On success the stored favorites version becomes localVersion plus one, and the
     * cache rows up to the uploaded version are removed. Errors are only logged and the cache is
     * kept.
     */
    public void updateFavouriteFiltersToCloud(final String userId, final int localVersion) {
        // getCachedFavoritesByUser also removes versions older than the one it returns.
        final CachedFavorites cachedFavorites = getCachedFavoritesByUser(userId);

        if (cachedFavorites.version == -1) {    // 本地没有待同步的内容，不需要上传
            GLogger.i("MING2", "本地没有需要同步的滤镜");
        } else {    // 有需要同步的内容
            GLogger.i("MING2", "上传favorites, version = " + cachedFavorites.version
                    + ", count = " + cachedFavorites.keyList.length + ", user = " + userId);
            String favouriteFilterInfo = makeFavouriteFiltersForCloud(cachedFavorites.keyList);
            GetFilterInfoApi.updateFavouriteFilters(mContext, userId, favouriteFilterInfo, new ApiCallback() {
                @Override
                public void onResponse(Object data, Object... params) {
                    GLogger.i("MING2", "更新云端喜欢的滤镜成功" + data.toString());
                    SynchronizationSharedPreferences.setNativeFavoriteFilterVersion(mContext, localVersion + 1);

                    // 清除所有不大于上传版本号的数据
                    SynchronizationManager.getInstance(mContext).clearFavouriteCacheDBByIdAndVersion(userId, cachedFavorites.version);
                }

                @Override
                public void onError(String error) {
                    GLogger.e("MING2", "更新云端喜欢的滤镜失败" + error);
                }
            });
        }
    }

    /**
     * Returns -1 when acVersion is missing, empty, a single space or not a number. getInt also
     * accepts numeric strings, so {"acVersion":"7"} gives 7, while "v7" throws, is caught, and
     * gives -1.
     */
    private int getCloudFavouriteFilterVersion(String jsonStr) {
        int result = -1;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("acVersion")) {
                String acVersion = jsonObject.getString("acVersion");
                if (acVersion != null && !acVersion.isEmpty() && !acVersion.equals(" ")) {
                    result = jsonObject.getInt("acVersion");
                }
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Turns each element of filterInfo into a FavouriteFilter; fields missing from an element keep
     * their defaults. If parsing fails partway, the filters read so far are kept. The list is then
     * sorted by FavouriteFilter's natural ordering, which decides the cloud order used by the
     * merge.
     */
    private List<FavouriteFilter> parseFavouriteFilterFromJson(String jsonStr) {
        List<FavouriteFilter> filters = new ArrayList<FavouriteFilter>();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("filterInfo")) {
                JSONArray filterJsonArray = jsonObject.getJSONArray("filterInfo");
                for (int i = 0; i < filterJsonArray.length(); i++) {
                    FavouriteFilter filter = new FavouriteFilter();
                    JSONObject detailJsonObject = filterJsonArray.getJSONObject(i);

                    if (detailJsonObject.has("filterKey")) {
                        filter.FilterKey = detailJsonObject.getString("filterKey");
                    }

                    if (detailJsonObject.has("userId")) {
                        filter.userId = detailJsonObject.getString("userId");
                    }

                    if (detailJsonObject.has("sort")) {
                        filter.sort = detailJsonObject.getInt("sort");
                    }

                    if (detailJsonObject.has("id")) {
                        filter.id = detailJsonObject.getString("id");
                    }
                    filters.add(filter);
                }
            }
        } catch (JSONException e) {
            GLogger.e(TAG, e.getMessage());
        }

        Collections.sort(filters);
        return filters;
    }

    /**
     * Builds the upload payload: one object per key, every one marked visible.
     */
    private String makeFavouriteFiltersForCloud(String[] filterKeyList) {
        JSONArray favouriteFilterArray = new JSONArray();
        for (String key : filterKeyList) {
            JSONObject favouriteFilter = new JSONObject();
            try {
                favouriteFilter.put("filterKey", key);
                favouriteFilter.put("invisible", 0);    // 1: not visible, 0: visible
                favouriteFilterArray.put(favouriteFilter);
            } catch (JSONException e) {
                GLogger.e("MING2", "获取喜欢的滤镜失败" + e.getMessage());
            }
        }
        return favouriteFilterArray.toString();
    }

    /**
     * Writes the new name into the name column of every composite_effect row with the key;
     * localeName is not touched. Returns true only when at least one row changed.
     */
    public boolean renameCompositeEffectToEffectDB(String filterKey, String newName) {
        SQLiteDatabase db = null;

        boolean result = false;
        try {
            mEffectDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
            db = mEffectDBHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("name", newName);
            // update returns the number of changed rows, not a row id.
            int nRowId = db.update("composite_effect", cv, "key=?", new String[]{filterKey});

            if (nRowId > 0) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Records a rename for the sync queue. If queued rows for the key hold parseable effect data,
     * their payload name is rewritten; otherwise a type-4 rename task is inserted with the current
     * user's id. The sync service is started in finally, whether or not the write worked.
     */
    public boolean addRenameTaskToSyncDB(String filterKey, String newName) {
        boolean result = false;
        SQLiteDatabase db = null;

        Cursor cursor = null;
        try {
            boolean hasRecord = false;

            mDBHelper = new SynchronizationModelHelper(mContext);
            db = mDBHelper.getWritableDatabase();

            // If sync rows with effect data already exist for this key, their payload name is
            // rewritten instead of adding a separate rename task.
            cursor = db.rawQuery("SELECT * FROM synchronization WHERE key=?", new String[]{filterKey});

            if (cursor != null) {
                int index_info = cursor.getColumnIndex("info");
                 while(cursor.moveToNext()){
                    String info = cursor.getString(index_info);
                    AddSynchronizationCompositeEffectBean bean = AddSynchronizationCompositeEffectBean.getBean(info);
                    // Rows whose data does not parse as an effect are skipped and do not count as
                    // an existing record.
                    CompositeEffect ce = CompositeEffect.loadFromJsonStrForSynchronizaition(bean.getData());
                    if (ce == null) {
                        continue;
                    }
                     // Once any row for the key is rewritten, no separate rename task is inserted.
                     hasRecord = true;
                    ce.name = newName;
                    bean.setData(ce.toString());
                    ContentValues cv = new ContentValues();
                    cv.put("info", bean.toJsonString());
                    // Updates every row with this key to the payload built from the current row.
                    int nRowCount = db.update("synchronization", cv, "key = ?", new String[]{filterKey});
                    if (nRowCount != -1) {
                        result = true;
                        GLogger.i("MING2", "更新滤镜名称到同步库中成功");
                    }
                }

            }

            if (!hasRecord) {
                String userId = LoginManager.instance().getUserId();
                RenameSynchronizationCompositeEffectBean bean = new RenameSynchronizationCompositeEffectBean();
                bean.setFilterKey(filterKey);
                bean.setNewName(newName);
                bean.setUserId(userId);

                ContentValues cv = new ContentValues();
                cv.put("info", bean.toJsonString());
                // Type 4 is outside the two action constants; SynchronizationTask.getTask decides
                // how such a row is handled.
                cv.put("type", 4);    // rename task
                cv.put("key", filterKey);
                cv.put("ownerId", userId);

                if (db.insert("synchronization", null, cv) != -1) {
                    result = true;
                    GLogger.i("MING2", "更新滤镜名称到同步库中成功");
                }
            }

        } catch (Exception e) {
            GLogger.e("MING2", "更新滤镜名称到同步库中失败" + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }

            // In finally, so the service also starts after a failed write and processes whatever
            // is queued.
            startSynchronization();
        }

        return result;
    }
}
