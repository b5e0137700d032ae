/*
 * Reads albums and images from the MediaStore external images table and pairs each image with its
 * thumbnail row. init builds the album list (one entry per bucket, the bucket with the newest
 * photo first) and clears both caches, and getAlbums returns null until it has run. Thumbnail
 * lookups join loaderMediaImage's rows for a bucket with the full thumbnail map, which is loaded
 * once and kept in mThumbnails. Per-bucket results are cached in mAlbumThumbnails by the listener
 * variant of getThumbnails. The caching methods are synchronized on the instance, and the
 * background task takes the same lock before touching the shared maps.
 */
package us.renbenix.mix.modules.photo;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import us.renbenix.mix.app.MainApplication;

public class AlbumData {

    /**
     * Buckets with fewer images than this are joined on the calling thread; larger ones go to an
     * AsyncTask in the listener variant of getThumbnails.
     */
    private static final int MAX_COUNT = 250;
    private static AlbumData sInstance;

    private static final Uri mUriImage = Media.EXTERNAL_CONTENT_URI;

    /**
     * Columns 1 and 2 here are the ones BUCKET_GROUP_BY groups by and INDEX_BUCKET_ID and
     * INDEX_BUCKET_NAME read.
     */
    private static final String[] PROJECTION_BUCKET = {
            Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME
    };

    /**
     * The column order fixes the positional reads in loaderMediaImage: 0 id, 1 bucket, 2 path, 3
     * orientation.
     */
    private static final String[] PROJECTION = {
            Media._ID,
            Media.BUCKET_ID,
            Media.DATA,
            Media.ORIENTATION,
            Media.DATE_TAKEN
    };

    /**
     * Read by position in loaderThumbnails: 0 thumbnail id, 1 source image id, 2 file path.
     */
    private static final String[] THUMBNAILS_PROJECTION = {
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.DATA
    };

    /**
     * Used with the grouped query, so each bucket is ranked by its newest photo's date taken and
     * the album with the latest shot comes first.
     */
    private static final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
    // Passed as the selection so that the query groups the rows by bucket
    private static final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";

    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_BUCKET_NAME = 1;

    /**
     * Null until init runs, then replaced wholesale on each init.
     */
    private ArrayList<Album> mAlbums;

    /**
     * Per-bucket joined lists keyed by bucket id string; only the listener variant of
     * getThumbnails fills it, and init clears it.
     */
    private HashMap<String, ArrayList<Thumbnails>> mAlbumThumbnails = new HashMap<String, ArrayList<Thumbnails>>();
    /**
     * Every thumbnail row keyed by source image id, filled once by loaderThumbnails and reused
     * until init clears it. Its entries are the same objects getThumbs edits and hands out.
     */
    private HashMap<Integer, Thumbnails> mThumbnails = new HashMap<Integer, AlbumData.Thumbnails>();

    private AlbumData() {

    }

    public static class Album {
        public String name;
        public String bucketId;
        public int type;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Image {

        public static final String TAG = "Image";

        public int id;
        public String filePath;
        public int rotation;
        public String bucketId;

    }

    public static class Thumbnails {

        public String id;
        public int imageId;
        public String path;
        public String editPath;
        public String bucketId;
        public int rotation;

    }

    public interface OnLoadingImageListener {

        void onProgressStart();

        void onProgressEnd();

        void onFinish(ArrayList<AlbumData.Thumbnails> list);

    }

    /**
     * Created lazily under the class lock, so concurrent first calls get one instance.
     */
    public static synchronized AlbumData getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumData();
        }
        return sInstance;
    }

    /**
     * Reloads the albums and drops both caches so the next thumbnail request queries the
     * MediaStore again.
     */
    public synchronized void init() {
        mAlbums = loaderAlbumList();
        mAlbumThumbnails.clear();
        mThumbnails.clear();
    }

    private ArrayList<Album> loaderAlbumList() {
        Cursor cursor = MainApplication.getAppContext().getContentResolver().query(mUriImage, PROJECTION_BUCKET,
                BUCKET_GROUP_BY,
                null, BUCKET_ORDER_BY);

        ArrayList<Album> AlbumList = new ArrayList<Album>();

        if (cursor != null) {
            try {
                // Rows with an empty name or the name "camera_icon" are skipped; the bucket id is
                // read as an int and stored as its decimal string, the form every bucket-id
                // comparison here uses.
                while (cursor.moveToNext()) {
                    String bucketName = cursor.getString(INDEX_BUCKET_NAME);
                    if (!TextUtils.isEmpty(bucketName) && !bucketName.equals("camera_icon")) {
                        Album album = new Album();
                        album.bucketId = String.valueOf(cursor.getInt(INDEX_BUCKET_ID));
                        album.name = bucketName;

                        AlbumList.add(album);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return AlbumList;
    }

    /**
     * Returns every image in the bucket, newest date taken first; an unknown bucket or a null
     * cursor gives an empty list.
     */
    public ArrayList<Image> loaderMediaImage(String bucketID) {
        ArrayList<Image> list = new ArrayList<Image>();
        Uri uri = Media.EXTERNAL_CONTENT_URI.buildUpon().build();

        String mOrderClause = Media.DATE_TAKEN + " DESC";

        Cursor cursor = MainApplication.getAppContext().getContentResolver()
                .query(uri, PROJECTION, Media.BUCKET_ID + " = ?", new String[]{bucketID},
                        mOrderClause);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Image image = new Image();
                    image.id = cursor.getInt(0);
                    image.bucketId = cursor.getString(1);
                    image.filePath = cursor.getString(2);
                    image.rotation = cursor.getInt(3);

                    list.add(image);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Only a call that finds the map empty queries; later calls return the same map object. If the
     * table has no rows the map stays empty and the query repeats next time. Duplicate image ids
     * keep the last row read.
     */
    private HashMap<Integer, Thumbnails> loaderThumbnails() {
        if (!mThumbnails.isEmpty()) {
            return mThumbnails;
        }
        Cursor cursor = MainApplication.getAppContext().getContentResolver()
                .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, THUMBNAILS_PROJECTION, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Thumbnails thumbnails = new Thumbnails();
                    thumbnails.id = cursor.getString(0);
                    thumbnails.imageId = cursor.getInt(1);
                    thumbnails.path = cursor.getString(2);
                    mThumbnails.put(thumbnails.imageId, thumbnails);
                }
            } finally {
                cursor.close();
            }
        }

        return mThumbnails;
    }


    /**
     * Counts by fetching only _ID for the bucket; a null cursor counts as 0, which sends the
     * bucket down the synchronous path.
     */
    private int getMediaImageCount(String bucketID) {
        int count = 0;

        Uri uri = Media.EXTERNAL_CONTENT_URI.buildUpon().build();

        Cursor cursor = MainApplication.getAppContext().getContentResolver()
                .query(uri, new String[]{Media._ID},
                        Media.BUCKET_ID + " = ?", new String[]{bucketID},
                        null);

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Returns the live list, not a copy, or null before init.
     */
    public ArrayList<Album> getAlbums() {
        return mAlbums;
    }

    /**
     * Linear search by exact string match on bucket id; null when nothing matches or before init.
     */
    public AlbumData.Album getAlbum(String bucketID) {
        if (mAlbums != null) {
            for (AlbumData.Album album : mAlbums) {
                if (album.bucketId.equals(bucketID)) {
                    return album;
                }
            }
        }
        return null;
    }

    /**
     * Returns a fresh list each time, empty for a null or empty id. On a cache miss it joins on
     * the calling thread and does not store the result, so the cache stays empty for that bucket.
     */
    public synchronized ArrayList<Thumbnails> getThumbnails(String bucketId) {
        ArrayList<Thumbnails> temp;
        if (TextUtils.isEmpty(bucketId)) {
            temp = new ArrayList<Thumbnails>();
        } else if (mAlbumThumbnails.containsKey(bucketId)) {
            temp = new ArrayList<AlbumData.Thumbnails>();
            temp.addAll(mAlbumThumbnails.get(bucketId));

        } else {
            ArrayList<AlbumData.Image> items = loaderMediaImage(bucketId);
            HashMap<Integer, Thumbnails> tm = loaderThumbnails();
            temp = new ArrayList<Thumbnails>();
            temp.addAll(getThumbs(items, tm));
        }
        return temp;
    }

    /**
     * A null listener makes this a no-op. An empty id or a cache hit calls onFinish at once on the
     * calling thread, and a hit passes the cached list itself, so edits by the listener persist.
     * Otherwise a bucket under MAX_COUNT images is joined and cached inline, and larger ones load
     * on an AsyncTask bracketed by onProgressStart and onProgressEnd.
     */
    public synchronized void getThumbnails(final String bucketId, final OnLoadingImageListener listener) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(bucketId)) {
            listener.onFinish(new ArrayList<Thumbnails>());
        } else if (mAlbumThumbnails.containsKey(bucketId)) {
            listener.onFinish(mAlbumThumbnails.get(bucketId));
        } else {

            if (getMediaImageCount(bucketId) < MAX_COUNT) {
                ArrayList<AlbumData.Image> items = loaderMediaImage(bucketId);
                HashMap<Integer, Thumbnails> tm = loaderThumbnails();
                ArrayList<Thumbnails> temp = getThumbs(items, tm);
                mAlbumThumbnails.put(bucketId, temp);
                listener.onFinish(temp);

            } else {

                // Started from inside this synchronized method, so onPreExecute runs before the
                // lock is released; the background work waits on the same lock to touch the maps.
                new AsyncTask<Void, Void, ArrayList<Thumbnails>>() {

                    @Override
                    protected void onPreExecute() {
                        listener.onProgressStart();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Thumbnails> temp) {
                        listener.onProgressEnd();
                        listener.onFinish(temp);

                    }

                    @Override
                    protected ArrayList<Thumbnails> doInBackground(Void... arg0) {

                        // The image query runs outside the lock; only the shared thumbnail map and
                        // the cache write are guarded.
                        ArrayList<AlbumData.Image> items = loaderMediaImage(bucketId);
                        synchronized (AlbumData.this) {
                            HashMap<Integer, Thumbnails> tm = loaderThumbnails();
                            ArrayList<Thumbnails> temp = getThumbs(items, tm);
                            if (temp != null) {
                                mAlbumThumbnails.put(bucketId, temp);
                            }
                            return temp;
                        }
                    }

                }.execute();
            }

        }

    }

    /**
     * For each image, reuses the matching object from tm, or creates one whose id and path stay
     * null when the image has no thumbnail row, then copies path, bucket, rotation and id onto it.
     * Objects from tm are changed in place and shared with mThumbnails; output keeps the image
     * order, newest first.
     */
    private ArrayList<Thumbnails> getThumbs(ArrayList<Image> item, HashMap<Integer, Thumbnails> tm) {
        ArrayList<Thumbnails> temp = new ArrayList<Thumbnails>();
        for (Image image : item) {
            Thumbnails thumbnails = tm.get(image.id);
            if (thumbnails == null) {
                thumbnails = new Thumbnails();
            }
            thumbnails.editPath = image.filePath;
            thumbnails.bucketId = image.bucketId;
            thumbnails.rotation = image.rotation;
            thumbnails.imageId = image.id;
            temp.add(thumbnails);
        }
        return temp;
    }

    /**
     * Reads only the header through inJustDecodeBounds; true only when outWidth and outHeight are
     * both nonzero afterwards. An empty path or any exception gives false.
     */
    public static boolean decodeFileSuccess(String path) {
        boolean flag = false;
        if (!TextUtils.isEmpty(path)) {
            try {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, newOpts);// 此时返回bm为空
                int nOutWidth = newOpts.outWidth;
                int nOutHeight = newOpts.outHeight;

                if (nOutWidth != 0 && nOutHeight != 0) {
                    flag = true;
                }

            } catch (Exception e) {
                flag = false;
            }
        }

        return flag;

    }

}
