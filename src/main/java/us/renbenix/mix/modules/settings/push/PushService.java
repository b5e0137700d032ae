/*
 * A started service that takes push JSON from the "json" intent extra, parses it and queues it on
 * a single PushThread worker. All steps in onStartCommand run under one lock. If the message does
 * not parse and the "activity" folder under the push path holds no .json file, no worker is
 * started. Otherwise the live worker is reused, or a new one is created and started. A null bean
 * is still queued when only activity files are present. onDestroy clears the worker.
 */
package us.renbenix.mix.modules.settings.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 推送service，统一处理intent中传入的推送数据。
 */
public class PushService extends Service {
    static public String TAG = "GexinSdkDemo";

    /**
     * 同步处理不同intent中的推送数据用
     */
    private final byte[] lock = new byte[0];
    private PushThread thread = null;

    /**
     * activity 路径，为null时才初始化
     */
    private String activityPath = null;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            if (intent == null) {
                // A null intent carries no message, so the service asks not to be recreated.
                return Service.START_NOT_STICKY;
            }
            String json = intent.getStringExtra("json");
            GLogger.i(TAG, "pushservice json: " + json);
            boolean activity = false;
            // Built once and cached; if the push path is null it is tried again on the next
            // command.
            if (activityPath == null) {
                String pushPath = PushThread.getPushPath(this);
                if (pushPath == null) {
                    activityPath = null;
                } else {
                    // E.g. a push path "/x/push" gives "/x/push/activity".
                    activityPath = pushPath + File.separator + "activity";
                }
            }
            if (activityPath != null) {
                File directory = new File(activityPath);
                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".json");
                        }
                    });
                    if (files != null && files.length > 0) {
                        activity = true;
                    }
                }
            }
            PushBean bean = PushBean.getPushBean(json);
            if (bean == null&&activity == false) {
                // 没有推送数据也没有activity文件时不启动线程
                return Service.START_NOT_STICKY;
            }
            // A new worker is made only when none exists or the previous one has ended. The bean
            // is queued before that worker starts, so it cannot finish and stop without it.
            boolean fresh = thread == null || !thread.isAlive();
            if (fresh) {
                thread = new PushThread(this);
            }
            thread.addPushBean(bean);
            if (fresh) {
                thread.start();
            }
            // Asks the system to redeliver this intent if the service is killed before it stops.
            return Service.START_REDELIVER_INTENT;

        }

    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            // Clears the worker and drops it, so a later start creates a new one.
            thread.clear();
            thread = null;
        }
    }

}
