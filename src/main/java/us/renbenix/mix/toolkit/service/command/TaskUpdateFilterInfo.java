/*
 * Submits a shared filter as a background task: it uploads the original and edited photos, then
 * sends their etags and colors with the effect data and user fields held in the
 * TaskSubmitFilterInfoBean. While the bean's upload flag is unset, its two etag fields hold local
 * file paths. After both uploads succeed, those fields are overwritten with etags computed by
 * EncryptUtils.getQETAG, so a rerun skips straight to the info call. Each network step reports
 * through an asynchronous callback, and the task blocks on a CountDownLatch until that callback
 * arrives, so run holds its thread for both steps.
 */
package us.renbenix.mix.toolkit.service.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.upload.UploadApi;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.service.model.TaskSubmitFilterInfoBean;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class TaskUpdateFilterInfo extends Task {

    protected static final String TAG = TaskUpdateFilterInfo.class.getName();
    /**
     * Color string returned by the upload of the original photo; it is sent as an argument of the
     * info call.
     */
    private String mOrgPhotoColor;
    private String mEditPhotoColor;
    private TaskSubmitFilterInfoBean mData;
    private int mPhotoSucessIndex = 0; //记录上传图片的成功个数。

    /**
     * Sets isSucceed to true only when the info call returns a non-empty result other than
     * "error". An auth or upload failure sets it to false and returns before the info call.
     */
    public void run() {
        GLogger.i(TAG, "Start submit filter info!");
        mData = (TaskSubmitFilterInfoBean) getData();

        // Both etags are hashed from the local files before the upload step, because that step
        // deletes the files once both uploads succeed.
        // After an earlier successful upload, the bean fields already hold the etags.
        String originEtag = mData.getUpdatePhotoSuccess() ? mData.getOriginEtag() : EncryptUtils.getQETAG(mData.getOriginEtag());
        String effectnEtag = mData.getUpdatePhotoSuccess() ? mData.getEditEtag() : EncryptUtils.getQETAG(mData.getEditEtag());

        // The flag is set only after both uploads succeed, and the fields then take the etags, so
        // a task whose info call failed does not upload again when rerun.
        if (!mData.getUpdatePhotoSuccess()) {

            if (!startUploadPhoto()) {
                isSucceed = false;
                return;
            }

            mData.setUpdatePhotoSuccess(true);
        }

        mData.setOriginEtag(originEtag);
        mData.setEditEtag(effectnEtag);
        String result = startUpdateFilterInfo();
        // startUpdateFilterInfo returns "success", "error", or null when its wait is interrupted
        // before either callback, so in practice only "success" counts.
        if (!TextUtils.isEmpty(result) && !result.equals("error")) {
            isSucceed = true;
            GLogger.i(TAG, "TaskUpdateFilterInfo succeed!");

        } else {
            isSucceed = false;
        }
    }

    /**
     * Returns true only if the auth request and both photo uploads succeed; the calling thread
     * waits until the latch reaches zero.
     */
    private boolean startUploadPhoto() {
        GLogger.i(TAG, "Start upload photo auth!");
        // One count per photo. The auth error handler takes both counts itself, because no upload
        // is started in that case.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        // One-element array so the anonymous callbacks can write the shared result; any failing
        // callback clears it.
        final boolean[] isUploadSucceed = {true};
        // Index 0 is the original photo's path and index 1 the edited one's; the success callback
        // relies on this order to tell which color it received.
        final List<String> paths = new ArrayList<String>();
        paths.add(mData.getOriginEtag());
        paths.add(mData.getEditEtag());

        UploadApi.photoUploadAuth(new ApiCallback<String>() {

            @Override
            public void onResponse(String data, Object... obj) {
                GLogger.i(TAG, "Get upload photo auth succeed!");
                Bundle bundle = (Bundle) obj[0];
                final String url = data;
                final String token = bundle.getString("token");
                final String expires = bundle.getString("expires");

                for (final String path : paths) {
                    GLogger.i(TAG, "Start upload photo:" + path);
                    UploadApi.photoUpload(url, path, token, new ApiCallback() {

                        @Override
                        public void onResponse(Object data, Object... obj) {
                            GLogger.i(TAG, "Upload photo succeed!");
                            String color = (String) data;
                            GLogger.i(TAG, "The color is:" + color);
                            // A reply for the first path is the original photo's color, and a
                            // reply for any other path is the edited photo's color.
                            if (path != null && path.equals(paths.get(0))) {
                                mOrgPhotoColor = color;
                            } else {
                                mEditPhotoColor = color;
                            }
                            countDownLatch.countDown();
                            mPhotoSucessIndex++;
                            // Both files are deleted only when this count reaches 2, meaning both
                            // uploads succeeded; if either upload fails, both files stay.
                            if(mPhotoSucessIndex >= 2){
                                for(String p:paths){
                                    GLogger.i(TAG, "Delete temp at file uploaded:" + p);
                                    FileUtils.deleteFile(p);
                                }
                            }

                        }

                        @Override
                        public void onError(String msg) {
                            GLogger.i(TAG, "Upload photo failed:" + msg);
                            isUploadSucceed[0] = false;
                            countDownLatch.countDown();

                            // After a failed upload, the file is kept so that a rerun can upload
                            // it again.
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                GLogger.i(TAG, "Get upload photo auth failed:" + msg);
                isUploadSucceed[0] = false;
                // Counts down twice, once for each upload that will now never start, so the await
                // below returns.
                countDownLatch.countDown();
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isUploadSucceed[0];
    }

    /**
     * Sends the etags, the two upload colors and fields parsed from the bean's effect JSON, then
     * waits for the single reply.
     */
    private String startUpdateFilterInfo() {
        GLogger.i(TAG, "Start Update filter info!");
        // Counted down by either callback, so a reply before the wait is not missed.
        final CountDownLatch lock = new CountDownLatch(1);
        final List<String> result = new ArrayList<String>();
        // Original first, then edited, the same order used for the upload paths.
        List<String> etagList = new ArrayList<String>();
        etagList.add(mData.getOriginEtag());
        etagList.add(mData.getEditEtag());

        // The same JSON string is parsed here for the name, key, description and filter info, and
        // is also sent raw as its own argument.
        CompositeEffect effects = CompositeEffect.loadFromJsonStr(mData.getData());

        GetFilterInfoApi.updateFilterInfo(
                mData.getId(),
                etagList,
                effects.getJsonFilterInfo(MainApplication.getAppContext()),
                mData.getData(),
                mData.getUserId(),
                mData.getAvatar(),
                mData.getNickName(),
                effects.name,
                mData.getTag(),
                mOrgPhotoColor,
                mEditPhotoColor,
                effects.key,
                effects.description,
                String.valueOf(mData.getPlaza())
                , new ApiCallback() {
                    @Override
                    public void onResponse(Object data, Object... obj) {
                        GLogger.i(TAG, "Update filter info succeed!");
                        result.add("success");
                        lock.countDown();
                    }

                    @Override
                    public void onError(String msg) {
                        GLogger.i(TAG, "Update filter info failed:" + msg);
                        result.add("error");
                        lock.countDown();
                    }
                });

        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null only when the wait was interrupted before either callback added a value.
        return result.size() > 0 ? result.get(0) : null;
    }
}
