/*
 * Runs one background thread that stores captured JPEG data through Storage.addImage, one request
 * at a time in arrival order, and reports results through IPictureSaveCallback. Callers hand work
 * to addImage, which blocks while the queue is full. The worker keeps each request at the head of
 * the shared queue until its store finishes, so the queue size counts the one in progress.
 * waitDone blocks until the queue drains, and finish drains it, sets the stop flag and joins the
 * thread; the queue and flag are guarded by this object's monitor.
 */
package us.renbenix.mix.modules.camera.save;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.util.CameraModuleUtil;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;

public class ImageSaver extends Thread {
    /**
     * Maximum number of requests held at once, counting the one being stored; with three queued, a
     * fourth addImage call waits.
     */
    private static final int QUEUE_LIMIT = 3;

    /**
     * One pending save: the JPEG bytes, the picture's metadata and an optional callback.
     */
    private static class SaveRequest {
        byte[] pictureData;
        PictureInfo pictureInfo;
        IPictureSaveCallback saveCallback;
    }

    /**
     * Requests in FIFO order; the head is removed only after it has been stored.
     */
    private ArrayList<SaveRequest> mQueue = new ArrayList<SaveRequest>();
    /**
     * Set by finish once the queue has drained; the worker exits the next time it finds the queue
     * empty with this set.
     */
    private boolean mStop;

    /**
     * The thread starts here, so the worker is already waiting for requests when the constructor
     * returns.
     */
    public ImageSaver() {
        start();
    }

    public void addImage(final byte[] pictureData, PictureInfo pictureInfo, IPictureSaveCallback saveCallback) {
        SaveRequest r = new SaveRequest();
        r.pictureData = pictureData;
        r.pictureInfo = pictureInfo;
        r.saveCallback = saveCallback;
        synchronized (this) {
            // A loop rather than a single wait, because notifyAll also wakes this caller for other
            // events while the queue may still be full; interrupts are swallowed and the wait
            // retried.
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
            mQueue.add(r);
            notifyAll(); // Tell saver thread there is new work to do.
        }
    }

    @Override
    public void run() {
        while (true) {
            SaveRequest r;
            synchronized (this) {
                // The stop flag is checked only when the queue is empty, so requests queued before
                // finish are all stored first.
                if (mQueue.isEmpty()) {
                    notifyAll(); // notify main thread in waitDone
                    if (mStop)
                        break;
                    try {
                        wait(); // wait for new SaveRequest
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                    continue;
                }
                // Peek, not remove: the request stays queued during storeImage, so waitDone cannot
                // return early and the last-one check in storeImage counts it.
                r = mQueue.get(0);
            }
            // Runs outside the lock so addImage and waitDone callers are not blocked during file
            // and MediaStore work.
            storeImage(r.pictureData, r.pictureInfo, r.saveCallback);
            synchronized (this) {
                mQueue.remove(0);
                notifyAll(); // the main thread may wait in addImage
            }
        }
    }

    public void waitDone() {
        synchronized (this) {
            while (!mQueue.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
        }
    }

    public void finish() {
        waitDone();
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
        try {
            join();
        } catch (InterruptedException ex) {
            // ignore.
        }
    }
    
    /**
     * Inserts the MediaStore row and reports the save. If a row was created, it writes a thumbnail
     * when this is the last queued request and broadcasts new-picture intents carrying the row's
     * URI.
     */
    private void storeImage(final byte[] data, PictureInfo pictureInfo, IPictureSaveCallback saveCallback) {
    	Uri uri = null;
    	String title = CameraModuleUtil.createJpegName(pictureInfo.getTakenTime());
    	String savePath = pictureInfo.getFileSavePath();
        uri = Storage.addImage(
                PGCompositeSDKApi.getAppContext().getContentResolver(),
                title, savePath,
                pictureInfo.getTakenTime(), null,  0, data);
        if(saveCallback != null) {
        	saveCallback.onPictureSaved(pictureInfo, true);
        }
        if(uri != null) {
        	boolean noMore = false;
            synchronized (this) {
                // The current request is still in the queue, so size 1 means nothing else is
                // waiting; earlier shots in a burst get no thumbnail.
                if (mQueue.size() <= 1) { // If we're the last queued one.
                    noMore = true;
                }
            }
            if(noMore && saveCallback != null) {
            	BitmapFactory.Options options = new BitmapFactory.Options();
        		// The first decode reads only the dimensions.
        		options.inJustDecodeBounds = true;
        		BitmapFactory.decodeFile(pictureInfo.getFileSavePath(), options);
        		int iw = Math.min(options.outHeight, options.outWidth);
        		int bitmapW = CameraModuleUtil.dpToPixel(80);
        		// The sample size is the shorter side divided by the target width, plus one. A
        		// 3000x4000 image with a 240 px target gives 3000/240 = 12, then 13, which the
        		// decoder rounds down to a power of two, 8, decoding about 375x500.
        		int s = iw / bitmapW;
        		++s;
        		options.inSampleSize = s;
        		options.inJustDecodeBounds = false;
        		Bitmap bitmap = BitmapFactory.decodeFile(pictureInfo.getFileSavePath(), options);
        		
        		//save last_thumb
        		File lastThumbnailFile = new File(PGCompositeSDKApi.getAppContext().getFilesDir(), "last_thumb");
                // The thumbnail goes to a fixed file name in app-private files and is overwritten
                // on each save.
                CameraModuleUtil.saveTo(lastThumbnailFile, bitmap);
        		saveCallback.onThumbNailSaved(bitmap);
            }
            // Sent under both the platform action and the com.android.camera action so listeners
            // of either learn of the new image.
            PGCompositeSDKApi.getAppContext().sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri)); 
            PGCompositeSDKApi.getAppContext().sendBroadcast(
                    new Intent("com.android.camera.NEW_PICTURE", uri)); 
        }
    }

	/**
	 * Both callbacks run on the saver thread, not the caller's thread.
	 */
	public interface IPictureSaveCallback {
		void onPictureSaved(PictureInfo pictureInfo, boolean isSaved);
		void onThumbNailSaved(Bitmap bitmap);
	}
}
