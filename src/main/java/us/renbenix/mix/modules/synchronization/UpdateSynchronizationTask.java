/*
 * Pulls filter changes from the server page by page, five actions per request. Paging starts at
 * the local version and ends once it reaches the server's action version, and each filter is
 * stored with its icon through SynchronizationManager. Every request completes through a callback
 * while this thread waits on a latch, so submit must run on a thread other than the one delivering
 * callbacks. Full success stores the server version as native, temp and service versions and
 * refreshes the effect order. Any failure deletes all downloaded effects instead. submit returns
 * false only when no user is logged in.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.utils.LocaleSupport;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * 更新用户动作，一次更新步长为5
 */
public class UpdateSynchronizationTask extends SynchronizationTask {

    private static final String TAG = UpdateSynchronizationTask.class.getSimpleName();
    private long mVersion;
    private long mServiceVersion;
    /**
     * Hides the inherited field. The overridden setContext fills only this one, and submit reads
     * only this one.
     */
    private Context mContext;
    private static final int STEP = 5;
    /**
     * Carries the response text from the callback to the waiting thread. The latch's countDown
     * happens-before await returns, so the write is visible. The field is reset to null after each
     * page.
     */
    private String mJsonData;

    @Override
    public boolean submit() {
        long tempVersion = mVersion;
        User user = LoginManager.instance().getUser();
        if (user == null || user.getInfo() == null) {
            return false;
        }
        // A one-element array lets the anonymous callback change a flag that the enclosing method
        // reads.
        final boolean[] isUploadSucceed = new boolean[1];
        isUploadSucceed[0] = true;
        do {
            // A new latch for each page. The thread blocks here until onResponse or onError counts
            // it down, or goes on at once if that already happened.
            final CountDownLatch lock = new CountDownLatch(1);
            final String userId = user.getInfo().userId;
            GetFilterInfoApi.SyncUserFilter(userId, tempVersion, STEP, new ApiCallback() {
                
                @Override
                public void onResponse(Object data, Object... params) {
                    UpdateSynchronizationTask.this.mJsonData = data.toString();
                    lock.countDown();
                }
                
                @Override
                public void onError(String error) {
                    isUploadSucceed[0] = false;
                    lock.countDown();
                }
            });
            
            try {
                lock.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // Stays null when onError fired. The success flag is then false, and the loop breaks
            // below.
            if (mJsonData != null) {
                // Example: local version 0 and server version 12 give requests at 0, 5 and 10,
                // then stop at 15. If a response carries crrentMaxFilterVersion 7, that value
                // replaces the 5.
                tempVersion += STEP;
                try {
                    JSONObject jsonObject = new JSONObject(mJsonData);
                    long actionVersion = jsonObject.getLong("actionVersion");
                    
                    if (!jsonObject.isNull("crrentMaxFilterVersion")) {
                        tempVersion = jsonObject.getInt("crrentMaxFilterVersion");
                    }
                    
                    // Each page refreshes the loop bound, so actions added on the server during
                    // paging are also fetched.
                    mServiceVersion = actionVersion;
                    SynchronizationSharedPreferences.setServiceSynchronizationVersion(mContext,
                            actionVersion);
                    JSONArray jsonArray = jsonObject.getJSONArray("filterInfo");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        String data = "";
                        if (!json.isNull("data")) {
                            data = json.getString("data");
                        }
                        String filterNameCN = null;
                        if (!json.isNull("filterName")) {
                            filterNameCN = json.getString("filterName");
                        }
                        String filterNameEN = null;
                        if (!json.isNull("filterNameEn")) {
                            filterNameEN = json.getString("filterNameEn");
                        }
                        String locale = "";
                        if (!json.isNull("locale")) {
                            locale = json.getString("locale");
                        }
                        
                        String filterName = null;
                        // 如果服务端返回的中文名或英文名为空，则取另一方的值
                        if (filterNameCN == null || filterNameCN.equals("")
                                || filterNameEN == null || filterNameEN.equals("")) {
                            if (ToolUtils.isZhcn()) {
                                if (filterNameCN == null || "".equals(filterNameCN)) {
                                    filterName = filterNameEN;
                                } else {
                                    filterName = filterNameCN;
                                }
                            } else {
                                if (filterNameEN == null || "".equals(filterNameEN)) {
                                    filterName = filterNameCN;
                                } else {
                                    filterName = filterNameEN;
                                } 
                            }
                        } else {
                            filterName = LocaleSupport.globalizeCompositeName(filterNameCN,
                                    filterNameEN, locale);
                        }
                        
                        // A missing key throws JSONException, which ends this page at the catch
                        // below without clearing the success flag.
                        int status = json.getInt("status");
                        String filterKey = json.getString("filterKey");
                        String edit = json.getString("editEtag");
                        GLogger.i(TAG, "update status:" + status + ", filterName:" + filterName
                                + ",filterKey:" + filterKey);

                        // Filters without an editEtag are neither stored nor counted as failures.
                        if (TextUtils.isEmpty(edit)) {
                            GLogger.i(TAG, "edit is empty, skip this filter");
                        } else {
                            byte[] buf = null;
                            // Delete entries (status 3) are stored without an icon. The other
                            // statuses fetch one from the photo host using the etag plus a size
                            // suffix.
                            if (status == SynchronizationModelHelper.STATUS_ADD
                                    || status == SynchronizationModelHelper.STATUS_DOWNLOAD
                                    || status == SynchronizationModelHelper.STATUS_RENAME) {
                                String addrIcon = ApiConstants.API_URL_PHOTO + edit
                                        + "?imageView2/0/w/252";
                                buf = ToolUtils.getByteArray(addrIcon);
                                // The entry is still stored with a null icon, but the whole run
                                // will end as a failure.
                                if (buf == null) {
                                    isUploadSucceed[0] = false;
                                }
                            }

                            if (!SynchronizationManager.getInstance(mContext).addSynchronizationCompositeEffect(
                                    data, filterKey, status, buf, filterName)) {
                                isUploadSucceed[0] = false;
                            }
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                mJsonData = null;
            }

            // Checked only after the whole page is processed, so one failure still lets the rest
            // of that page be stored.
            if (!isUploadSucceed[0]) {
                break;
            }
        } while (tempVersion < mServiceVersion);
        
        // The native version moves forward only here, so a failed run restarts from the same local
        // version next time.
        if (isUploadSucceed[0]) {
            SynchronizationSharedPreferences.setNativeSynchronizationVersion(mContext,
                    mServiceVersion);
            SynchronizationSharedPreferences.setTempSynchronizationVersion(mContext, mServiceVersion);
            SynchronizationSharedPreferences.setServiceSynchronizationVersion(mContext, mServiceVersion);
            SynchronizationManager.getInstance(MainApplication.getAppContext())
                    .getCompositeEffectOrder(user.getInfo().userId, false);
            GLogger.i(TAG, "UpdateSynchronizationTask success version:" + mServiceVersion);
        } else {
            // Drops every downloaded effect, including those stored by earlier successful pages of
            // this run.
            SynchronizationManager.getInstance(mContext).deleteAllSynchronizationCompositeEffect();
        }
        // Returns true on both paths. The service ignores this result.
        return true;
    }

    public void setVersion(long version) {
        this.mVersion = version;
    }

    public void setServiceVersion(long serviceVersion) {
        this.mServiceVersion = serviceVersion;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

}
