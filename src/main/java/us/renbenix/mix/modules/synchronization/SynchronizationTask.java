/*
 * Base for queued sync actions. getTask turns a stored type code and info string into a concrete
 * task. submit performs the action and reports success, and removeTask deletes the task's queue
 * row by id through SynchronizationManager.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;

public abstract class SynchronizationTask {
    public final static int ADD_TYPE = 1;
    public final static int DELETE_TYPE = 2;

    protected int mTaskId;
    protected Context mContext;

    /**
     * Type 1 builds an add task, 2 a delete task and 4 (STATUS_RENAME) a rename task. Any other
     * code returns null.
     */
    public static SynchronizationTask getTask(int type, String info, Context context) {
        SynchronizationTask task = null;
        if (type == ADD_TYPE) {
            task = AddSynchronizationTask.getAddSynchronizationTask(info, context);
        } else if (type == DELETE_TYPE) {
            task = DeleteSynchronizationTask.getDeleteSynchronizationTask(info, context);
        } else if (type == SynchronizationModelHelper.STATUS_RENAME) {
            task = RenameSynchronizationTask.renameSynchronizationTask(info, context);
        }
        return task;
    }

    public abstract boolean submit();

    /**
     * Uses mContext and mTaskId, so setContext and setTaskId must have been called first.
     */
    public void removeTask() {
        SynchronizationManager.getInstance(mContext).deleteAction(mTaskId);
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

}
