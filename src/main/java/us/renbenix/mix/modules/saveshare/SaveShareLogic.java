/*
 * Saves the current edit as a reusable composite filter and keeps share images of it.
 * setSaveFilterData supplies the preview bitmap, effect models and photo path; saveFilter renders
 * them, writes the original and filtered images to cache JPEGs and passes both bitmaps to
 * saveFilterToLocal. That method can first delete existing filters of the same name, then stores
 * the new filter on a background thread. Back on the main thread, mSaveFilterCallback registers
 * the filter for sync, appends it to the filter order and records the last save in
 * DonePreferences, and only then does OnSaveListener.onSuccess fire. A successful save leaves
 * mEffectSharePath set, so this instance will not render again and the share paths stay available.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.data.EffectSaveManager;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.synchronization.FavoritesPrepareJobService;
import us.renbenix.mix.modules.synchronization.FilterWithOrder;
import us.renbenix.mix.modules.synchronization.SyncFilterOrders;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.EffectCompositeForPathRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class SaveShareLogic {
    private final int TAG_MENU = -1;
    private final int TAG_SHARE_FILTER = 2;

    private Context context;
    private DonePreferences saveShareSharedPreferences;
    private SDKManager mSDKManager;

    private boolean mFIsSaved;
    private boolean mPIsSaved;

    public String getOrgSharePath() {
        return mOrgSharePath;
    }

    private String mOrgSharePath;
    /**
     * These are cache JPEG paths for the original and filtered images, exposed through the getters
     * for sharing; loadBitmap writes both files.
     */
    private String mEffectSharePath;

    public String getEffectSharePath() {
        return mEffectSharePath;
    }

    private String mPath;
    private String mLastSavePath;
    /**
     * Starts at -1, the same value as TAG_MENU, and becomes TAG_SHARE_FILTER once a filter save
     * finishes.
     */
    private int mState = -1;
    private boolean mIsSavedFailed;

    private Bitmap mBitmap;
    private MakePhotoModel[] mNewMakePhotoModelArray;

    private CompositeEffect mShareEffect;
    private String mCompositeEffectKey;
    private String[] mTags;
    private String mCrop;
    private String mCorrection;
    private String mNewCompositeJson;

    public String getLastSavePath() {
        return mLastSavePath;
    }

    public String getPath() {
        return mPath;
    }

    private OnSaveListener mSaveListener;

    public boolean isFilterNameExist(String nameFilter) {
        return BeautyPresenter.isCompositeNameExist(context, nameFilter);
    }

    public boolean isFilterNameExistInBuiltIn(String nameFilter) {
        return BeautyPresenter.isCompositeNameExistInBuiltIn(context, nameFilter);
    }

    public void setOnSaveListener(OnSaveListener saveListener) {
        mSaveListener = saveListener;
    }

    /**
     * Must be called before saveFilter, which reads all three values when it builds its render
     * request; saveFilterToLocal also reads the model array.
     */
    public void setSaveFilterData(MakePhotoModel[] newMakePhotoModelArray, Bitmap mirror, String path) {
        this.mBitmap = mirror;
        this.mNewMakePhotoModelArray = newMakePhotoModelArray;
        this.mPath = path;
    }

    public interface OnSaveListener {
        void onSuccess();

        void onFail();
    }

    public SaveShareLogic(Context context) {
        this.context = context;
        saveShareSharedPreferences = new DonePreferences(context);
        // The application context must be a MainApplication, or the cast throws
        // ClassCastException; every render goes through this shared SDK manager.
        mSDKManager = ((MainApplication) context.getApplicationContext()).getGlobalSdkManager();
    }

    /**
     * Runs only while mEffectSharePath is null; a failed render clears it, so a later call retries.
     */
    public void saveFilter(final String saveFileName, final boolean isForReplace) {
        final EffectCompositeForPathRendererMethod rendererMethod;
        if (mEffectSharePath == null) {
            // Both names include the current time in milliseconds, as in tmp_eft_pic_<millis>.jpg,
            // so each new render gets fresh files under the pcraft_temp cache directory.
            mEffectSharePath = ToolUtils.getDiskCacheDir(context, "pcraft_temp") + "/tmp_eft_pic_" + System.currentTimeMillis() + ".jpg";
            mOrgSharePath = ToolUtils.getDiskCacheDir(context, "pcraft_temp") + "/tmp_org_pic_" + System.currentTimeMillis() + ".jpg";
            rendererMethod = new EffectCompositeForPathRendererMethod();
            rendererMethod.setUseScaledNoiseFrameFlag(true);
            rendererMethod.setCleanColorFlag(false);
            rendererMethod.setRawBitmap(mBitmap);
            rendererMethod.setPath(mPath);
            rendererMethod.setEffectModeArray(mNewMakePhotoModelArray);
            // The render size is derived from the photo file at mPath.
            rendererMethod.setSize(ToolUtils.getMaxSize(mPath));
            rendererMethod.setOnRendererActionListener(new EffectCompositeForPathRendererMethod.OnEffectCompositeForPathRendererActionListener() {
                @Override
                public void loadBitmap(Bitmap drawable, Bitmap filterDrawable) {
                    // The paths are read from the fields at callback time; if writing either JPEG
                    // fails, the error is only logged and the filter is still saved.
                    final String eftsharepath = mEffectSharePath;
                    final String orgsharepath = mOrgSharePath;
                    // mkdirs creates the cache directory on first use, because saveBitmap writes
                    // into it.
                    File parentFile = new File(eftsharepath).getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }

                    try {
                        FileUtils.saveBitmap(eftsharepath, filterDrawable, 98);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        FileUtils.saveBitmap(orgsharepath, drawable, 98);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    saveFilterToLocal(drawable, filterDrawable, saveFileName, isForReplace);
                }

                @Override
                public void failLoadBitmap() {
                    // 在主线程回调失败
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            mEffectSharePath = null;
                            if (mSaveListener != null) {
                                mSaveListener.onFail();
                            }
                        }
                    }.execute();
                }
            });
            mSDKManager.makePhoto(rendererMethod);
        }
    }

    /**
     * Runs from saveFilterToLocal's onPostExecute; efitInfo is the saved filter's toString text,
     * which loadFromJsonStr parses back, so the two formats must stay compatible.
     */
    private EffectSaveManager.SaveCallback mSaveFilterCallback = new EffectSaveManager.SaveCallback() {

        @Override
        public void onSaveFinished(String efitInfo, String[] tags, Bitmap thumbBitmap) {
            mTags = tags;
            mShareEffect = CompositeEffect.loadFromJsonStr(efitInfo);
            mCompositeEffectKey = mShareEffect.key;

            // The sync record takes both cache JPEGs, so it relies on loadBitmap having written
            // them before saveFilterToLocal ran.
            SynchronizationManager.getInstance(context.getApplicationContext()).addCompositeEffect(
                    mEffectSharePath, mOrgSharePath, efitInfo, null, false);

            FilterWithOrder filterWithOrder = new FilterWithOrder();
            // Without a logged-in user's info, the order entry gets an empty user id instead of
            // failing.
            filterWithOrder.userId = LoginManager.instance().getUser().getInfo() != null ? LoginManager.instance().getUser().getInfo().userId : "";
            filterWithOrder.system = false;
            filterWithOrder.visible = true;
            filterWithOrder.filterKey = mShareEffect.key;
            SyncFilterOrders.addOrderToFile(filterWithOrder);

            mFIsSaved = true;
            mState = TAG_SHARE_FILTER;
            saveShareSharedPreferences.setFLastTimeCrop(mCrop);
            saveShareSharedPreferences.setFLastTimeCorrection(mCorrection);
            saveShareSharedPreferences.setFLastTimeModelArray(mNewCompositeJson);
            // Tags arrive as null from saveFilterToLocal, so mTags is null and null is what gets
            // passed here.
            saveShareSharedPreferences.setFLastTimeTags(mTags);
            saveShareSharedPreferences.setFLastTimeShareJson(efitInfo);
        }
    };

    public void saveFilterToLocal(final Bitmap orgDrawable, final Bitmap effectDrawable, final String name, final boolean isForReplace) {
        // If either bitmap is missing, the method returns without calling the listener, so anyone
        // waiting on OnSaveListener hears neither onSuccess nor onFail.
        if (effectDrawable == null || orgDrawable == null) {
            return;
        }

        new AsyncTask<Void, Void, CompositeEffect>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected CompositeEffect doInBackground(Void... args) {
                // Replacing removes existing filters with this name before the save, so the new
                // filter, which has the same name, is not removed by removeEffectByName.
                if (isForReplace) {
                    EffectModel dbEffectModel = EffectModel.getInstance().init(context);
                    // The keys are read before removal because they are needed afterwards to
                    // delete the synced copies and the favorites.
                    List<String> replaceKeys = dbEffectModel.getCompositeEffectByName(name);
                    dbEffectModel.removeEffectByName(name);
                    for (String key : replaceKeys) {
                        SynchronizationManager.getInstance(context).deleteCompositeEffectByKey(key);
                    }

                    List<String> deleteFavoriteKeys = dbEffectModel.getFavoriteByKeys(replaceKeys);
                    dbEffectModel.removeFavoriteByKey(deleteFavoriteKeys);
                    // A favorites sync job is scheduled only when favorites were actually removed
                    // and a user id is present.
                    if (deleteFavoriteKeys != null && !deleteFavoriteKeys.isEmpty()) {
                        String userId = LoginManager.instance().getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            FavoritesPrepareJobService.addNewFavoritesSyncJob(context, true);
                        }
                    }
                }
                // Only the filtered bitmap is passed to EffectSaveManager, along with three empty
                // strings and the model array; the original bitmap is not stored here.
                return EffectSaveManager.saveEffect(context.getApplicationContext(), name, "", "", "", effectDrawable, mNewMakePhotoModelArray);
            }

            @Override
            protected void onPostExecute(CompositeEffect compositeEffect) {
                if (mSaveFilterCallback != null) {
                    // The callback runs before onSuccess, so by the time listeners hear of
                    // success, the sync record, order entry and preferences are already updated.
                    mSaveFilterCallback.onSaveFinished(compositeEffect.toString(), null, effectDrawable);
                }
                if (mSaveListener != null) {
                    mSaveListener.onSuccess();
                }
            }
        }.execute();
    }

}
