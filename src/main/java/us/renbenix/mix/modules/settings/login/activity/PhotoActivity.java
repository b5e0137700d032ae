/*
 * Shows the device's photos in a four-column grid for one media bucket and lets the user pick a
 * photo or take a new one. onCreate wires the views, checks album permission without forcing a
 * recheck, and calls loadAlbum, which resolves a bucket id and asks AlbumData for thumbnails
 * delivered to mLoadingPhotoListener. A content observer reloads the album when external images
 * change, and the album popup switches buckets, with mBucketId tracking the bucket shown. When
 * started with IS_FROM_STORE, the scroll position saved in onStop is restored after loading, and
 * chosen paths, including ones returned by a child activity, go back to the caller under
 * STORE_PHOTO_PATH_RESULT_CODE.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.modules.permission.PermissionHelper;
import us.renbenix.mix.modules.permission.SimplePerCallback;
import us.renbenix.mix.modules.photo.AlbumData;
import us.renbenix.mix.modules.photo.AlbumPage;
import us.renbenix.mix.modules.photo.AlbumPopWindow;
import us.renbenix.mix.modules.photo.PhotoItemAdapter;
import us.renbenix.mix.toolkit.service.CompletionService;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.PermissionUtils;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.MixToast;

public class PhotoActivity extends AppCompatActivity implements View.OnClickListener, PhotoItemAdapter.OnItemClickListener {
    /**
     * Read from the launching intent; it decides whether a picked photo is returned to the caller
     * or opened for avatar cropping, and whether the saved scroll position is restored.
     */
    private boolean mIsFromStore = false;

    public static final String PHOTO_PATH                = "photo_path";
    public static final String IS_FROM_STORE             = "is_from_store";
    /**
     * Used both to send a path back to the caller and to recognise a path coming back from a child
     * activity in onActivityResult.
     */
    public static final int STORE_PHOTO_PATH_RESULT_CODE = 10000;

    private View                     mCameraView;
    private View                     mAlbumView;
    private TextView                 mAlbumTitleView;
    private View                     mBackView;
    private RecyclerView             mRecycleView;
    private PhotoItemAdapter         mAdapter;
    private GridLayoutManager        mLayoutManager;
    private AlbumPopWindow           popupWindow;
    private View                     mProgressView;
    private PermissionHelper         mPermissionHelper;
    private PhotoContent             mPhotoContent;
    /**
     * Column count, passed to both the layout manager and the adapter so the grid and item sizing
     * agree.
     */
    private static final int COUNT = 4;

    /**
     * Replaces the adapter data on finish. For store launches it scrolls back to the saved spot:
     * data[0] is the adapter position and data[1] the item's top in pixels, as written in onStop,
     * so a stored (12, -40) puts item 12 forty pixels above the top edge.
     */
    private AlbumData.OnLoadingImageListener mLoadingPhotoListener = new AlbumData.OnLoadingImageListener() {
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
            if (mIsFromStore) {
                int[] data = SharedPreferencesUtils.getStorePhotoPosition(PhotoActivity.this);
                mLayoutManager.scrollToPositionWithOffset(data[0], data[1]);
            }
        }
    };

    /**
     * Every camera tap forces a fresh permission check; on a grant delivered through the helper
     * the camera is started directly.
     */
    SimplePerCallback mCheckCameraBack = new MySimplePerCallback(this) {
        @Override
        public void onPermissionGranted(String[] permissionName) {
            PGCompositeSDKApi.startCamera(PhotoActivity.this, true);
        }

        @Override
        protected boolean getPermissionStatus() {
            return PermissionUtils.checkToCameraPermission(mPermissionHelper, this);
        }
    };

    /**
     * Gates only the loads this callback triggers, so a later grant or forced check does not load
     * the album a second time.
     */
    private boolean mIsInitAlbumData = false;
    SimplePerCallback mCheckAlbumBack = new MySimplePerCallback(this) {

        @Override
        protected boolean getPermissionStatus() {
            return PermissionUtils.checkToAlbumPermission(mPermissionHelper, this);
        }

        @Override
        public void onPermissionGranted(String[] permissionName) {
            if (!mIsInitAlbumData) {
                mIsInitAlbumData = true;
                loadAlbum();
            }
        }

        // Runs the cached check from the base class, then loads the album the first time the
        // status comes back true.
        @Override
        public boolean request(boolean status) {
            super.request(status);
            if (mStatus && !mIsInitAlbumData) {
                mIsInitAlbumData = true;
                loadAlbum();
            }
            return mStatus;
        }
    };

    /**
     * Caches the permission result in mStatus. The first request always checks because isPropose
     * starts true; after that, request(false) returns the cached value and only request(true)
     * checks again.
     */
    class MySimplePerCallback extends SimplePerCallback {
        protected boolean isPropose = true;
        protected boolean mStatus = false;

        public MySimplePerCallback(Context context) {
            super(context);
        }

        @Override
        public void onPermissionAwalysDeclined(String[] permissionName) {
            MixToast.makeToast(PhotoActivity.this, PermissionHelper.getPermissionToast(PhotoActivity.this, permissionName), 1).show();
        }

        /**
         * When the platform wants an explanation, the permissions are simply requested again
         * through the helper.
         */
        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {
            mPermissionHelper.requestPermissions(permissionName);
        }

        /**
         * The no-argument form always forces a fresh check.
         */
        @Override
        public boolean request() {
            return request(true);
        }

        @Override
        public boolean request(boolean status) {
            if (isPropose || status) {
                isPropose = false;
                mStatus = getPermissionStatus();
            }
            return mStatus;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // override
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mix_photo);

        mIsFromStore = getIntent().getBooleanExtra(IS_FROM_STORE, false);
        // findViews
        mProgressView = findViewById(R.id.progress_layout);

        mCameraView = findViewById(R.id.bottom_bar_camera);
        mCameraView.setOnClickListener(this);

        mAlbumView = findViewById(R.id.bottom_bar_album);
        mAlbumView.setOnClickListener(this);

        mAlbumTitleView = (TextView) findViewById(R.id.bottom_bar_album_title);

        mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener(this);

        mRecycleView = (RecyclerView) findViewById(R.id.main_recycle_view);

        mLayoutManager = new GridLayoutManager(this, COUNT);
        mRecycleView.setLayoutManager(mLayoutManager);
        mAdapter = new PhotoItemAdapter(this, COUNT);
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);

        // Starting value only; loadAlbum replaces it with the id it actually resolves.
        mBucketId = AlbumPage.getCurrentBucketID();

        findViewById(R.id.appbar).setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Must exist before the permission checks below, since each getPermissionStatus passes
        // mPermissionHelper to PermissionUtils.
        mPermissionHelper = PermissionHelper.getInstance(this, new PermissionHelper.ActivityRequestType(this));

        // Passing false still performs a real check here, because this is the callback's first
        // request.
        if (mCheckAlbumBack.request(false)) {
            loadAlbum();
        }

        // 注册一个观察者
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
        // The Handler is created on the main thread, so onChange runs there; the true flag also
        // reports changes to URIs under the images collection.
        mPhotoContent = new PhotoContent(new Handler());
        getContentResolver().registerContentObserver(uri, true, mPhotoContent);
    }

    @Override
    protected void onResume() {
        ActivityUtil.setCurrentActvivityName(this.getClass());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops media changes from reaching an activity that is going away.
        if (mPhotoContent != null) {
            getContentResolver().unregisterContentObserver(mPhotoContent);
        }
        CompletionService.instance().stopService();

        super.onDestroy();
    }

    @Override
    public boolean onItemClick(AlbumData.Thumbnails thumbnail) {
        // The extension is lowercased before matching, so "IMG_1.JPG" is accepted while "a.gif"
        // only shows a toast; the click is reported as handled either way.
        String photoPath = thumbnail.editPath;

        if (!photoPath.toLowerCase().endsWith(".jpg") &&
            !photoPath.toLowerCase().endsWith(".png") &&
            !photoPath.toLowerCase().endsWith(".jpeg")
        ) {
            MixToast.makeToast(getApplicationContext(), R.string.composite_sdk_picture_is_not_available, 0).show();
        } else {
            // The path is added to the launching intent, which is handed back as the result before
            // the activity closes.
            if (mIsFromStore) {
                Intent intent = getIntent();
                intent.putExtra(PHOTO_PATH, photoPath);
                setResult(STORE_PHOTO_PATH_RESULT_CODE, intent);
                finish();
            } else {
                ActivityJumpController.startPhotoCropForAvatarEdit(this, photoPath);
            }
        }

        return true;
    }

    @Override
    public boolean onItemLongClick(AlbumData.Thumbnails thumbnail) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mCameraView) {
            onCaptureBtnClick();
        } else if (v == mAlbumView) {
            showPopWindow(mAlbumView);
        } else if (v == mBackView) {
            finish();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // non-public: function
    ///////////////////////////////////////////////////////////////////////////

    private void loadAlbum() {
        // Resolves which bucket to show. If the current id has no album, the first-time flag is
        // set and the id is read again; if that still has no album, the first album in the list is
        // used and stored as the last viewed one, otherwise the flag stays true.
        AlbumData.getInstance().init();

        String id = AlbumPage.getCurrentBucketID();
        AlbumData.Album album = AlbumData.getInstance().getAlbum(id);
        if (album == null) {
            CameraBusinessSettingModel.instance().setIsFirstTimeViewAlbum(true);

            id = AlbumPage.getCurrentBucketID();
            if (AlbumData.getInstance().getAlbum(id) == null) {
                ArrayList<AlbumData.Album> list = AlbumData.getInstance().getAlbums();
                if (list != null && !list.isEmpty()) {
                    id = list.get(0).bucketId;
                    CameraBusinessSettingModel.instance().setIsFirstTimeViewAlbum(false);
                    CameraBusinessSettingModel.instance().setLastViewedAlbumId(id);
                    CameraBusinessSettingModel.instance().commitAllChange();
                } else {
                    CameraBusinessSettingModel.instance().setIsFirstTimeViewAlbum(true);
                }
            }
        }

        // Title and thumbnails use the resolved id, which may be an id with no album when the
        // album list is empty.
        String albumName = AlbumPage.getBucketNameByBucketId(id);
        mAlbumTitleView.setText(albumName);
        AlbumData.getInstance().getThumbnails(id, mLoadingPhotoListener);

        // Kept so the popup can mark the shown bucket and ignore reselecting it.
        mBucketId = id;
    }

    //拍照并进入编辑页
    public void onCaptureBtnClick() {
        // The SDK data is initialised once; the flag is read from its own preferences file under
        // the lowercased name as key.
        if (mCheckCameraBack.request(true)) {
            final SharedPreferences sp = getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);
            boolean initialized = sp.getBoolean("PG_EDIT_SDK_DATA_INIT".toLowerCase(), false);
            if (!initialized) {
                if (mProgressView != null) {
                    mProgressView.setVisibility(View.VISIBLE);
                }

                // Progress stays visible until initialisation ends; isSuccess is not consulted, so
                // the camera opens either way.
                PGCompositeSDKApi.initData(PhotoActivity.this, new PGCompositeSDKApi.InitDataCallback() {
                    @Override
                    public void onInitStart() {

                    }

                    @Override
                    public void onInitFinish(boolean isSuccess) {
                        // View changes and activity launches are moved onto the UI thread because
                        // the callback may arrive on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mProgressView != null) {
                                    mProgressView.setVisibility(View.GONE);
                                }
                                if (mIsFromStore) {
                                    PGCompositeSDKApi.startCameraByStoreEdit(PhotoActivity.this, true);
                                } else {
                                    PGCompositeSDKApi.startCameraByUserEdit(PhotoActivity.this,false);
                                }

                            }
                        });
                    }
                });
            } else {
                // Store launches and user launches use different camera entry points and pass
                // opposite boolean values.
                if (mIsFromStore) {
                    PGCompositeSDKApi.startCameraByStoreEdit(PhotoActivity.this, true);
                } else {
                    PGCompositeSDKApi.startCameraByUserEdit(PhotoActivity.this, false);
                }
            }
        }
    }

    /**
     * 展示相册列表
     *
     * @param view 根据view进行定位
     */
    private void showPopWindow(View view) {
        // A new popup is built on every tap, so its listener always sees the current mBucketId.
        popupWindow = new AlbumPopWindow(this);
        popupWindow.setPopupItemClickListener(new AlbumPopWindow.PopupItemClickListener() {

            @Override
            public void onItemClick(AlbumData.Album album) {
                String id = album.bucketId;

                // Choosing the bucket already shown does nothing.
                if (!id.equals(mBucketId)) {
                    mAlbumTitleView.setText(album.name);
                    if (mIsFromStore) {
                        // Only store launches remember the chosen bucket as the last viewed one.
                        CameraBusinessSettingModel.instance().setLastViewedAlbumId(id);
                        CameraBusinessSettingModel.instance().commitAllChange();
                    }

                    // Clears the grid while the new bucket loads and resets the saved position to
                    // (0, 0), so a later restore does not apply the old bucket's offset.
                    mAdapter.updateData(null);
                    SharedPreferencesUtils.setStorePhotoPosition(PhotoActivity.this, 0, 0);
                    AlbumData.getInstance().getThumbnails(id, mLoadingPhotoListener);
                    mBucketId = id;
                }
            }
        });

        popupWindow.setCurrentBucketID(mBucketId);
        // The dropdown is given room for six rows of the popup's item height.
        int height = getResources().getDimensionPixelSize(R.dimen.pop_item_height) * 6;
        popupWindow.showAsDropDown(view, height);
    }

    /**
     * Reloads the album whenever the media store reports a change, forcing a fresh album
     * permission check each time.
     */
    class PhotoContent extends ContentObserver {

        public PhotoContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mCheckAlbumBack.request(true)) {
                loadAlbum();
            }
        }
    }

    /**
     * Empty until onCreate reads the current bucket id.
     */
    private String mBucketId = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a path returned by a child activity straight on to this activity's caller and
        // closes.
        if (data != null && resultCode == STORE_PHOTO_PATH_RESULT_CODE) {
            String photoPath = data.getStringExtra(PHOTO_PATH);

            Intent intent = getIntent();
            intent.putExtra(PHOTO_PATH, photoPath);
            setResult(STORE_PHOTO_PATH_RESULT_CODE, intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Saved on every stop, store launch or not. With no visible item, the position is
        // RecyclerView's no-position value and the offset falls back to 0.
        int position = mLayoutManager.findFirstVisibleItemPosition();
        View v = mLayoutManager.findViewByPosition(position);
        // no visible item (e.g. empty album) yields a null view
        int off = v != null ? v.getTop() : 0;
        SharedPreferencesUtils.setStorePhotoPosition(this, position, off);
        super.onStop();
    }
}
