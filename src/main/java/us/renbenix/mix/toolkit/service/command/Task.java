/*
 * Defines the common base for queued jobs: each Task is a Runnable carrying a type code, a data
 * bean, an optional caller callback and a priority, and it orders itself against other tasks by
 * that priority. Subclasses implement run and report their outcome through isSucceed. A monitor
 * object, and a ready-made callback that notifies it, are offered to subclasses.
 */
package us.renbenix.mix.toolkit.service.command;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.BaseBean;

public abstract class Task implements Runnable, Comparable<Task> {

    protected static final String TAG = Task.class.getName();
    protected ApiCallback mApiCallback;
    private int mType;
    protected BaseBean mBean;
    private int mPriority;
    /**
     * Zero-length array used only as a monitor for the synchronized blocks in mTaskCallBack.
     */
    protected final byte[] lock = new byte[0];// 锁
    protected boolean isSucceed = false;

    public void setApiCallback(ApiCallback apiCallback) {
        mApiCallback = apiCallback;
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return this.mType;
    }

    public void setData(BaseBean data) {
        mBean = data;
    }

    public BaseBean getData() {
        return mBean;
    }

    public void setPrioty(int prioty) {
        this.mPriority = prioty;
    }

    public int getPrioty() {
        return this.mPriority;
    }

    public boolean isSucceed() {
        return isSucceed;
    }


    private ApiCallback mTaskCallBack = new ApiCallback() {

        @Override
        public void onResponse(Object result, Object... params) {
            GLogger.i(TAG, "Add filter info succeed!");
            synchronized (lock) {
                lock.notify();// 解锁
            }
        }

        @Override
        public void onError(String error) {
            GLogger.i(TAG, "Add filter info failed:" + error);
            isSucceed = false;
            synchronized (lock) {
                lock.notify();// 解锁
            }
        }
    };

    protected ApiCallback getTaskCallBack() {
        return mTaskCallBack;
    }

    public void create() {
        if (mBean == null) {
        }
    }

    public void destroy() {
    }

    @Override
    public abstract void run();

    @Override
    public int compareTo(Task another) {
        // Orders by ascending priority, using comparisons instead of subtraction so extreme values
        // cannot overflow; for example 3 against 7 gives -1, so in a PriorityBlockingQueue the
        // task with priority 3 is taken first.
        return this.mPriority > another.mPriority ? 1 : (this.mPriority < another.mPriority ? -1 : 0);
    }
}
