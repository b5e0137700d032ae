/*
 * Sends a filter rename request for the bean's user and blocks until the network callback reports
 * back, which turns the asynchronous API into a boolean result. The static factory builds the task
 * from a JSON string and a context; both the bean and the context must be set before submit runs.
 * On success, a nonzero server action version is saved as the synchronization version.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;

public class RenameSynchronizationTask extends SynchronizationTask {
    private static final String TAG = RenameSynchronizationTask.class.getSimpleName();

    private RenameSynchronizationCompositeEffectBean mBean;

    @Override
    public boolean submit() {
        // The single-count latch lets the calling thread wait for whichever callback fires first.
        // The one-element array holds the result because the anonymous callback can only capture
        // effectively final variables.
        final CountDownLatch lock = new CountDownLatch(1);
        final boolean[] isRenameSucceed = {false};
        // With a null or empty user id, no request is sent and submit returns false at once.
        if (mBean.getUserId() != null && !mBean.getUserId().isEmpty()) {
            GetFilterInfoApi.renameFilter(mBean.getUserId(), mBean.getNewName(), mBean.getFilterKey(), new ApiCallback() {
                @Override
                public void onResponse(Object data, Object... params) {
                    GLogger.i(TAG, "rename filter succeed:" + data);
                    // A missing or unparsable actionVersion is swallowed, so the rename still
                    // counts as succeeded.
                    try {
                        JSONObject dataJson = new JSONObject(data.toString());
                        long actionVersion = dataJson.getLong("actionVersion");
                        // A zero version leaves the stored synchronization version unchanged.
                        if (actionVersion != 0) {
                            SynchronizationSharedPreferences.setServiceSynchronizationVersion(mContext, actionVersion);
                        }
                    } catch (JSONException e) {
                        ;
                    }
                    isRenameSucceed[0] = true;
                    lock.countDown();
                }

                @Override
                public void onError(String error) {
                    GLogger.i(TAG, "rename filter info failed:" + error);
                    isRenameSucceed[0] = false;
                    lock.countDown();
                }
            });
            // Blocks this thread until onResponse or onError counts down. An interrupt ends the
            // wait with whatever result is set so far.
            try {
                lock.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isRenameSucceed[0];
    }

    public static RenameSynchronizationTask renameSynchronizationTask(String info, Context context) {
        RenameSynchronizationCompositeEffectBean bean = RenameSynchronizationCompositeEffectBean.getBean(info);
        RenameSynchronizationTask task = new RenameSynchronizationTask();
        task.setBean(bean);
        task.setContext(context);
        return task;
    }

    public void setBean(RenameSynchronizationCompositeEffectBean bean) {
        this.mBean = bean;
    }
}
