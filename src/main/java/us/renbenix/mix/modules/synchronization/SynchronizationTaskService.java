/*
 * IntentService that runs the sync pipeline picked by the flag extra. Flag 3 only syncs favourites
 * with the cloud. Any other flag, including 0 when none is sent, runs flag-specific user steps and
 * then three stages in order. First it submits queued tasks in order until the network drops or a
 * task fails. Next it pulls server updates, and last it runs AddCompositeEffectTask with a handler
 * created on the main thread.
 */
package us.renbenix.mix.modules.synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.List;

import us.renbenix.mix.modules.settings.push.utils.SystemUtil;

/**
 * 同步任务的IntentService
 */
public class SynchronizationTaskService extends IntentService {
    public static final int FLAG_NEW_REG_USER = 1;
    public static final int FLAG_START_UPDATE = 2;
    public static final int FLAG_SYNC_FAVORITES = 3;
    public static final String EXTRA_IS_NEWREG = "isNewReg";

    public static final String EXTRA_USERID = "userId";
    public static final String EXTRA_FLAG = "flag";
    private static final String TAG = SynchronizationTaskService.class.getSimpleName();
    private Handler mHandler;

    /**
     * Sends no extras, so the flag reads as 0. That skips the per-user steps but still runs the
     * queue, update and add stages.
     */
    public static void startSynchronizationService(Context context) {
        Intent intent = new Intent(context, SynchronizationTaskService.class);
        context.startService(intent);
    }

    public SynchronizationTaskService(String name) {
        super(name);
    }

    public SynchronizationTaskService() {
        super("SynchronizationTaskService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Service onCreate runs on the main thread, so this Handler posts to the main looper. It
        // is handed to AddCompositeEffectTask at the end of each run.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The tasks below wait for replies that Volley delivers on the main looper. Called there
        // rather than on the service's worker thread, the work moves to a thread of its own.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onHandleIntent(intent);
                }
            }).start();
            return;
        }
        GLogger.i(TAG, "SynchronizationTaskService start");
        SynchronizationManager manager = SynchronizationManager
                .getInstance(getApplicationContext());
        // Defaults to 0 when the extra is absent. 0 matches no branch below.
        int flag = intent.getIntExtra(EXTRA_FLAG, 0);
        if (flag == FLAG_SYNC_FAVORITES) {
            String userId = intent.getStringExtra(EXTRA_USERID);
            // A missing user id becomes an empty string, so the manager never receives null.
            if (userId == null) {
                userId = "";
            }
            manager.syncFavouriteFiltersWithCloud(userId, false);
        } else {
            if (flag == FLAG_NEW_REG_USER) {
                boolean isNewReg = intent.getBooleanExtra(EXTRA_IS_NEWREG, false);
                String userId = intent.getStringExtra(EXTRA_USERID);
                if (userId == null) {
                    userId = "";
                }
                // Reassigns owner-less filters, both stored and pre-sync, to the user before
                // favourites and order are synced.
                manager.setFilterOwnerFromNoneToLoggedUser(userId, isNewReg);
                manager.setPreSyncFilterOwnerFromNoneToLoggedUser(userId, isNewReg);
                manager.syncFavouriteFiltersWithCloud(userId, isNewReg);
                manager.getCompositeEffectOrder(userId, true);
            } else if (flag == FLAG_START_UPDATE) {
                String userId = intent.getStringExtra(EXTRA_USERID);
                if (userId == null) {
                    userId = "";
                }
                manager.getCompositeEffectOrder(userId, false);
                manager.syncFavouriteFiltersWithCloud(userId, false);
            }

            List<SynchronizationTask> list = manager
                    .getSynchronizationTaskList(getApplicationContext());

            // Runs in list order. A lost network or a false submit stops the loop, leaving that
            // task and all later ones queued for the next run. A success raises the temp version
            // before the task's row is deleted.
            for (SynchronizationTask synchronizationTask : list) {

                if (!isNeedSynchronization())
                    break;
                boolean result = synchronizationTask.submit();
                GLogger.i(TAG, "task id:" + synchronizationTask.getTaskId() + ", result:" + result);
                if (!result)
                    break;

                SynchronizationSharedPreferences.addOneTempSynchronizationVersion(
                        getApplicationContext());

                synchronizationTask.removeTask();
            }

            // Passes the stored service version as the target and the native version as the
            // starting point.
            if (isNeedSynchronization()) {
                long version = SynchronizationSharedPreferences
                        .getServiceSynchronizationVersion(getApplicationContext());
                UpdateSynchronizationTask updateSynchronizationTask = new UpdateSynchronizationTask();
                updateSynchronizationTask.setServiceVersion(version);
                updateSynchronizationTask.setVersion(SynchronizationSharedPreferences
                        .getNativeSynchronizationVersion(getApplicationContext()));
                updateSynchronizationTask.setContext(getApplicationContext());
                updateSynchronizationTask.submit();
            }
            // 当网络等任务都完成后
            AddCompositeEffectTask addCompositeEffectTask = new AddCompositeEffectTask();
            addCompositeEffectTask.setContext(getApplicationContext());
            addCompositeEffectTask.setHandler(mHandler);
            addCompositeEffectTask.submit();
        }
    }

    /**
     * Network availability alone decides here.
     */
    private boolean isNeedSynchronization() {
        return SystemUtil.hasNet(getApplicationContext());
    }
}
