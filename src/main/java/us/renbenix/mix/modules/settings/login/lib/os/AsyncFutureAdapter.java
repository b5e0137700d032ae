/*
 * Wraps an inner AsyncFuture so that a caller receives a converted value. get registers one
 * listener on the inner future, and progress and errors pass straight through while the task is
 * not cancelled. The mCancelled flag is the only state this wrapper keeps, and it is shared by
 * get's callbacks and cancel. Whether the task is done comes from the inner future.
 */
package us.renbenix.mix.modules.settings.login.lib.os;

import java.util.concurrent.TimeUnit;

/**
 * Turns the result of another AsyncFuture into this one's through adapte; an exception thrown
 * there reaches onError. After cancel no callback runs.
 */
public abstract class AsyncFutureAdapter<V, T> implements AsyncFuture<V> {
    private final AsyncFuture<T> mFuture;
    /**
     * Volatile so that a cancel made on one thread is seen by callbacks that run on another.
     */
    private volatile boolean mCancelled;

    public AsyncFutureAdapter(AsyncFuture<T> future) {
        mFuture = future;
    }

    public abstract V adapte(T value) throws Exception;

    @Override
    public void get(final AsyncResult<V> result) {
        mFuture.get(new AsyncResult<T>() {
            @Override
            public void onProgress(int progress) {
                if (!mCancelled) {
                    result.onProgress(progress);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!mCancelled) {
                    result.onError(e);
                }
            }

            @Override
            public void onSuccess(T value) {
                // Checked before adapte so that a cancelled task neither converts nor stores
                // anything; for example, PhoneVerify's adapte, which saves the user, is skipped.
                if (mCancelled) {
                    return;
                }
                V adapted;
                try {
                    adapted = adapte(value);
                } catch (Exception e) {
                    result.onError(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onSuccess
                // propagates and does not also reach onError.
                result.onSuccess(adapted);
            }
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the inner future is cancelled, so any callback that arrives
        // during the cancel is dropped.
        mCancelled = true;
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mFuture.isDone();
    }

    /**
     * Results come only through get(AsyncResult).
     */
    @Override
    public V get() {
        throw new UnsupportedOperationException();
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
