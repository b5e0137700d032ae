/*
 * Holds the download tasks shared between callers and the download service in one lazily created
 * instance. addTask appends to a first-in, first-out queue that the service drains one task per
 * start command. Tasks with a pack id also go into a list used for progress lookups until the
 * service removes them on success or failure. Every method that touches the collections is
 * synchronized, because the service's worker threads call in concurrently.
 */
package us.renbenix.mix.modules.filterstore.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class DownLoadManger {
    private static DownLoadManger mDownLoadManger;

    public static DownLoadManger getInstance() {
        if (mDownLoadManger == null) {
            mDownLoadManger = new DownLoadManger();
        }
        return mDownLoadManger;
    }

    /**
     * Pending tasks in arrival order, consumed by getTask.
     */
    private LinkedList<Task> mTaskQueue = new LinkedList<>();

    /**
     * Tasks with a non-empty pack id, kept for progress lookups until removeTask; the service also
     * adds per-pack tasks here directly.
     */
    private ArrayList<Task> mQueueList = new ArrayList<>();

    private DownLoadManger() {

    }

    public synchronized void addTask(Context context, Task task) {
        mTaskQueue.add(task);
        if (!TextUtils.isEmpty(task.packId)) {
            mQueueList.add(task);
        }
        // Each call starts the service once, and the queue entry is added first so onStartCommand
        // finds it.
        Intent service = new Intent(context, DownLoadService.class);
        context.startService(service);
    }

    public synchronized Task getTask() {
        if (mTaskQueue.isEmpty()) {
            return null;
        }

        return mTaskQueue.removeFirst();
    }

    public synchronized boolean hasTask() {
        return !mTaskQueue.isEmpty();
    }

    public synchronized int getTaskProgress(String packId) {
        for (Task task : mQueueList) {
            if (packId.equals(task.packId)) {
                return task.progress;
            }
        }
        // Returns 0 when no task has this pack id, which includes after removeTask has run for it.
        return 0;
    }

    public synchronized void removeTask(String packId) {
        for (Task task : mQueueList) {
            if (packId.equals(task.packId)) {
                mQueueList.remove(task);
                // Leaving the loop right after the removal avoids a
                // ConcurrentModificationException from the iterator.
                break;
            }
        }
    }

    public synchronized void addQueueTask(Task task) {
        mQueueList.add(task);
    }

    public synchronized Task getQueueTask(String packId) {
        for (Task task : mQueueList) {
            if (packId.equals(task.packId)) {
                return task;
            }
        }

        return null;
    }

    public synchronized ArrayList<Task> getDownloadingList() {
        // Returns a copy, so callers can iterate without the lock while workers change the list.
        return new ArrayList<>(mQueueList);
    }
}
