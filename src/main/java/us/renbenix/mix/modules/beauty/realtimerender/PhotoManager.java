/*
 * Renders effect previews for PhotoView thumbnails and caches the results in memory and on disk.
 * getCacheBitmap looks in the LruCache first and then in the DiskLruCache, copying disk hits into
 * memory. On a miss, startTask reuses a pooled PhotoTask, shows the original bitmap and hands the
 * task's render method to the global SDK manager. When a render ends, the task reports through
 * handleState, which stores successful results in both caches and posts a message to a main-looper
 * Handler; that handler applies the bitmap only if the view still shows the same key, then returns
 * the task to the pool. A single instance is built in a static initializer, and
 * PauseOnScrollListener toggles its shared paused flag and lock as a list scrolls.
 */
package us.renbenix.mix.modules.beauty.realtimerender;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.renderer.model.EffectCompositeForPathRendererMethod;

public class PhotoManager {

    /**
     * Message codes for the main-thread handler; PhotoTask maps its own MAKE_STATE_* values onto
     * these in handleDownloadState.
     */
    static final int STATE_FAILED = -1;
    static final int STATE_STARTED = 1;
    static final int STATE_COMPLETE = 2;

    private Handler mHandler;

    private DiskLruCache mPhotoDiskCache;
    /**
     * Memory cache keyed by the MD5 hex of a view key and sized in bytes rather than in entries
     * (see sizeOf).
     */
    private final LruCache<String, Bitmap> mPhotoCache;

    /**
     * Set while a drag or fling pauses loading; resume clears it and calls notifyAll on pauseLock
     * so any thread waiting on that lock wakes.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();

    /**
     * Pool of finished PhotoTask objects: startTask polls from it and recycleTask offers back, so
     * tasks are reused instead of allocated for each request.
     */
    private final Queue<PhotoTask> mPhotoTaskWorkQueue;

    /**
     * Assigned by the static initializer below, which runs when the class is initialized, before
     * any static method can be called.
     */
    private static PhotoManager sInstance = null;

    private PhotoManager() {

        mPhotoTaskWorkQueue = new LinkedBlockingQueue<PhotoTask>();

        // Budgets one eighth of the VM heap limit; e.g. a 256 MB maxMemory gives a 32 MB (33554432
        // byte) cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 8;
        GLogger.d("KAI", "mCacheSize=" + (cacheSize / (1024 * 1024)));
        mPhotoCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry by its pixel bytes so the byte limit above applies; e.g. a
                // 100x100 ARGB_8888 bitmap has 400 row bytes and counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        // Stays null if DiskLruCache.open throws IOException.
        mPhotoDiskCache = getPhotoDiskCache();


        // Bound to the main looper so results posted from any thread reach views on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message inputMessage) {
                PhotoTask photoTask = (PhotoTask) inputMessage.obj;
                // The task holds the view weakly, so the view may be gone when the message
                // arrives; the message is then dropped and the task is not recycled.
                PhotoView localView = photoTask.getPhotoView();

                if (localView != null) {
                    String key = localView.getKey();
                    // Views get reused for other items, so a result is applied only if the view
                    // still expects this task's key; a stale result is ignored.
                    if (photoTask.getKey().equals(key)) {
                        switch (inputMessage.what) {
                            case STATE_COMPLETE:
                                if (photoTask.getEffectBitmap() != null) {
                                    localView.setImageBitmap(photoTask.getEffectBitmap());
                                }
                                recycleTask(photoTask);
                                break;

                            // Started changes nothing on screen and does not return the task to
                            // the pool.
                            case STATE_STARTED:

                                break;

                            // On failure the view falls back to the unprocessed original bitmap.
                            case STATE_FAILED:
                                if (photoTask.getOrigBitMap() != null) {
                                    localView.setImageBitmap(photoTask.getOrigBitMap());
                                }
                                recycleTask(photoTask);
                                break;

                            default:
                                super.handleMessage(inputMessage);
                                break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Opens a 20 MB cache with one value per entry; the app version code is passed as the cache
     * version, so DiskLruCache discards existing entries when it changes. Returns null if opening
     * throws IOException.
     */
    private DiskLruCache getPhotoDiskCache() {
        DiskLruCache cache = null;
        try {
            cache = DiskLruCache.open(getCacheDir(), getAppVersion(), 1, 20 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cache;
    }

    public static PhotoManager getsInstance() {

        return sInstance;
    }

    static {
        sInstance = new PhotoManager();
    }


    /**
     * Shrinks the memory cache to at most size bytes, in the same unit as sizeOf; before API 17
     * the framework LruCache has no public trimToSize, so everything is evicted instead.
     */
    public void trimCache2Size(int size) {

        if (mPhotoCache != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mPhotoCache.trimToSize(size);
            } else {
                mPhotoCache.evictAll();
            }
        }
    }

    /**
     * Only sets the flag and wakes no one; the nested PauseOnScrollListener calls this.
     */
    private void pause() {
        paused.set(true);
    }

    /**
     * The flag is cleared before notifying, so a waiter that rechecks paused while holding
     * pauseLock sees false.
     */
    private void resume() {
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    AtomicBoolean getPause() {
        return paused;
    }

    Object getPauseLock() {
        return pauseLock;
    }

    /**
     * Cancels pending image renders through the SDK manager; the task pool is not touched.
     */
    public static void cancleAll() {

        MainApplication.getApp().getGlobalSdkManager().cancelImageSDKRenderActions();
    }

    /**
     * Cancels the task's render only if it is still bound to key, so a task already reinitialized
     * for another key is left alone; a null task does nothing.
     */
    public static void removeDownload(PhotoTask photoTask, String key) {

        if (photoTask != null && photoTask.getKey().equals(key)) {
            photoTask.cancleMethod();
        }
    }

    /**
     * Takes a pooled task or a new one, binds it to the view, shows the original bitmap as a
     * placeholder and submits the task's render method.
     */
    public static PhotoTask startTask(PhotoView photoView, boolean cache) {
        PhotoTask photoTask = sInstance.mPhotoTaskWorkQueue.poll();
        if (photoTask == null) {
            photoTask = new PhotoTask();
        }

        photoTask.initializeDownloaderTask(sInstance, photoView, cache);
        // The original shows at once; the rendered bitmap replaces it when the handler receives
        // STATE_COMPLETE.
        photoView.setImageBitmap(photoView.getOrgBitmap());

        EffectCompositeForPathRendererMethod method = photoTask.getMethod();
        MainApplication.getApp().getGlobalSdkManager().makePhoto(method);
        return photoTask;
    }

    /**
     * Runs on the caller's thread, so the disk and memory writes happen there; only the view
     * update is posted to mHandler.
     */
    public void handleState(PhotoTask photoTask, int state) {
        int outState;

        switch (state) {
            case STATE_COMPLETE:

                outState = STATE_COMPLETE;
                // Stores the rendered bitmap in the disk and memory caches
                if (photoTask.isCacheEnabled() && photoTask.getEffectBitmap() != null) {

                    // Each cache is checked by key first, so a result that is already stored is
                    // not written again.
                    if (!hasDiskCache(photoTask.getKey())) {
                        addToDisk(photoTask.getKey(), photoTask.getEffectBitmap());
                    }
                    if (!hasLruCache(photoTask.getKey())) {
                        addToLru(photoTask.getKey(), photoTask.getEffectBitmap());
                    }
                }

                Message completeMessage = mHandler.obtainMessage(outState, photoTask);
                completeMessage.sendToTarget();
                break;

            default:
                // STATE_STARTED and STATE_FAILED are passed through unchanged as the message code.
                Message message = mHandler.obtainMessage(state, photoTask);
                message.sendToTarget();
                break;
        }
    }

    /**
     * recycle cancels the method and drops the view reference before the task goes back into the
     * pool where startTask can take it.
     */
    void recycleTask(PhotoTask downloadTask) {
        // Frees up memory in the task
        downloadTask.recycle();

        // Puts the task object back into the queue for re-use.
        mPhotoTaskWorkQueue.offer(downloadTask);
    }

    /**
     * Tries memory first, then disk, where getFromDisk decodes a hit and copies it into memory.
     * Returns null when neither cache has the key or the disk read fails.
     */
    public Bitmap getCacheBitmap(String key) {

        Bitmap bmp = getFromLru(key);
        if (bmp == null) {
            bmp = getFromDisk(key);
        }

        return bmp;
    }

    private Bitmap getFromLru(String key) {
        // Both caches use the 32-character lowercase hex MD5 of the key, which fits DiskLruCache's
        // key character rules.
        return mPhotoCache.get(PhotoManager.MD5(key));
    }

    private void addToLru(String key, Bitmap bmp) {
        // Never overwrites, so the first bitmap stored for a key stays.
        if (getFromLru(key) == null) {
            mPhotoCache.put(PhotoManager.MD5(key), bmp);
        }
    }

    private boolean hasLruCache(String key) {
        // Uses get, so the check also counts as an access and makes the entry most recently used.
        return mPhotoCache.get(PhotoManager.MD5(key)) != null;
    }

    private Bitmap getFromDisk(String key) {

        Bitmap bmp = null;
        try {

            // A key with no entry ends in the catch below, so the method returns null.
            InputStream in = mPhotoDiskCache.get(PhotoManager.MD5(key)).getInputStream(0);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            if (bmp != null) {
                // Copies the decoded bitmap into memory so later lookups skip the disk.
                addToLru(key, bmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Encodes the bitmap as quality-100 JPEG, so any alpha channel is not kept, then writes the
     * bytes to value 0 and commits. edit returns null while another edit of the same key is open,
     * and nothing is written then.
     */
    private void addToDisk(String key, Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] buf = baos.toByteArray();

        DiskLruCache.Editor editor = null;
        boolean output = false;
        OutputStream out = null;
        try {
            editor = mPhotoDiskCache.edit(PhotoManager.MD5(key));
            if (editor != null) {
                out = editor.newOutputStream(0);
                output = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output) {
                try {
                    if (out != null) {
                        out.write(buf);
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The editor is committed whenever one was obtained, whether or not the write above
            // succeeded.
            if (editor != null) {
                try {
                    editor.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Opens a snapshot only to test that the entry exists and closes it at once to release its
     * streams.
     */
    private boolean hasDiskCache(String key) {

        boolean hasCache = false;
        try {
            DiskLruCache.Snapshot snapshot = mPhotoDiskCache.get(PhotoManager.MD5(key));
            hasCache = snapshot != null;
            if (snapshot != null) {
                snapshot.close();
            }
        } catch (IOException e) {
        }

        return hasCache;
    }

    /**
     * Falls back to 0 if the package lookup fails; the result becomes the disk cache's version
     * stamp.
     */
    private int getAppVersion() {
        int versionCode = 0;

        try {
            PackageInfo pi = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Uses the external cache directory when external storage is mounted, otherwise the internal
     * one, with an images subfolder in both cases.
     */
    private File getCacheDir() {

        File file;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(MainApplication.getAppContext().getExternalCacheDir().getPath() + File.separator + "images" + File.separator);
        } else {
            file = new File(MainApplication.getAppContext().getCacheDir().getPath() + File.separator + "images" + File.separator);
        }

        return file;
    }

    /**
     * Each of the 16 digest bytes becomes two lowercase hex digits, high nibble first, giving 32
     * characters; returns null if hashing throws. getBytes uses the platform default charset.
     */
    public static final String MD5(String s) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = s.getBytes();

            MessageDigest mdInst = MessageDigest.getInstance("MD5");

            mdInst.update(btInput);

            byte[] md = mdInst.digest();

            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so the mask keeps only the top nibble; e.g.
                // 0xA3 (-93) gives index 10 ('a') here and 3 ('3') on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pauses the loader while the list is scrolled or flung.
     */
    public static class PauseOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Whether dragging and settling each pause loading; idle always resumes.
         */
        private final boolean pauseOnScroll;
        private final boolean pauseOnFling;
        private final RecyclerView.OnScrollListener externalListener;

        /**
         * Constructor
         *
         * @param pauseOnScroll     Whether to pause the loader during scrolling
         * @param pauseOnFling      Whether to pause the loader during fling
         * @param customListener    Your own {@link RecyclerView.OnScrollListener} if you have
         */
        public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
            externalListener = customListener;
        }

        public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
            this(pauseOnScroll, pauseOnFling, null);
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            // A pause begun by dragging lasts through settling until idle, even when pauseOnFling
            // is false.
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    PhotoManager.getsInstance().resume();
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (pauseOnScroll) {
                        PhotoManager.getsInstance().pause();
                    }
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (pauseOnFling) {
                        PhotoManager.getsInstance().pause();
                    }
                    break;
            }
            // Each state change is forwarded to the wrapped listener after the pause state is
            // updated.
            if (externalListener != null) {
                externalListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Pass-through only; scroll offsets do not affect pausing.
            if (externalListener != null) externalListener.onScrolled(recyclerView, dx, dy);
        }

    }

}
