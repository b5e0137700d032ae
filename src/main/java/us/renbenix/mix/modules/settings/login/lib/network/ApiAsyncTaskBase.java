package us.renbenix.mix.modules.settings.login.lib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.Camera360Lib.network.HttpRequestBase;

import java.util.concurrent.TimeUnit;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFuture;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * Base of the account API calls: get(AsyncResult) builds the request and hands it to execute,
 * which sends it on the app's Volley queue with the login retry policy; the request passes its
 * answer to postResponse or postError, which call back on the main thread. cancel drops the
 * request.
 */
public abstract class ApiAsyncTaskBase<T> implements AsyncFuture<T> {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected Context mContext;
    private HttpRequestBase<?> mRequest;
    private volatile boolean mCancelled;

    public ApiAsyncTaskBase(Context context) {
        mContext = context;
    }

    protected void execute(HttpRequestBase<?> request) {
        if (mCancelled) {
            return;
        }
        mRequest = request;
        request.setRetryPolicy(LoginConfig.getRetryPolicy());
        request.execute();
    }

    public static <X> void postResponse(final AsyncResult<X> result, final X response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                result.onSuccess(response);
            }
        });
    }

    public static void postError(final AsyncResult<?> result, final Exception e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                result.onError(e);
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        if (mRequest != null) {
            mRequest.cancel();
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mCancelled || (mRequest != null && mRequest.hasHadResponseDelivered());
    }

    /**
     * Results come only through get(AsyncResult).
     */
    @Override
    public T get() {
        throw new UnsupportedOperationException();
    }

    @Override
    public T get(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
