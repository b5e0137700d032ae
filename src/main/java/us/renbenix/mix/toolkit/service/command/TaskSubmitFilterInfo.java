/*
 * Publishes a user's filter: on a first run it uploads the original and edited photos, then it
 * sends the filter's details to the server. run computes the QETAG of both local files and has
 * startUploadPhoto get an upload token and upload both files. It then swaps the paths for the
 * tags, marks the upload done and stores the task again, so a later run goes straight to
 * startAddFilterInfo. Both helpers turn asynchronous API calls into blocking ones with a
 * CountDownLatch, and isSucceed records whether the whole sequence finished.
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
import us.renbenix.mix.toolkit.service.TaskDataManager;
import us.renbenix.mix.toolkit.service.model.TaskSubmitFilterInfoBean;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class TaskSubmitFilterInfo extends Task {
    protected static final String TAG = TaskSubmitFilterInfo.class.getName();
    private TaskSubmitFilterInfoBean mData;
    private int mPhotoSucessIndex = 0;

    @Override
    public void run() {
        GLogger.i(TAG, "Start submit filter info!");
        mData = (TaskSubmitFilterInfoBean) getData();
        // Before the upload the bean's etag fields hold local file paths; afterwards they hold the
        // tags.
        if (!mData.getUpdatePhotoSuccess()) { // is need upload photo
            // The tags are computed before uploading because startUploadPhoto deletes both files
            // once both uploads succeed.
            String originEtag = EncryptUtils.getQETAG(mData.getOriginEtag());
            String effectnEtag = EncryptUtils.getQETAG(mData.getEditEtag());

            // On failure nothing is updated, so the stored task still holds the paths and a rerun
            // tries the upload again.
            if (!startUploadPhoto()) {
                isSucceed = false;
                return;
            }

            mData.setUpdatePhotoSuccess(true);
            mData.setOriginEtag(originEtag);
            mData.setEditEtag(effectnEtag);
            // Deleting and inserting again replaces the stored copy with the updated bean, so the
            // upload flag and tags survive if the add step then fails.
            TaskDataManager.instance().deleteTask(this);
            TaskDataManager.instance().insertTask(this);
        }
        String result = startAddFilterInfo();
        // Empty covers a wait that ended before any callback.
        if (TextUtils.isEmpty(result) || result.equals("error")) {
            isSucceed = false;
            return;
        }
        isSucceed = true;
        GLogger.i(TAG, "TaskSubmitFilterInfo succeed!");
    }

    private boolean startUploadPhoto() {
        GLogger.i(TAG, "Start upload photo auth!");
        // Two counts, one per photo upload; a single array element serves as a result flag the
        // anonymous callbacks can change.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        final boolean[] isUploadSucceed = {true};
        final List<String> paths = new ArrayList<String>();
        // At this point the etag fields hold local file paths; the original photo is listed first.
        paths.add(mData.getOriginEtag());
        paths.add(mData.getEditEtag());
        UploadApi.photoUploadAuth(new ApiCallback<String>() {
            @Override
            public void onResponse(String url, Object... params) {
                GLogger.i(TAG, "Get upload photo auth succeed!");
                // The auth call passes a Bundle holding the token as its first extra parameter.
                Bundle apiParam = (Bundle) params[0];
                String uploadUrl = url;
                String token = apiParam.getString("token");
                apiParam.getString("expires");
                for (final String path : paths) {
                    GLogger.i(TAG, "Start upload photo:" + path);
                    UploadApi.photoUpload(uploadUrl, path, token, new ApiCallback() {
                        @Override
                        public void onResponse(Object data, Object... params) {
                            GLogger.i(TAG, "Upload photo succeed!");
                            // Counts successful uploads across both callbacks. At 2, both local
                            // files are deleted.
                            mPhotoSucessIndex++;
                            // The upload response is a color string, stored as the original or the
                            // edited color depending on which marker the path contains.
                            String color = (String) data;
                            GLogger.i(TAG, "The color is:" + color);
                            if (mPhotoSucessIndex >= 2) {
                                for (String p : paths) {
                                    GLogger.i(TAG, "Delete temp at file uploaded:" + p);
                                    FileUtils.deleteFile(p);
                                }
                            }
                            //set org&eff color

                            if (path != null && path.contains("upload_org_pic")) {
                                mData.setOrgColor(color);
                            }
                            if (path != null && path.contains("upload_eft_pic")) {
                                mData.setEditColor(color);
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onError(String errorInfo) {
                            GLogger.i(TAG, "Upload photo failed:" + errorInfo);
                            isUploadSucceed[0] = false;
                            countDownLatch.countDown();
                            // After a failed upload, the file is kept so that a rerun can upload
                            // it again.
                        }
                    });
                }
            }

            @Override
            public void onError(String errorInfo) {
                GLogger.i(TAG, "Get upload photo auth failed:" + errorInfo);
                isUploadSucceed[0] = false;
                // Without a token no upload starts, so both counts are released here to end the
                // wait.
                countDownLatch.countDown();
                countDownLatch.countDown();
            }
        });

        try {
            // Returns only after both uploads, or the auth failure, have counted down, or on
            // interrupt.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isUploadSucceed[0];
    }

    private String startAddFilterInfo() {
        GLogger.i(TAG, "Start add filter info!");
        final CountDownLatch lock = new CountDownLatch(1);
        final List<String> result = new ArrayList<String>();

        List<String> etagList = new ArrayList<String>();
        // Etags are sent original first, then edited.
        etagList.add(mData.getOriginEtag());
        etagList.add(mData.getEditEtag());

        // The filter definition is the JSON held in the bean's data; it is parsed for name, key,
        // description, creation time and visibility, and also sent raw.
        CompositeEffect effects = CompositeEffect.loadFromJsonStr(mData.getData());
        GLogger.i(TAG, "the filter key is: " + effects.key);
        GLogger.i(TAG, "the filter org color is: " + mData.getOrgColor());
        GLogger.i(TAG, "the filter effect color is: " + mData.getEditColor());
        // Visibility is inverted into a flag: a visible effect sends "0" and a hidden one "1".
        GetFilterInfoApi.addFilterInfo2(etagList, effects.getJsonFilterInfo(MainApplication.getAppContext()), mData.getData(),
                mData.getUserId(), mData.getAvatar(), mData.getNickName(), effects.name, mData.getTag(),
                mData.getOrgColor(), mData.getEditColor(), effects.key, effects
                        .description, String.valueOf(mData.getPlaza()), null,
                String.valueOf(effects.createTime), effects.mIsVisible ? "0" : "1", "1",
                mData.getVersion(), mData.getEffect_checklist(), new ApiCallback() {
                    @Override
                    public void onResponse(Object data, Object... params) {
                        GLogger.i(TAG, "Add filter info succeed!");
                        String url = (String) data;
                        result.add("success");
                        GLogger.i(TAG, "the url is:" + url);
                        lock.countDown();
                    }

                    @Override
                    public void onError(String errorInfo) {
                        GLogger.i(TAG, "Add filter info failed:" + errorInfo);
                        result.add("error");
                        lock.countDown();
                    }
                });
        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returns "success", "error", or null if the wait ended before a callback.
        return result.size() > 0 ? result.get(0) : null;
    }
}
