/*
 * Stores effect resources in folders under the app's files directory and in a SQLite database, and
 * turns the database rows into an EffectDict of effect types, effects, composite effects, packs
 * and favorites. init must run first, because it sets the root path and creates the database
 * helper that the file and database methods use. An install downloads and unzips a package, parses
 * its index/pack.json into an EffectType, copies the files into that type's folder, and then
 * updateDBInstall picks one of three writers, each of which runs in one transaction. Many writers
 * call mEffectModel.invalidEffectDict(true) after they succeed, so the model's dictionary is
 * rebuilt later through loadEffectDict.
 */
package us.renbenix.mix.effects.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.EffectTypeOrder;
import us.renbenix.mix.effects.model.entity.shop.EffectPackage;
import us.renbenix.mix.effects.model.entity.shop.Product;
import us.renbenix.mix.effects.model.entity.type.AdvanceBase;
import us.renbenix.mix.effects.model.entity.type.AdvanceHSL;
import us.renbenix.mix.effects.model.entity.type.AdvanceVignette;
import us.renbenix.mix.effects.model.entity.type.AlphaBlending;
import us.renbenix.mix.effects.model.entity.type.EnhanceHdr;
import us.renbenix.mix.effects.model.entity.type.EnhanceSkin;
import us.renbenix.mix.effects.model.entity.type.Fade;
import us.renbenix.mix.effects.model.entity.type.Grain;
import us.renbenix.mix.effects.model.entity.type.RotateStraighten;
import us.renbenix.mix.effects.model.entity.type.ShadowHighlights;
import us.renbenix.mix.effects.model.entity.type.Sharpen;
import us.renbenix.mix.effects.model.entity.type.SplitTone;
import us.renbenix.mix.effects.model.entity.type.TiltShift;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftGauss;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.utils.FilterDataManager;
import us.renbenix.mix.toolkit.utils.LocaleSupport;

/**
 * Resource manager for effect. Add/Remove/Update operation for resource list
 */
public class EffectResourceManager implements IEffectResourceManager {


    private static final String TAG = EffectResourceManager.class.getSimpleName();
    /**
     * Type folders made under the root from the lower-cased enum names: filter, lighting and
     * frame. Composite is not in this list.
     */
    private static final String[] EFFECT_TYPE_DIRS = new String[]{Effect.Type.Filter.name().toLowerCase(), Effect.Type.Lighting.name().toLowerCase(), Effect.Type.Frame.name().toLowerCase()};
    /**
     * Each type folder in EFFECT_TYPE_DIRS gets these two sub-folders.
     */
    private static final String[] EFFECT_SUB_DIRS = new String[]{"icon", "texture"};

    private Context mContext;
    /**
     * Created in init and closed in destroy; every database method in this class gets its
     * SQLiteDatabase from it.
     */
    private EffectDatabaseHelper mDBHelper;
    /**
     * Set only in init to "<filesDir>/effect/" with a trailing separator.
     */
    private String mEffectRootPath;
    /**
     * Receives invalidEffectDict(true) after successful writes, and supplies the composite list
     * that dumpAllCompositeEffect exports.
     */
    private EffectModel mEffectModel;

    /**
     * Construct Method with Parameters
     */
    public EffectResourceManager(Context context, EffectModel effectModel) {
        // Only stores references; no folder or database work is done until init is called.
        mContext = context;
        mEffectModel = effectModel;
    }

    /**
     * Init related resource
     */
    @Override
    public void init() {
        // The root ends with a separator, and later paths add another one, such as
        // ".../effect//filter/"; java.io.File collapses the doubled separator.
        mEffectRootPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "effect" + File.separator;
        // Folders are created before the helper, so the install and load paths that call
        // getEffectInstalledDir find the standard type trees in place.
        initEffectInstalledDir();
        mDBHelper = new EffectDatabaseHelper(mContext, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
    }

    /**
     * Init effect dir for filter, lighting and frame
     */
    protected void initEffectInstalledDir() {
        // Three type folders, each with icon and texture inside, gives nine checkFolder calls on
        // each run.
        for (int i = 0; i < EFFECT_TYPE_DIRS.length; i++) {
            String path = mEffectRootPath + File.separator + EFFECT_TYPE_DIRS[i] + File.separator;
            FileUtils.checkFolder(path);
            for (int j = 0; j < EFFECT_SUB_DIRS.length; j++) {
                FileUtils.checkFolder(path + EFFECT_SUB_DIRS[j] + File.separator);
            }
        }
    }

    /**
     * Get effect install dir
     */
    @Override
    public File getEffectInstalledDir(String type) {
        // The type is lower-cased so it matches the folder names built from the enum: "Filter"
        // resolves to ".../effect/filter/".
        File installedDir = new File(mEffectRootPath + File.separator + type.toLowerCase() + File.separator);
        // A missing folder rebuilds the whole set of standard type trees. The File is returned
        // whether or not it exists afterwards, which matters for a type outside EFFECT_TYPE_DIRS.
        if (installedDir.exists() == false) {
            initEffectInstalledDir();
        }
        return installedDir;
    }

    /**
     * Builds a placeholder list "(?,?,...)" with one placeholder per tag
     */
    private String getTagsStr(String[] tagArray) {
        // Only the length of tagArray is used, never its values. Three tags give "(?,?,?)" and an
        // empty array gives "()".
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        int idx = 0;
        for (String tag : tagArray) {
            sb.append("?");
            // The comma goes after every placeholder except the last one, so the list has no
            // trailing separator.
            if (idx < tagArray.length - 1) {
                sb.append(",");
            }
            idx++;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns the composite library entries for the device's default locale whose key carries at
     * least one of the given tags in composite_effect_lib_meta. On a query failure it returns
     * whatever rows were read before the error, and the list may be empty.
     */
    @Override
    public List<CompositeEffect> getCompositeEffectsByTags(String[] tags) {
        SQLiteDatabase db;
        Cursor cursor = null;
        String localeStr = LocaleSupport.getLocaleString(Locale.getDefault());
        List<CompositeEffect> ces = new ArrayList<CompositeEffect>();
        String tagsStr = getTagsStr(tags);
        // Arguments follow the order of the placeholders: the tags fill the IN list first and the
        // locale goes last. Tags {"warm","film"} give {"warm","film",<locale>}.
        String[] queryArgs = new String[tags.length + 1];
        System.arraycopy(tags, 0, queryArgs, 0, tags.length);
        queryArgs[tags.length] = localeStr;
        try {
            db = mDBHelper.getWritableDatabase();
            // The DISTINCT subquery turns the tag matches into a set of keys, so an entry with
            // several matching tags is still returned once for each locale row.
            cursor = db.rawQuery("SELECT key, name, locale, isDefault, jsonStr, tags FROM composite_effect_lib WHERE key IN "
                    + "(SELECT DISTINCT key FROM composite_effect_lib_meta WHERE tag IN " + tagsStr + ")"
                    + " AND locale = ?", queryArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CompositeEffect ce = new CompositeEffect();
                    // Column indexes follow the order of the SELECT list: key, name, locale,
                    // isDefault, jsonStr, tags.
                    String key = cursor.getString(0);
                    String name = cursor.getString(1);
                    String locale = cursor.getString(2);
                    int isDefault = cursor.getInt(3);
                    String jsonStr = cursor.getString(4);
                    String stmp = cursor.getString(5);
                    ce.key = key;
                    ce.name = name;
                    ce.locale = locale;
                    ce.isDefault = isDefault;
                    ce.jsonStr = jsonStr;
                    ce.tags = stmp;
                    ces.add(ce);
                }
                cursor.close();
            }
        } catch (Exception e) {
            GLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // lazyInit runs after the cursor has been released. It is outside the try, so anything it
        // throws reaches the caller.
        for (CompositeEffect ce : ces) {
            ce.lazyInit();
        }
        return ces;
    }

    /**
     * Picks up to count library entries for the default locale in random order. A count of 0
     * returns an empty list, and a query failure returns the rows read so far.
     */
    @Override
    public List<CompositeEffect> getCompositeEffectsByRandom(int count) {
        SQLiteDatabase db;
        Cursor cursor = null;
        String localeStr = LocaleSupport.getLocaleString(Locale.getDefault());
        List<CompositeEffect> ces = new ArrayList<CompositeEffect>();
        try {
            db = mDBHelper.getWritableDatabase();
            // The limit is passed as text because rawQuery accepts only String arguments.
            cursor = db.rawQuery("SELECT key, name, locale, isDefault, jsonStr, tags FROM composite_effect_lib WHERE locale = ? ORDER BY RANDOM() LIMIT ?", new String[]{localeStr, String.valueOf(count)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CompositeEffect ce = new CompositeEffect();
                    String key = cursor.getString(0);
                    String name = cursor.getString(1);
                    String locale = cursor.getString(2);
                    int isDefault = cursor.getInt(3);
                    String jsonStr = cursor.getString(4);
                    String stmp = cursor.getString(5);
                    ce.key = key;
                    ce.name = name;
                    ce.locale = locale;
                    ce.isDefault = isDefault;
                    ce.jsonStr = jsonStr;
                    ce.tags = stmp;
                    ces.add(ce);
                }
                cursor.close();
            }
        } catch (Exception e) {
            GLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The parsed entries are initialised outside the try, the same way
        // getCompositeEffectsByTags does it.
        for (CompositeEffect ce : ces) {
            ce.lazyInit();
        }
        return ces;
    }

    /**
     * Release related resource
     */
    @Override
    public void destroy() {
        // A failure while closing the helper is logged and not passed on.
        try {
            mDBHelper.close();
        } catch (Exception e) {
            GLogger.e(TAG, e);
        }
    }

    /**
     * Load effect dict
     */
    @Override
    public EffectDict loadEffectDict(Locale locale) {
        SQLiteDatabase db;
        GLogger.i(TAG, "Load effect dict with locale: " + locale.toString());
        // The type and effect loaders filter rows by this locale string. The favorite and pack
        // queries have no locale condition.
        String localeStr = LocaleSupport.getLocaleString(locale);
        boolean isTypeEmpty;
        EffectDict dict = new EffectDict();
        // Built-in adjustment effects are registered under their enum names before any database
        // work. They are present even when the type table is empty or a loader throws.
        dict.getEffectMap().put(Effect.Type.EnhanceHdr.name(), new EnhanceHdr());
        dict.getEffectMap().put(Effect.Type.EnhanceSkin.name(), new EnhanceSkin());
        dict.getEffectMap().put(Effect.Type.RotateStraighten.name(), new RotateStraighten());
        dict.getEffectMap().put(Effect.Type.Sharpen.name(), new Sharpen());
        dict.getEffectMap().put(Effect.Type.AdvanceBase.name(), new AdvanceBase());
        dict.getEffectMap().put(Effect.Type.AdvanceHSL.name(), new AdvanceHSL());
        dict.getEffectMap().put(Effect.Type.AdvanceVignette.name(), new AdvanceVignette());
        dict.getEffectMap().put(Effect.Type.SplitTone.name(), new SplitTone());
        dict.getEffectMap().put(Effect.Type.Grain.name(), new Grain());
        dict.getEffectMap().put(Effect.Type.Fade.name(), new Fade());
        dict.getEffectMap().put(Effect.Type.AlphaBlending.name(), new AlphaBlending());
        dict.getEffectMap().put(Effect.Type.ShadowHighlights.name(), new ShadowHighlights());
        // The three tilt-shift variants are keyed by their own key field and not by an enum name.
        TiltShift circle = new TiltShiftCircle();
        TiltShift line = new TiltShiftLine();
        TiltShift gauss = new TiltShiftGauss();
        dict.getEffectMap().put(circle.key, circle);
        dict.getEffectMap().put(line.key, line);
        dict.getEffectMap().put(gauss.key, gauss);
        try {
            db = mDBHelper.getWritableDatabase();
            // An empty effect_type table skips every loader, favorites and packs included, so the
            // dictionary holds only the built-ins.
            isTypeEmpty = checkIsTypeEmpty(db);
            if (isTypeEmpty == false) {
                // Order matters: favorites come first because loadCompositeEffect marks isFavorite
                // from that list, and types come before effects and composites because both look
                // up their EffectType by typeKey.
                loadEffectFavorite(db, dict);
                loadEffectType(db, dict, localeStr);
                loadEffect(db, dict, localeStr);
                loadCompositeEffectPack(db, dict);
                loadCompositeEffect(db, dict, localeStr);
            }
            // Runs only if every loader before it finished without throwing. An exception skips it
            // and leaves the maps partly filled.
            dict.normalizeCompositeEffectList();
        } catch (Exception e) {
            GLogger.e(TAG, e);
        }
        // Sorting is outside the try, so even a partly loaded dictionary is ordered. Composite
        // types sort compositeEffects, other types sort effects, and null lists are skipped.
        for (EffectType type : dict.getEffectTypeMap().values()) {
            if (type.type.equals(Effect.Type.Composite.name())) {
                if (type.compositeEffects != null) {
                    Collections.sort(type.compositeEffects);
                }
            } else {
                if (type.effects != null) {
                    Collections.sort(type.effects);
                }
            }
        }
        return dict;
    }

    /**
     * Appends every key in composite_effect_favorite to the dictionary list in cursor order
     * without clearing it first, so callers that reload must clear the list themselves. It returns
     * false on null arguments or when the query throws, and the exception is not logged.
     */
    private boolean loadEffectFavorite(SQLiteDatabase db, EffectDict dict) {
        Cursor cursor = null;
        boolean success = false;
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return success;
        }
        try {
            cursor = db.rawQuery("SELECT * FROM composite_effect_favorite", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    dict.getEffectFavoriteList().add(key);
                }
            }
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Appends a CompositeEffectPack for every row of composite_effect_pack and then sorts the
     * list. It returns false on null arguments or any exception, which is swallowed.
     */
    private boolean loadCompositeEffectPack(SQLiteDatabase db, EffectDict dict) {
        Cursor cursor = null;
        boolean success = false;
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return success;
        }
        try {
            cursor = db.rawQuery("SELECT * FROM composite_effect_pack", null);
            if (cursor != null) {
                // Every pack cover lives in the composite icon folder, so the path is computed
                // once for all rows.
                String iconPath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(Effect.Type.Composite.name()));
                while (cursor.moveToNext()) {
                    CompositeEffectPack pack = new CompositeEffectPack();
                    pack.packKey = cursor.getString(cursor.getColumnIndex("packKey"));
                    pack.price = cursor.getLong(cursor.getColumnIndex("price"));
                    pack.name = cursor.getString(cursor.getColumnIndex("name"));
                    pack.description = cursor.getString(cursor.getColumnIndex("description"));
                    pack.tag = cursor.getString(cursor.getColumnIndex("tag"));
                    pack.coverETag = "file://" + iconPath + File.separator + cursor.getString(cursor.getColumnIndex("coverETag"));
                    pack.authorId = cursor.getString(cursor.getColumnIndex("authorId"));
                    pack.authorName = cursor.getString(cursor.getColumnIndex("authorName"));
                    pack.authorAvatar = cursor.getString(cursor.getColumnIndex("authorAvatar"));
                    pack.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    pack.hot = cursor.getLong(cursor.getColumnIndex("hot"));
                    pack.downloadCnt = cursor.getLong(cursor.getColumnIndex("downloadCnt"));
                    pack.productId = cursor.getString(cursor.getColumnIndex("productId"));
                    // The flag is stored as text. parseBoolean gives true only for "true" in any
                    // letter case, so null or any other text gives false.
                    pack.isDefault = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDefault")));
                    String modifyTime = cursor.getString(cursor.getColumnIndex("lastModifyTime"));
                    // Rows with no modification time fall back to createTime. If both are empty or
                    // not numeric, parseLong throws, the catch returns false, and the packs added
                    // before that row stay in the list unsorted.
                    if (TextUtils.isEmpty(modifyTime)) {
                        modifyTime = pack.createTime;
                    }
                    pack.lastModifyTime = Long.parseLong(modifyTime);
                    dict.getEffectPackList().add(pack);
                }
                // Sorting waits until all rows are in, using the pack's own compareTo.
                Collections.sort(dict.getEffectPackList());
            }
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Adds every installed composite effect (installation = 1) to its EffectType, sets isFavorite
     * from the favorite list, and then runs lazyInit on the composites of Composite types. Parsing
     * and lookup exceptions are not caught here and go up to loadEffectDict's catch.
     */
    private boolean loadCompositeEffect(SQLiteDatabase db, EffectDict dict, String localeStr) {
        Cursor cursor = null;
        boolean success = true;
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return false;
        }
        String[] params = new String[]{"1"};
        // Indexes 0 to 16 used below follow the order of this SELECT list.
        cursor = db.rawQuery("SELECT key, name, author, description, locale, version, icon, typeKey, createTime, lastModifyTime, jsonStr, isDefault," +
                " color, open, authorId, ownerId, packKey FROM composite_effect WHERE installation = ?", params);
        if (cursor != null) {
            List<String> favoriteList = dict.getEffectFavoriteList();
            String iconPath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(Effect.Type.Composite.name()));
            while (cursor.moveToNext()) {
                CompositeEffect effect = new CompositeEffect();
                effect.key = cursor.getString(0);
                effect.name = cursor.getString(1);
                effect.author = cursor.getString(2);
                effect.description = cursor.getString(3);
                effect.locale = cursor.getString(4);
                effect.version = cursor.getInt(5);
                // Icons are stored as bare file names and given the composite icon folder prefix
                // here, which reverses the stripping done by the install writers.
                effect.icon = "file://" + iconPath + File.separator + cursor.getString(6);
                effect.typeKey = cursor.getString(7);
                // These columns are text and are parsed here, so a null or non-numeric value
                // throws out of the loader.
                effect.createTime = Long.parseLong(cursor.getString(8));
                effect.lastModifyTime = Long.parseLong(cursor.getString(9));
                effect.jsonStr = cursor.getString(10);
                effect.isDefault = Integer.parseInt(cursor.getString(11));
                effect.color = cursor.getString(12);
                // An open value of 0 means visible; openEffect writes the inverse mapping.
                int scan = cursor.getInt(13);
                effect.mIsVisible = (scan == 0);
                effect.authorId = cursor.getString(14);
                effect.ownerId = cursor.getString(15);
                effect.packKey = cursor.getString(16);
                // loadEffectType must already have put this typeKey in the map, because the lookup
                // result is used without a null check.
                EffectType effectType = dict.getEffectTypeMap().get(effect.typeKey);
                effectType.addCompositeEffect(effect);
                // Linear search of the favorites for each effect, stopping at the first key that
                // matches.
                if (favoriteList != null && favoriteList.isEmpty() == false) {
                    for (String each : favoriteList) {
                        if (each.equals(effect.key)) {
                            effect.isFavorite = true;
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }
        // lazyInit runs only after every row has been attached, and only on composites of
        // Composite types.
        for (EffectType effectType : dict.getEffectTypeMap().values()) {
            if (effectType.type.equals(Effect.Type.Composite.name())) {
                for (CompositeEffect ce : effectType.compositeEffects) {
                    ce.lazyInit();
                }
            }
        }
        return success;
    }

    /**
     * Builds an Effect subclass for every installed row in the given locale and puts it into the
     * effect map by key. It also adds the effect to its type's list when that type was loaded.
     */
    private boolean loadEffect(SQLiteDatabase db, EffectDict dict, String localeStr) {
        Cursor cursor = null;
        boolean success = true;
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return false;
        }
        String[] params = new String[]{"1", localeStr};
        cursor = db.rawQuery("SELECT key,type,locale,name,description,version,requirementStr,icon,realRender,preCmdStr,gpuCmdStr,cpuCmd,textureStr,typeKey," +
                "idxInType,packKey,idxInPack,installation,installTime,isNew,paramStr,timeLevel,color FROM effect WHERE installation = ?  AND locale = ?", params);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);
                // The concrete subclass is chosen from the row's type text through
                // ResourceManagerUtils.
                Effect effect = ResourceManagerUtils.getEffectSubObjectByTypeKey(type);
                // The icon folder is resolved for each row because effects of different types live
                // in different folders, and this call may rebuild the standard folders.
                String iconPath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(type));
                effect.key = cursor.getString(0);
                effect.type = cursor.getString(1);
                effect.locale = cursor.getString(2);
                effect.name = cursor.getString(3);
                effect.description = cursor.getString(4);
                effect.version = cursor.getInt(5);
                effect.requirementStr = cursor.getString(6);
                effect.icon = "file://" + iconPath + File.separator + cursor.getString(7);
                effect.realRender = cursor.getInt(8);
                effect.preCmdStr = cursor.getString(9);
                effect.gpuCmdStr = cursor.getString(10);
                effect.cpuCmd = cursor.getString(11);
                effect.textureStr = cursor.getString(12);
                effect.typeKey = cursor.getString(13);
                effect.idxInType = cursor.getInt(14);
                effect.packKey = cursor.getString(15);
                effect.idxInPack = cursor.getInt(16);
                effect.installation = cursor.getInt(17);
                // installTime is kept as text and parsed here, so a non-numeric value throws out
                // of the loader.
                effect.installTime = Long.parseLong(cursor.getString(18));
                effect.isNew = cursor.getInt(19);
                effect.paramStr = cursor.getString(20);
                effect.timeLevel = cursor.getInt(21);
                effect.color = cursor.getString(22);
                EffectType effectType = dict.getEffectTypeMap().get(effect.typeKey);
                // An effect whose type was not loaded for this locale still goes into the effect
                // map, but into no type list.
                if (effectType != null) {
                    effectType.effects.add(effect);
                }
                // Keys are shared with the built-ins, so a database row whose key equals a
                // built-in name replaces that entry.
                dict.getEffectMap().put(effect.key, effect);
            }
            cursor.close();
        }
        return success;
    }

    /**
     * Counts effect_type rows for all locales, so a table that holds only other locales still
     * counts as not empty. A null db gives false, and each loader then returns false on its own
     * null check.
     */
    private boolean checkIsTypeEmpty(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean isTypeEmpty = false;
        if (db == null) {
            GLogger.e(TAG, "Check type empty fail! Null db ");
        } else {
            cursor = db.rawQuery("SELECT COUNT(*) FROM effect_type", null);
            if (cursor != null) {
                cursor.moveToFirst();
                isTypeEmpty = (cursor.getInt(0) == 0);
                cursor.close();
            }
        }
        return isTypeEmpty;
    }

    /**
     * Creates an EffectType with an empty effects list for every type row in the locale, keyed by
     * key, so a later row with the same key replaces the earlier one.
     */
    private boolean loadEffectType(SQLiteDatabase db, EffectDict dict, String localeStr) {
        Cursor cursor = null;
        boolean success = true;
        if (db == null || dict == null) {
            GLogger.e(TAG, "Load effect type fail! Empty db or dict");
            return false;
        }
        cursor = db.rawQuery("SELECT key,type,locale,name,tag,description,icon,opTime,isNew,color FROM effect_type WHERE locale = ?", new String[]{localeStr});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);
                // Each type's icon comes from the folder of that row's own type.
                String iconPath = ResourceManagerUtils.getIconPathByType(getEffectInstalledDir(type));
                EffectType effectType = new EffectType();
                effectType.key = cursor.getString(0);
                effectType.type = cursor.getString(1);
                effectType.locale = cursor.getString(2);
                effectType.name = cursor.getString(3);
                effectType.tag = cursor.getString(4);
                effectType.description = cursor.getString(5);
                effectType.icon = "file://" + iconPath + File.separator + cursor.getString(6);
                // opTime is text and is parsed here, so a non-numeric value throws out of the
                // loader.
                effectType.optime = Long.parseLong(cursor.getString(7));
                effectType.isNew = cursor.getInt(8);
                effectType.color = cursor.getString(9);
                // Only effects is set up here; compositeEffects is left for addCompositeEffect to
                // fill.
                effectType.effects = new ArrayList<Effect>();
                dict.getEffectTypeMap().put(effectType.key, effectType);
            }
            cursor.close();
        }
        return success;
    }

    /**
     * Install package resource
     */
    @Override
    public boolean install(Product product, IEffectModel.Callback progressCallback) {
        // Checks are ordered from cheapest to costliest: the argument, the URL, the zip name, then
        // the download and unzip. Each failure logs and returns false before the next step runs.
        if (product == null) {
            GLogger.e(TAG, "Install failed, param product is null. exit install!");
            return false;
        } else if (!(product instanceof EffectPackage)) {
            GLogger.e(TAG, "Install failed, param product is EffectPackage or CompositePackage. exit install!");
            return false;
        }
        // The same storage flag goes to download and to unzip, so unzip looks for the zip where
        // download put it.
        boolean isSDCardAvalable = ResourceManagerUtils.isSDCardAvalable(mContext);
        String url = product.downloadPath;
        if (url == null || url.isEmpty()) {
            GLogger.e(TAG, "Install fail! Bad download url: " + url);
            return false;
        }
        // The zip's local file name comes from the URL.
        String zipFileName = ResourceManagerUtils.getZipFileName(url);
        if (zipFileName == null || zipFileName.isEmpty()) {
            GLogger.e(TAG, "Install fail! Bad download url: " + url);
            return false;
        }
        boolean isDownloadSuccess = ResourceManagerUtils.download(mContext, url, zipFileName, isSDCardAvalable);
        if (isDownloadSuccess == false) {
            GLogger.e(TAG, "Download package fail: " + url + ", exit install!");
            return false;
        }
        File unpackProductDir = null;
        try {
            unpackProductDir = ResourceManagerUtils.unzip(mContext, zipFileName, isSDCardAvalable);
        } catch (Exception e) {
            GLogger.e(TAG, "unzip fail, exit install!");
            GLogger.e(TAG, e);
            return false;
        }
        if (unpackProductDir == null || unpackProductDir.exists() == false || unpackProductDir.isDirectory() == false) {
            GLogger.e(TAG, "Unzip fail: " + zipFileName + ", exit install!");
            return false;
        }
        // The package must contain index/pack.json at the root of the unzipped folder.
        File metaJsonFile = new File(unpackProductDir.getAbsoluteFile() + File.separator + "index" + File.separator + "pack.json");
        EffectType effectType = null;
        try {
            // The parsed type decides both the target folder and, through updateDBInstall, which
            // database writer runs.
            effectType = ResourceManagerUtils.parseMetaJson(product.guid, metaJsonFile);
        } catch (Exception e) {
            GLogger.e(TAG, "Parse meta data fail, exit install!");
            GLogger.e(TAG, e);
            return false;
        }
        // Files are copied before the database is touched, so a database failure leaves the copied
        // files in place.
        boolean isCopySuccess = ResourceManagerUtils.copyResource(getEffectInstalledDir(effectType.type), unpackProductDir);
        if (isCopySuccess == false) {
            GLogger.e(TAG, "Copy effect resource fail, exit install!");
            return false;
        }
        boolean isUpdateSuccess = updateDBInstall(effectType);
        if (isUpdateSuccess == false) {
            GLogger.e(TAG, "Update database fail, exit install!");
            return false;
        }
        // The unpacked folder is deleted only on this success path.
        FileUtils.deleteFile(unpackProductDir);
        // The model is invalidated so the next dictionary load picks up the new rows.
        mEffectModel.invalidEffectDict(true);
        return true;
    }

    /**
     * Update DB while install
     */
    protected boolean updateDBInstall(EffectType effectType) {
        // Composite goes to the pack writer without a listener, CompositeLib goes to the library
        // writer, and every other type goes to the plain effect writer. The initial true is always
        // overwritten.
        boolean isSuccess = true;
        if (effectType.type.equals(Effect.Type.Composite.name())) {
            isSuccess = updateDBInstallCompositePackage(effectType);
        } else if (effectType.type.equals(Effect.Type.CompositeLib.name())) {
            isSuccess = updateDBInstallCompositeLibPackage(effectType);
        } else {
            isSuccess = updateDBInstallEffectPackage(effectType);
        }
        return isSuccess;
    }

    /**
     * Inserts or refreshes composite_effect_lib rows and then writes a tag row for each tag of
     * each entry, all in one transaction. An empty or null compositeEffects list returns false
     * before the database is opened.
     */
    private boolean updateDBInstallCompositeLibPackage(EffectType effectType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean success = true;
        if (effectType == null || effectType.compositeEffects == null || effectType.compositeEffects.size() == 0) {
            Log.e(TAG, "Effect type is null or composite effect list is empty");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            // Timestamps start at the current time and rise by 100 ms per entry. Entries at T,
            // T+100 and T+200 keep the order of the list.
            long lastModifyTime = System.currentTimeMillis();
            for (CompositeEffect e : effectType.compositeEffects) {
                String key = e.key;
                cursor = db.rawQuery("SELECT COUNT(*) FROM composite_effect_lib WHERE key = ?", new String[]{key});
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean effectExist = (cursor.getInt(0) != 0);
                    if (effectExist) {
                        // A re-install sets installation back to 1 and refreshes the descriptive
                        // fields and jsonStr, taken from toString(). Locale, typeKey, createTime,
                        // isDefault and tags keep their stored values.
                        db.execSQL(
                                "UPDATE composite_effect_lib SET installation = ?, name = ?, author = ?, description = ?, version = ?,"
                                        + " lastModifyTime = ?, jsonStr = ?  WHERE key = ?",
                                new Object[]{1, e.name, e.author, e.description, e.version, lastModifyTime, e.toString(), e.key});
                    } else {
                        // The values are positional after the null id column, so their order must
                        // match the table's column order. The icon is stored empty.
                        db.execSQL(
                                "INSERT INTO composite_effect_lib VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                                        e.key, e.name, e.author, e.description, e.locale, e.version, "", e.typeKey, e.createTime, lastModifyTime, e.toString(), 1,
                                        e.isDefault, e.color, e.tags, 0, 0, "", ""});
                    }
                    cursor.close();
                }
                lastModifyTime += 100L;
            }
            // Tag rows are written in a second pass, after every entry row exists.
            for (CompositeEffect e : effectType.compositeEffects) {
                String tags = e.tags;
                // "warm, film" splits into "warm" and " film", and trim turns the second into
                // "film". split never returns null, and an empty tags string gives one empty tag.
                // A null tags field throws and rolls back the whole transaction.
                String[] tagArr = tags.split(",");
                if (tagArr == null || tagArr.length == 0) {
                    GLogger.e(TAG, "No tag info in composite effect object and will continue");
                    continue;
                }
                for (String tag : tagArr) {
                    tag = tag.trim();
                    // The first column is null; the other fields are the tag, the key, two zeros
                    // and two empty strings.
                    db.execSQL("INSERT OR REPLACE INTO composite_effect_lib_meta VALUES (null, ?,?,?,?,?,?)", new Object[]{tag, e.key,
                            0, 0, "", ""});
                }

            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            // The transaction is still open here only if an exception skipped
            // setTransactionSuccessful, so ending it rolls back every statement in the batch.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Overload without a listener, used by install, save and addEffects.
     */
    private boolean updateDBInstallCompositePackage(EffectType effectType) {
        return updateDBInstallCompositePackage(effectType, null);
    }

    /**
     * Makes sure the pack row exists when the type has a pack key, then inserts or refreshes a
     * composite_effect row for each composite, all in one transaction. The listener is told
     * whether each row was updated or inserted.
     */
    private boolean updateDBInstallCompositePackage(EffectType effectType, OnCompositeEffectChangeListener changeListener) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean success = true;
        if (effectType == null || effectType.compositeEffects == null || effectType.compositeEffects.size() == 0) {
            Log.e(TAG, "Effect type is null or composite effect list is empty");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            long lastModifyTime = System.currentTimeMillis();
            String packKey = "";
            // Without a pack key no pack row is touched. An existing pack row is left as it is,
            // and a new one takes its name, icon, description and tag from the type.
            if (effectType.cePackKey != null) {
                packKey = effectType.cePackKey;
                cursor = db.rawQuery("SELECT COUNT(*) FROM composite_effect_pack WHERE packKey = ?", new String[]{packKey});
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean packExist = (cursor.getInt(0) != 0);
                    if (packExist == false) {
                        EffectType et = effectType;
                        GLogger.e(TAG, "INSERT INTO effect_pack new pack");
                        db.execSQL("INSERT INTO composite_effect_pack VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{et.cePackKey, "", et.name, et.icon, et.description,
                                et.tag, lastModifyTime, "", "", "", "true", 0, 0, ""});
                    }
                    cursor.close();
                }
            }
            for (CompositeEffect e : effectType.compositeEffects) {
                String key = e.key;
                cursor = db.rawQuery("SELECT COUNT(*) FROM composite_effect WHERE key = ?", new String[]{key});
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean effectExist = (cursor.getInt(0) != 0);
                    String icon = e.icon;
                    if (e.icon.startsWith("file://")) {
                        String iconPath = e.icon.substring("file://".length());
                        File iconFile = new File(iconPath);
                        icon = iconFile.getName();
                    }
                    if (effectExist) {
                        // Updating sets installation to 1 and open to 0 and gives a new
                        // lastModifyTime. locale, typeKey, createTime and isDefault keep their
                        // stored values.
                        db.execSQL(
                                "UPDATE composite_effect SET installation = ?, name = ?, author = ?, description = ?, version = ?, icon = ?,"
                                        + " lastModifyTime = ?, color = ?, jsonStr = ?, open = ?, authorId = ?, ownerId = ?, packKey = ? WHERE key = ?",
                                new Object[]{1, e.name, e.author, e.description, e.version, icon, lastModifyTime, e.color, e.toString(), 0, e.authorId, e.ownerId, e.packKey, e.key});
                        // The listener runs inside the open transaction, before the commit, so it
                        // has already fired if a later statement makes the batch roll back.
                        if (changeListener != null)
                            changeListener.onUpdate();
                    } else {
                        GLogger.i(TAG, "INSERT INTO composite_effect");
                        // The values are positional after the null id, so they must follow the
                        // table's column order. installation is written as 1.
                        db.execSQL("INSERT INTO composite_effect values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{e.key, e.name, e.author, e.description, e.locale, e.version, icon, e.typeKey, e.createTime, lastModifyTime, e.toString(), 1,
                                        e.isDefault, e.color, 0, 0, "", "", 0, e.authorId, e.ownerId, e.packKey});
                        if (changeListener != null)
                            changeListener.onInsert();
                    }
                    cursor.close();
                }
                // Each later composite is 100 ms newer, so the insertion order is kept in
                // lastModifyTime.
                lastModifyTime += 100L;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Adds the effect_type rows and effect rows of a regular package, one row for each supported
     * locale, or marks existing effects as installed again. An empty effects list returns false.
     */
    private boolean updateDBInstallEffectPackage(EffectType effectType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean success = true;
        if (effectType == null || effectType.effects == null || effectType.effects.size() == 0) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        GLogger.d(TAG, "Update database");
        // One timestamp is shared by the type's opTime and every effect's installTime in this
        // package.
        long installTime = System.currentTimeMillis();
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("SELECT COUNT(*) FROM effect_type WHERE key = ?", new String[]{effectType.key});
            if (cursor != null) {
                cursor.moveToFirst();
                boolean typeExist = (cursor.getInt(0) != 0);
                // A missing type is inserted once for each supported locale through
                // getLocaleObject, with isNew 1. Existing type rows are not changed.
                if (typeExist == false) {
                    for (Locale locale : LocaleSupport.sSupportLocales) {
                        EffectType et = effectType.getLocaleObject(locale);
                        db.execSQL("INSERT INTO effect_type values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{et.key, et.type, et.locale, et.name,
                                et.tag, et.description, et.icon, installTime, 1, et.color, 0, 0, "", ""});
                    }
                }
                cursor.close();
            }
            // Reads isNew from the first type row found for this key, whichever locale it belongs
            // to.
            cursor = db.rawQuery("SELECT isNew FROM effect_type WHERE key = ?", new String[]{effectType.key});
            boolean typeIsNew = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    typeIsNew = (1 == cursor.getInt(0));
                }
                cursor.close();
            }
            for (Effect effect : effectType.effects) {
                String key = effect.key;
                cursor = db.rawQuery("SELECT COUNT(*) FROM effect WHERE key = ?", new String[]{key});
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean effectExist = (cursor.getInt(0) != 0);
                    // Effects get the opposite flag: a type that is still new (1) gives its
                    // effects 0, and a type that is no longer new gives them 1.
                    int isNew = typeIsNew ? 0 : 1;
                    if (effectExist) {
                        // The statement matches on key alone, so every locale row is marked
                        // installed. Names, commands and other content stay as first stored.
                        db.execSQL("UPDATE effect SET installation=?, installTime=?, isNew=? WHERE key = ?",
                                new Object[]{1, installTime, isNew, effect.key,});
                    } else {
                        // A new effect is inserted once for each supported locale, with
                        // installation 1 and the shared installTime.
                        for (Locale locale : LocaleSupport.sSupportLocales) {
                            Effect e = effect.getLocaleObject(locale);
                            db.execSQL("INSERT INTO effect values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{e.key, e.type, e.locale, e.name, e.description, e.version, e.requirementStr, e.icon, e.realRender, e.preCmdStr,
                                            e.gpuCmdStr, e.cpuCmd, e.textureStr, e.typeKey, e.idxInType, e.packKey, e.idxInPack, 1, installTime, isNew,
                                            e.paramStr, e.timeLevel, e.color, 0, 0, "", ""});
                        }
                    }
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, e);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Marks every effect of the package as uninstalled, and removes the package's type when no
     * installed effect of that type is left. Files on disk are not touched.
     */
    @Override
    public boolean uninstall(EffectPackage effectPackage, IEffectModel.Callback progressCallback) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean success = true;
        if (effectPackage == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        // The package's effects are looked up by guid in the model's current data; an empty result
        // returns false.
        effectPackage.effects = EffectModel.getInstance().getEffectsByPackKey(effectPackage.guid);
        if (effectPackage.effects == null || effectPackage.effects.size() == 0) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        GLogger.d(TAG, "Update database");
        // The type is taken from the first effect, so every effect in the package is assumed to
        // share that type.
        String typeKey = effectPackage.effects.get(0).typeKey;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            // Rows are kept, with installation set to 0, for every locale, so a later install
            // updates them instead of inserting them.
            db.execSQL("UPDATE effect SET installation = ? WHERE packKey = ?",
                    new Object[]{0, effectPackage.guid});
            cursor = db.rawQuery("SELECT COUNT(*) FROM effect WHERE typeKey = ? and installation = ?", new String[]{typeKey, "1"});
            if (cursor != null) {
                cursor.moveToFirst();
                boolean typeExist = (cursor.getInt(0) != 0);
                // Type rows are deleted for every locale. updateDBInstallEffectPackage recreates
                // them on the next install.
                if (typeExist == false) {
                    db.execSQL("DELETE FROM effect_type WHERE key = ?", new String[]{typeKey});
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, e);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // Invalidated only when the transaction committed.
        if (success) {
            mEffectModel.invalidEffectDict(true);
        }
        return success;
    }

    /**
     * Saves a new or edited composite: writes its bitmap as a JPEG icon and then inserts or
     * updates its database row. The callback gets false on any failure, or the icon path on
     * success.
     */
    @Override
    public boolean save(final CompositeEffect compositeEffect, IEffectModel.Callback callback) {
        if (compositeEffect == null || compositeEffect.getmIconBitmap() == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            if (callback != null) {
                callback.onPostExecute(false);
            }
            return false;
        }
        String toIconPath;
        try {
            // The composite icon folder is checked here explicitly because Composite is not among
            // the folders that init creates.
            String toIconDir = getEffectInstalledDir(Effect.Type.Composite.name()).getAbsolutePath() + File.separator + "icon" + File.separator;
            String iconName = "ce_" + compositeEffect.key + ".jpg";
            toIconPath = toIconDir + iconName;
            FileUtils.checkFolder(toIconDir);
            // Quality 90, file name "ce_<key>.jpg", so saving the same key again overwrites the
            // earlier icon.
            FileUtils.saveBitmap(toIconPath, compositeEffect.getmIconBitmap(), 90);
            // The bare file name is stored, which is the same form the database writer reduces a
            // file URL to.
            compositeEffect.icon = iconName;
        } catch (IOException e) {
            GLogger.e(TAG, "copy composite icon fail");
            if (callback != null) {
                callback.onPostExecute(false);
            }
            return false;
        }
        // The effect is wrapped in the default composite type so the regular composite writer can
        // take it. isDefault is set to 2, the same value addEffects and saveForSql write.
        EffectType effectType = EffectType.getEmptyDefaultCompositeType();
        compositeEffect.isDefault = 2;
        effectType.addCompositeEffect(compositeEffect);
        boolean isSuccess = updateDBInstallCompositePackage(effectType);
        if (isSuccess == false) {
            GLogger.e(TAG, "insert to database fail, save error!!");
            if (callback != null) {
                callback.onPostExecute(false);
            }
            return false;
        }
        // Invalidated before the callback runs.
        mEffectModel.invalidEffectDict(true);
        if (callback != null) {
            callback.onPostExecute(toIconPath);
        }
        // Reached only after a successful write.
        FilterDataManager.instance().setFilterNoUseKey(compositeEffect.key);
        return isSuccess;
    }

    /**
     * Same as save, but the bitmap is optional and the result reports more. It is true only when
     * the row was newly inserted or an uninstalled row was brought back, and false both on failure
     * and when an installed row was updated.
     */
    @Override
    public boolean saveForSql(CompositeEffect compositeEffect) {
        if (compositeEffect == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        try {
            // Without a bitmap, the icon already on the effect is stored as it is.
            if (compositeEffect.getmIconBitmap() != null) {
                String toIconDir = getEffectInstalledDir(Effect.Type.Composite.name()).getAbsolutePath() + File.separator + "icon" + File.separator;
                String iconName = "ce_" + compositeEffect.key + ".jpg";
                String toIconPath = toIconDir + iconName;
                FileUtils.checkFolder(toIconDir);
                FileUtils.saveBitmap(toIconPath, compositeEffect.getmIconBitmap(), 90);
                compositeEffect.icon = iconName;
            }
        } catch (IOException e) {
            GLogger.e(TAG, "copy composite icon fail");
            return false;
        }
        // stays true only when the effect was not already installed
        final boolean[] result = new boolean[1];
        result[0] = true;
        EffectType effectType = EffectType.getEmptyDefaultCompositeType();
        compositeEffect.isDefault = 2;
        effectType.addCompositeEffect(compositeEffect);
        // A one-element array is used because the anonymous listener can only change a final
        // reference.
        boolean isSuccess = updateDBInstallCompositePackageForSql(effectType, new OnCompositeEffectChangeListener() {
            @Override
            public void onInsert() {

            }

            @Override
            public void onUpdate() {
                result[0] = false;
            }
        });
        if (isSuccess == false) {
            GLogger.e(TAG, "insert to database fail, save error!!");
            return false;
        } else {
            return result[0];
        }
    }

    /**
     * Like updateDBInstallCompositePackage, but it first makes sure the type's effect_type rows
     * exist for every supported locale instead of a pack row. For an existing composite it decides
     * by the row's installation flag.
     */
    private boolean updateDBInstallCompositePackageForSql(EffectType effectType, OnCompositeEffectChangeListener changeListener) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean success = true;
        if (effectType == null || effectType.compositeEffects == null || effectType.compositeEffects.size() == 0) {
            Log.e(TAG, "Effect type is null or composite effect list is empty");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            long lastModifyTime = System.currentTimeMillis();
            cursor = db.rawQuery("SELECT COUNT(*) FROM effect_type WHERE key = ?", new String[]{effectType.key});
            if (cursor != null) {
                cursor.moveToFirst();
                boolean typeExist = (cursor.getInt(0) != 0);
                if (typeExist == false) {
                    for (Locale locale : LocaleSupport.sSupportLocales) {
                        EffectType et = effectType.getLocaleObject(locale);
                        GLogger.e(TAG, "INSERT INTO effect_type new type");
                        db.execSQL("INSERT INTO effect_type VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{et.key, et.type, et.locale, et.name, et.tag,
                                et.description, et.icon, lastModifyTime, 1, et.color, 0, 0, "", ""});
                    }
                }
                cursor.close();
            }
            for (CompositeEffect ce : effectType.compositeEffects) {
                String key = ce.key;
                cursor = db.rawQuery("SELECT COUNT(*) FROM composite_effect WHERE key = ?", new String[]{key});
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean effectExist = (cursor.getInt(0) != 0);
                    String icon = ce.icon;
                    if (ce.icon.startsWith("file://")) {
                        String iconPath = ce.icon.substring("file://".length());
                        File iconFile = new File(iconPath);
                        icon = iconFile.getName();
                    }
                    if (effectExist) {
                        boolean isUpdate = true;
                        // Checks whether the existing row is still installed, which separates an
                        // edit of a live effect from bringing back one that remove() turned off.
                        Cursor cursor2 = db.rawQuery("SELECT COUNT(*) FROM composite_effect WHERE key = ? AND installation = 1", new String[]{ce.key});
                        if (cursor2 != null) {
                            cursor2.moveToFirst();
                            isUpdate = (cursor2.getInt(0) != 0);
                            cursor2.close();
                        }
                        // An installed row keeps its name and lastModifyTime, so the user's name
                        // and place in the list survive. An uninstalled row is fully rewritten
                        // with a new timestamp.
                        if (isUpdate) {
                            db.execSQL("UPDATE composite_effect SET installation = ?, author = ?, description = ?, version = ?, icon = ?,"
                                    + " color = ?, jsonStr = ?, open = ?, authorId = ?, ownerId = ?, packKey = ? WHERE key = ?",
                                    new Object[]{1, ce.author, ce.description, ce.version, icon, ce.color, ce.toString(), 0, ce.authorId, ce.ownerId, ce.packKey, ce.key});
                        } else {
                            db.execSQL(
                                    "UPDATE composite_effect SET installation = ?, name = ?, author = ?, description = ?, version = ?, icon = ?,"
                                            + " lastModifyTime = ?, color = ?, jsonStr = ?, open = ?, authorId = ?, ownerId = ?, packKey = ? WHERE key = ?",
                                    new Object[]{1, ce.name, ce.author, ce.description, ce.version, icon, lastModifyTime, ce.color, ce.toString(), 0, ce.authorId, ce.ownerId, ce.packKey, ce.key});
                        }
                        // Bringing back a removed row is reported as onInsert: after remove() set
                        // installation to 0, saving the same key counts as an insert.
                        if (changeListener != null) {
                            if (isUpdate)
                                changeListener.onUpdate();
                            else
                                changeListener.onInsert();
                        }
                    } else {
                        GLogger.i(TAG, "INSERT INTO composite_effect");
                        db.execSQL("INSERT INTO composite_effect values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{ce.key, ce.name, ce.author, ce.description, ce.locale, ce.version, icon, ce.typeKey, ce.createTime, lastModifyTime, ce.toString(), 1,
                                        ce.isDefault, ce.color, 0, 0, "", "", 0, ce.authorId, ce.ownerId, ce.packKey});
                        if (changeListener != null)
                            changeListener.onInsert();
                    }
                    cursor.close();
                }
                lastModifyTime += 100L;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            // The cursor is closed at the end of each loop pass, so it is checked here to avoid
            // closing it a second time.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Soft delete: installation is set to 0 and the time is refreshed, while the row and icon
     * stay. loadCompositeEffect then skips it, and the ForSql writer can bring it back.
     */
    @Override
    public boolean remove(CompositeEffect compositeEffect) {
        SQLiteDatabase db = null;
        boolean success = true;
        if (compositeEffect == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            GLogger.i(TAG, "Update composite_effect installation 0");
            db.execSQL("UPDATE composite_effect SET installation = ?, lastModifyTime = ? WHERE key = ?",
                    new Object[]{0, System.currentTimeMillis(), compositeEffect.key});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Stores visibility in the open column, 0 for visible and 1 for hidden, which
     * loadCompositeEffect reads back.
     */
    @Override
    public boolean openEffect(CompositeEffect compositeEffect) {
        SQLiteDatabase db = null;
        boolean success = true;
        if (compositeEffect == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        int isScan = compositeEffect.getIsVisible() ? 0 : 1;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("UPDATE composite_effect SET open = ? WHERE key = ?",
                    new Object[]{isScan, compositeEffect.key});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }

    @Override
    public boolean renameEffect(CompositeEffect compositeEffect, String name) {
        SQLiteDatabase db = null;
        boolean success = true;
        if (compositeEffect == null) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("UPDATE composite_effect SET name = ? WHERE key = ?",
                    new Object[]{name, compositeEffect.key});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Writes a copy of each composite in the model's list to the app's external files folder, as
     * an icon under dbg/effect/icon and its JSON under dbg/effect/index. Failures are logged for
     * each effect and the loop continues.
     */
    @Override
    public void dumpAllCompositeEffect() {
        String toIconDir = getEffectInstalledDir(Effect.Type.Composite.name()).getAbsolutePath() + File.separator + "icon" + File.separator;
        File root = mContext.getExternalFilesDir(null);
        String rootPath = root.getAbsolutePath() + File.separator + "dbg" + File.separator + "effect" + File.separator;
        String iconFolder = rootPath + "icon" + File.separator;
        String idxFolder = rootPath + "index" + File.separator;
        FileUtils.checkFolder(iconFolder);
        FileUtils.checkFolder(idxFolder);
        List<CompositeEffect> compositeEffects = mEffectModel.getCompositeEffectList();
        for (CompositeEffect ce : compositeEffects) {
            String iconName = ce.icon;
            // Icons may be file URLs, so the scheme is removed to get a local source path, while
            // the destination keeps only the file name.
            String fromIconName = iconName;
            if (fromIconName.startsWith("file://")) {
                fromIconName = fromIconName.substring("file://".length());
            }
            String toIconName = iconFolder + new File(iconName).getName();
            try {
                GLogger.e("DumpCE", "icon, from = " + fromIconName + ", to = " + toIconName);
                FileUtils.copySingleFile(fromIconName, toIconName);
                String filepath = "";
                // The JSON file is named after the effect's name when there is one, otherwise
                // after its key, so two effects with the same name write to the same file.
                if (ce.name != null) {
                    filepath = idxFolder + ce.name + ".json";
                } else {
                    filepath = idxFolder + ce.key + ".json";
                }
                GLogger.e("DumpCE", "json = " + filepath);
                FileUtils.saveFile(ce.toString(false).getBytes(Charset.forName("UTF-8")), filepath);
            } catch (IOException ex) {
                GLogger.e("DumpCE", ex);
            }
        }

    }

    /**
     * Saves a new order as the lastModifyTime values the caller has already set on each item;
     * nothing is computed here. Lists with zero or one item return false.
     */
    @Override
    public boolean move(List<CompositeEffect> compositeList) {
        SQLiteDatabase db = null;
        boolean success = true;
        if (compositeList == null || compositeList.size() <= 1) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < compositeList.size(); i++) {
                db.execSQL("UPDATE composite_effect SET lastModifyTime = ? WHERE key = ?",
                        new Object[]{compositeList.get(i).lastModifyTime, compositeList.get(i).key});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Rewrites the whole favorite table in list order inside one transaction, so a failure keeps
     * the previous favorites. Lists with zero or one key return false, so single keys go through
     * addFavoriteEffect.
     */
    @Override
    public boolean moveFavorite(List<String> favoriteList) {
        SQLiteDatabase db = null;
        boolean success = true;
        if (favoriteList == null || favoriteList.size() <= 1) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("composite_effect_favorite", null, null);
            for (String key : favoriteList) {
                ContentValues values = new ContentValues();
                values.put("key", key);
                db.insert("composite_effect_favorite", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * Saves pack order the same way move does for composites, using the lastModifyTime values
     * already set on each pack.
     */
    @Override
    public boolean movePack(List<CompositeEffectPack> packList) {
        SQLiteDatabase db = null;
        boolean success = true;
        if (packList == null || packList.size() <= 1) {
            GLogger.e(TAG, "Param error, update database fail!");
            return false;
        }
        try {
            int size = packList.size();
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                CompositeEffectPack pack = packList.get(i);
                db.execSQL("UPDATE composite_effect_pack SET lastModifyTime = ? WHERE packKey = ?",
                        new Object[]{pack.lastModifyTime, pack.packKey});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            GLogger.e(TAG, "Update database exception occurs");
            GLogger.e(TAG, ex);
            success = false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return success;
    }


    /**
     * Inserts a pack row built from the server details when its packKey is not yet stored;
     * existing rows are left alone. It runs without a transaction, and any exception, a null pack
     * among them, returns false.
     */
    @Override
    public boolean addEffectPack(FilterPackDetails pack, String path) {
        SQLiteDatabase db;
        Cursor cursor = null;
        boolean success = true;
        try {
            db = mDBHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM composite_effect_pack WHERE packKey = ?", new String[]{pack.getPackId()});
            if (cursor != null) {
                cursor.moveToFirst();
                boolean typeExist = (cursor.getInt(0) != 0);
                if (typeExist == false) {
                    ContentValues values = new ContentValues();
                    values.put("packKey", pack.getPackId());
                    values.put("price", pack.getPrice());
                    values.put("name", pack.getPackName());
                    GLogger.d("DEV", "addEffectPack=" + path);
                    // The given path is stored as the cover; loadCompositeEffectPack adds the
                    // composite icon folder to it, so a bare file name such as the one from
                    // saveEffectBimap fits.
                    values.put("coverETag", path);
                    values.put("description", pack.getDesc());
                    values.put("createTime", pack.getCreated());
                    values.put("productId", pack.getProductIdGooglePlay());
                    values.put("hot", pack.getHot());
                    values.put("downloadCnt", Integer.valueOf(pack.getDownloadCnt()));
                    // The current time gives a new pack a place in the sorted pack list; isDefault
                    // is not set, so it loads as false.
                    values.put("lastModifyTime", Long.valueOf(System.currentTimeMillis()));
                    db.insert("composite_effect_pack", null, values);
                }
            }
        } catch (Exception e) {
            success = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    @Override
    public boolean addEffects(List<CompositeEffect> compositeEffects) {
        boolean success = true;
        if (compositeEffects == null || compositeEffects.isEmpty()) {
            success = false;
            return success;
        }
        EffectType effectType = EffectType.getEmptyDefaultCompositeType();
        for (CompositeEffect compositeEffect : compositeEffects) {
            compositeEffect.isDefault = 2;
            effectType.addCompositeEffect(compositeEffect);
            // The keys are handed to FilterDataManager before the database write, so they are
            // marked even if the write fails.
            FilterDataManager.instance().setFilterNoUseKey(compositeEffect.key);
        }

        success = updateDBInstallCompositePackage(effectType);
        if (success) {
            mEffectModel.invalidEffectDict(true);
        }
        return success;
    }

    @Override
    public boolean addFavoriteEffect(String key) {
        boolean success = false;
        if (TextUtils.isEmpty(key)) {
            return success;
        }
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("key", key);
            db.insert("composite_effect_favorite", null, values);
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    @Override
    public boolean removeFavoriteEffect(String key) {
        boolean success = false;
        if (TextUtils.isEmpty(key)) {
            return success;
        }
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete("composite_effect_favorite", " key = ?", new String[]{key});
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Callback for the composite writers. Both methods run inside the open transaction, before the
     * commit.
     */
    public static interface OnCompositeEffectChangeListener {
        public void onUpdate();

        public void onInsert();
    }

    @Override
    public void notifyUpdateFavorite(EffectDict dict) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            dict.getEffectFavoriteList().clear();
            loadEffectFavorite(db, dict);
        } catch (Exception e) {
            GLogger.e(TAG, e);
        }
    }

    @Override
    public void notifyUpdateEffectPack(EffectDict dict) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            dict.getEffectPackList().clear();
            loadCompositeEffectPack(db, dict);
        } catch (Exception e) {
            GLogger.e(TAG, e);
        }
    }


    @Override
    public String saveEffectBimap(FilterPackDetails pack, Bitmap bitmap) {
        String iconName = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            String toIconDir = getEffectInstalledDir(Effect.Type.Composite.name()).getAbsolutePath() + File.separator + "icon" + File.separator;
            // Pack covers use the same "ce_" naming as composite icons, so a pack id equal to an
            // effect key names the same file.
            iconName = "ce_" + pack.getPackId() + ".jpg";
            String toIconPath = toIconDir + iconName;
            FileUtils.checkFolder(toIconDir);
            boolean isSucces = false;
            try {
                isSucces = FileUtils.saveBitmap(toIconPath, bitmap, 90);
            } catch (IOException e) {
                e.printStackTrace();
            }
            GLogger.d("DEV", "FilterPackDetails isSucces=" + isSucces + "toIconPath=" + iconName);
            if (isSucces) {
                return iconName;
            }
        }
        return null;
    }

    @Override
    public Map<String, EffectTypeOrder> getEffectTypeOrder(@NonNull String... effectType) {
        Map<String, EffectTypeOrder> list = null;
        if (effectType != null && effectType.length >= 1) {
            StringBuilder args = new StringBuilder();
            int i = 0;
            // Builds the bare placeholder list without parentheses: two types give "?,?".
            for (String arg : effectType) {
                if (i > 0) {
                    args.append(",");
                }
                args.append("?");
                i++;
            }
            SQLiteDatabase db = null;
            Cursor cursor = null;
            list = new HashMap<>();
            try {
                db = mDBHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM effect_type_order WHERE effect_type in (" + args.toString() + ")", effectType);
                int effectKeyIndex = cursor.getColumnIndex("effect_key");
                int effectTypeIndex = cursor.getColumnIndex("effect_type");
                int effectOrderIndex = cursor.getColumnIndex("effect_order");
                while (cursor.moveToNext()) {
                    String effec_key = cursor.getString(effectKeyIndex);
                    String effect_type = cursor.getString(effectTypeIndex);
                    int effec_order = cursor.getInt(effectOrderIndex);
                    EffectTypeOrder effectTypeOrder = new EffectTypeOrder();
                    effectTypeOrder.effect_key = effec_key;
                    effectTypeOrder.effect_type = effect_type;
                    effectTypeOrder.effec_order = effec_order;
                    list.put(effec_key + "_" + effect_type, effectTypeOrder);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }


    @Override
    public boolean updateEffectTypeOrder(List<EffectType> list) {
        SQLiteDatabase db = null;
        try {
            db = mDBHelper.getWritableDatabase();
            db.beginTransaction();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                EffectType effectType = list.get(i);
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("effect_order", (size + 1) - i);
                // Only existing rows are updated; a key with no order row is not inserted.
                db.update("effect_type_order", contentValues, " effect_key = ? ", new String[]{effectType.key});
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

        return true;
    }


}
