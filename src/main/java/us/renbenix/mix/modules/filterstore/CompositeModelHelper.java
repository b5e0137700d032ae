/*
 * Opens the local SQLite database that caches store filter packs, one row per pack in a single
 * table. The one-argument constructor fixes the file name and schema version, and the framework
 * calls onCreate on first open to build the table, which the store screens later query by packId.
 */
package us.renbenix.mix.modules.filterstore;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CompositeModelHelper extends SQLiteOpenHelper {


    private static final String DB_NAME = "composite_info.db";
    public static final String STORE_COMPOSITE_TABLE = "store_composite_table";
    /**
     * Column list that is appended after the table name. Boolean flags such as isDownLoading and
     * isGetPricestate are kept as TEXT. queryForDB in SingleItemActivity looks up these exact
     * column names, so renaming one here breaks that read.
     */
    private static final String TABLE =
            "(\n" +
                    "    packName TEXT,\n" +
                    "    coverUrl TEXT,\n" +
                    "    original TEXT,\n" +
                    "    desc TEXT,\n" +
                    "    filters TEXT,\n" +
                    "    created TEXT,\n" +
                    "    is_price TEXT,\n" +
                    "    packId TEXT,\n" +
                    "    downloadCnt INTEGER,\n" +
                    "    googlePlayPrice TEXT,\n" +
                    "    productIdGooglePlay TEXT,\n" +
                    "    status TEXT,\n" +
                    "    state INTEGER,\n" +
                    "    isGetPricestate TEXT,\n" +
                    "    isDownLoading TEXT\n" +
                    ")";
    /**
     * Passed to the framework; raising it makes onUpgrade run for databases that already exist on
     * a device.
     */
    private static final int VERSION = 1;

    private static final String CREATE_STORE_COMPOSITE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + STORE_COMPOSITE_TABLE + TABLE;


    public CompositeModelHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
        super(context, name, factory, version);

    }


    public CompositeModelHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public CompositeModelHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STORE_COMPOSITE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
