/*
 * Runs a background task in the style of AsyncTask, on a pool that AsyncEngine picks.
 * doInBackground runs inside a FutureTask, and its result and any progress are posted through one
 * static Handler to finish and onProgressUpdate. Each request gets a random UUID that is
 * registered with the RequestMonitor, which also receives the executor's name and the start and
 * end times. Status moves from PENDING to RUNNING in executeOnExecutor and to FINISHED in finish,
 * so a request can run at most once.
 */
package com.renbenix.Camera360Lib.async;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.renbenix.Camera360Lib.async.monitor.RequestMonitor;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncRequest<Params, Progress, Result> {
    private static final String TAG = AsyncRequest.class.getSimpleName();

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have a Looper, and every result and progress callback runs on it.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    private final WorkerRunnable<Params, Result> worker;
    private final FutureTask<Result> future;

    /**
     * Set as soon as the worker starts, so done() can tell whether call() has already posted a
     * result and avoid posting a second one.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();

    private volatile Status status = Status.PENDING;

    private Type type = Type.UNKNOWN;
    private Priority priority = Priority.NORMAL;
    private Object tag = "";

    /**
     * Read in a field initializer, which runs before the constructor body, so each request keeps
     * whatever monitor AsyncEngine held when the request was created.
     */
    private final RequestMonitor monitor = AsyncEngine.getInstance().getRequestMonitor();
    private final String requestId;

    public AsyncRequest() {
        worker = new WorkerRunnable<Params, Result>() {
            public Result call() throws Exception {
                taskInvoked.set(true);
                // Lowers the priority of the pool thread so background work does not compete with
                // the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return postResult(doInBackground(params));
            }
        };

        future = new FutureTask<Result>(worker) {
            @Override
            public void run() {
                // FutureTask.run catches exceptions from call(), so the end time is normally
                // recorded even when doInBackground fails; done() runs inside super.run, before
                // setEndTime.
                monitor.setStartTime(requestId, System.currentTimeMillis());
                super.run();
                monitor.setEndTime(requestId, System.currentTimeMillis());
            }

            @Override
            protected void done() {
                try {
                    // After a normal run, taskInvoked is true and nothing more is posted. A future
                    // cancelled before call() started posts null instead. A failure in
                    // doInBackground is rethrown here on the executor thread.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };

        // The anonymous run() reads requestId only when it executes, so assigning it after
        // creating the future is fine. tag is still "" when the request is registered.
        requestId = UUID.randomUUID().toString();
        monitor.createRequestInfo(requestId, tag);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getRequestId() {
        return requestId;
    }

    public Priority getPriority() {
        return priority;
    }

    public Type getType() {
        return type;
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * Returns its argument so call() can hand the same value back to the FutureTask. The varargs
     * constructor wraps the value as a one-element array, which the handler reads as data[0].
     */
    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncRequestResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * The params are stored before submit, because the worker reads them only when call() runs
     * later on the chosen pool. The engine must already be initialized, since its mapper picks the
     * executor.
     */
    public final AsyncRequest<Params, Progress, Result> execute(Params... params) {
        worker.params = params;
        AsyncEngine.getInstance().submit(this);
        return this;
    }

    public final AsyncRequest<Params, Progress, Result> executeOnExecutor(Executor exec) {
        // Only a PENDING request may start; a second call throws whether the first run is still
        // RUNNING or already FINISHED.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // An executor that is not one of the engine's registered pools yields "", and then no name
        // is recorded with the monitor.
        String executorName = AsyncEngine.getInstance().getExecutorName(exec);
        if (!executorName.isEmpty()) {
            monitor.setExecutorName(requestId, executorName);
        }
        // Status is set to RUNNING before onPreExecute and the hand-off to the pool, so a
        // concurrent second start sees RUNNING and throws.
        status = Status.RUNNING;
        onPreExecute();
        exec.execute(future);
        return this;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * Meant to be called from doInBackground. The values are delivered to onProgressUpdate on the
     * handler's thread, and nothing is posted once isCancelled reports true.
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new AsyncRequestResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the handler's thread. Status becomes FINISHED only after onPostExecute or
     * onCancelled returns. The log reads this request's info from the engine's current monitor.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;

        GLogger.i(TAG, "requestId=" + requestId + " finished, and ri="
                + AsyncEngine.getInstance().getRequestMonitor().getRequestInfo(requestId).toString());
    }

    protected abstract Result doInBackground(Params... params);

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    public enum Type {
        SHORT,
        LONG,
        UNKNOWN,
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE,
    }

    private static class InternalHandler extends Handler {
        @Override
        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        public void handleMessage(Message msg) {
            // A result message passes only data[0] to finish, while a progress message passes the
            // whole array to onProgressUpdate.
            AsyncRequestResult result = (AsyncRequestResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result, which is data[0]
                    result.request.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.request.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static class AsyncRequestResult<Data> {
        final AsyncRequest request;
        final Data[] data;

        AsyncRequestResult(AsyncRequest request, Data... data) {
            this.request = request;
            this.data = data;
        }
    }

    /**
     * params is filled by execute before submission and read by call() on the pool thread.
     */
    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }
}
