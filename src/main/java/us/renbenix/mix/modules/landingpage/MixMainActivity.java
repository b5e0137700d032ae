/*
 * Builds the whole screen in onCreate, then routes later events to single entry points: button
 * clicks to onClick, grid taps to onItemClick, returning screens to onActivityResult, and intents
 * to handleIntent, both at first creation and from onNewIntent. The album loads only behind the
 * album permission check, mCheckAlbumBack. That check runs at start, after a grant, and whenever
 * PhotoContent reports a media change. The thumbnails come back through mLoadingPhotoListener into
 * the adapter. mBucketId is shared by loadAlbum and the album drop-down. mFromWhere carries the
 * camera's origin across new intents and saved state until a picture is picked.
 */
package us.renbenix.mix.modules.landingpage;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.ActivityJumpController.ActivityFrom;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.filterstore.StoreActivity;
import us.renbenix.mix.modules.install.InstallDBService;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.modules.landingpage.advertisement.AdvConstants;
import us.renbenix.mix.modules.landingpage.advertisement.BannerAdapter;
import us.renbenix.mix.modules.landingpage.advertisement.BannerView;
import us.renbenix.mix.modules.permission.PermissionHelper;
import us.renbenix.mix.modules.permission.SimplePerCallback;
import us.renbenix.mix.modules.photo.AlbumData;
import us.renbenix.mix.modules.photo.AlbumPage;
import us.renbenix.mix.modules.photo.AlbumPopWindow;
import us.renbenix.mix.modules.photo.PhotoItemAdapter;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.activity.PersonalInformation;
import us.renbenix.mix.modules.settings.option.OptionActivity;
import us.renbenix.mix.modules.settings.update.UpdateController;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.service.CompletionService;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.CompositeUtil;
import us.renbenix.mix.toolkit.utils.PermissionUtils;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.dialog.DialogManager;

/**
 * The launcher and home screen. On the first run, or after an update, it shows the guide, whose
 * start button installs the effects data; otherwise it makes sure the data is installed. Under a
 * top bar with the camera, the store, settings and the account, it shows the home banner and the
 * grid of the device's pictures, one album at a time: a tap opens the editor on a picture, a long
 * press the photo slider. It also offers a newer version of the app when the backend has one.
 */
public class MixMainActivity extends AppCompatActivity implements MixGuideFragment.OnGuideFinishListener,
        View.OnClickListener, PhotoItemAdapter.OnItemClickListener {

    /**
     * Grid columns. The same constant goes to both the GridLayoutManager and the PhotoItemAdapter,
     * so the two always agree on the column count.
     */
    private static final int COUNT = 4;
    /**
     * ActivityJumpController.startPhotoSlideListFromHome and PGNewLoginActivity.launchLogin use
     * these request codes.
     */
    private static final int REQUEST_SLIDE = 1000;
    /**
     * onActivityResult accepts a login result under this code only when it carries open_setting;
     * it then opens settings, just as handleIntent does.
     */
    private static final int REQUEST_LOGIN = 0;

    /**
     * Shows and hides the process dialog for showProcessDialog and dismissProcessDialog.
     */
    private DialogManager mDialogManager;
    /**
     * Records the last call made through showProcessDialog or dismissProcessDialog;
     * processDialogIsShown reports it to callers.
     */
    private boolean mProcessDialogShown;
    /**
     * Set only while the guide is on screen; onGuideFinish removes the fragment and clears this
     * field.
     */
    private MixGuideFragment mGuideFragment;

    /**
     * Bound to this activity. onRequestPermissionsResult forwards every permission result to it.
     */
    private PermissionHelper mPermissionHelper;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private PhotoItemAdapter mAdapter;
    private View mAlbumView;
    private TextView mAlbumTitleView;
    private View mProgressView;
    private BannerView mBannerView;
    private PhotoContent mPhotoContent;
    /**
     * Bucket id of the album on screen. loadAlbum sets it, and so does a pick in the drop-down,
     * which compares against it to skip reloading the same album.
     */
    private String mBucketId = "";
    /**
     * Where the camera came from when it sent the user here to pick a picture (is_from_camera);
     * null otherwise. A picked picture goes to the editor with it.
     */
    private ActivityFrom mFromWhere;

    /**
     * Passed to AlbumData.getThumbnails by both loadAlbum and the drop-down. It shows the progress
     * layout during a load and replaces the adapter's data with the finished list.
     */
    private final AlbumData.OnLoadingImageListener mLoadingPhotoListener = new AlbumData.OnLoadingImageListener() {
        @Override
        public void onProgressStart() {
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressEnd() {
            mProgressView.setVisibility(View.GONE);
        }

        @Override
        public void onFinish(ArrayList<AlbumData.Thumbnails> list) {
            mAdapter.updateData(list);
        }
    };

    /**
     * request() returns true when the album can be read now, and the caller loads at once.
     * Otherwise a later grant arrives through onPermissionGranted, which loads the album then.
     */
    private final SimplePerCallback mCheckAlbumBack = new HomePerCallback() {
        @Override
        protected boolean getPermissionStatus() {
            return PermissionUtils.checkToAlbumPermission(mPermissionHelper, this);
        }

        @Override
        public void onPermissionGranted(String[] permissionName) {
            loadAlbum();
        }
    };

    /**
     * Same pattern for the camera button: either the click starts the camera directly, or
     * onPermissionGranted starts it after the user grants.
     */
    private final SimplePerCallback mCheckCameraBack = new HomePerCallback() {
        @Override
        protected boolean getPermissionStatus() {
            return PermissionUtils.checkToCameraPermission(mPermissionHelper, this);
        }

        @Override
        public void onPermissionGranted(String[] permissionName) {
            PGCompositeSDKApi.startCamera(MixMainActivity.this, true);
        }
    };

    /**
     * Asks again when an explanation is due, and says which permissions are missing when they are
     * always declined.
     */
    private class HomePerCallback extends SimplePerCallback {
        HomePerCallback() {
            super(MixMainActivity.this);
        }

        /**
         * Requests the same permissions again straight away; no explanation is shown first.
         */
        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {
            mPermissionHelper.requestPermissions(permissionName);
        }

        /**
         * Names the missing permissions in a long toast; nothing is requested again.
         */
        @Override
        public void onPermissionAwalysDeclined(String[] permissionName) {
            MixToast.makeToast(MixMainActivity.this,
                    PermissionHelper.getPermissionToast(MixMainActivity.this, permissionName), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mix_main);
        mDialogManager = new DialogManager(this);
        // Created before any request() call below, because both permission callbacks pass this
        // helper into their checks.
        mPermissionHelper = PermissionHelper.getInstance(this, new PermissionHelper.ActivityRequestType(this));

        findViewById(R.id.home_camera).setOnClickListener(this);
        findViewById(R.id.home_store).setOnClickListener(this);
        findViewById(R.id.home_setting).setOnClickListener(this);
        findViewById(R.id.home_login).setOnClickListener(this);
        mAlbumView = findViewById(R.id.home_album);
        mAlbumView.setOnClickListener(this);
        mAlbumTitleView = (TextView) findViewById(R.id.bottom_bar_album_title);
        mProgressView = findViewById(R.id.progress_layout);
        mBannerView = (BannerView) findViewById(R.id.home_banner);
        mBannerView.setAutoScroll(true);
        // Fills the banner right away with what BannerAdapter has for the home area; the
        // advertisement request further down rebuilds it when a response arrives.
        showBanner();

        mRecyclerView = (RecyclerView) findViewById(R.id.home_recycle_view);
        mLayoutManager = new GridLayoutManager(this, COUNT);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PhotoItemAdapter(this, COUNT);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        int storedVersion = SharedPreferencesUtils.getAppVersion(this);
        // Example: a stored version of 0 shows the full guide, since setNewVersionStatus receives
        // true; a stored version below the current one shows the guide with false. An equal or
        // higher stored version skips the guide and starts InstallDBService only when the data is
        // not yet installed.
        if (storedVersion < Integer.valueOf(Constants.sAppVersion)) {
            // A first run sees the whole guide, an update only the pages of what is new.
            mGuideFragment = new MixGuideFragment();
            mGuideFragment.setNewVersionStatus(storedVersion == 0);
            mGuideFragment.setOnGuideFinishListener(this);
            findViewById(R.id.guide_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.guide_container, mGuideFragment).commit();
        } else if (!InstallDBService.hasInstalledDB(this)) {
            startService(new Intent(this, InstallDBService.class));
        }

        // The ads arrive on the task service's thread; the banner is rebuilt from the saved list.
        GetFilterInfoApi.getAdvertisement(new ApiCallback() {
            @Override
            public void onResponse(Object data, Object... params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the user has left, so a finishing activity
                        // does not rebuild its banner.
                        if (!isFinishing()) {
                            showBanner();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
            }
        });
        // The HSL support check runs only while isCheckSupport reports false.
        if (!SharedPreferencesUtils.isCheckSupport(this)) {
            CompositeUtil.checkSupportHSL(MainApplication.getApp().getGlobalSdkManager(), getApplicationContext());
        }

        checkUpdate();

        // When the permission is still missing, this returns false. The album then loads from
        // mCheckAlbumBack.onPermissionGranted instead.
        if (mCheckAlbumBack.request()) {
            loadAlbum();
        }
        // The Handler is created on the UI thread here, so onChange runs there and may touch
        // views. The true flag makes changes under any image Uri below the external content Uri
        // fire. onDestroy unregisters the observer.
        mPhotoContent = new PhotoContent(new Handler());
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mPhotoContent);

        // Only a fresh start acts on the launching intent. After recreation, its settings screen
        // and dialog have already been handled, so only mFromWhere is restored from the saved
        // state.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            mFromWhere = (ActivityFrom) savedInstanceState.getSerializable("from_where");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null, which restores as "not sent here by the camera".
        outState.putSerializable("from_where", mFromWhere);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced first so that getIntent() in onItemClick copies this intent's extras, not the
        // old ones.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * open_setting (a String, sent after login or registration) opens settings; is_from_camera
     * keeps from_where for the picture to be picked; notify_title/notify_msg (a tapped push
     * notification) are shown in a dialog.
     */
    private void handleIntent(Intent intent) {
        // Reset on every intent. If is_from_camera is true but from_where is missing, the field
        // stays null and taps behave normally.
        mFromWhere = intent.getBooleanExtra("is_from_camera", false)
                ? (ActivityFrom) intent.getSerializableExtra("from_where") : null;
        // Calling equals on the literal keeps a missing extra, which comes back as null, from
        // throwing.
        if ("open_setting".equals(intent.getStringExtra("open_setting"))) {
            startActivity(new Intent(this, OptionActivity.class));
        }
        String message = intent.getStringExtra("notify_msg");
        // The dialog appears only for a non-empty message; the title may be null.
        if (!TextUtils.isEmpty(message)) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog.Builder(this)
                    .setTitle(intent.getStringExtra("notify_title")).setMessage(message).create();
            dialog.setPositiveBtn(R.string.composite_sdk_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Records this class as the current activity before the superclass resume runs.
        ActivityUtil.setCurrentActvivityName(getClass());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mPhotoContent != null) {
            getContentResolver().unregisterContentObserver(mPhotoContent);
        }
        // Stops the shared CompletionService when the home screen is destroyed.
        CompletionService.instance().stopService();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are dropped, so neither branch below sees a null data.
        if (data == null) {
            return;
        }
        // The result code must also be 1000; RESULT_OK or a cancel from the slider leaves the grid
        // where it is. A missing position scrolls to the top.
        if (requestCode == REQUEST_SLIDE && resultCode == REQUEST_SLIDE) {
            // The slider was left on another picture: the grid shows that one.
            mLayoutManager.scrollToPosition(data.getIntExtra("big_photo_position", 0));
        } else if (requestCode == REQUEST_LOGIN && "open_setting".equals(data.getStringExtra("open_setting"))) {
            startActivity(new Intent(this, OptionActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_camera) {
            // True means the permission is already there. Otherwise the camera starts later from
            // mCheckCameraBack, once the user grants.
            if (mCheckCameraBack.request()) {
                PGCompositeSDKApi.startCamera(this, true);
            }
        } else if (id == R.id.home_store) {
            StoreActivity.toEffectShopActivity(this, null);
        } else if (id == R.id.home_setting) {
            startActivity(new Intent(this, OptionActivity.class));
        } else if (id == R.id.home_login) {
            // A signed-in user sees the account page. Otherwise login starts under REQUEST_LOGIN,
            // and its result may then open settings in onActivityResult.
            if (LoginManager.instance().isLogin()) {
                startActivity(new Intent(this, PersonalInformation.class));
            } else {
                LoginManager.instance().startLogin(this, REQUEST_LOGIN);
            }
        } else if (v == mAlbumView) {
            showPopWindow();
        }
    }

    /**
     * Sent here by the camera, the picked picture goes to the editor with the camera's extras and
     * origin; otherwise the adapter opens the editor itself.
     */
    @Override
    public boolean onItemClick(AlbumData.Thumbnails thumbnails) {
        // Returning false leaves the tap to the adapter.
        if (mFromWhere == null) {
            return false;
        }
        Intent intent = new Intent(this, BeautyActivity.class);
        // The launching extras are copied first. The three puts that follow therefore overwrite
        // any photo_path, photo_taken_time or from_where those extras held.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("photo_path", thumbnails.editPath);
        // The current time, not the date the picture was taken.
        intent.putExtra("photo_taken_time", System.currentTimeMillis());
        intent.putExtra("from_where", mFromWhere);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onItemLongClick(AlbumData.Thumbnails thumbnails) {
        // Always false, so long presses are left to the adapter.
        return false;
    }

    /**
     * Offers a newer version found earlier; otherwise, when a check is due, asks the backend and
     * offers what it finds.
     */
    private void checkUpdate() {
        final UpdateController controller = new UpdateController();
        // A newer version found earlier is offered without asking the backend; only when none is
        // pending and a check is due does the network call go out.
        if (controller.needShowUpdateDialog(this)) {
            controller.showUpdateDialog(this);
        } else if (controller.needCheckUpdate(this)) {
            // The callback is set before checkUpdate starts, so an early answer still reaches it.
            controller.setUpdateCallback(new UpdateController.IUpdateCallback() {
                @Override
                public void onUpdateSucceed(int code, String name, String title, String description, String url) {
                    // The callback's arguments are not used; the controller is asked again whether
                    // to offer an update. The isFinishing guard keeps a dialog from opening on a
                    // closing screen.
                    if (!isFinishing() && controller.needShowUpdateDialog(MixMainActivity.this)) {
                        controller.showUpdateDialog(MixMainActivity.this);
                    }
                }

                @Override
                public void onUpdateFailed() {
                }
            });
            controller.checkUpdate(this);
        }
    }

    private void showBanner() {
        // A new adapter is built on every call and fills the banner in both directions.
        mBannerView.setAdapter(new BannerAdapter(this, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, AdvConstants.HOME_BANNER_AREA));
    }

    /**
     * Shows the last viewed album. If it is gone, the system camera folder is tried, then the
     * first album, which is then remembered.
     */
    private void loadAlbum() {
        // init runs before every album lookup in this method.
        AlbumData.getInstance().init();
        String id = AlbumPage.getCurrentBucketID();
        // The saved album is gone. The first-time flag is committed before the id is read again,
        // so the second read sees the flag.
        if (AlbumData.getInstance().getAlbum(id) == null) {
            CameraBusinessSettingModel.instance().setIsFirstTimeViewAlbum(true);
            CameraBusinessSettingModel.instance().commitAllChange();
            id = AlbumPage.getCurrentBucketID();
            ArrayList<AlbumData.Album> list = AlbumData.getInstance().getAlbums();
            // Example: if the fallback album is also missing and there are three albums, the first
            // one is shown and saved. If there are no albums at all, id keeps the missing album's
            // value and that is what gets loaded.
            if (AlbumData.getInstance().getAlbum(id) == null && list != null && !list.isEmpty()) {
                id = list.get(0).bucketId;
                saveLastViewedAlbum(id);
            }
        }
        // The title, the thumbnail load and mBucketId all use the same id chosen above.
        mAlbumTitleView.setText(AlbumPage.getBucketNameByBucketId(id));
        AlbumData.getInstance().getThumbnails(id, mLoadingPhotoListener);
        mBucketId = id;
    }

    private void saveLastViewedAlbum(String id) {
        // Clears the flag set in loadAlbum and saves the album id, committed together in one call.
        CameraBusinessSettingModel.instance().setIsFirstTimeViewAlbum(false);
        CameraBusinessSettingModel.instance().setLastViewedAlbumId(id);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /**
     * The album list drops down from the album title; a pick shows that album and is remembered.
     */
    private void showPopWindow() {
        // Does nothing until AlbumData has an album list.
        if (AlbumData.getInstance().getAlbums() == null) {
            return;
        }
        AlbumPopWindow popupWindow = new AlbumPopWindow(this);
        popupWindow.setPopupItemClickListener(new AlbumPopWindow.PopupItemClickListener() {
            @Override
            public void onItemClick(AlbumData.Album album) {
                // Picking the album already on screen changes nothing.
                if (!album.bucketId.equals(mBucketId)) {
                    mBucketId = album.bucketId;
                    saveLastViewedAlbum(mBucketId);
                    mAlbumTitleView.setText(album.name);
                    // Clears the grid before the new load starts, so the previous album's pictures
                    // do not stay on screen while the new one arrives.
                    mAdapter.updateData(null);
                    AlbumData.getInstance().getThumbnails(mBucketId, mLoadingPhotoListener);
                }
            }
        });
        popupWindow.setCurrentBucketID(mBucketId);
        popupWindow.showAsDropDown(mAlbumView, getResources().getDimensionPixelSize(R.dimen.pop_item_height) * 6);
    }

    /**
     * Reloads the album when the device's pictures change, if they may still be read.
     */
    private class PhotoContent extends ContentObserver {
        PhotoContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The permission is checked again on every change; a revoked permission means no
            // reload.
            if (mCheckAlbumBack.request()) {
                loadAlbum();
            }
        }
    }

    @Override
    public void onGuideFinish() {
        // commitAllowingStateLoss lets the guide close even after the state has been saved, where
        // commit() would throw an IllegalStateException.
        getSupportFragmentManager().beginTransaction().remove(mGuideFragment).commitAllowingStateLoss();
        mGuideFragment = null;
        findViewById(R.id.guide_container).setVisibility(View.GONE);
    }

    public boolean processDialogIsShown() {
        return mProcessDialogShown;
    }

    /**
     * The flag is set before the dialog is shown, and cleared before it is dismissed in
     * dismissProcessDialog.
     */
    public void showProcessDialog() {
        mProcessDialogShown = true;
        mDialogManager.showProcessDialog();
    }

    public void dismissProcessDialog() {
        mProcessDialogShown = false;
        mDialogManager.dismissProcessDialog();
    }
}
