/*
 * Feeds tasks into a priority queue supplied by the caller and drained elsewhere. post stamps each
 * task with a low or high value from Priority, records most task types through TaskDataManager,
 * then enqueues it. destroy empties the queue, and buildParam copies a Bundle's string values into
 * a map.
 */
package us.renbenix.mix.toolkit.service;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import us.renbenix.mix.toolkit.service.command.Task;

public class TaskWorker {

    private PriorityBlockingQueue<Task> mQueue;

    public TaskWorker(PriorityBlockingQueue<Task> queue) {
        mQueue = queue;
    }

    /**
     * When no queue was given, the call does nothing: the task is neither given a priority nor
     * stored.
     */
    public void post(Task task, boolean putToFront) {
        if (mQueue != null) {
            if (!putToFront) {
                task.setPrioty(Priority.getInstance().getPriorityLow());
            } else {
                task.setPrioty(Priority.getInstance().getPriotyHight());
            }
            // advertisement (1015) and 1016 tasks are not persisted
            if (task.getType() != 1015 && task.getType() != 1016)
                TaskDataManager.instance().insertTask(task);
            GLogger.v("TaskLog", "put task to queue: task type" + task.getType());
            GLogger.v("TaskLog", "task queue size is: " + mQueue.size());
            // PriorityBlockingQueue hands out first the task that Task.compareTo ranks lowest.
            mQueue.add(task);
        }
    }

    private Map<String, String> buildParam(Bundle params) {
        String key;
        String value;
        Map<String, String> tempParam = new HashMap<>();
        if (params != null) {
            for (Object keyObj : params.keySet()) {
                key = (String) keyObj;
                value = params.getString(key);
                tempParam.put(key, value);
                addBaseParams(tempParam);
                GLogger.i("", "11111 put param:" + key + "/" + value);
            }
        }
        return tempParam;
    }

    private void addBaseParams(Map<String, String> tempParam) {
    }

    public void destroy() {
        mQueue.clear();
    }

}
