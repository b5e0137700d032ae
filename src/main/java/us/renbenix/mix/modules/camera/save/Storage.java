/*
 * Static helpers that add and remove rows in the MediaStore external images table. addImage
 * registers an already-written JPEG by its path. addCameraImage writes a bundled drawable to
 * external storage and registers it under a fixed display name, which deleteCameraImage later uses
 * to delete those rows. Failures are logged and reported as null or zero instead of thrown.
 */
package us.renbenix.mix.modules.camera.save;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.util.CMLogger;

public class Storage {
	 private static final String TAG = "CameraStorage";
	 
	 /**
	  * Only records metadata pointing at savePath; the file itself is not written here, and SIZE
	  * comes from the byte array length.
	  */
	 public static Uri addImage(ContentResolver resolver,
             String title, String savePath,
             long date, Location location,
             int orientation, byte[] jpeg) {
		 CMLogger.d(TAG,"save file orientation:"+orientation);
	     // Insert into MediaStore.
	     ContentValues values = new ContentValues(9);
	     values.put(ImageColumns.TITLE, title);
	     values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
	     values.put(ImageColumns.DATE_TAKEN, date);
	     values.put(ImageColumns.MIME_TYPE, "image/jpeg");
	     values.put(ImageColumns.ORIENTATION, orientation);
	     values.put(ImageColumns.DATA, savePath);
	     // jpeg must be non-null, since its length is read here.
	     values.put(ImageColumns.SIZE, jpeg.length);
	
	     // Coordinates are added only when a location is given; ImageSaver passes null.
	     if (location != null) {
	         values.put(ImageColumns.LATITUDE, location.getLatitude());
	         values.put(ImageColumns.LONGITUDE, location.getLongitude());
	     }
		 Uri uri = null;
	     // Any Throwable from the provider is logged, and null is returned.
	     try {
		     uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		 } catch (Throwable th)  {
	         Log.e(TAG, "Failed to write MediaStore" + th);
     	 }
     return uri;
	 }
	 
	 /**
	  * Writes the bundled icon as a quality-100 JPEG under camera_icon on external storage, then
	  * inserts a row for it. Returns null if the write fails or the insert throws.
	  */
	 public static Uri addCameraImage(Context context, ContentResolver resolver) {
		 Uri uri = null;
		 Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_gallery_camera_btn);
		 String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		 String savePath = sdcard + "/camera_icon/ic_gallery_camera_btn.jpg";
		 FileUtils.checkFolder(new File(savePath).getParentFile());
		 try {
			// A failed write is printed and no MediaStore row is inserted.
			FileUtils.saveBitmap(savePath, bitmap, 100);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		 // A fixed offset is added to the current time for the stored date taken.
		 long datetaken = System.currentTimeMillis() + 1094004736L;
		 GLogger.i(TAG, "Add image:" + datetaken);
	     // Insert into MediaStore.
	     ContentValues values = new ContentValues(4);
	     values.put(ImageColumns.DATE_TAKEN, datetaken);
	     values.put(ImageColumns.DISPLAY_NAME, "ic_gallery_camera_btn");
	     values.put(ImageColumns.MIME_TYPE, "image/jpeg");
	     values.put(ImageColumns.DATA, savePath);
		 try {
			     uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			 } catch (Throwable th)  {
		         GLogger.e(TAG, "Failed to write MediaStore" + th);
	     	 }
	     return uri;
		 }
	 
	 public static int deleteCameraImage(ContentResolver resolver) {
		 int result = 0;
		 try {
			     // Removes every row whose display name matches the one addCameraImage uses;
			     // returns the count deleted, or 0 on error.
			     result = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_display_name =?", new String[]{"ic_gallery_camera_btn"});
			 } catch (Throwable th)  {
		         GLogger.e(TAG, "Failed to write MediaStore" + th);
	     	 }
	     return result;
		 }
}
