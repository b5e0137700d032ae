/*
 * Worker thread that drains a shared blocking queue one task at a time, calling create, run and
 * destroy on each task. After each task it reports onPostExecuted to the listener and, if the
 * queue is then empty, onAllExecuted. A TaskExit task clears the queue and reports onAllExecuted
 * before the loop ends. An interrupt while waiting also ends the loop, as does the force-close
 * flag when it is seen after a task.
 */
package us.renbenix.mix.toolkit.service;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.BlockingQueue;

import us.renbenix.mix.toolkit.service.command.Task;
import us.renbenix.mix.toolkit.service.command.TaskExit;

public class TaskExecutor extends Thread {

    private static final String TAG = TaskExecutor.class.getName();

    private BlockingQueue<Task> mQueue;

    private boolean mForceClose = false;

    private IWorkerListener mListener;

    private String testPriority = "";

    public interface IWorkerListener {

        public void onPostExecuted(Task task);

        public void onAllExecuted();

    }

    public TaskExecutor(BlockingQueue<Task> queue) {
        mQueue = queue;
        setName("CC Service worker thread");
    }

    public void setWorkerListener(IWorkerListener listener) {
        mListener = listener;
    }

    public void setForceClose() {
        mForceClose = true;
    }

    @Override
    public void run() {
        // 从阻塞队列中提取任务,创建runnable任务
        GLogger.v("zhongzheng","start TaskExecutor");
        while (true) {
            Task task = null;
            try {
                GLogger.v("zhongzheng","start waiting for take:" + mQueue.size());
                // Blocks until a task arrives; an interrupt from stopExcutor lands here.
                task = mQueue.take();
                GLogger.v("zhongzheng","Task taked:" + mQueue.size() );
                if (task instanceof TaskExit) {
                    // Tasks still queued behind the exit are discarded without running.
                    mQueue.clear();
                    if (mListener != null) {
                        mListener.onAllExecuted();
                    }
                    break;
                }
                if (task != null) {
                    try {
                        task.create();
                        task.run();
                        task.destroy();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        GLogger.v("zhongzheng","Task execution got exception");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                GLogger.v("zhongzheng","Taking got exception");
                break;
            }
            GLogger.v("zhongzheng","task excute: task type" + task.getType());
            testPriority += " id: " + task.getPrioty();

            // Checked only after a task finishes; a force close skips the listener for that task.
            if (mForceClose) {
                break;
            }

            if (mListener != null) {
                mListener.onPostExecuted(task);
            }
            if (mQueue.size() == 0 ) {
                if(mListener != null) mListener.onAllExecuted();
            }
        }
        return;
    }
}
