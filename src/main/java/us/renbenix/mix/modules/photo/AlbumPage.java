/*
 * Resolves which album bucket to show and its display name, backed by the settings stored in
 * CameraBusinessSettingModel. On the first viewing, getCurrentBucketID derives a bucket id from
 * the system photo path, saves it as the last viewed album and clears the first-time flag;
 * afterwards it returns the saved id. getBucketNameByBucketId takes that first-time path while the
 * flag is set and otherwise asks the MediaStore for the bucket's display name.
 */
package us.renbenix.mix.modules.photo;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.camera.util.GAdapter;

public class AlbumPage {
    public static String getCurrentBucketID() {
        String bucketID = null;

        boolean needRefresh = CameraBusinessSettingModel.instance().getIsFirstTimeViewAlbum();

        // to set the last viewed album at first time launching gallery
        if (needRefresh) {
            // set the initial value to the system photo folder by default.
            String filePath = GAdapter.getSystemPhotoPath();
            // Keeps the text before the last separator and lowercases it, e.g.
            // "/sdcard/DCIM/Camera/x" becomes "/sdcard/dcim/camera"; the path must contain a
            // separator or substring throws. Its String hashCode becomes the bucket id.
            String systemPhotoPath = filePath.substring(0, filePath.lastIndexOf(File.separator)).toLowerCase();
            bucketID = String.valueOf(systemPhotoPath.hashCode());
            // Clearing the flag and committing sends every later call down the saved-id branch.
            CameraBusinessSettingModel.instance().setIsFirstTimeViewAlbum(false);
            CameraBusinessSettingModel.instance().setLastViewedAlbumId(bucketID);
            CameraBusinessSettingModel.instance().commitAllChange();

        } else {
            // Returns whatever was last saved, which need not match any album in AlbumData's list.
            bucketID = CameraBusinessSettingModel.instance().getLastViewedAlbumId();
        }
        return bucketID;
    }

    public static String getBucketNameByBucketId(String bucketId) {
        String bucketName = "";

        boolean needRefresh = CameraBusinessSettingModel.instance().getIsFirstTimeViewAlbum();

        if (needRefresh) {
            // Called only to save the default bucket and clear the flag; the given bucketId is
            // ignored and the fixed name "Camera" returned.
            getCurrentBucketID();
            return "Camera";

        } else {
            final String desc = " DESC";
            Uri QueryUri =
                    Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
            String[] projection = new String[]{Media.BUCKET_DISPLAY_NAME};
            String selection = Media.BUCKET_ID + " = ?";
            String[] selectionArgs = new String[]{bucketId};
            String sortOrder = Media.DATE_TAKEN + desc;

            Cursor cursor = MainApplication.getAppContext().getContentResolver()
                    .query(QueryUri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    ArrayList<String> result = new ArrayList<String>(cursor.getCount());
                    if (cursor.moveToFirst()) {
                        final int dataColumn = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
                        do {
                            String data = cursor.getString(dataColumn);
                            result.add(data);
                        } while (cursor.moveToNext());
                    }
                    // Gives "" when the bucket has no rows or the cursor is null.
                    if (result.size() > 0) {
                        bucketName = result.get(0);
                    } else {
                        bucketName = "";
                    }

                } finally {
                    cursor.close();
                }
            }
        }

        return bucketName;
    }
}
