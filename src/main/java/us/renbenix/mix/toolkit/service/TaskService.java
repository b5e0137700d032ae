/*
 * Bound Android service that hosts the task worker and executor. On creation it starts both
 * through TaskManager, registers itself as the executor listener, makes sure TaskDataManager has a
 * resolver and posts a CMD_QUERY_DB_LIST task. Clients reach it through ServiceBinder, which
 * builds and posts tasks. When the executor reports the queue empty, the service asks
 * CompletionService to unbind, and onDestroy stops the worker and executor and resets
 * CompletionService.
 */
package us.renbenix.mix.toolkit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.service.command.Task;

/**
 * 异步服务。
 */
public class TaskService extends Service implements TaskExecutor.IWorkerListener {

    public class ServiceBinder extends Binder {

        TaskService getService() {
            return TaskService.this;
        }

        /**
         * 启动异步后台任务
         *
         * @param action
         * @param bean
         * @param apiCallback
         * @param immediate
         */
        public void startTask(int action, BaseBean bean, ApiCallback apiCallback,
                boolean immediate) {
            // 创建任务
            Task task = TaskManager.instance().creatTask(action, bean, apiCallback);
            // 下达任务
            TaskManager.instance().post(task, immediate);
        }

        /**
         * stopSelf alone does not destroy a service that still has bound clients; unbinding
         * through CompletionService is the other half.
         */
        public void stopService() {
            TaskService.this.stopSelf();
            GLogger.v("zhongzheng", "start stop async service");
        }

        public void setCompletion(CompletionService completion) {
            mCompletion = completion;
        }
    }

    private ServiceBinder mBinder = new ServiceBinder();

    private CompletionService mCompletion;

    @Override
    public void onAllExecuted() { // 全部执行
        // Runs on the executor thread; unbinding lets the system destroy this bound service.
        mCompletion.stopService();
    }

    @Override
    public void onPostExecuted(Task task) {
        // These two command types skip the stored-row bookkeeping entirely.
        if (task.getType() == Constants.CMD_GET_ADVERTISEMENT || task.getType() == Constants.CMD_QUERY_DB_LIST) return;
        // Deletes its stored row and re-inserts on failure, so the task is retried on the next
        // db-list replay.
        TaskDataManager.instance().deleteTask(task);
        if (task.isSucceed()) {
            if (task.getApiCallback() != null) {
                // 通知UI
            }
        } else {
            // 失败的任务重新存入数据库
            TaskDataManager.instance().insertTask(task);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed; the service lives through its bindings.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        GLogger.v("zhongzheng", "sync service start");
        TaskManager.instance().startWorker();
        TaskManager.instance().startExcutor();
        // Must follow startExcutor, which creates the executor that this listener is set on.
        TaskManager.instance().setExecutorListener(this);
        if (TaskDataManager.instance().getContent() == null) {
            TaskDataManager.instance().bindContent(getContentResolver());
        }
        // Goes through CompletionService rather than the binder directly, so that class's state
        // decides whether it is buffered or forwarded.
        CompletionService.instance().post(Constants.CMD_QUERY_DB_LIST, null, null, false);
    }

    @Override
    public void onDestroy() {
        GLogger.v("zhongzheng", "sync service destroy");
        TaskManager.instance().stopWorker();
        TaskManager.instance().stopExcutor();
        // Returns CompletionService to its Destroy state so a later post binds again.
        mCompletion.onDestroy();
        mCompletion = null;
        super.onDestroy();
    }
}
