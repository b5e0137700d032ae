/*
 * Creates the local SQLite database that stores queued service tasks, in one table whose columns
 * come from ServiceDatabaseField. SQLiteOpenHelper calls onCreate the first time the database is
 * opened, and calls onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
package us.renbenix.mix.toolkit.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * 用来创建本地数据库文件
 *
 */
public class ServiceDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "test";
    public static final String DATABASE_NAME = "mix_service_task.db";
    /**
     * Raising this number calls onUpgrade, which is empty, so a database that already exists keeps
     * its current table.
     */
    public static final int DATABASE_VERSION = 5;

    public ServiceDatabaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public ServiceDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createFeedbackTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
    
    private void createFeedbackTable(SQLiteDatabase db) {
        // Dropping first means onCreate always builds a fresh, empty table, so the IF NOT EXISTS
        // clause below never has a table to skip.
        db.execSQL("DROP TABLE IF EXISTS mix_service_task");
        String createTableSql = "CREATE TABLE IF NOT EXISTS mix_service_task ("
                + ServiceDatabaseField._ID + " INTEGER PRIMARY KEY,"
                + ServiceDatabaseField.PRIORITY + " INTEGER,"
                + ServiceDatabaseField.TYPE + " INTEGER,"
                + ServiceDatabaseField.DATA + " VARCHAR(700)"
                + ");";
        GLogger.i(TAG, "创建数据库表语句:" + createTableSql);
        db.execSQL(createTableSql);
    }

}
