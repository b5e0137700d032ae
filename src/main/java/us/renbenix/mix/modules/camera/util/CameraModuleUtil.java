package us.renbenix.mix.modules.camera.util;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;

/**
 * Helpers of the camera module: screen sizes, photo names and paths, the last thumbnail.
 * init must run first (PGCompositeSDKApi.initSDK).
 */
public class CameraModuleUtil {
    private static Application sApp;

    public static void init(Application application) {
        sApp = application;
    }

    public static int dpToPixel(int dp) {
        return Math.round(sApp.getResources().getDisplayMetrics().density * dp);
    }

    public static int clamp(int x, int min, int max) {
        return x > max ? max : x < min ? min : x;
    }

    public static SizeInfo getDisplaySize() {
        DisplayMetrics dm = sApp.getResources().getDisplayMetrics();
        return new SizeInfo(dm.widthPixels, dm.heightPixels);
    }

    /**
     * size scaled, keeping its aspect, to the largest size that fits inside bound.
     */
    public static SizeInfo scaleSizeToBound(SizeInfo size, SizeInfo bound) {
        float scale = Math.min((float) bound.getWidth() / size.getWidth(),
                (float) bound.getHeight() / size.getHeight());
        return new SizeInfo(Math.round(size.getWidth() * scale), Math.round(size.getHeight() * scale));
    }

    /** Names given, by taken time; the newest 64 are kept, more than a burst takes in a second. */
    private static final Map<Long, String> sNames = new LinkedHashMap<Long, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String> eldest) {
            return size() > 64;
        }
    };

    /**
     * Photo name from its time, e.g. "IMG_20240131_235959". Another photo of the same second gets
     * a suffix ("IMG_20240131_235959_1"); the same time always gives the same name.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = sNames.get(dateTaken);
        if (name == null) {
            String base = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
            name = base;
            for (int i = 1; sNames.containsValue(name); i++) {
                name = base + "_" + i;
            }
            sNames.put(dateTaken, name);
        }
        return name;
    }

    /**
     * File for a photo named title in the save folder of the settings.
     */
    public static String generateFilepath(String title) {
        return file(CameraBusinessSettingModel.instance().getPictureSavePath(), title);
    }

    /**
     * File for a photo named title in the system camera folder.
     */
    public static String getCameraFilepath(String title) {
        return file(GAdapter.getSystemPhotoPath(), title);
    }

    private static String file(String dir, String title) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, title + ".jpg").getPath();
    }

    public static void fadeOut(View view, float from, float to, long duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Stores the thumbnail as a JPEG; a failure is only logged.
     */
    public static void saveTo(File file, Bitmap bitmap) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getLastThumbnail(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Thumbnail of the newest photo in the media store, or null.
     */
    public static Bitmap getLastThumbnail(ContentResolver resolver) {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? MediaStore.Images.Thumbnails.getThumbnail(resolver,
                    cursor.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null) : null;
        } finally {
            cursor.close();
        }
    }
}
