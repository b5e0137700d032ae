/*
 * Runs queued filter-pack downloads on a pool of three worker threads. Each start command takes
 * one task from DownLoadManger. A worker then blocks on a latch while network callbacks fetch pack
 * details or a cover image, and saves the pack through EffectModel and EffectSaveManager.
 * Progress, success and failure go out as broadcasts with the action "down_progress", and success
 * or failure also drops the task from the manager's list. The static counter tracks submitted
 * tasks that have not finished.
 */
package us.renbenix.mix.modules.filterstore.download;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.renbenix.Camera360Lib.log.GLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.data.EffectSaveManager;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.filterstore.FilterPackConstants;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.network.bean.FilterBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetailsList;

public class DownLoadService extends Service {

    /**
     * Fixed pool of three threads created in onCreate, so at most three tasks run at once and the
     * rest wait in the executor's queue.
     */
    private ExecutorService mExecutor;

    /**
     * Runnable for one task. It holds the service weakly, and if the service is gone by the time
     * it runs, it only decrements the counter.
     */
    private static class DownloadTask implements Runnable {
        private Task task;
        WeakReference<DownLoadService> mServiceWptr;

        public DownloadTask(DownLoadService service, Task taskInput) {
            mServiceWptr = new WeakReference<DownLoadService>(service);
            this.task = taskInput;
        }

        @Override
        public void run() {
            DownLoadService downLoadService = mServiceWptr.get();
            if (null == downLoadService) {
                sOutstanding.getAndDecrement();
                return;
            }
            try {
                downLoadService.downloadTask(this.task);
            } catch (Exception e) {
                // Any exception from the download path turns into a failure broadcast for the
                // task.
                e.printStackTrace();
                downLoadService.onFail(this.task);
            } finally {
                // Each run of this runnable decrements exactly once, matching the increment made
                // before submit.
                sOutstanding.getAndDecrement();
            }
        }
    }

    /**
     * Number of tasks submitted to the executor whose run has not yet returned.
     */
    static public AtomicInteger sOutstanding = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newFixedThreadPool(3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Takes at most one task per start command; addTask starts the service once per added
        // task, so each addition leads to one dequeue here.
        if (DownLoadManger.getInstance().hasTask()) {
            Task task = null;
            try {
                task = DownLoadManger.getInstance().getTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (task != null) {
                sOutstanding.getAndIncrement();
                mExecutor.submit(new DownloadTask(this, task));
            }
        }
        // After a kill, the system does not recreate the service for this start, so tasks still
        // queued in DownLoadManger wait for a later addTask.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks already submitted still run, but no new ones are accepted.
        mExecutor.shutdown();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Returns true when the pack id matches a stored pack's key or a task already in the manager's
     * downloading list. The list re-purchase branch uses this to skip such packs.
     */
    private boolean checkLoadState(FilterPackDetails filterPackDetail) {
        //已下载
        List<CompositeEffectPack> mLocalPacks = BeautyPresenter.getCompositeEffectPackList(MainApplication.getAppContext());
        if (mLocalPacks != null && !mLocalPacks.isEmpty()) {
            for (CompositeEffectPack compositeEffectPack : mLocalPacks) {
                String key = compositeEffectPack.packKey;
                if (key.equals(filterPackDetail.getPackId())) {
                    return true;
                }
            }
        }
        //正在下载
        ArrayList<Task> list = DownLoadManger.getInstance().getDownloadingList();

        if (list != null && !list.isEmpty()) {
            for (Task task : list) {
                if (task.packId.equals(filterPackDetail.getPackId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Emits progress steps for the pack's filters without saving anything, pausing 0–49 ms before
     * each step. With 4 filters, off is 20 and the broadcasts are 20, 40, 60 and 80; with 3 they
     * are 26, 52 and 78. With no filters, 80.0f/0 is infinity and casts to Integer.MAX_VALUE, but
     * the loop does not run. The method returns null, so savePack receives null icons.
     */
    private ArrayList<String> saveEffectIcon(final Task task, FilterPackDetails filterPackDetails) {
        if (filterPackDetails != null) {
            List<FilterBean> beans = filterPackDetails.getFilters();
            int size = beans == null ? 0 : beans.size();
            int off = (int) (80.0f / size);
            for (int i = size - 1; i >= 0; i--) {
                try {
                    Thread.sleep(new Random().nextInt(50));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendBroadCast(task, (size - i) * off);
            }
        }

        return null;
    }

    /**
     * Builds a URL for the hash key through FilterPackConstants, passing 0 for both size
     * arguments.
     */
    public String getURLWithCrop(String urlHashKey) {

        String url = FilterPackConstants.buildURLWithCrop(urlHashKey, 0, 0);
        return url;
    }

    /**
     * Final stage shared by every task type. Missing details, a failed cover image or an empty
     * saved path ends in onFail; otherwise progress moves to 80–84, then 100, then success.
     */
    private void savePack(final Task task, FilterPackDetails filterPackDetails, ArrayList<String> icons) {
        if (filterPackDetails == null) {
            onFail(task);
            return;
        }
        Bitmap bitmap = downLoadImage(filterPackDetails.getCoverMainImage());
        if (bitmap == null) {
            onFail(task);
            return;
        }
        String path = EffectModel.getInstance().saveEffectBitmap(filterPackDetails, bitmap);
        // Only the returned path is kept, so the bitmap's pixels are released right after saving.
        bitmap.recycle();
        if (TextUtils.isEmpty(path)) {
            onFail(task);
            return;
        }

        // Math.random() * 5 lies in [0, 5), so the cast gives a value from 80 to 84.
        sendBroadCast(task, (int) (80 + Math.random() * 5));

        // Filter entries are saved only when the pack itself was added and has a filter list.
        if (EffectModel.getInstance().addEffectPack(filterPackDetails, path) && filterPackDetails.getFilters() != null) {
            EffectSaveManager.saveEffects(filterPackDetails, icons);
        }
        sendBroadCast(task, 100);

        // The 200 ms pause separates the 100 broadcast from the success broadcast.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Sending success also removes the task from the manager's list, which ends progress
        // lookups for this pack.
        sendBroadSuccess(task);

    }

    /**
     * Blocks the calling worker thread until the details request answers. On error it returns
     * null, which savePack reports as a failure.
     */
    private FilterPackDetails downLoadDetails(final String packId, final String userId) {
        GLogger.d("KAI", "DownLoadService downLoadDetails=" + packId);
        final FilterPackDetails[] mFilterPackDetails = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        GetFilterInfoApi.getFilterPackDetails(packId, userId, new ApiCallback<FilterPackDetails>() {
            @Override
            public void onResponse(FilterPackDetails data, Object... params) {
                // The result is written before countDown, so the waiting thread sees it.
                mFilterPackDetails[0] = data;
                GLogger.d("KAI", "DownLoadService downLoadDetails success=" + packId);
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                GLogger.d("KAI", "DownLoadService downLoadDetails error=" + packId);
                latch.countDown();
            }
        });

        try {
            // returns at once if the reply came before this point
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mFilterPackDetails[0];
    }

    /**
     * Uses the same blocking pattern as downLoadDetails, for a single purchase. It returns null
     * when the request reports an error.
     */
    private FilterPackDetails downLoadPurchaseDetails(final String productId, final String purchaseData, final String signature) {
        GLogger.d("KAI", "DownLoadService downLoadPurchaseDetails productId=" + productId);
        final FilterPackDetails[] mFilterPackDetails = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        GetFilterInfoApi.purchaseFilterPack("userId reserved, currently useless", productId, purchaseData, signature, new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                mFilterPackDetails[0] = (FilterPackDetails) data;
                GLogger.d("KAI", "DownLoadService downLoadPurchaseDetails success=" + productId);
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                GLogger.d("KAI", "DownLoadService downLoadPurchaseDetails error productId=" + productId);
                latch.countDown();
            }
        });

        try {
            // returns at once if the reply came before this point
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mFilterPackDetails[0];
    }

    /**
     * Blocks until the restore request answers and returns the packs it lists. On error or a null
     * list the result is an empty list, never null.
     */
    private List<FilterPackDetails> downLoadListPurchaseDetails(String userId, final String productIds, final String purchaseDatas, final String signatures) {

        GLogger.d("KAI", "DownLoadService downLoadListPurchaseDetails productId=" + productIds);

        GLogger.d("KAI", "DownLoadService downLoadListPurchaseDetails purchaseDatas=" + productIds);

        GLogger.d("KAI", "DownLoadService downLoadListPurchaseDetails signatures=" + productIds);

        final List<FilterPackDetails> filterPackDetails = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        GetFilterInfoApi.restoreFilterPack(MainApplication.getAppContext(), userId, productIds, purchaseDatas, signatures, new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                GLogger.d("KAI", "DownLoadService downLoadListPurchaseDetails onResponse=" + productIds);
                FilterPackDetailsList filterPackDetailsList = (FilterPackDetailsList) data;
                if (filterPackDetailsList != null && filterPackDetailsList.getFilterPackDetails() != null) {
                    filterPackDetails.addAll(filterPackDetailsList.getFilterPackDetails());
                }

                latch.countDown();
            }

            @Override
            public void onError(String error) {
                latch.countDown();
            }
        });

        try {
            // returns at once if the reply came before this point
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return filterPackDetails;
    }

    /**
     * Loads the image with Volley and waits for it. Volley delivers its callbacks on the main
     * thread, so this must run on a worker thread such as the executor's, or the wait would never
     * end. An empty URL returns null at once.
     */
    private Bitmap downLoadImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final Bitmap[] mBitmap = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        // A maximum width and height of 0 leave the decoded size unscaled, and RGB_565 uses 2
        // bytes per pixel.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                GLogger.d("KAI", "DownLoadService downLoadImage scuccess=" + url);
                mBitmap[0] = response;
                latch.countDown();
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GLogger.d("KAI", "DownLoadService downLoadImage error=" + url);
                latch.countDown();
            }
        });

        // A new queue is built for each image and stopped after the wait, so its threads do not
        // outlive the request.
        RequestQueue mQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        mQueue.add(imageRequest);

        try {
            // returns at once if the reply came before this point
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mQueue.stop();

        return mBitmap[0];
    }

    /**
     * Picks the fail broadcast by task type, and the two purchase kinds include their sku. A type
     * that matches no branch sends nothing.
     */
    private void onFail(Task task) {
        String taskType = task.getTaskType();

        if (taskType.equals(FreeTask.TYPE_FREETASK)) {
            sendBroadFail(task, null);
        } else if (taskType.equals(ImageTask.TYPE_IMAGETASK)) {
            sendBroadFail(task, null);
        } else if (taskType.equals(PurchaseTask.TYPE_PURCHASETASK)) {
            PurchaseTask purchaseTask = (PurchaseTask) task;
            sendBroadFail(task, purchaseTask.sku);
        } else if (taskType.equals(RePurchaseTask.TYPE_REPURCHASETASK)) {
            RePurchaseTask rePurchaseTask = (RePurchaseTask) task;
            sendBroadFail(task, rePurchaseTask.sku);
        }
    }

    /**
     * Stores the new progress on the task and broadcasts both the old and the new value, so a
     * receiver gets the span moved, for example 0 to 20. DownLoadManger.getTaskProgress reads this
     * same field. The method is synchronized on the service, so the workers' updates go out one at
     * a time.
     */
    private synchronized void sendBroadCast(Task task, int value) {
        int start = task.progress;
        task.progress = value;

        Intent intent = new Intent();
        intent.putExtra("down_progress_state", "down_progress_download");
        intent.putExtra("down_progress_pack_id", task.packId);
        intent.putExtra("down_progress_start", start);
        intent.putExtra("down_progress_end", value);
        intent.setAction("down_progress");
        sendBroadcast(intent);
    }

    private synchronized void sendBroadSuccess(Task task) {

        Intent intent = new Intent();
        intent.putExtra("down_progress_state", "down_progress_success");
        intent.putExtra("down_progress_pack_id", task.packId);
        intent.setAction("down_progress");
        sendBroadcast(intent);
        DownLoadManger.getInstance().removeTask(task.packId);
    }

    private synchronized void sendBroadFail(Task task, String sku) {

        Intent intent = new Intent();
        intent.putExtra("down_progress_state", "down_progress_fail");
        intent.putExtra("down_progress_pack_id", task.packId);
        intent.putExtra("down_progress_sku_id", sku);
        intent.setAction("down_progress");
        sendBroadcast(intent);
        // Failure also drops the task, so getTaskProgress returns 0 for this pack afterwards.
        DownLoadManger.getInstance().removeTask(task.packId);
    }

    /**
     * Chooses how pack details are obtained from the task's type string, then runs the shared
     * saveEffectIcon and savePack steps. Every branch except the list one broadcasts 0 first.
     */
    private void downloadTask(Task task) {
        FilterPackDetails mFilterPackDetails = null;

        String taskType = task.getTaskType();

        if (taskType.equals(FreeTask.TYPE_FREETASK)) {
            FreeTask fullTask = ((FreeTask) task);
            String mPackId = fullTask.packId;
            String mUserId = fullTask.userId;
            sendBroadCast(task, 0);
            mFilterPackDetails = downLoadDetails(mPackId, mUserId);
            ArrayList<String> icons = saveEffectIcon(task, mFilterPackDetails);
            savePack(task, mFilterPackDetails, icons);
        } else if (taskType.equals(ImageTask.TYPE_IMAGETASK)) {
            sendBroadCast(task, 0);
            ImageTask imageTask = (ImageTask) task;
            mFilterPackDetails = imageTask.filterPackDetails;
            ArrayList<String> icons = saveEffectIcon(task, mFilterPackDetails);
            savePack(task, mFilterPackDetails, icons);
        } else if (taskType.equals(PurchaseTask.TYPE_PURCHASETASK)) {
            PurchaseTask purchaseTask = ((PurchaseTask) task);
            String sku = purchaseTask.sku;
            String purchaseData = purchaseTask.purchaseData;
            String dataSignature = purchaseTask.dataSignature;
            sendBroadCast(task, 0);
            mFilterPackDetails = downLoadPurchaseDetails(sku, purchaseData, dataSignature);
            ArrayList<String> icons = saveEffectIcon(task, mFilterPackDetails);
            savePack(task, mFilterPackDetails, icons);
        } else if (taskType.equals(RePurchaseTask.TYPE_REPURCHASETASK)) {
            RePurchaseTask rePurchaseTask = ((RePurchaseTask) task);
            String mUserId = rePurchaseTask.userId;
            String paramPids = rePurchaseTask.paramPids;
            String paramReceipts = rePurchaseTask.paramReceipts;
            String paramSigs = rePurchaseTask.paramSigs;
            sendBroadCast(task, 0);
            List<FilterPackDetails> filterPackDetailsesList = downLoadListPurchaseDetails(mUserId, paramPids, paramReceipts, paramSigs);
            if (filterPackDetailsesList != null && !filterPackDetailsesList.isEmpty()) {
                // Only the first restored pack is saved for this task kind.
                mFilterPackDetails = filterPackDetailsesList.get(0);
            }
            ArrayList<String> icons = saveEffectIcon(task, mFilterPackDetails);
            savePack(task, mFilterPackDetails, icons);
        } else if (taskType.equals(ListRePurchaseTask.TYPE_LISTPURCHASETASK)) {
            ListRePurchaseTask listPurchaseTask = (ListRePurchaseTask) task;
            String mUserId = listPurchaseTask.userId;
            String paramPids = listPurchaseTask.paramPids;
            String paramReceipts = listPurchaseTask.paramReceipts;
            String paramSigs = listPurchaseTask.paramSigs;

            // The list task sends no broadcast for itself; progress is reported per pack under new
            // ImageTask entries.
            List<FilterPackDetails> filterPackDetailsesList = downLoadListPurchaseDetails(mUserId, paramPids, paramReceipts, paramSigs);
            // In the first pass, each pack not already stored or downloading gets an ImageTask in
            // the manager's list and a 0 broadcast, so all of them show as downloading before any
            // is saved.
            for (FilterPackDetails filterPackDetails : filterPackDetailsesList) {
                if (!checkLoadState(filterPackDetails)) {
                    ImageTask tempTask = new ImageTask();
                    tempTask.packId = filterPackDetails.getPackId();
                    tempTask.userId = listPurchaseTask.userId;
                    tempTask.filterPackDetails = filterPackDetails;
                    DownLoadManger.getInstance().addQueueTask(tempTask);
                    sendBroadCast(tempTask, 0);
                }
            }

            // The second pass saves the packs one after another on this thread, looking up each
            // queued task by pack id. Packs with no task in the list are skipped.
            for (FilterPackDetails filterPackDetails : filterPackDetailsesList) {
                Task temp = DownLoadManger.getInstance().getQueueTask(filterPackDetails.getPackId());
                if (temp != null) {
                    ArrayList<String> icons = saveEffectIcon(temp, filterPackDetails);
                    savePack(temp, filterPackDetails, icons);
                }
            }
        }
    }

}
