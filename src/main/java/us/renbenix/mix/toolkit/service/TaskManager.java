/*
 * Singleton that builds tasks from command codes and owns the priority queue shared by the worker
 * and the executor thread. getCommand and getTaskBean map each command constant to its Task
 * subclass and bean type; any code without a case, such as CMD_SCAN, throws
 * UnsupportedOperationException. The executor must be started before setExecutorListener is
 * called, and post drops tasks while no worker exists. Stopping either side nulls its field, so
 * the next start call builds a fresh one over the same queue.
 */
package us.renbenix.mix.toolkit.service;

import android.text.TextUtils;

import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.service.command.Task;
import us.renbenix.mix.toolkit.service.command.TaskExit;
import us.renbenix.mix.toolkit.service.command.TaskFilterDataDown;
import us.renbenix.mix.toolkit.service.command.TaskGetAdvertisement;
import us.renbenix.mix.toolkit.service.command.TaskQueryDBList;
import us.renbenix.mix.toolkit.service.command.TaskSubmitFilterInfo;
import us.renbenix.mix.toolkit.service.command.TaskUpdateFilterInfo;
import us.renbenix.mix.toolkit.service.model.TaskFilterDataDownBean;
import us.renbenix.mix.toolkit.service.model.TaskSubmitFilterInfoBean;

public class TaskManager {

    private static final TaskManager TASK_MANAGER = new TaskManager();

    private PriorityBlockingQueue<Task> mQueue;

    private TaskWorker mServiceTaskWorker;

    private TaskExecutor mTaskExecutor;

    private TaskManager() {
        // With no comparator, tasks leave the queue in the natural order defined by Task's
        // compareTo.
        mQueue = new PriorityBlockingQueue<Task>();
    }

    public static TaskManager instance() {
        return TASK_MANAGER;
    }

    public Task getCommand(int cmd) {
        Task task;
        switch (cmd) {
            case Constants.CMD_EXIT: {
                task = new TaskExit();
                break;
            }

            case Constants.CMD_DOWN_FILTER_DATA: {
                task = new TaskFilterDataDown();
                break;
            }

            case Constants.CMD_SUBMIT_FILTER_INFO: {
                task = new TaskSubmitFilterInfo();
                break;
            }

            case Constants.CMD_UPDATE_FILTER_INFO: {
                task = new TaskUpdateFilterInfo();
                break;
            }

            case Constants.CMD_GET_ADVERTISEMENT: {
                task = new TaskGetAdvertisement();
                break;
            }

            case Constants.CMD_QUERY_DB_LIST: {
                task = new TaskQueryDBList();
                break;
            }


            default: {
                throw new UnsupportedOperationException("Unsupported command:" + cmd);
            }
        }

        // Stores the command code on the task; TaskService and TaskDataManager read it back
        // through getType.
        task.setType(cmd);

        return task;
    }

    public BaseBean getTaskBean(int cmd, String json) {
        BaseBean bean = null;
        switch (cmd) {
            case Constants.CMD_EXIT: {
                break;
            }

            case Constants.CMD_DOWN_FILTER_DATA: {
                bean = new TaskFilterDataDownBean();
                break;
            }

            case Constants.CMD_SUBMIT_FILTER_INFO: {
                bean = new TaskSubmitFilterInfoBean();
                break;
            }

            case Constants.CMD_UPDATE_FILTER_INFO: {
                // Update commands reuse the submit bean type.
                bean = new TaskSubmitFilterInfoBean();
                break;
            }

            // These two, like exit, have no bean and return null.
            case Constants.CMD_GET_ADVERTISEMENT: {
                break;
            }
            case Constants.CMD_QUERY_DB_LIST: {
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unsupported command:" + cmd);
            }
        }

        // JSON is parsed only into a non-null bean with non-empty text; a JSONException is printed
        // and the bean is still returned.
        if(bean != null && !TextUtils.isEmpty(json)) {
            try {
                bean.parseJsonToObj(json);
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    public void startWorker() {
        // Lazy and idempotent: a second call reuses the existing worker.
        if (mServiceTaskWorker == null) {
            mServiceTaskWorker = new TaskWorker(mQueue);
        }
    }

    public void stopWorker() {
        if (mServiceTaskWorker != null) {
            mServiceTaskWorker.destroy();
        }
        mServiceTaskWorker = null;
    }

    public void startExcutor() {
        // The thread starts once per instance; a later call does nothing until stopExcutor clears
        // the field.
        if (mTaskExecutor == null) {
            mTaskExecutor = new TaskExecutor(mQueue);
            mTaskExecutor.start();
        }
    }

    public void setExecutorListener(TaskExecutor.IWorkerListener listener) {
        // Throws NullPointerException unless startExcutor ran first, which is the order
        // TaskService.onCreate uses.
        mTaskExecutor.setWorkerListener(listener);
    }

    public void stopExcutor() {
        if (mTaskExecutor != null && mTaskExecutor.isAlive()) {
            // The flag stops the loop after a running task ends, and the interrupt wakes a thread
            // blocked in take.
            mTaskExecutor.setForceClose();
            try {
                mTaskExecutor.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared even when the thread was already dead, so startExcutor can create a new one.
        mTaskExecutor = null;
    }

    public Task creatTask(int action, BaseBean bean, ApiCallback apiCallback) {
        Task task = getCommand(action);

        // Null arguments leave the task's own defaults in place.
        if (bean != null) {
            task.setData(bean);
        }

        if (apiCallback != null) {
            task.setApiCallback(apiCallback);
        }

        return task;
    }

    public void post(Task task, boolean immediate) {
        // Silently ignored when the worker has not been started.
        if (mServiceTaskWorker != null) mServiceTaskWorker.post(task, immediate);
    }
}
