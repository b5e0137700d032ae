/*
 * Synchronization task that deletes one filter on the server by its key and user id, blocking
 * until the callback answers. Success depends only on whether onError was called. The response
 * JSON is read for actionVersion, which is saved as the server sync version.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;

public class DeleteSynchronizationTask extends SynchronizationTask {

    private static final String TAG = DeleteSynchronizationTask.class.getSimpleName();

    private DeleteSynchronizationCompositeEffectBean mBean;

    @Override
    public boolean submit() {

        // Counted down once by either callback, so await returns on both outcomes.
        final CountDownLatch lock = new CountDownLatch(1);
        final boolean[] isUploadSucceed = new boolean[] {true};

        GetFilterInfoApi.deleteFilter(mBean.getFilterKey(), mBean.getUserId(), new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                GLogger.i(TAG, "delete filter info succeed:" + data);
                String url = (String)data;

                JSONObject jsonObject = null;
                try {
                    // The response data is parsed as JSON; a parse failure or a missing
                    // actionVersion is logged, and the delete still counts as success.
                    jsonObject = new JSONObject(url);
                    long version = jsonObject.getLong("actionVersion");
                    // Unlike the add task, a version of 0 is saved here too.
                    SynchronizationSharedPreferences.setServiceSynchronizationVersion(mContext, version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lock.countDown();
            }

            @Override
            public void onError(String error) {
                GLogger.i(TAG, "delete filter info failed:" + error);
                isUploadSucceed[0] = false;
                lock.countDown();
            }
        });

        try {
            lock.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait and returns the flag as it stands, which is true unless
            // onError has already run.
            e.printStackTrace();
        }


        return isUploadSucceed[0];
    }

    /**
     * Factory that parses the queued JSON into a bean; submit needs that bean to be non-null.
     */
    public static DeleteSynchronizationTask getDeleteSynchronizationTask(String info, Context context){
        DeleteSynchronizationCompositeEffectBean bean = DeleteSynchronizationCompositeEffectBean.getBean(info);

        DeleteSynchronizationTask deleteSynchronizationTask = new DeleteSynchronizationTask();
        deleteSynchronizationTask.setBean(bean);
        deleteSynchronizationTask.setContext(context);

        return deleteSynchronizationTask;
    }

    public void setBean(DeleteSynchronizationCompositeEffectBean bean){
        this.mBean = bean;
    }
}
