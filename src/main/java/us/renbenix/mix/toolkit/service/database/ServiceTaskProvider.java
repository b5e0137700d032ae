/*
 * Stores all queued tasks in one SQLite table behind a ContentProvider. The selection arguments
 * pick the rows, and only insert uses the URI, to append the new row id. Android runs onCreate
 * first, which builds the helper, and each later call opens the database through it.
 */
package us.renbenix.mix.toolkit.service.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The task queue's store, ServiceDatabaseField.CONTENT_URI (authority
 * us.renbenix.picscraft.service.task, path mix_task): the rows of table mix_service_task in
 * ServiceDatabaseHelper's database, read oldest first.
 */
public class ServiceTaskProvider extends ContentProvider {
    private static final String TABLE = "mix_service_task";

    private ServiceDatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new ServiceDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no sortOrder, rows come sorted by _ID, ascending by SQLite's default.
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder == null ? ServiceDatabaseField._ID : sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite's insert returns -1 on failure, and that becomes null rather than a URI ending in
        // -1.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
