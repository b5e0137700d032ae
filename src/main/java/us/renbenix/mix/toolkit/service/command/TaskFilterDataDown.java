package us.renbenix.mix.toolkit.service.command;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.CountDownLatch;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.network.excute.GetFilterDataById;
import us.renbenix.mix.toolkit.service.model.TaskFilterDataDownBean;

/**
 * Tells the server that the user downloaded the shared filter (task 1012), so it joins the user's
 * own filters on the server, and fetches its data. Blocks the executor thread until the reply;
 * a failed task stays queued.
 */
public class TaskFilterDataDown extends Task {
    protected static final String TAG = TaskFilterDataDown.class.getName();

    @Override
    public void run() {
        TaskFilterDataDownBean bean = (TaskFilterDataDownBean) getData();
        Bundle bundle = new Bundle();
        bundle.putString("id", bean.getId());
        bundle.putString("userId", bean.getUserId());
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        new GetFilterDataById().execute(ApiConstants.API_URL_DOWNLOAD_FILTER, bundle, new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                result[0] = data;
                isSucceed = data != null;
                latch.countDown();
            }

            @Override
            public void onError(String error) {
                GLogger.i(TAG, "Download filter data failed:" + error);
                isSucceed = false;
                latch.countDown();
            }
        });
        try {
            // the reply comes on the main looper; returns at once if it came already
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isSucceed && mApiCallback != null) {
            mApiCallback.onResponse(result[0]);
        }
    }
}
