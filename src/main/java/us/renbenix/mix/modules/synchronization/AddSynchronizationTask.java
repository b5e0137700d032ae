/*
 * Synchronization task that sends one queued composite effect to the server, blocking its thread
 * until the asynchronous API callbacks answer. A bean parsed from the queued JSON drives submit.
 * Unless the action is a rename, both photos are hashed with EncryptUtils.getQETAG and uploaded,
 * and each upload returns a color that is stored on the bean. The filter info with etags, colors
 * and user fields is then posted. The local photo copies are deleted only after that post
 * succeeds.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;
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
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class AddSynchronizationTask extends SynchronizationTask {
    private static final String TAG = AddSynchronizationTask.class.getSimpleName();

    /**
     * Set through setBean or the factory, and submit needs it non-null.
     */
    private AddSynchronizationCompositeEffectBean mBean;

    @Override
    public boolean submit() {

        if(!mBean.getIsForRename()){
            String originEtag = "";

            if(mBean.getOrgPath() != null){
                // Without an org path the origin etag stays empty, as in the bulk queue built by
                // AddSynchronizationCompositeEffectService.
                originEtag = EncryptUtils.getQETAG(mBean.getOrgPath());
            }

            // Hashes are computed before the upload but stored on the bean only after it succeeds.
            String editEtag = EncryptUtils.getQETAG(mBean.getEffectPath());
            if(!startUploadPhoto()){
                return false;
            }
            mBean.setOriginEtag(originEtag);
            mBean.setEditEtag(editEtag);
        }

        // For a rename the etags and colors are whatever the queued JSON held, which is empty by
        // default.
        String result = startAddFilterInfo();
        // A null result, which comes from an interrupted wait, fails the same way as "error".
        if(TextUtils.isEmpty(result) || result.equals("error")){
            return false;
        }

        // Reached only after success, so a false return keeps the copied photos on disk.
        FileUtils.deleteFile(mBean.getOrgPath());
        FileUtils.deleteFile(mBean.getEffectPath());
        return true;
    }

    private boolean startUploadPhoto(){
        // Two counts, one per path: each path counts down once on upload success, on upload error
        // or when it is null, and an auth failure counts down twice, so await returns on every
        // callback outcome.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        // A one-element array lets the callbacks change the flag; it starts true, and any failure
        // sets it false.
        final boolean[] isUploadSucceed = new boolean[] {true};
        final List<String> paths = new ArrayList<String>();
        paths.add(mBean.getEffectPath());
        paths.add(mBean.getOrgPath());

        UploadApi.photoUploadAuth(new ApiCallback<String>() {
            @Override
            public void onResponse(final String data, Object... params) {
                GLogger.i(TAG, "Get upload photo auth succeed!");
                // The auth reply carries the upload URL in data and the token in a Bundle passed
                // as the first param.
                Bundle bundle = (Bundle)params[0];
                final String url = data;
                final String token = bundle.getString("token");
                bundle.getString("expires");

                for(final String path : paths){
                    GLogger.i(TAG, "Start upload photo:" + path);
                    if(path != null){
                        UploadApi.photoUpload(url, path, token, new ApiCallback(){
                            @Override
                            public void onResponse(Object data, Object... params) {

                                GLogger.i(TAG, "Upload photo succeed!");
                                // Each color is taken from the upload of its own photo.
                                String color = (String)data;
                                GLogger.i(TAG, "The color is:" + color);
                                // Colors are matched by path, not by list position; if both paths
                                // were equal, both uploads would set only the edit color.
                                if(path.equals(mBean.getEffectPath())){
                                    mBean.setEditColor(color);
                                }else{
                                    mBean.setOriginColor(color);
                                }
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onError(String error) {
                                GLogger.i(TAG, "Upload photo failed:" + error);
                                isUploadSucceed[0] = false;
                                countDownLatch.countDown();
                            }
                        });
                    }else{
                        countDownLatch.countDown();
                    }
                }
            }

            @Override
            public void onError(String error) {
                GLogger.i(TAG, "Get upload photo auth failed:" + error);
                isUploadSucceed[0] = false;
                countDownLatch.countDown();
                countDownLatch.countDown();
            }
        });

        try {
            // An interrupt ends the wait early and returns the flag as it stands.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isUploadSucceed[0];
    }

    private String startAddFilterInfo(){
        GLogger.i(TAG, "Start add filter info!");
        // Counted down by either callback, so a reply before the wait is not missed.
        final CountDownLatch lock = new CountDownLatch(1);
        final List<String> result = new ArrayList<>();
        // The etags go in the order origin, then edit.
        List<String> etags = new ArrayList<>();
        etags.add(mBean.getOriginEtag());
        etags.add(mBean.getEditEtag());
        // The effect JSON is parsed again to supply the filter info, name, key and description.
        CompositeEffect effects= CompositeEffect.loadFromJsonStr(mBean.getData());
        GetFilterInfoApi.addFilterInfo(etags, effects.getJsonFilterInfo(MainApplication.getAppContext()), mBean.getData(), mBean.getUserId(),
                mBean.getAvatar(), mBean.getNickName(), effects.name, mBean.getTag(), mBean.getOriginColor(), mBean.getEditColor(), effects.key, effects.description, String.valueOf(mBean.getPlaza()), null, new ApiCallback() {
                    @Override
                    public void onResponse(Object data, Object... params) {
                        GLogger.i(TAG, "Add filter info succeed!");
                        String url = (String)data;

                        // The server sync version is saved only when a Bundle with a non-zero
                        // actionVersion comes back; a missing key reads as 0 and is skipped.
                        if(params.length >= 1 && params[0] != null && params[0] instanceof Bundle){
                            Bundle bundle = (Bundle)params[0];
                            long version = bundle.getLong("actionVersion");

                            if(version != 0){
                                SynchronizationSharedPreferences.setServiceSynchronizationVersion(mContext, version);
                            }
                        }
                        result.add("success");
                        GLogger.i(TAG, "the url is:" + url);
                        lock.countDown();
                    }

                    @Override
                    public void onError(String error) {
                        GLogger.i(TAG, "Add filter info failed:" + error);
                        result.add("error");
                        lock.countDown();
                    }
                });

        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag; if no reply has arrived by then, null is returned.
            Thread.currentThread().interrupt();
        }

        return (result.size() > 0) ? result.get(0) : null;
    }

    /**
     * Rebuilds the task from JSON in the form written by addCreateAction; the context is needed
     * for the version write in startAddFilterInfo.
     */
    public static AddSynchronizationTask getAddSynchronizationTask(String info, Context context){
        GLogger.i(TAG, "add synchronization info:" + info);
        AddSynchronizationCompositeEffectBean bean = AddSynchronizationCompositeEffectBean.getBean(info);

        AddSynchronizationTask addSynchronizationTask = new AddSynchronizationTask();
        addSynchronizationTask.setBean(bean);
        addSynchronizationTask.setContext(context);

        return addSynchronizationTask;

    }

    public void setBean(AddSynchronizationCompositeEffectBean bean){
        this.mBean = bean;
    }
}
