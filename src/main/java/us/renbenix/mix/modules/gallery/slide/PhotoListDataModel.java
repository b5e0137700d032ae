/*
 * Queries the shared MediaStore image table for the file paths of one album's images, newest
 * first. The query runs synchronously on the caller's thread, and the result is a list of path
 * strings.
 */
package us.renbenix.mix.modules.gallery.slide;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class PhotoListDataModel {

    public static List<String> getImagesFromAlbum(Context ctx,String bucket_id) {
        // Starts as an empty list, so a null cursor or a failed query returns empty rather than
        // null.
        List<String> imgs = new ArrayList<>(0);
        Cursor cursor = null;
        final String[] projection = new String[] {
                MediaStore.Images.Media.DATA
        };

        try {
            final String selection = MediaStore.Images.Media.BUCKET_ID + " = ? OR " + MediaStore.Images.Media.TITLE + " = ?";
            final String[] selectionArgs = new String[] {bucket_id};

            cursor = ctx.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null) {
                imgs = new ArrayList<>(cursor.getCount());
                // moveToFirst is false on an empty result, which leaves the presized list empty.
                if (cursor.moveToFirst()) {
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    do {
                        String path = cursor.getString(dataColumn);
                        imgs.add(path);
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return imgs;
    }
}
