/*
 * Shows and edits the signed-in user's nickname and avatar. onCreate sizes the crop from screen
 * density and binds the views. It then starts a GetUserInfo fetch whose success callback calls
 * updateView, and also calls updateView directly. When the screen is opened from the avatar crop
 * flow, updateView uploads the cropped photo at once. Choosing a new avatar first passes a storage
 * permission check, and the confirm button sends only the fields that changed through
 * changeUserinfoImpl. Each async request is kept in a field, so starting a new one cancels the old
 * one, and onDestroy cancels both; their result handlers hold the activity weakly and do nothing
 * once it is gone or finishing.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.permission.PermissionHelper;
import us.renbenix.mix.modules.permission.SimplePerCallback;
import us.renbenix.mix.modules.settings.login.AbstractTextChanged;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.Base64;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncFuture;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.GetUserInfo;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.view.CheckEmailViewGroup;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.modules.settings.option.view.RoundImageView;
import us.renbenix.mix.modules.settings.push.utils.SystemUtil;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.toolkit.utils.Utils;
import us.renbenix.mix.widget.CompositeModifyDialog;
import us.renbenix.mix.widget.MixToast;

/**
 * 个人信息界面
 */
public class PersonalInformation extends PGLoginBaseActivity implements View.OnClickListener {
    private static final String TAG = PersonalInformation.class.getSimpleName();
    private static final int BASE_INTEGER = 0;
    private static final int REQUEST_CODE_SYSTEM_ALBUM = 1;
    private static final int REQUEST_CODE_CROP_IMAGE = 2;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Result code set when a profile change fails with server status 420; the result Intent
     * carries 420 under DESTROY_KEY.
     */
    public static final int RESULT_CODE_DESTROY_ACCOUNT = 1001;
    public static final String DESTROY_KEY = "destroy_account";
    /**
     * Request code used by enterBindPhone's startActivityForResult.
     */
    private static final int REQUEST_CODE_FOR_USERINFO = 1001;

    private EditText mUserName;
    private RoundImageView mFace;
    private CheckEmailViewGroup mCheckUserNameGroup;
    private View mPersonalContent;
    private View mSureBotton;
    private CompositeModifyDialog mCompositeModifyDialog;
    /**
     * URL last given to mFace; updateView compares against it so the same image is not loaded
     * twice.
     */
    private String mAvatarPath;
    /**
     * Plain file path of a cropped photo, set only from the AvatarCrop intent; the confirm button
     * re-encodes it so the avatar is sent again with a nickname change.
     */
    private String mChangeAvatarPath;
    private PermissionHelper mPermissionHelper;
    private float mDensity;
    /**
     * Static, so the value computed in onCreate is shared by all instances and replaces this
     * default.
     */
    private static int CROP_IMAGE_SIZE = 100;
    private AsyncFuture<Void> mChangeUserInfoFuture;
    private AsyncFuture<Void> mGetUserInfoFuture;
    public ActivityJumpController.ActivityFrom activityFrom;

    /**
     * Callback for the storage permission request made in checkToGalleryPermission. Once access is
     * granted it continues to the gallery through toGalleryActivity, not to PhotoActivity.
     */
    SimplePerCallback mCheckToEditlback = new SimplePerCallback(this) {
        @Override
        public void onPermissionGranted(String[] permissionName) {
            toGalleryActivity();
        }

        @Override
        public void onPermissionAwalysDeclined(String[] permissionName) {
            MixToast.makeToast(PersonalInformation.this, PermissionHelper.getPermissionToast(PersonalInformation.this, permissionName), 1).show();
        }

        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {
            // When an explanation is needed, the request is simply made again, with no explanation
            // shown first.
            mPermissionHelper.requestPermissions(permissionName);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_personal_information);
        mPermissionHelper = PermissionHelper.getInstance(this, new PermissionHelper.ActivityRequestType(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        // Crop size in pixels is at least 141. For example, density 2.0 gives max(141, 188) = 188,
        // and density 1.0 gives max(141, 94) = 141.
        CROP_IMAGE_SIZE = Math.round(Math.max(141.0F, 94.0F * mDensity));
        initView();
        prepareListener();
        // Must be read before updateView, which checks it to decide whether to upload a cropped
        // photo.
        activityFrom = (ActivityJumpController.ActivityFrom) getIntent().getSerializableExtra("from_where");
        ActivityUtil.setCurrentActvivityName(getClass());
        getUserInfo();
        updateView();
    }

    private void updateView() {
        String path = getAvatarPath();
        if (activityFrom == ActivityJumpController.ActivityFrom.AvatarCrop) {
            String photoPath = getIntent().getStringExtra("photo_path");
            if (!TextUtils.isEmpty(photoPath)) {
                mChangeAvatarPath = photoPath;
                path = "file://" + photoPath;
                // The memory and disk cache entries for this URI are removed so the image loader
                // reads the new file, not an older image cached under the same path.
                MemoryCacheUtils.removeFromCache(path, ImageLoader.getInstance().getMemoryCache());
                DiskCacheUtils.removeFromCache(path, ImageLoader.getInstance().getDiskCache());
                changeUserinfoImpl(null, getAvatarFromAlbum(mChangeAvatarPath));
            }
        }

        // Reloads the image only when the path has changed, so the refresh after GetUserInfo
        // succeeds does not reload an identical avatar.
        if (path != null && !path.equals(mAvatarPath)) {
            mAvatarPath = path;
            mFace.setImageUrl(mAvatarPath);
        }
    }

    private String getAvatarPath() {
        // Falls back to a bundled drawable URI when the user is not validated or has no avatar
        // set.
        String path = "drawable://2130837846";
        User user = User.create(this);
        if (user.isValidate()) {
            User.Info userInfo = user.getInfo();
            if (!(TextUtils.isEmpty(userInfo.avatar))) {
                path = userInfo.avatar;
            }
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The tapped view is disabled and made clickable again after 500 ms, which drops rapid
        // repeat taps.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        if (viewId == R.id.id_personal_information_face_parent) {
            // Opens PhotoActivity only when storage access is already available. Otherwise the
            // permission request starts and mCheckToEditlback continues the flow.
            if (checkToGalleryPermission()) {
                startActivity(new Intent(getApplicationContext(), PhotoActivity.class));
            }
        } else if (viewId == R.id.user_btn_sure) {
            String name = mUserName.getText().toString();
            if (checkName(name)) {
                // A nickname equal to the current one is sent as null, so only changed fields go
                // to the server. If neither field changed, the screen just closes.
                if (name.equals(LoginManager.instance().getUser().getInfo().nickname)) {
                    name = null;
                }
                String face = null;
                if (!TextUtils.isEmpty(mChangeAvatarPath)) {
                    face = getAvatarFromAlbum(mChangeAvatarPath);
                }
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(face)) {
                    finish();
                } else {
                    changeUserinfoImpl(name, face);
                }
            }
        } else if (viewId == R.id.user_btn_cancel) {
            finish();
        } else if (viewId == R.id.user_name_parent || viewId == R.id.btn_edit_nickname) {
            showModifyDialog();
        }
    }

    @Override
    public void initView() {
        TitleView personalInfoTitle = (TitleView) findViewById(R.id.pg_login_head);
        personalInfoTitle.setTiTleText(R.string.person_info);
        personalInfoTitle.setOnTitleViewClickListener(this);

        mCheckUserNameGroup = (CheckEmailViewGroup) findViewById(R.id.user_name_parent);
        mCheckUserNameGroup.setRequestIntercept(true);
        mCheckUserNameGroup.setOnClickListener(this);
        mPersonalContent = findViewById(R.id.personal_content);
        mFace = (RoundImageView) findViewById(R.id.id_personal_information_face);
        // The same default drawable is used as stub, for an empty URI and on load failure.
        mFace.getOptionsBuilder()
                .cacheOnDisk(true)
                .showStubImage(R.drawable.composite_sdk_option_person_info_big_default)
                .showImageForEmptyUri(R.drawable.composite_sdk_option_person_info_big_default)
                .showImageOnFail(R.drawable.composite_sdk_option_person_info_big_default).cacheOnDisc(true)
                .build();
        findViewById(R.id.id_personal_information_face_parent).setOnClickListener(this);
        mSureBotton = findViewById(R.id.user_btn_sure);
        mSureBotton.setOnClickListener(this);
        findViewById(R.id.user_btn_cancel).setOnClickListener(this);
        // The nickname field is prefilled from the stored user, with the cursor placed at the end
        // of the text.
        User user = User.create(MainApplication.getAppContext());
        User.Info userInfo = user.getInfo();
        mUserName = (EditText) findViewById(R.id.user_name);
        mUserName.setText(userInfo.nickname);
        mUserName.setSelection(mUserName.getText().length());
        findViewById(R.id.btn_edit_nickname).setOnClickListener(this);
    }

    private void prepareListener() {
        mUserName.addTextChangedListener(new AbstractTextChanged() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the inline validation message shown by checkName.
                mCheckUserNameGroup.hideMessage();
            }
        });
    }

    private void toGalleryActivity() {
        // Without a network connection only a message is shown; otherwise ActivityJumpController
        // opens the gallery for avatar selection.
        if (!SystemUtils.hasNet(getApplicationContext())) {
            showMessage(getString(R.string.pg_login_network_exception));
        } else {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(IMAGE_UNSPECIFIED);
            ActivityJumpController.startGalleryForAvatar(this);
        }
    }

    /**
     * 进入绑定手机界面
     */
    private void enterBindPhone() {
        Intent intentPersonalInformation = new Intent(this, PGPhoneBindActivity.class);
        startActivityForResult(intentPersonalInformation, REQUEST_CODE_FOR_USERINFO);
    }

    /**
     * 显示修改昵称的Dialog
     */
    private void showModifyDialog() {
        // The dialog is created lazily, then reused. The same instance is passed to
        // ChangeUserInfoResult so a successful change dismisses it; if it was never opened, null
        // is passed and nothing is dismissed.
        if (mCompositeModifyDialog == null) {
            mCompositeModifyDialog = new CompositeModifyDialog(this);
        }
        if (!mCompositeModifyDialog.isShowing()) {
            mCompositeModifyDialog.show();
        }
    }

    /**
     * Either argument may be null to leave that field unchanged. Any request still in flight is
     * cancelled first, and the progress dialog shown here is dismissed by ChangeUserInfoResult.
     */
    public void changeUserinfoImpl(final String nickname, final String face) {
        if (mChangeUserInfoFuture != null) {
            mChangeUserInfoFuture.cancel(true);
        }
        User user = LoginManager.instance().getUser();
        mChangeUserInfoFuture = user.changeUserInfo(nickname, face);
        showDialog();
        mChangeUserInfoFuture.get(new ChangeUserInfoResult(PersonalInformation.this, nickname, mCompositeModifyDialog));
    }

    /**
     * Holds its targets through weak references so a pending request does not keep a closed screen
     * in memory.
     */
    static class ChangeUserInfoResult extends AsyncResult<Void> {
        private WeakReference<Activity> mActivity;
        private WeakReference<PersonalInformation> mPersonalInformation;
        private String mNickNamestr;
        private WeakReference<CompositeModifyDialog> mModifyDimalog;

        public ChangeUserInfoResult(PersonalInformation personalInformation, String nickname,CompositeModifyDialog modifyDimalog) {
            mPersonalInformation = new WeakReference<PersonalInformation>(personalInformation);
            mNickNamestr = nickname;
            mModifyDimalog =new WeakReference<CompositeModifyDialog>(modifyDimalog);
        }

        @Override
        public void onSuccess(final Void aVoid) {
            final PersonalInformation activity = mPersonalInformation.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            CompositeModifyDialog compositeModifyDialog = mModifyDimalog.get();
            if (compositeModifyDialog != null){
              compositeModifyDialog.dismiss();
            }
            PersonalInformation personalInformation = mPersonalInformation.get();
            if (personalInformation != null){
                personalInformation.dismissDialog();
            }
            // A non-empty nickname means the nickname changed, possibly together with the avatar:
            // it is written back into the field and the nickname toast is shown. Otherwise only
            // the avatar changed.
            if (!TextUtils.isEmpty(mNickNamestr)) {
                mPersonalInformation.get().mUserName.setText(mNickNamestr);
                ToastUtils.makeText(activity.getApplicationContext(), R.string.nickname_successfully, Toast.LENGTH_SHORT).show();
            } else{
                ToastUtils.makeText(activity.getApplicationContext(), R.string.avatar_successfully, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(final Exception e) {
            final PersonalInformation personalInformation = mPersonalInformation.get();
            if (personalInformation == null || personalInformation.isFinishing()) {
                return;
            }
            if (personalInformation != null){
                personalInformation.dismissDialog();
            }
            String errorMessage = null;
            // Status 420 sets RESULT_CODE_DESTROY_ACCOUNT with 420 in the extras and returns with
            // no message. Status 10012 reports that the nickname already exists. Any other status
            // is mapped by StatusErrorCodeMessage.
            if (e instanceof Fault) {
                Fault fault = (Fault) e;
                if (fault.getStatus() == 420) {
                    Intent intent = new Intent();
                    intent.putExtra(DESTROY_KEY, 420);
                    personalInformation.setResult(PersonalInformation.RESULT_CODE_DESTROY_ACCOUNT, intent);
                    return;
                } else if (fault.getStatus() == 10012) {
                    personalInformation.showMessage(personalInformation.getString(R.string.personal_infomation_nickname_exist));
                    return;
                }
                errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(personalInformation, fault.getStatus());
            }
            // A non-Fault exception, or a status with no mapped text, falls back to the generic
            // modify-failure message.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = personalInformation.getString(R.string.modify_nickname_redefine_fail);
                personalInformation.showMessage(errorMessage);
            } else {
                personalInformation.showMessage(errorMessage);
            }
        }
    }

    /**
     * Returns true only for a name that is not blank while the device is online. For example, "  "
     * trims to empty and shows the inline empty-name message. The untrimmed name is what the
     * caller sends.
     */
    private boolean checkName(String modifiedName) {
        boolean valid = false;
        if (modifiedName == null || TextUtils.isEmpty(modifiedName.trim())) {
            mCheckUserNameGroup.showMessage(R.string.personal_infomation_nickname_input_null); // 昵称不能为空
        } else {
            if (!SystemUtil.hasNet(getApplicationContext())) {
                showMessage(getString(R.string.pg_login_network_exception));
                valid = false;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private String getAvatarFromAlbum(String photoPath) {
        Bitmap returnBitmap;
        String result = null;
        String face = null;
        // Decodes in two passes. The first reads only the bounds, and the second decodes a
        // downsampled bitmap targeting about 240x240. That bitmap is JPEG-compressed at quality 85
        // and Base64-encoded to a string. Returns null if the file cannot be decoded or no bytes
        // come out.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //先从文件中获取到宽和高和大小不加载到内存中
        BitmapFactory.decodeFile(photoPath, options);
        // For example, a 1000x800 photo gives width ratio round(4.17) = 4 and height ratio
        // round(3.33) = 3, so the sample size is 4 and the bitmap decodes at 250x200.
        options.inSampleSize = calculateInSampleSize(options, 240, 240);
        options.inJustDecodeBounds = false;
        returnBitmap = BitmapFactory.decodeFile(photoPath, options);
        if (returnBitmap == null) {
            return result;
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            returnBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            byte[] tempData = os.toByteArray();
            if (tempData == null || tempData.length == 0) {
                return result;
            } else {
                final byte[] encode = Base64.encode(tempData);
                if (encode == null || encode.length == 0) {
                    return result;
                }
                face = new String(encode);
            }
        }
        return face;
    }

    /**
     * Cancels any earlier fetch before starting a new one. On success the callback reruns
     * updateView with the refreshed user data.
     */
    private void getUserInfo() {
        if (mGetUserInfoFuture != null) {
            mGetUserInfoFuture.cancel(true);
        }
        mGetUserInfoFuture = new GetUserInfo(getApplicationContext());
        mGetUserInfoFuture.get(new PersonAsyncResult(this));
    }

    static class PersonAsyncResult extends AsyncResult<Void> {
        private WeakReference<PersonalInformation> mPersonalInformation;

        public PersonAsyncResult(PersonalInformation personalInformation) {
            mPersonalInformation = new WeakReference<PersonalInformation>(personalInformation);
        }

        @Override
        public void onSuccess(Void aVoid) {
            if (mPersonalInformation.get() != null) {
                mPersonalInformation.get().updateView();
            }
        }

        @Override
        public void onError(Exception e) {
        }
    }

    @Override
    public void setRootViewBackground(View rootView) {
        rootView.setBackgroundColor(0xFF232629); //背景色
    }

    private boolean checkToGalleryPermission() {
        boolean granted = true;
        // Before Marshmallow no runtime check is made and this always returns true.
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // If either storage permission is declined, the callback is registered before the
            // request so the result reaches it. Returning false tells onClick not to open
            // PhotoActivity yet.
            if (PermissionHelper.isPermissionDeclined(this, permission)) {
                mPermissionHelper.setOnPermissionCallback(mCheckToEditlback);
                mPermissionHelper.request(permission);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so PermissionHelper can dispatch the outcome to mCheckToEditlback.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Ratios are rounded, so a small overshoot can still give 1. For example, 300x300
            // against 240 gives round(1.25) = 1, and the image is not downsampled.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the larger ratio as inSampleSize value so both dimensions end up near or below the requested size
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    private boolean isNeedSetPhone() {
        // On Marshmallow and later the answer comes from Utils.isZhCn; before that, from
        // Utils.isMainLandUser.
        return ApiHelper.AFTER_MARSHMALLOW ? Utils.isZhCn() : Utils.isMainLandUser(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both futures stops pending requests from calling back; the handlers also
        // check whether the activity is gone or finishing.
        if (mChangeUserInfoFuture != null) {
            mChangeUserInfoFuture.cancel(true);
        }
        if (mGetUserInfoFuture != null) {
            mGetUserInfoFuture.cancel(true);
        }
        super.onDestroy();
    }
}
