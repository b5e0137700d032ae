/*
 * Defines the SQLite schema for the effect store and brings older database files up to it.
 * SQLiteOpenHelper calls onCreate for a database with no stored version, and onCreate builds every
 * table and index in its newest form in one pass. When the stored version is lower, it calls
 * onUpgrade instead, which runs a chain of version steps that alter tables, create tables added
 * later, or rewrite stored rows. onCreate writes the newest column lists directly, while the steps
 * reach the same columns on older files, so a schema change goes into both places.
 */
package us.renbenix.mix.effects.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

public class EffectDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = EffectDatabaseHelper.class.getSimpleName();

    public static final String DB_NAME = "effect.db";
    /**
     * onCreate builds the schema that the onUpgrade chain reaches at this number, whose last step
     * goes from 8 to 9. A new schema change needs a higher number, a step for it in onUpgrade, and
     * the same change in the CREATE strings.
     */
    public static final int VERSION = 9;

    /**
     * The upgrade steps below update this table with raw SQL by key and locale and read its key
     * and type columns, so renaming a column here means changing those strings too.
     */
    private static final String CREATE_EFFECT_TYPE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS effect_type(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    type TEXT,\n" +
            "    locale TEXT,\n" +
            "    name TEXT,\n" +
            "    tag TEXT,\n" +
            "    description TEXT,\n" +
            "    icon TEXT,\n" +
            "    opTime TEXT,\n" +
            "    isNew INTEGER,\n" +
            "    color TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    /**
     * upgradeFrom1To2, upgradeFrom2To3 and upgradeFrom3To4 match rows here by key or typeKey and
     * write color, preCmdStr, gpuCmdStr and paramStr by name, so those column names are tied to
     * that SQL.
     */
    private static final String CREATE_EFFECT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS effect(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    type TEXT,\n" +
            "    locale TEXT,\n" +
            "    name TEXT,\n" +
            "    description TEXT,\n" +
            "    version INTEGER,\n" +
            "    requirementStr TEXT,\n" +
            "    icon TEXT,\n" +
            "    realRender INTEGER,\n" +
            "    preCmdStr TEXT,\n" +
            "    gpuCmdStr TEXT,\n" +
            "    cpuCmd TEXT,\n" +
            "    textureStr TEXT,\n" +
            "    typeKey TEXT,\n" +
            "    idxInType INTEGER,\n" +
            "    packKey TEXT,\n" +
            "    idxInPack INTEGER,\n" +
            "    installation INTEGER,\n" +
            "    installTime Text,\n" +
            "    isNew INTEGER,\n" +
            "    paramStr TEXT,\n" +
            "    timeLevel INTEGER,\n" +
            "    color TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    /**
     * open, authorId, ownerId and packKey come last because older files gain them through ALTER
     * TABLE ADD, which appends columns at the end. Listing them last here gives new and upgraded
     * files the same column order.
     */
    private static final String CREATE_COMPOSITE_EFFECT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS composite_effect(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    name TEXT,\n" +
            "    author TEXT,\n" +
            "    description TEXT,\n" +
            "    locale TEXT,\n" +
            "    version INTEGER,\n" +
            "    icon TEXT,\n" +
            "    typeKey TEXT,\n" +
            "    createTime Text,\n" +
            "    lastmodifyTime Text,\n" +
            "    jsonStr Text,\n" +
            "    installation INTEGER,\n" +
            "    isDefault INTEGER,\n" +
            "    color TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT,\n" +
            "    open INTEGER,\n" +
            "    authorId TEXT,\n" +
            "    ownerId TEXT,\n" +
            "    packKey TEXT\n" +
            ")";

    /**
     * Used by the ALTER TABLE statements, so it has to equal the table name inside
     * CREATE_COMPOSITE_EFFECT_TABLE_SQL.
     */
    public static final String COMPOSITE_EFFECT_TABLE = "composite_effect";



    ///////////// composite_effect_lib start /////////////////////////////////////////////////
    public static final String CREATE_COMPOSITE_EFFECT_LIB_TABLE_SQL = "CREATE TABLE IF NOT EXISTS composite_effect_lib(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    name TEXT,\n" +
            "    author TEXT,\n" +
            "    description TEXT,\n" +
            "    locale TEXT,\n" +
            "    version INTEGER,\n" +
            "    icon TEXT,\n" +
            "    typeKey TEXT,\n" +
            "    createTime Text,\n" +
            "    lastmodifyTime Text,\n" +
            "    jsonStr Text,\n" +
            "    installation INTEGER,\n" +
            "    isDefault INTEGER,\n" +
            "    color TEXT,\n" +
            "    tags TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    /**
     * Allows only one row per (key, locale) pair, so inserting a second row with the same pair
     * fails with a constraint error. The statement has no IF NOT EXISTS, so it can only run where
     * the index is not there yet, as in onCreate.
     */
    public static final String CREATE_COMPOSITE_EFFECT_LIB_UNIQUE_INDEX_SQL = "CREATE UNIQUE INDEX key_locale_unique_index ON composite_effect_lib (key, locale)";
    ///////////// composite_effect_lib end //////////////////////////////////////////////////


    ///////////// composite_effect_lib_meta start /////////////////////////////////////////////////
    public static final String CREATE_COMPOSITE_EFFECT_LIB_META_TABLE_SQL = "CREATE TABLE IF NOT EXISTS composite_effect_lib_meta(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    tag TEXT,\n" +
            "    key TEXT,\n" +
            "    resInt1 INTEGER,\n" +
            "    resInt2 INTEGER,\n" +
            "    resText1 TEXT,\n" +
            "    resText2 TEXT\n" +
            ")";

    /**
     * A plain index that speeds lookups by tag and allows repeated tags.
     */
    public static final String CREATE_COMPOSITE_EFFECT_LIB_META_INDEX_SQL = "CREATE INDEX tag_index ON composite_effect_lib_meta (tag)";
    /**
     * Allows only one row per (tag, key) pair, so the same key can appear under several tags but
     * only once under each. Like the lib index, it has no IF NOT EXISTS.
     */
    public static final String CREATE_COMPOSITE_EFFECT_LIB_META_UNIQE_INDEX_SQL = "CREATE UNIQUE INDEX tag_key_unique_index ON composite_effect_lib_meta (tag, key)";
    ///////////// composite_effect_lib_meta end //////////////////////////////////////////////////

    public static final String CREATE_COMPOSITE_EFFECT_SHARE_URL_TABLE = "composite_effect_share_url";
    /**
     * Run both by onCreate and by upgradeFrom4To5. IF NOT EXISTS makes the second run harmless if
     * the table is already there.
     */
    public static final String CREATE_COMPOSITE_EFFECT_SHARE_URL_TABLE_SQL = "CREATE TABLE IF NOT EXISTS composite_effect_share_url(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    url TEXT\n" +
            ")";

    /**
     * Created in onCreate for new files and inside onUpgrade for files below version 6.
     */
    private static final String CREATE_COLOR_CURVE_SQL = "CREATE TABLE IF NOT EXISTS effect_color_curve(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    key TEXT,\n" +
            "    value TEXT,\n" +
            "    icon TEXT,\n" +
            "    name1 TEXT,\n" +
            "    name2 TEXT,\n" +
            "    installTime TEXT,\n" +
            "    userId TEXT,\n" +
            "    isDefault INTEGER\n" +
            ")";

    /**
     * 点睛的包裹
     */
    public static final String CREATE_COMPOSITE_EFFECT_PACK = "composite_effect_pack";
    /**
     * Built from CREATE_COMPOSITE_EFFECT_PACK so the table name matches the one upgradeFrom7To8
     * alters. Every column, including price, hot and downloadCnt, has TEXT affinity, so numbers
     * stored here compare as text: ORDER BY downloadCnt puts '10' before '9'.
     */
    public static final String CREATE_COMPOSITE_EFFECT_PACK_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+ CREATE_COMPOSITE_EFFECT_PACK+"(\n" +
            "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "    packKey TEXT,\n" +
            "    price TEXT,\n" +
            "    name TEXT,\n" +
            "    coverETag TEXT,\n" +
            "    description TEXT,\n" +
            "    tag TEXT,\n" +
            "    createTime TEXT,\n" +
            "    authorId TEXT,\n" +
            "    authorName TEXT,\n" +
            "    authorAvatar TEXT,\n" +
            "    isDefault TEXT,\n" +
            "    hot TEXT,\n" +
            "    downloadCnt TEXT,\n" +
            "    productId TEXT,\n" +
            "    lastModifyTime TEXT\n" +
            ")";

    /**
     * 点睛收藏表
     */
   public static final String CREATE_COMPOSITE_EFFECT_FAVORITE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS composite_effect_favorite(\n" +
            "    key TEXT PRIMARY KEY\n" +
            ")";

    /**
     * 特效类型排序表
     */
    public static final String COMPOSITE_EFFECT_TYPE_ORDER_TABLE = "effect_type_order";
    /**
     * All data columns are NOT NULL, so any insert that leaves effect_key, effect_type or
     * effect_order empty fails. upgradeFrom8To9 seeds this table on upgraded files.
     */
    public static final String CREATE_COMPOSITE_EFFECT_TYPE_ORDER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS effect_type_order (\n" +
            "  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
            "  effect_key  TEXT NOT NULL,\n" +
            "  effect_type  TEXT NOT NULL,\n" +
            "  effect_order  INTEGER NOT NULL\n" +
            ");";

    /**
     * Must equal the table name in CREATE_COMPOSITE_EFFECT_FAVORITE_TABLE_SQL. key is the primary
     * key there, so each key is stored at most once, and inserting a duplicate fails unless a
     * conflict algorithm is given.
     */
    public static final String COMPOSITE_EFFECT_FAVORITE_TABLE = "composite_effect_favorite";


    /**
     * The caller supplies the file name and version, and DB_NAME and VERSION match this schema. If
     * the version passed is lower than the stored one, SQLiteOpenHelper calls onDowngrade, which
     * this class does not override and which throws by default.
     */
    public EffectDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory
            factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs only for a file with no stored version and builds the newest schema directly, so no
     * upgrade step runs on a new install. Each table is created before the indexes on it, since
     * CREATE INDEX fails on a missing table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EffectDatabaseHelper.CREATE_EFFECT_TYPE_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_EFFECT_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_LIB_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_LIB_UNIQUE_INDEX_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_LIB_META_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_LIB_META_INDEX_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_LIB_META_UNIQE_INDEX_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_SHARE_URL_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COLOR_CURVE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_PACK_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_FAVORITE_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_TYPE_ORDER_TABLE_SQL);
    }

    /**
     * The steps are separate ifs, not else-ifs, so a version 1 database runs every step in order
     * up to 9 but 7 to 8. Each step relies on the schema the previous step left. SQLiteOpenHelper
     * runs this in a transaction, so a throwing step rolls everything back and the stored version
     * stays at oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GLogger.i(TAG, "Upgrade database from " + oldVersion + " to " + newVersion);

        if(oldVersion < 2){
            upgradeFrom1To2(db);
        }

        if(oldVersion < 3){
            upgradeFrom2To3(db);
        }

        if(oldVersion < 4){
            upgradeFrom3To4(db);
        }

        if(oldVersion < 5){
            upgradeFrom4To5(db);
        }

        if(oldVersion < 6){
            // The color curve table is created inline rather than in its own step method.
            db.execSQL(EffectDatabaseHelper.CREATE_COLOR_CURVE_SQL);
        }

        if (oldVersion < 7) {
            upgradeFrom6To7(db);
        }

        // Below 7, upgradeFrom6To7 already creates the pack table with lastModifyTime.
        if (oldVersion == 7) {
            upgradeFrom7To8(db);
        }

        // From version 8 this is the only step that runs. From 7, upgradeFrom7To8 runs first and
        // then this one.
        if (oldVersion < 9) {
            upgradeFrom8To9(db);
        }

    }


    /**
     * Colors are stored as text strings in 0x form, not as integers.
     */
    private void upgradeFrom1To2(SQLiteDatabase db){
        // 修改天空滤镜的颜色值
        String typeUpdate = "UPDATE effect_type SET color = '0x5695b6' WHERE key = 'C360_Sky'";
        db.execSQL(typeUpdate);

        String frmUpdate = "UPDATE effect SET color = '0x5695b6' WHERE typeKey = 'C360_Sky'";
        db.execSQL(frmUpdate);

        // Runs after the typeKey-wide update, so if the C360_Sky_None row also has typeKey
        // C360_Sky, it ends with 0x616b72.
        frmUpdate = "UPDATE effect SET color = '0x616b72' WHERE key = 'C360_Sky_None'";
        db.execSQL(frmUpdate);

        // 老的点睛颜色值都替换成一样的
        db.execSQL("UPDATE composite_effect SET color = '0x5a9fcb'");
    }


    /**
     * Sets preCmdStr and gpuCmdStr to the same command string. When no row has the key, the UPDATE
     * changes nothing and raises no error.
     */
    private void upgradeFrom2To3(SQLiteDatabase db){

        // 修改滤镜参数
        String sql = "UPDATE effect SET preCmdStr = 'LightColor_Nature;ColorBalance0=0,0,0,0,0,0,0,0,0,0', " +
                "gpuCmdStr = 'LightColor_Nature;ColorBalance0=0,0,0,0,0,0,0,0,0,0' " +
                "WHERE key = 'C360_LightColor_NatureFresh'";
        db.execSQL(sql);

        sql = "UPDATE effect SET preCmdStr = 'LightColor_Nature;ColorBalance0=0,0,0,0,0,-30,0,0,0,0', " +
                "gpuCmdStr = 'LightColor_Nature;ColorBalance0=0,0,0,0,0,-30,0,0,0,0' " +
                "WHERE key = 'C360_LightColor_NatureWarm'";
        db.execSQL(sql);
    }

    /**
     * Each row of the arrays below is {key, name for en_US and zh_TW, name for zh_CN}.
     */
    private void upgradeFrom3To4(SQLiteDatabase db){

        // 滤镜名修改
        String[][] frmUpdateList = new String[][]{
                {"C360_STORM",      "Storm",    "风暴"},
                {"C360_Loft",       "Loft",     "Loft"},
                {"C360_Skin",       "Skin",     "美肤"},
                {"C360_FilmFlex",   "Film",     "胶片"},
                {"C360_LightColor", "Fashion",  "时尚"},
                {"C360_Sketch",     "Sketch",   "素描"},
                {"C360_Sky",        "Sky",      "天空"},
                {"C360_LOMO",       "LOMO",     "LOMO"},
                {"C360_Night",      "Stars",    "星空"},
                {"C360_ShiftColor", "Mono",     "单色"},
                {"C360_BW",         "B&W",      "黑白"},
                {"C360_HDR",        "HDR",      "HDR"},
                {"C360_Retro",      "Retro",    "复古"},
                {"Lighting_Halo",               "Flare",    "炫光"},
                {"Lighting_Blend_Screen_Spot",  "Stage",    "舞台"},
                {"Lighting_Blend_Screen_Leak",  "Leaks",    "漏光"},
                {"Lighting_Grain",              "Grain",    "颗粒"},
                {"Lighting_Swatches",           "Gradient", "渐变"}
        };
        // For each key, three updates run: for example, C360_Sky becomes "Sky" in en_US and zh_TW
        // and "天空" in zh_CN. Names are bound as ? arguments, so values such as "B&W" need no
        // quoting.
        for(String[] frm : frmUpdateList){
            String sql = "UPDATE effect_type SET name = ? WHERE key = ? AND locale = ?";
            db.execSQL(sql, new Object[]{frm[1], frm[0], "en_US"});

            sql = "UPDATE effect_type SET name = ? WHERE key = ? AND locale = ?";
            db.execSQL(sql, new Object[]{frm[1], frm[0], "zh_TW"});

            sql = "UPDATE effect_type SET name = ? WHERE key = ? AND locale = ?";
            db.execSQL(sql, new Object[]{frm[2], frm[0], "zh_CN"});
        }

        // 点睛名字修改
        frmUpdateList = new String[][]{
                {"Composite_Default_01", "Autumn", "泛黄记忆"},
                {"Composite_Default_02", "Fade", "淡雅"},
                {"Composite_Default_03", "Sweet", "小清新"},
                {"Composite_Default_04", "Spring", "青色电影"},
                {"Composite_Default_05", "B/W", "黑白"},
                {"Composite_Default_06", "Lime", "暖秋"},
                {"Composite_Default_07", "Chrome", "青涩年华"},
                {"Composite_Default_08", "Vintage", "日系"},
                {"Composite_Default_09", "Winter", "素色白"},
                {"Composite_Default_10", "Memory", "静谧灰"},
                {"Composite_Default_11", "Summer", "暖意色彩"},
                {"Composite_Default_12", "Shock", "古旧HDR"},
                {"Composite_Default_13", "Starry", "流星密语"},
                {"Composite_Default_14", "Sunset", "暮光之城"},
                {"Composite_Default_15", "Sepia", "老照片"}
        };

        // Only the en_US and zh_TW rows are renamed in this loop, so frm[2] is not used and zh_CN
        // composite names stay as stored.
        for(String[] frm : frmUpdateList){
            String sql = "UPDATE composite_effect SET name=? where key=? AND locale=?";
            db.execSQL(sql, new Object[]{frm[1], frm[0], "en_US"});

            sql = "UPDATE composite_effect SET name=? where key=? AND locale=?";
            db.execSQL(sql, new Object[]{frm[1], frm[0], "zh_TW"});
        }

        // 修改颗粒默认参数
        String sql = "UPDATE effect SET paramStr = ? WHERE key = ?";
        // The JSON gives the effect two float items: Opacity, from 0 to 100 with default and value
        // 40, and textureAngle, from 0 to 360 with default 0. Only the row with key
        // Lighting_Grain_02 is changed.
        db.execSQL(sql, new Object[]{"{\"items\":{\"floatItems\":[{\"defaultValue\":40," +
                "\"max\":100,\"min\":0,\"step\":1,\"value\":40,\"effectKey\":\"Blend_Over_Mix\"" +
                ",\"key\":\"Opacity\",\"type\":\"FloatItem\"}," +
                "{\"defaultValue\":0,\"max\":360,\"min\":0,\"step\":1,\"value\":0," +
                "\"effectKey\":\"Blend_Over_Mix\",\"key\":\"textureAngle\",\"type\":\"FloatItem\"" +
                "}]}}",
                "Lighting_Grain_02"});
    }

    /**
     * Rows that already exist get NULL in the new open column.
     */
    private void upgradeFrom4To5(SQLiteDatabase db){
        db.execSQL("ALTER TABLE " + COMPOSITE_EFFECT_TABLE + " ADD open INTEGER");
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_SHARE_URL_TABLE_SQL);
    }

    /**
     * The pack table is created with lastModifyTime, so upgradeFrom7To8 does not run after this.
     */
    private void upgradeFrom6To7(SQLiteDatabase db) {
        // Existing rows get NULL in authorId, ownerId and packKey. Each ALTER must run only once,
        // since adding a column that already exists fails.
        db.execSQL("ALTER TABLE " + COMPOSITE_EFFECT_TABLE + " ADD authorId TEXT");
        db.execSQL("ALTER TABLE " + COMPOSITE_EFFECT_TABLE + " ADD ownerId TEXT");
        db.execSQL("ALTER TABLE " + COMPOSITE_EFFECT_TABLE + " ADD packKey TEXT");
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_PACK_TABLE_SQL);
        db.execSQL(EffectDatabaseHelper.CREATE_COMPOSITE_EFFECT_FAVORITE_TABLE_SQL);
    }

    /**
     * Needs composite_effect_pack to exist. Runs only from version 7, whose schema already has it.
     */
    private void upgradeFrom7To8(SQLiteDatabase db) {
        // ALTER TABLE ADD fails with a duplicate column error if lastModifyTime already exists,
        // which is why onUpgrade calls this only when oldVersion equals 7.
        db.execSQL("ALTER TABLE " + CREATE_COMPOSITE_EFFECT_PACK + " ADD lastModifyTime TEXT");
    }

    /**
     * Creates the order table and then seeds it with one row per effect_type row whose type is
     * Lighting, with effect_order set to -1. For example, three Lighting rows give three order
     * rows, each with -1. A matching row with a NULL key or type would break the NOT NULL columns
     * and fail the INSERT, and with it the whole upgrade.
     */
    private void upgradeFrom8To9(SQLiteDatabase db) {
        db.execSQL(CREATE_COMPOSITE_EFFECT_TYPE_ORDER_TABLE_SQL);
        // SQLite table names are case-insensitive, so this writes into effect_type_order.
        db.execSQL("INSERT INTO EFFEct_type_order (effect_key, effect_type, effect_order)" +
                " SELECT key, type, -1 FROM effect_type WHERE type = 'Lighting'");
    }


}
