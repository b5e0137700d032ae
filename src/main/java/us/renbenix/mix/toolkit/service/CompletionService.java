/*
 * Client side of the task service: callers post commands here, and it either forwards them to the
 * bound TaskService binder or holds them until the binding exists. A three-value state field
 * drives post: Destroy starts a bind and buffers the command, Create buffers it, and Start
 * forwards it directly. When the connection arrives, the binder gets a back-reference to this
 * object and the buffer is replayed and cleared. TaskService's onDestroy calls onDestroy here to
 * return to Destroy, so the next post binds again.
 */
package us.renbenix.mix.toolkit.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.BaseBean;

public class CompletionService {

    private static final CompletionService CC_SERVICE_MANAGER = new CompletionService();

    private TaskService.ServiceBinder mTaskService;

    private static final int State_Create = 2;

    private static final int State_Starte = 3;

    private static final int State_Destroy = 4;

    /**
     * Starts in Destroy, so the first post starts a bind.
     */
    private int mState = State_Destroy;

    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            try {
                // Losing the connection asks the service to stop itself; any failure here is only
                // printed.
                mTaskService.stopService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mTaskService = (TaskService.ServiceBinder) service;
            // Gives the service a path back to stopService and onDestroy on this object.
            mTaskService.setCompletion(CompletionService.this);
            GLogger.v("zhongzheng","set state start");
            // Set before the replay, so any post made from here on goes straight to the binder
            // instead of the buffer.
            mState = State_Starte;
            // 开始处理未执行完成的task
            startUnExcuteTasks();
        }
    };

    private Context mContext;

    private class TaskInfo {
        int action;

        BaseBean bean;

        ApiCallback apiCallback;

        boolean immediate;
    }

    /**
     * Commands posted before the binder is connected, kept in posting order until they are
     * replayed and cleared.
     */
    private List<TaskInfo> mTaskInfo = new ArrayList<TaskInfo>();

    private CompletionService() {
        mContext = MainApplication.getAppContext();
    }

    // 启动未完成的task
    private void startUnExcuteTasks() {
        if(mTaskInfo.size() > 0) {
            for(TaskInfo task  :mTaskInfo) {
                mTaskService.startTask(task.action, task.bean, task.apiCallback, task.immediate);
            }
            // Cleared only after every buffered task has been handed to the binder.
            releaseTask();
        }
    }

    public void onCreate() {
        Intent intent = new Intent(mContext, TaskService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
        // so the Create state covers the gap.
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        GLogger.v("zhongzheng","set state create");
        mState = State_Create;
    }

    public static CompletionService instance() {
        return CC_SERVICE_MANAGER;
    }

    public void post(int action, BaseBean bean, ApiCallback apiCallback, boolean immediate) {
        if(mState == State_Starte) {
            GLogger.v("zhongzheng","post current state is start");
            mTaskService.startTask(action, bean, apiCallback, immediate);
        } else if(mState == State_Destroy) {
            GLogger.v("zhongzheng","post current state is destroy");
            // An exit command posted while unbound is dropped and does not start a bind.
            if(action != Constants.CMD_EXIT) {
                saveTask(action, bean, apiCallback, immediate);
                onCreate();
            }
        } else if(mState == State_Create) {
            GLogger.v("zhongzheng","post current state is create");
            saveTask(action, bean, apiCallback, immediate);
        }
    }

    private void saveTask(int action, BaseBean bean, ApiCallback apiCallback, boolean immediate) {
        TaskInfo task = new TaskInfo();
        task.action = action;
        task.apiCallback = apiCallback;
        task.bean = bean;
        task.immediate = immediate;
        mTaskInfo.add(task);
    }

    public void stopService() {
        // Unbinds only while connected and while the binder's process is alive; the state is not
        // changed here, because that happens in onDestroy.
        if(mState != State_Destroy && mTaskService != null && mTaskService.isBinderAlive() && mContext != null) {
            // 开始停止service
            GLogger.v("zhongzheng","start stop service");
            mContext.unbindService(conn);
        }
    }
    private void releaseTask() {
        mTaskInfo.clear();
    }


    public void onDestroy() {
       // Hands anything still buffered to the binder before the reference is dropped.
       startUnExcuteTasks();
        mTaskService = null;
        GLogger.v("zhongzheng","set state destroy");
        mState = State_Destroy;
    }
}
