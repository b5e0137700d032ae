/*
 * Shows the finished edit of a photo and lets the user save it locally or share it. onCreate reads
 * the photo path, the original path and the composite effect JSON from the intent, and builds
 * renderer models from that JSON. initData compares these with the values DonePreferences stored
 * last time and fills the shared State object, which fragments read through getState. Saving goes
 * through CropBigPictureController or PhotoSaveController and reports back to mSaveCallback. The
 * first share click renders an effect image through SDKManager; MyHandler then marks it ready and
 * replays the click, so the share reaches DoneUtils.sharePhotoItem.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.beauty.CropBigPictureListener;
import us.renbenix.mix.modules.saveshare.wxapi.WXDataReceiver;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.EffectCompositeForPathRendererMethod;
import us.renbenix.mix.renderer.model.GLSurfaceViewCompositeForPathRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.CompositeSaveDialog;
import us.renbenix.mix.widget.MixToast;

public class DonePhotoActivity extends AppCompatActivity implements ISaveShareListener {

    /**
     * Item tags reach onItemClick: SAVE_LOCAL starts a local save and every other tag starts or
     * uses the share rendering. SAVE_LOCAL also doubles as the result code once a filter has been
     * saved.
     */
    public static final int SAVE_LOCAL = 101;
    public static final int SHARE_WECHAT = 102;
    public static final int SHARE_WECHAT_FRIEND = 103;
    public static final int SHARE_FACEBOOK = 104;
    public static final int SHARE_TWITTER = 105;
    public static final int SHARE_INS = 106;
    public static final int SHARE_SQUEAR = 107;
    public static final int SHARE_WEIBO = 108;
    public static final int SHARE_QQ = 109;
    public static final int SHARE_QZone = 110;


    /**
     * Message codes for MyHandler; CREATE_SHARE_PHOTO_FINISH carries the clicked item tag in arg1.
     * SHARE_SQUEAR_FINISH has no case of its own there and falls to default.
     */
    public static final int CREATE_SHARE_PHOTO_FINISH = 1001;
    public static final int CREATE_SHARE_PHOTO_FAIL = 1002;
    public static final int SHARE_SQUEAR_FINISH = 1003;
    public static final int SHARE_FINISH = 1004;
    public static final int SHARE_FAIL = 1005;

    /**
     * FINISH_TO_ALBUM is set as the result code when the user leaves toward the album;
     * REFRESH_FRAGMENT is a handler message that reruns the current fragment's onResume.
     */
    public static final int FINISH_TO_ALBUM = 10001;
    public static final int REFRESH_FRAGMENT = 20001;

    public static final int FLAG = 6001;
    /**
     * Request code that onItemClick requires before it acts on any tag.
     */
    public static final int SHARE_PHOTO = 5001;


    /**
     * mPath is the edited photo that is rendered and saved; mOrigPath is used only to rebuild the
     * cropped big image when the cached copy is gone.
     */
    private String mPath;
    private String mOrigPath;

    /**
     * Temporary share files; onDestroy deletes each one unless it equals mLastSharePath.
     */
    private String mEffectSharePath;
    private String mOrgSharePath;
    private String mLongSharePath;
    private String mLastSharePath;

    private CompositeSaveDialog mCompositeSaveDialog;// SaveDialog

    /**
     * Set only when a filter update matches the stored filter parameters; finish returns it as
     * "composite_key".
     */
    private String mCompositeEffectKey;

    private GLSurfaceViewCompositeForPathRendererMethod mCompositeForPathRendererMethod;
    /**
     * Built from the intent JSON and used by the renderer, the save dialog, the share rendering
     * and the comparison in initData.
     */
    private MakePhotoModel[] mNewMakePhotoModelArray;
    private String mCrop;
    private String mCorrection;
    private String mNewCompositeJson;

    private SDKManager mSDKManager;
    private EffectModel mEffectModel;
    private CompositeEffect mNewCompositeEffect;
    private CompositeEffect mShareEffect;

    private String[] mTags;
    /**
     * Shared with the fragments through getState, so flag changes here are what they see.
     */
    private ISaveShareListener.State mState = new ISaveShareListener.State();

    /**
     * Becomes true once the share image is rendered; after that, share clicks skip rendering.
     */
    private boolean mIsFinishLongPath;

    private Activity mActivity;
    private Context mContext;
    private View mProgressView;

    /**
     * Holds the activity only weakly, so a rendering callback that arrives late does not keep it
     * alive.
     */
    private MyHandler mHandler = new MyHandler(this);
    private WXDataReceiver mWXDataReceiver = new WXDataReceiver();
    private ShareRecyclerView mShareMenuItems;
    private ShareAdapter mShareAdapter;

    private DonePreferences mMySharedPreferences;
    private boolean mDistortCropState;
    /**
     * Reset to 0 in onResume, set by a filter save or by leaving toward the album, and passed to
     * setResult in finish.
     */
    private int resultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        mContext = this;

        setContentView(R.layout.edit_done_photo_layout);

        mMySharedPreferences = new DonePreferences(this);

        final Intent intent = getIntent();
        // 要显示的大图的路径
        mPath = intent.getStringExtra("photo_path");
        mOrigPath = intent.getStringExtra("orig_photo_path");

        // Must be looked up before initData, because initData ends in saveFinished, which hides
        // this view.
        mProgressView = findViewById(R.id.progress_layout);

        mSDKManager = ((MainApplication) getApplication()).getGlobalSdkManager();
        mEffectModel = EffectModel.getInstance().init(mContext.getApplicationContext());

        mCrop = intent.getStringExtra("composite_crop");
        mDistortCropState = intent.getBooleanExtra("composite_distort_crop_state", false);
        mCorrection = intent.getStringExtra("composite_correction");
        mNewCompositeJson = intent.getStringExtra("composite_json");

        // The renderer models come from the composite JSON; initData compares them against the
        // stored models.
        mNewCompositeEffect = CompositeEffect.loadFromJsonStr(mNewCompositeJson);
        mNewMakePhotoModelArray = MakePhotoModel.getMakePhotoModelArrayForCompare(mNewCompositeEffect, mEffectModel);

        // savePhoto later reads the model array back from this renderer method.
        mCompositeForPathRendererMethod = new GLSurfaceViewCompositeForPathRendererMethod();
        mCompositeForPathRendererMethod.setPath(mPath);
        mCompositeForPathRendererMethod.setEffectModeArray(mNewMakePhotoModelArray);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // initData needs mNewMakePhotoModelArray, mEffectModel and mCrop/mCorrection, so it has to
        // run after they are set above.
        initData(intent);

        bindView();

        // WXEntryActivity broadcasts the outcome of a WeChat picture share; it ends the share here.
        mWXDataReceiver.registerCallback(this, WXDataReceiver.EVENT_SHARE_PICTURE, new WXDataReceiver.IWXDataObserver() {
            @Override
            public void onWXDataReceived(Intent data) {
                // An errCode of 0 means success; any other value, including the default -1 when
                // the extra is absent, is treated as a failed share.
                mHandler.sendEmptyMessage(data.getIntExtra("errCode", -1) == 0 ? SHARE_FINISH : SHARE_FAIL);
            }
        });

    }

    private void bindView() {
        // SharePhotoFragment hosts the share menu that saveSuccess later looks up by
        // R.id.share_items.
        SharePhotoFragment fragment = new SharePhotoFragment();
        fragment.show(getFragmentManager(), 0);
    }

    private void initData(Intent intent) {
        intent.getStringExtra("composite_object_flag");
        mMySharedPreferences.getPLastTimeObjectFlag();

        mState.mIsUpdateFilter = intent.getBooleanExtra("composite_filter_update", false);

        // 之前的参数

        String mFLastTimeCrop = mMySharedPreferences.getFLastTimeCrop();
        String mFLastTimeCorrection = mMySharedPreferences.getFLastTimeCorrection();
        String mFLastTimeCompositeJson = mMySharedPreferences.getFLastTimeModelArray();
        String mFLastTimeShareJson = mMySharedPreferences.getFLastTimeShareJson();
        mTags = mMySharedPreferences.getFLastTimeTags();
        mState.mIsShareSquare = mMySharedPreferences.getFLastTimeIsSquare();

        // mShareEffect stays null unless a share JSON was stored earlier.
        if (!TextUtils.isEmpty(mFLastTimeShareJson)) {
            mShareEffect = CompositeEffect.loadFromJsonStr(mFLastTimeShareJson);
        }

        CompositeEffect mFLastTimeCompositeEffect = CompositeEffect.loadFromJsonStr(mFLastTimeCompositeJson);
        MakePhotoModel[] mFLastTimeNewMakePhotoModelArray = MakePhotoModel.getMakePhotoModelArrayForCompare(mFLastTimeCompositeEffect, mEffectModel);

        // mFIsSaved is true only when a filter update was requested and the models, crop and
        // correction all equal the stored ones. For example, the same models and crop with a
        // different correction gives false.
        if (mState.mIsUpdateFilter) {
            mState.mFIsSaved = !(ToolUtils.isDifferentComposite(mNewMakePhotoModelArray, mFLastTimeNewMakePhotoModelArray))
                    && (mFLastTimeCrop.equals(mCrop))
                    && (mFLastTimeCorrection.equals(mCorrection));

            if (mState.mFIsSaved) {
                mCompositeEffectKey = intent.getStringExtra("composite_key");
            }
        }

        // Defaults to true when the caller passes no edit state.
        mState.mPEditState = intent.getBooleanExtra("photo_edit_state", true);

        mState.mPIsSaved = mMySharedPreferences.getPLastTimeState();

        // If the photo was not saved last time and was edited now, the success toast is shown;
        // otherwise the not-saved toast is shown.
        if (!mState.mPIsSaved && mState.mPEditState) {
            showToast(R.string.photo_save_success);
        }

        if (!mState.mPEditState || (mState.mPIsSaved && mState.mPEditState)) {
            showToast(R.string.photo_not_save);
        }
        if (mState.mPEditState) {
            mMySharedPreferences.setPLastTimeMessage(false);
        }
        // From here on, mPIsSaved mirrors the edit state, so saveFinished persists the P
        // parameters only when the edit state is true. Later savePhoto calls then take the early
        // return.
        mState.mPIsSaved = mState.mPEditState;

        saveFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(this.getClass());
        if (mSDKManager != null) {
            mSDKManager.onResume();
        }

        // Hides any soft keyboard left open, but only if the window's decor view already exists.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clears a result left from a previous visit, so finish reports only actions taken after
        // this resume.
        resultCode = 0;
    }

    @Override
    protected void onPause() {
        mSDKManager.onPause();
        // Detaches the surface from the SDK while the activity is paused; onResume resumes the SDK
        // but does not attach a surface here.
        mSDKManager.setSurfaceView(null);
        super.onPause();
    }


    /**
     * Share tags render the effect image on the first click; once mIsFinishLongPath is set, they
     * share mEffectSharePath directly.
     */
    public void onItemClick(int tag, int requestCode) {
        if (SHARE_PHOTO == requestCode) {
            if (tag == SAVE_LOCAL) {
                savePhoto(this);
            } else {
                if (!mIsFinishLongPath) {
                    initEffectPhoto(tag);
                } else if (mIsFinishLongPath) {
                    DoneUtils.sharePhotoItem(this, mEffectSharePath, tag);
                }
            }
        }
    }

    private void saveFilter() {
        // A new dialog is built only when none is showing, which keeps dialogs from stacking on
        // repeated taps.
        if (mCompositeSaveDialog == null || !mCompositeSaveDialog.isShowing()) {
            mCompositeSaveDialog = new CompositeSaveDialog(mActivity, mNewMakePhotoModelArray, null, mPath);
            mCompositeSaveDialog.setOnSaveListener(new CompositeSaveDialog.OnSaveListener() {
                @Override
                public void onStart() {
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    // Records the save as the result, flags the filter as saved, refreshes the
                    // fragment with type 0 and stores this crop, correction and JSON, so the next
                    // initData compares against them.
                    resultCode = SAVE_LOCAL;
                    mState.mFIsSaved = true;
                    // 去刷新UI

                    updateUI(0);

                    // 保存本次滤镜参数（F）
                    mMySharedPreferences.setFLastTimeCrop(mCrop);
                    mMySharedPreferences.setFLastTimeCorrection(mCorrection);
                    mMySharedPreferences.setFLastTimeModelArray(mNewCompositeJson);
                }

                @Override
                public void onEnd() {
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                }
            });
            mCompositeSaveDialog.show();
        }

    }


    protected void savePhoto(final Activity activity) {
        // An earlier save, or an edit state passed in as true, makes this show the success toast
        // and return without saving again.
        if (mState.mPIsSaved) {
            hideProgress();
            MixToast.makeToast(this, R.string.photo_save_success, 0).show();
            return;
        }

        showProgress();

        // Built up front for the RUNNING and FAILED branches, which both wait for the crop to
        // finish through this listener.
        CropBigPictureListener listener = new CropBigPictureListener(activity, mSDKManager, mCompositeForPathRendererMethod.getMakePhotoModelArray(), mSaveCallback);

        CropBigPictureController.CropStatus status = CropBigPictureController.getInstance().getCropBigPhotoStatus();

        // Branches on the crop status. Not started saves from mPath; running waits for the crop;
        // finished saves the cached "composite_bigphoto" file; failed re-crops from mOrigPath and
        // then waits; any other status just calls saveFinished.
        if (status == CropBigPictureController.CropStatus.CROP_NOTSTARTED) {
            PhotoSaveController.saveBigPhoto(activity, mPath, mSDKManager, mCompositeForPathRendererMethod.getMakePhotoModelArray(), mSaveCallback);
        } else if (status == CropBigPictureController.CropStatus.CROP_RUNNING) {
            CropBigPictureController.getInstance().setListener(listener);
        } else if (status == CropBigPictureController.CropStatus.CROP_FINISHED) {
            // 存在，则直接存
            String croppedBigImage = mContext.getFilesDir().getAbsolutePath() + File.separator + "composite_bigphoto";
            PhotoSaveController.saveBigPhoto(activity, croppedBigImage, mSDKManager, mCompositeForPathRendererMethod.getMakePhotoModelArray(), mSaveCallback);
        } else if (status == CropBigPictureController.CropStatus.CROP_FAILED) {
            // 缓存的大图已经清空，则再走一次从原图到编辑的流程
            CropBigPictureController.getInstance().setListener(listener);
            CropBigPictureController.getInstance().cropBigImageFromOriginalFile(mContext, mOrigPath, mSDKManager);
        } else {
            saveFinished();
        }

    }

    protected void saveSuccess(final Activity activity, String path) {
        // Skips the toast and the state update when the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MixToast.makeToast(this, R.string.photo_save_success, 0).show();
        mState.mPIsSaved = true;
        saveFinished();
        // The share menu depends on the saved flag, so it is rebuilt after a successful save. The
        // menu and its adapter belong to SharePhotoFragment, so they are looked up here.
        mShareMenuItems = (ShareRecyclerView) findViewById(R.id.share_items);
        mShareAdapter = (ShareAdapter) mShareMenuItems.getAdapter();
        mShareAdapter.notifyDataSetChanged(ShareAdapter.getSharePhotoMenus(mState.mPIsSaved));
    }


    private PhotoSaveController.SaveCallback mSaveCallback = new PhotoSaveController.SaveCallback() {
        @Override
        public void onSaveFinished(String path) {
            saveSuccess(mActivity, path);
        }

        @Override
        public void onSaveFailed() {
            // The failure flag is set before the finishing check, so the state records it even if
            // no toast is shown.
            mState.mIsSavedFailed = true;
            saveFinished();
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            if (ToolUtils.hasSD()) {
                long freeMemory = ToolUtils.getSDFreeSize();
                // The value is divided by 1024 twice before it is compared with 5. For example,
                // 4,194,304 becomes 4, which selects the low-space message.
                freeMemory = freeMemory / 1024 / 1024;
                if (freeMemory < 5) {
                    ToastUtils.makeText(mActivity, R.string.pg_sdk_edit_no_free_space, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeText(mActivity, R.string.composite_save_photo_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtils.makeText(mActivity, R.string.pg_sdk_edit_no_storage, Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Always hides the progress view; the saved P parameters are written to preferences only when
     * mPIsSaved is true, and the failure flag is cleared then too.
     */
    private void saveFinished() {

        hideProgress();

        if (mState.mPIsSaved) {
            mState.mIsSavedFailed = false;

            mMySharedPreferences.setPLastTimeState(true);
            mMySharedPreferences.setPLastTimeModelArray(mNewCompositeJson);

            mMySharedPreferences.setPLastTimeCrop(mCrop);
            mMySharedPreferences.setPLastTimeCorrection(mCorrection);

        }
    }


    private void initEffectPhoto(int command) {

        // Once the share image is rendered, this returns without rendering again.
        if (mIsFinishLongPath) {
            return;
        }

        showProgress();

        // Each name gets its own timestamp from a separate currentTimeMillis call, so the two
        // files may carry different numbers.
        mEffectSharePath = ToolUtils.getDiskCacheDir(getApplicationContext(), "pcraft_temp")
                + "/tmp_eft_pic_" + System.currentTimeMillis() + ".jpg";

        mOrgSharePath = ToolUtils.getDiskCacheDir(getApplicationContext(), "pcraft_temp")
                + "/tmp_org_pic_" + System.currentTimeMillis() + ".jpg";

        String path;
        // After a distortion crop, rendering uses the cached big photo in the files directory
        // instead of mPath.
        if (!mDistortCropState) {
            path = mPath;

        } else {
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + "composite_bigphoto";
        }


        EffectCompositeForPathRendererMethod compositeMethod = new EffectCompositeForPathRendererMethod();
        compositeMethod.setCleanColorFlag(false);
        compositeMethod.setPath(path);
        compositeMethod.setEffectModeArray(mNewMakePhotoModelArray);
        compositeMethod.setSize(ToolUtils.getMaxSize(path));

        // The listener gets a bean with the paths just set, plus the clicked tag, and reports the
        // result to mHandler.
        DoneUtils.RendererActionImpl listener = new DoneUtils.RendererActionImpl(this, getMakePhotoBean(), mHandler, command);
        compositeMethod.setOnRendererActionListener(listener);

        mSDKManager.makePhoto(compositeMethod);

    }

    private static class MyHandler extends Handler {
        private WeakReference<DonePhotoActivity> mActivity;
        private int mRequestCode = 0;


        public MyHandler(DonePhotoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity has been collected or is finishing.
            DonePhotoActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case CREATE_SHARE_PHOTO_FAIL:
                case SHARE_FINISH:
                case SHARE_FAIL:
                    activity.hideProgress();
                    break;
                // A nonzero arg1 replays the original click with the stored request code;
                // mIsFinishLongPath is now true, so onItemClick shares directly.
                case CREATE_SHARE_PHOTO_FINISH:
                    activity.mIsFinishLongPath = true;
                    activity.hideProgress();
                    if (msg.arg1 != 0) {
                        activity.onItemClick(msg.arg1, mRequestCode);
                    }
                    break;
                // Calls onResume on the fragment directly so it redraws after a dialog fragment is
                // dismissed.
                case REFRESH_FRAGMENT:
                    Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment);
                    fragment.onResume();
                    break;
                default:
                    break;
            }
        }

        /**
         * Set by onShareItemClick before each click, so the replay uses the same request code.
         */
        public void setRequestCode(int requestCode) {
            mRequestCode = requestCode;
        }
    }


    private void showProgress() {
        mProgressView.setVisibility(View.VISIBLE);
    }


    private void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }

    private void updateUI(int type) {
        FragmentManager manager = this.getFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment);
        // Only a BaseFragment can take the update; any other fragment, or none, is skipped.
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).updateUI(type);
        }
    }


    @Override
    public Object onSaveFilter() {
        saveFilter();
        return null;
    }

    @Override
    public void onGoBackAlbum() {
        // Set first so the result is FINISH_TO_ALBUM whenever the activity finishes from here.
        resultCode = FINISH_TO_ALBUM;

        // Asks for confirmation only when the photo was edited and not saved. Continue resets
        // resultCode to 0; abandon finishes and keeps FINISH_TO_ALBUM.
        if (!mState.mPIsSaved && mState.mPEditState) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
            dialog.setMessage(R.string.composite_sdk_is_quit);
            dialog.setNegativeBtn(0, R.string.composite_sdk_continue_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultCode = 0;
                    dialog.dismiss();
                }
            });
            dialog.setPositiveBtn(0, R.string.composite_sdk_abandon_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onShareItemClick(View view, int type, Object tag) {
        // The request code must be stored before the click so MyHandler can replay it after
        // rendering.
        mHandler.setRequestCode(type);
        // The tag is expected to be the clicked item's ViewHolder, whose tag field selects the
        // action.
        ShareAdapter.ViewHolder holder = (ShareAdapter.ViewHolder) tag;
        onItemClick(holder.tag, type);
    }


    @Override
    public void show(BaseFragment dialog, int type) {

    }

    @Override
    public void dismiss(BaseFragment dialog, int type) {
        dialog.dismiss(getFragmentManager(), type);
        // A refresh message is posted so the fragment underneath redraws after the dismiss.
        mHandler.sendEmptyMessage(REFRESH_FRAGMENT);
    }

    @Override
    public ISaveShareListener.State getState() {
        return mState;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 resumes the SDK on return, since onPause paused it when the other
        // screen opened.
        if (123 == requestCode) {
            if (null != mSDKManager) {
                mSDKManager.onResume();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Returns the saved flag, and the composite key when one was set, with resultCode as the
        // result code.
        Intent data = new Intent();
        if (!TextUtils.isEmpty(mCompositeEffectKey)) {
            data.putExtra("composite_key", mCompositeEffectKey);
        }
        data.putExtra("photo_done_state", mState.mPIsSaved);
        setResult(resultCode, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the WeChat receiver so no later share result reaches this destroyed
        // activity.
        mWXDataReceiver.unregisterCallback(this);

        if (!TextUtils.isEmpty(mEffectSharePath) && !mEffectSharePath.equals(mLastSharePath)) {
            FileUtils.deleteFile(mEffectSharePath);
        }

        if (!TextUtils.isEmpty(mOrgSharePath) && !mOrgSharePath.equals(mLastSharePath)) {
            FileUtils.deleteFile(mOrgSharePath);
        }

        if (!TextUtils.isEmpty(mLongSharePath) && !mLongSharePath.equals(mLastSharePath)) {
            FileUtils.deleteFile(mLongSharePath);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 保存进度显示时屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && mProgressView.getVisibility() == View.VISIBLE) {
            return true;
        }

        FragmentManager manager = getFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment);

        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            // If the fragment handles the key, it is dismissed and the key is consumed.
            boolean flag = baseFragment.onKeyUp(keyCode, event, 0);
            // 用新的 key 点击事件来控制互动框的消失
            if (flag) {
                dismiss(baseFragment, 0);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }


    private String getTagString() {
        return ToolUtils.getTagString(mTags);
    }

    public SDKManager getSDKManager() {
        return mSDKManager;
    }


    /**
     * Reads mShareEffect.name, so it depends on mShareEffect having been loaded in initData.
     */
    public DoneUtils.ShareFilterBean getShareFilterBean() {
        DoneUtils.ShareFilterBean bean = new DoneUtils.ShareFilterBean();
        bean.effect = mShareEffect;
        bean.effectPath = mEffectSharePath;
        bean.orgPath = mOrgSharePath;
        bean.tag = getTagString();
        bean.name = mShareEffect.name;
        return bean;
    }


    /**
     * Copies the current share paths; initEffectPhoto sets them just before building this bean.
     */
    public DoneUtils.MakePhotoBean getMakePhotoBean() {
        DoneUtils.MakePhotoBean bean = new DoneUtils.MakePhotoBean();
        bean.effectPath = mEffectSharePath;
        bean.orgPath = mOrgSharePath;
        bean.comparisonPath = mLongSharePath;
        bean.hasEffect = hasEffect();
        return bean;
    }


    /**
     * True only when the composite effect parsed from the intent has an effect list.
     */
    public boolean hasEffect() {
        return mNewCompositeEffect.effectList != null;
    }

    /**
     * Uses mActivity, so it works only after onCreate has assigned it, as in initData.
     */
    public void showToast(int resId) {
        MixToast mixToast = MixToast.makeToast(mActivity, resId, 0);
        mixToast.show();
    }

}
