/*
 * Creates and opens the SQLite database "synchronization_task.db" with three tables. The first
 * holds queued upload actions, with a type, info text, key and ownerId. The second holds composite
 * effects downloaded from the server, with data, a status, key, display name and icon bytes. The
 * third holds a key list and version per user.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SynchronizationModelHelper extends SQLiteOpenHelper {
    public static final String CACHE_SYNC_UPLOAD_COMPOSITE_EFFECT_TABLE = "synchronization";

    public static final String CACHE_SYNC_UPLOAD_FAVOURITE_TABLE = "cache_favourite_table";

    public static final String CACHE_SYNC_DOWNLOAD_COMPOSITE_EFFECT_TABLE = "synchronization_composite_effect";

    /**
     * Status codes stored in the download table. UpdateSynchronizationTask fetches an icon only
     * for 1, 2 and 4. SynchronizationTask.getTask also uses 4 as a task type.
     */
    public static final int STATUS_ADD = 1;
    public static final int STATUS_DOWNLOAD = 2;
    public static final int STATUS_DELETE = 3;
    public static final int STATUS_RENAME = 4;

    /**
     * SQLiteOpenHelper calls onUpgrade when this number exceeds the version stored in the database
     * file. Here onUpgrade does nothing.
     */
    private static final int VERSION = 1;
    
    private static final String DB_NAME = "synchronization_task.db";
    
    private static final String CREATE_SYNCHRONIZATION_TABLE_SQL = 
            "CREATE TABLE IF NOT EXISTS " + CACHE_SYNC_UPLOAD_COMPOSITE_EFFECT_TABLE + "(\n"
                    + "    id INTEGER PRIMARY KEY,\n"
                    + "    type INTEGER,\n"
                    + "    info TEXT,\n"
                    + "    key TEXT,\n"
                    + "    ownerId TEXT\n"
                    + ")";

    /**
     * No primary key is declared, so rows are told apart only by SQLite's implicit rowid.
     */
    private static final String CREATE_SYNCHRONIZATION_COMPOSITE_EFFECT_TABLE_SQL = 
            "CREATE TABLE IF NOT EXISTS " + CACHE_SYNC_DOWNLOAD_COMPOSITE_EFFECT_TABLE + "(\n"
                    + "    data TEXT,\n"
                    + "    status INTEGER,\n"
                    + "    filterKey TEXT,\n"
                    + "    filterName TEXT,\n"
                    + "    icon BLOB\n"
                    + ")";
    private static final String CREATE_CACHE_FAVOURITE_TABLE_SQL =
    		"CREATE TABLE IF NOT EXISTS " + CACHE_SYNC_UPLOAD_FAVOURITE_TABLE + "(\n"
                    + "    id INTEGER PRIMARY KEY,\n"
                    + "    userId TEXT,\n"
                    + "    version INTEGER,\n"
                    + "    keyList TEXT\n"
                    + ")";
    
    public SynchronizationModelHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. IF NOT EXISTS makes each statement a
        // no-op for a table that already exists.
        db.execSQL(CREATE_SYNCHRONIZATION_TABLE_SQL);
        db.execSQL(CREATE_SYNCHRONIZATION_COMPOSITE_EFFECT_TABLE_SQL);
        db.execSQL(CREATE_CACHE_FAVOURITE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
