package us.renbenix.mix.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import us.renbenix.mix.R;

/**
 * Helpers of the home tests: the device's pictures (files and their MediaStore rows), the
 * first-run guide and waiting.
 */
public final class Home {

    private Home() {
    }

    /**
     * MediaStore's images as a device keeps them, in a table: each row's album (bucket) comes
     * from the folder of its file. Thumbnails are none.
     */
    public static class Media extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(projection);
            }
            // MediaProvider puts the selection in brackets, which the app's GROUP BY trick needs.
            return mDb.query("images", projection, selection == null ? null : "(" + selection + ")", args,
                    null, null, order, uri.getQueryParameter("limit"));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File folder = new File(values.getAsString(MediaStore.Images.Media.DATA)).getParentFile();
            values.put(MediaStore.Images.Media.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
            Uri row = ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Grants storage access and puts MediaStore in place, empty. */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * A picture of one colour in DCIM/folder, known to MediaStore as taken at time; returns its
     * path.
     */
    public static String picture(String folder, String name, int color, long time) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                folder + "/" + name + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** Taps the guide's start button on its last page and waits until the guide is gone. */
    public static void passGuide(Activity home) throws Exception {
        final View guide = home.findViewById(R.id.guide_container);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        for (int i = 0; start == null; i++) {
            start = pager.getChildAt(i).findViewById(R.id.btn_start);
        }
        start.performClick();
        waitFor(() -> guide.getVisibility() == View.GONE);
    }

    /** Runs the main looper, with its clock, until condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
