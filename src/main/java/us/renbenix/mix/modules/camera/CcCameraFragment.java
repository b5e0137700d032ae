/*
 * Runs the camera screen: shows the live preview, takes a picture, crops it and sends the user on
 * to the next screen. Fragment lifecycle calls build the views, start and stop the image saver and
 * thumbnail, and set up the preview model, and the camera model reports back through onCameraOpen,
 * onStartPreview and onPictureTaken. A shutter tap either captures at once or goes through the
 * focus manager. The raw JPEG is then cropped by the renderer SDK, and the result listener saves
 * copies, refreshes the thumbnail and dispatches on the camera model taken from the fragment
 * arguments. The capture mode and the burst toggle are kept in the shared preferences file
 * PG_EDIT_SDK_DATA_INIT, where later sessions read them back.
 */
package us.renbenix.mix.modules.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.entity.Rotatable;
import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.camera.focus.FocusManager;
import us.renbenix.mix.modules.camera.focus.IAutoFocusCallBack;
import us.renbenix.mix.modules.camera.model.CameraManager;
import us.renbenix.mix.modules.camera.model.CameraModel;
import us.renbenix.mix.modules.camera.model.ICameraModel;
import us.renbenix.mix.modules.camera.model.IPreviewModel;
import us.renbenix.mix.modules.camera.model.PreviewModel;
import us.renbenix.mix.modules.camera.save.ImageSaver;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.camera.setting.CameraSettingModel;
import us.renbenix.mix.modules.camera.setting.CameraUtils;
import us.renbenix.mix.modules.camera.ui.CameraBottomMenuView;
import us.renbenix.mix.modules.camera.ui.CameraTopMenuView;
import us.renbenix.mix.modules.camera.ui.FocusViewUIManager;
import us.renbenix.mix.modules.camera.ui.PreviewTouchLayout;
import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.modules.camera.util.CameraModuleUtil;
import us.renbenix.mix.modules.camera.util.GAdapter;
import us.renbenix.mix.modules.camera.util.ThumbnailHolder;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.CropRendererMethodForPictureInfo;
import us.renbenix.mix.toolkit.utils.ImageManager;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.StorUtils;
import us.renbenix.mix.toolkit.utils.ToastUtils;

public class CcCameraFragment extends CameraFragment implements
        CameraTopMenuView.ICameraTopMenuListener,
        CameraBottomMenuView.ICameraBottomMenuListener,
        IAutoFocusCallBack,
        CameraModel.TakePictureFailCallBack,
        ICameraModel.TakePictureCallBack,
        Rotatable,
        GestureDetector.OnGestureListener {
    private static final String TAG = CcCameraFragment.class.getName();
    /**
     * Set only by onDestroy and cleared by onResume; the thumbnail runnable posted from the save
     * callback checks it because it may run after the fragment is gone.
     */
    private boolean mDestroyed;

    /**
     * Finds and holds the layout's views and applies the per-model menu rules once. It is built in
     * onCreateView, so it reads model and mIsNeedHideAlbumEntrance, which onCreate and
     * hideAlbumEntrance() must already have set.
     */
    private class ViewHolder {
        View root;
        SurfaceView mPreviewView;
        CameraTopMenuView mTopMenuView;
        CameraBottomMenuView mBottomMenuView;
        View mTakePictureMask;
        PreviewTouchLayout mPreviewTouchView;
        RelativeLayout mFocusContainer;

        public ViewHolder(View view) {
            root = view;
            Context context = getActivity().getApplicationContext();
            mPreviewView = (SurfaceView) view.findViewById(ResourceHelper.getId(context, "sur_camera"));
            mTopMenuView = (CameraTopMenuView) view.findViewById(ResourceHelper.getId(context, "camera_top_menu"));
            mBottomMenuView = (CameraBottomMenuView) view.findViewById(ResourceHelper.getId(context, "camera_bottom_menu"));
            mTakePictureMask = view.findViewById(ResourceHelper.getId(context, "take_picture_mask"));
            mPreviewTouchView = (PreviewTouchLayout) view.findViewById(ResourceHelper.getId(context, "preview_touch_layout"));
            mPreviewTouchView.setGestureListener(CcCameraFragment.this);
            mFocusContainer = (RelativeLayout) view.findViewById(ResourceHelper.getId(context, "focus_container"));
            // The burst button is shown in every model except the avatar-edit and store-edit ones,
            // which take a single picture and return it.
            mBottomMenuView.setMultiShotDisplay(model != CameraActivity.USER_EDIT_MODEL
                    && model != CameraActivity.STORE_EDIT_MODEL);
            if (mIsNeedHideAlbumEntrance) {
                hideAlbumEntrance();
            }
            // A burst setting left on counts only where its button is offered, else no shot
            // would leave the camera.
            mIsMultiShotEnable &= model != CameraActivity.USER_EDIT_MODEL
                    && model != CameraActivity.STORE_EDIT_MODEL && !mIsNeedHideAlbumEntrance;
        }


        public void updateTopMenu() {
            mTopMenuView.updateView();
        }

        public void hideAlbumEntrance() {
            if (mBottomMenuView != null) {
                mBottomMenuView.hideAlbumEntrance();
            }
        }

        /**
         * Shows the full-screen mask as a shutter flash, runs a 200 ms fade on it through
         * CameraModuleUtil, and sets it back to GONE when the animation ends so it stops covering
         * the preview.
         */
        void doTakeAnimation() {
            mTakePictureMask.setVisibility(View.VISIBLE);
            CameraModuleUtil.fadeOut(mTakePictureMask, 0F, 1F, 200L, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTakePictureMask.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

    }

    /**
     * Turns a gallery Uri into a file path: a Uri with no scheme or a file scheme gives its path,
     * and a content scheme is looked up in the MediaStore DATA column. A null Uri, any other
     * scheme, an empty cursor or a missing column all give null.
     */
    public String getRealFilePath(Context context, Uri uri) {
        String filePath = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            if (scheme == null)
                filePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            filePath = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
        }
        return filePath;
    }
    
    /**
     * Opens the editing screen for a freshly cropped photo, doing nothing once the fragment is
     * detached from its activity. The FilterEdit and FilterPlaza origins go through
     * ActivityJumpController. OutsideToImageCapture adds a from_where extra, and any other or null
     * origin sends the same extras without it.
     */
    protected void startEdit(String photoPath, long time) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, BeautyActivity.class);
            if (((CameraActivity)getActivity()).activityFrom != null)
            {
                switch (((CameraActivity)getActivity()).activityFrom)
                {
                    case FilterEdit:
                    case FilterPlaza:
                        ActivityJumpController.startGroupForFilterEditHasPicFromCamera(activity, photoPath, time);
                        break;
                    case OutsideToImageCapture:
                        intent.putExtra("photo_path", photoPath);
                        intent.putExtra("enter_photo_type", 1);
                        intent.putExtra("photo_taken_time", time);
                        intent.putExtra("jump_type", CameraActivity.sType);
                        intent.putExtra("show_composite_key", CameraActivity.sShowCompositeKey);
                        intent.putExtra("from_where", ActivityJumpController.ActivityFrom.OutsideToImageCapture);
                        getActivity().startActivity(intent);
                        break;
                    default:
                        intent.putExtra("photo_path", photoPath);
                        intent.putExtra("enter_photo_type", 1);
                        intent.putExtra("photo_taken_time", time);
                        intent.putExtra("jump_type", CameraActivity.sType);
                        intent.putExtra("show_composite_key", CameraActivity.sShowCompositeKey);
                        getActivity().startActivity(intent);
                        break;
                }
            }
            else
            {
                intent.putExtra("photo_path", photoPath);
                intent.putExtra("enter_photo_type", 1);
                intent.putExtra("photo_taken_time", time);
                intent.putExtra("jump_type", CameraActivity.sType);
                intent.putExtra("show_composite_key", CameraActivity.sShowCompositeKey);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Created in onCreateView, so any code reached before then, such as onActivityCreated, depends
     * on the view already existing.
     */
    private ViewHolder mViewHolder;

    /**
     * Receives the cropped picture jobs in doCrop and follows the fragment's onResume and onPause.
     */
    private SDKManager mSdkManager;

    /**
     * Wrapped around every autoFocus request, so that focus results arriving after the preview or
     * the camera stopped are dropped.
     */
    private final PGAutoFocusCallback mAutoFocusCallback = new PGAutoFocusCallback();
    private IPreviewModel mPreviewModel;
    private FocusViewUIManager mFocusViewUIManager;

    private ThumbnailHolder mThumbnailHolder;
    /**
     * A new saver is made on each onResume and finished and cleared on each onPause; the crop
     * listener copies the field to a local and, if it is null, falls back to inserting the image
     * through ImageManager.
     */
    private ImageSaver mImageSaver;
    /**
     * True between onPause and the next onResume; shutter, focus and picture callbacks return
     * early while it is set.
     */
    private boolean mPausing;
    /**
     * Read only when the ViewHolder is built, so it must be set before onCreateView to hide the
     * album button and switch off burst.
     */
    private boolean mIsNeedHideAlbumEntrance = false;
    private View mProgressView;

    /**
     * The camera preview size with width and height swapped, so its width is the size's height.
     */
    private SizeInfo mPreviewSize;
    private SizeInfo mScreenSize;
    /**
     * The preview scaled to fit the screen; it sets the SurfaceView size and margins, is passed to
     * the touch layout and focus manager, and is cleared when the camera is released.
     */
    private SizeInfo mScaledSize;

    private int mTopMenuHeight;
    private int mBottomMenuHeight;

    /**
     * Stored by setOrientation and passed to takePicture on each capture.
     */
    private int mOrientation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        CMLogger.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // The preview model is attached to the camera model here and detached again in onDestroy.
        mPreviewModel = new PreviewModel();
        getCameraModel().setPreviewModel(mPreviewModel);
        mThumbnailHolder = new ThumbnailHolder();
        mSdkManager = new SDKManager(getActivity().getApplicationContext());
        // The saved burst choice is loaded here and then masked in the ViewHolder constructor for
        // models that hide burst.
        mIsMultiShotEnable = getActivity().getSharedPreferences("PG_EDIT_SDK_DATA_INIT", 0).getBoolean("is_multi_shot_enable",false);

        // getArguments() must return a Bundle, since both values are read from it without a null
        // check.
        mIsForFilterEdit = getArguments().getBoolean("is_from_filter_square");
        model = getArguments().getInt(CameraActivity.CAMERA_MODEL);
    }

    private int model = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the preview model to the SurfaceView found in onCreateView; onCameraOpen binds it
        // again for each opened camera.
        mPreviewModel.init(mViewHolder.mPreviewView, null, this);

    }

    @Override
    public void onResume() {
        CMLogger.i(TAG, "onResume");
        // A fresh saver for each foreground session, because onPause finishes and drops the last
        // one.
        mImageSaver = new ImageSaver();
        mPausing = false;
        mDestroyed = false;
        super.onResume();
        mFocusManager.closeSensorFocus(false);
        mThumbnailHolder.resume(getActivity());
        // Refreshes the gallery thumbnail once ThumbnailHolder has resumed against the current
        // activity.
        mViewHolder.mBottomMenuView.setThumbNail(mThumbnailHolder.getThumbnailBitmap());
        mSdkManager.onResume();
    }

    @Override
    public void onPause() {
        CMLogger.i(TAG, "onPause");
        // Marking the pause and forcing the IDLE state first means callbacks that arrive during
        // super.onPause() already see the paused state.
        mPausing = true;
        getCameraModel().setCameraState(CameraManager.CameraState.IDLE);
        super.onPause();
        // Persists pending camera setting changes before the saver is torn down.
        CameraBusinessSettingModel.instance().commitAllChange();
        if (mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
        }
        mThumbnailHolder.pause(getActivity());
        mSdkManager.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the fragment framework attaches the returned
        // root to the container.
        View view = View.inflate(getActivity(), R.layout.composite_sdk_camera_layout, null);
        mViewHolder = new ViewHolder(view);
        mViewHolder.mTopMenuView.setListener(this);
        mViewHolder.mBottomMenuView.setListener(this);
        // The progress overlay is shown while a picture is cropped and hidden again by each
        // renderer result.
        mProgressView = view.findViewById(R.id.progress_layout);

        mFocusViewUIManager = new FocusViewUIManager();
        mFocusViewUIManager.initFocusView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        CMLogger.i(TAG, "onDestroy");
        super.onDestroy();
        // Detaches the preview model so the camera model no longer calls into this fragment's
        // preview.
        getCameraModel().setPreviewModel(null);
        if (mProgressView!=null)
        {
            mProgressView.setVisibility(View.GONE);
        }
        if (mThumbnailHolder != null)
            mThumbnailHolder.pause(getActivity());
        mDestroyed = true;
    }

    @Override
    public void onCameraOpen(int cameraId, CameraManager.CameraProxy cameraDevice) {
        super.onCameraOpen(cameraId, cameraDevice);
        // On each camera open, the sensor-focus setting is switched off again, the settings are
        // applied, the top menu is refreshed and the preview surface is bound and shown again
        // before the fragment becomes the focus callback.
        mFocusManager.closeSensorFocus(false);
        CameraSettingModel.instance().updateParameters(-1);
        mViewHolder.updateTopMenu();
        CMLogger.i(TAG, "start setSurfaceVisibility");
        mPreviewModel.init(mViewHolder.mPreviewView,null,this);
        mPreviewModel.setSurfaceVisibility(mViewHolder.mPreviewView, null);
        mFocusManager.setFocusCallBack(this);
    }

    @Override
    public void preStartPreview() {
        super.preStartPreview();
        if (mPreviewModel != null) {
            mPreviewModel.preStartPreview();
        }
    }

    @Override
    public void onStopPreview() {
        super.onStopPreview();
        // Keeps the focus manager from acting while no preview frames arrive; onStartPreview lifts
        // the pause.
        mFocusManager.setPreviewPause(true);
    }

    @Override
    public void onStartPreview() {
        super.onStartPreview();
        mFocusManager.setPreviewPause(false);
        // Width and height are swapped when the preview size is read from the settings.
        mPreviewSize = new SizeInfo(CameraSettingModel.instance().getPreviewSize().getHeight(), CameraSettingModel.instance().getPreviewSize().getWidth());

        mScreenSize = new SizeInfo(CameraModuleUtil.getDisplaySize().getWidth(), CameraModuleUtil.getDisplaySize().getHeight());
        // scaleSizeToBound fits the preview into the screen bounds; the result sizes the
        // SurfaceView, the touch layout and the focus area.
        mScaledSize = CameraModuleUtil.scaleSizeToBound(mPreviewSize, mScreenSize);
        mTopMenuHeight = getResources().getDimensionPixelSize(ResourceHelper.getDimen(getActivity(), "composite_sdk_camera_top_menu_height"));
        mBottomMenuHeight = getResources().getDimensionPixelSize(ResourceHelper.getDimen(getActivity(), "composite_sdk_camera_bottom_height"));
        ViewGroup.LayoutParams bottomLp = mViewHolder.mBottomMenuView.getLayoutParams();
        bottomLp.height = mBottomMenuHeight;
        mViewHolder.mBottomMenuView.setLayoutParams(bottomLp);

        // The preview is as big as the scaled preview size, so it keeps the camera's shape.
        ViewGroup.LayoutParams previewSize = mViewHolder.mPreviewView.getLayoutParams();
        previewSize.width = mScaledSize.getWidth();
        previewSize.height = mScaledSize.getHeight();

        // Free height between the two menus. Example: a 1920 px screen with a 100 px top menu and
        // a 300 px bottom menu leaves 1520 px.
        float screenHeightWithOutTopAndBottom = mScreenSize.getHeight() - mTopMenuHeight - mBottomMenuHeight;
        int topMargin;
        // The preview is taller than the free band, so it must overlap a menu.
        if (mScaledSize.getHeight() > screenHeightWithOutTopAndBottom) {
            ViewGroup.MarginLayoutParams previewLp = (ViewGroup.MarginLayoutParams) mViewHolder.mPreviewView.getLayoutParams();
            // Overlap less than the top menu height: the preview moves up by half the overlap.
            // With 1520 px free and a 1600 px preview the overlap is 80, so topMargin = 100 - 40 =
            // 60.
            if (mScaledSize.getHeight() - screenHeightWithOutTopAndBottom < mTopMenuHeight) {
                topMargin = (int) (mTopMenuHeight - (mScaledSize.getHeight() - screenHeightWithOutTopAndBottom) / 2f);
            } else {
                // A larger overlap centres the preview on the whole screen; a 1920 px preview on a
                // 1920 px screen gets topMargin 0.
                topMargin = (mScreenSize.getHeight() - mScaledSize.getHeight()) / 2;
            }
            previewLp.topMargin = topMargin;
            mViewHolder.mPreviewView.setLayoutParams(previewLp);
        } else {
            ViewGroup.MarginLayoutParams previewLp = (ViewGroup.MarginLayoutParams) mViewHolder.mPreviewView.getLayoutParams();
            // topMargin stays at the top menu height here, while the layout margin adds half the
            // spare space: a 1440 px preview in 1520 px free gives a margin of 100 + 40 = 140.
            topMargin = mTopMenuHeight;
            previewLp.topMargin = (int) (topMargin + (screenHeightWithOutTopAndBottom - mScaledSize.getHeight()) / 2f);
            mViewHolder.mPreviewView.setLayoutParams(previewLp);
        }
        // Capture mode saved by the fling handlers, with 1 as the default. Mode 1 gives the touch
        // layout 0.75f and any other value gives 1.0f.
        int modeIndex = getActivity().getSharedPreferences("PG_EDIT_SDK_DATA_INIT", 0).getInt("pref_capture_mode", 1);

        if (modeIndex == 1) {
            mViewHolder.mPreviewTouchView.setAllSize(mScreenSize, mScaledSize, mTopMenuHeight, mBottomMenuHeight, 0.75f);
            mViewHolder.mBottomMenuView.selectPictureMode(1);
        } else {
            mViewHolder.mPreviewTouchView.setAllSize(mScreenSize, mScaledSize, mTopMenuHeight, mBottomMenuHeight, 1.0f);
            mViewHolder.mBottomMenuView.selectPictureMode(0, 0L);
        }

        // Focus container height is the preview height plus twice topMargin; in the 1440 px
        // example that is 1440 + 2 × 100 = 1640 px.
        float foucusContainerHeight = mScaledSize.getHeight() + topMargin * 2;
        ViewGroup.MarginLayoutParams focusContainerLp = (ViewGroup.MarginLayoutParams) mViewHolder.mFocusContainer.getLayoutParams();
        focusContainerLp.height = (int) (foucusContainerHeight);
        mViewHolder.mFocusContainer.setLayoutParams(focusContainerLp);
        CMLogger.i(TAG, "initSensorFocus mFocusManager= " + mFocusManager);

        // Focus geometry follows the newly scaled preview, then the first focus after preview
        // start is triggered.
        if (mFocusManager != null) {
            mFocusManager.initializeFocusParameters(mScaledSize.getWidth(), mScaledSize.getHeight());
            mFocusManager.startFirstFocusAfterStartPreview();
            mFocusManager.resetSensorValue();
        }

        // Applies the flash settings again for the devices named in these GAdapter flags.
        if (((GAdapter.IS_HTC_G11_ALL || GAdapter.IS_MEITU_KISS) && CameraSettingModel.instance().isOpenFlashLight()) || GAdapter.IS_MEIZU_M032) {
            CameraSettingModel.instance().updateParameters(8);
        }

        // Warns at every preview start when the save location is short of space; the shutter
        // repeats the check and refuses to shoot.
        if (!StorUtils.hasEnoughStorageInSavePathSetting())
            ToastUtils.makeText(getActivity(), R.string.composite_sdk_no_storage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReleaseCamera() {
        super.onReleaseCamera();
        // The surface is hidden and the scaled size cleared until onStartPreview computes both
        // again for the next camera.
        mViewHolder.mPreviewView.setVisibility(View.INVISIBLE);
        mScaledSize = null;
        if (mPreviewModel != null) {
            mPreviewModel.destroy();
        }
    }

    @Override
    public void onSwitchCamera(boolean isFront) {
        // Touch focus is reset only when the switch is to the front camera, which this fragment
        // never focuses by touch.
        if (isFront && mFocusManager != null) {
            mFocusManager.resetTouchFocus();
        }

    }

    @Override
    protected CameraModel initCameraModel() {
        return new CameraModel();
    }

    @Override
    protected boolean needEnablePreviewCallback() {
        return false;
    }

    @Override
    public void onShutterBtnClick() {
        if (mPausing) {
            return;
        }

        // Stops the shot before any camera state changes when storage is short.
        if (!StorUtils.hasEnoughStorageInSavePathSetting()) {
            ToastUtils.makeText(getActivity(), R.string.composite_sdk_no_storage, Toast.LENGTH_SHORT).show();
            return;
        }

        CameraManager.CameraState state = getCameraModel().getCameraState();
        CMLogger.i(TAG, "onShutterBtnClick state = " + state + " mFocusManager.getState() = " + mFocusManager.getState());
        // A shot starts only from IDLE and not while the focus manager is waiting to shoot after
        // focusing, so repeated taps cannot start a second capture.
        if (state == CameraManager.CameraState.IDLE
                && !"STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
            mFocusManager.setPreviewPause(true);
            // SNAP_IN_PROGRESS blocks further shutter taps until the camera returns to IDLE.
            getCameraModel().setCameraState(CameraManager.CameraState.SNAP_IN_PROGRESS);
            // The front camera and cameras without an auto focus mode capture at once; the rest
            // leave the shot to the focus manager.
            if (getCameraModel().isFrontCamera() || !FocusManager.isSupported("auto", CameraSettingModel.instance().getSupportedFocusModes())) {
                CMLogger.i(TAG, "direct do capture");
                capture();
            } else {
                CMLogger.i(TAG, "focus do capture");
                mFocusManager.doCapture();
            }
        }

    }

    @Override
    public void onCloseBtnClick() {
        getActivity().finish();
    }

    @Override
    public void onShutterBtnLongClick() {
        // A long press starts focusing through onShutterDown only on the back camera, from IDLE,
        // and when the focus manager is not already waiting to shoot.
        if (!getCameraModel().isFrontCamera()
                && getCameraModel().getCameraState() == CameraManager.CameraState.IDLE
                && !"STATE_FOCUSING_SNAP_ON_FINISH".equals(mFocusManager.getState())) {
            mFocusManager.onShutterDown();
        }
    }

    @Override
    public void onShutterBtnMoving() {
        if (!getCameraModel().isFrontCamera() && mFocusManager != null) {
            mFocusManager.onShutterUp();
        }
    }

    @Override
    public void onGalleryEnterClick() {
        getActivity().finish();
    }
    
    @Override
    public void onMultiShotClick() {
        // Toggles burst, updates the button, and stores the choice with commit(), which writes
        // synchronously, before the toast is shown.
        mIsMultiShotEnable = !mIsMultiShotEnable;
        mViewHolder.mBottomMenuView.toggleMultiShot(mIsMultiShotEnable);
        String tips = getResources().getString(R.string.composite_sdk_burst_mode_on);
        if (!mIsMultiShotEnable) {
            tips = getResources().getString(R.string.composite_sdk_burst_mode_off);
        }
        SharedPreferences pref = getActivity().getSharedPreferences("PG_EDIT_SDK_DATA_INIT", 0);
        pref.edit().putBoolean("is_multi_shot_enable", mIsMultiShotEnable).commit();
        ToastUtils.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBottomFling(MotionEvent e1, MotionEvent e2) {
        // Same rule as onFling: a swipe to the right selects mode 1 with 0.75f and any other swipe
        // selects mode 0 with 1.0f, and apply() saves the choice for onStartPreview.
        SharedPreferences pref = getActivity().getSharedPreferences("PG_EDIT_SDK_DATA_INIT", 0);
        SharedPreferences.Editor editor = pref.edit();
        if (e1.getX() < e2.getX()) {
            mViewHolder.mPreviewTouchView.setAllSize(mScreenSize, mScaledSize, mTopMenuHeight, mBottomMenuHeight, 0.75f);
            mViewHolder.mBottomMenuView.selectPictureMode(1);
            editor.putInt("pref_capture_mode", 1);
        } else {
            mViewHolder.mPreviewTouchView.setAllSize(mScreenSize, mScaledSize, mTopMenuHeight, mBottomMenuHeight, 1.0f);
            mViewHolder.mBottomMenuView.selectPictureMode(0);
            editor.putInt("pref_capture_mode", 0);
        }
        editor.apply();
    }

    @Override
    public boolean couldSwitchCamera() {
        // Switching is offered only when the device reports at least two cameras.
        return CameraUtils.getCameraNumber() >= 2;
    }

    @Override
    public void onSwitchCameraClick() {

        CMLogger.i(TAG, "onSwitchCameraClick");
        if (!mPausing) {
            getCameraModel().switchCamera(getActivity());
        }

    }

    @Override
    public void onFlashModeClick() {
        // The flash change is sent through the idle check, since it may be clicked while focusing
        // or shooting.
        setCameraParametersWhenIdle(8);
    }

    @Override
    public boolean capture() {
        // The focus manager is paused before the pausing check, so it is paused even when no
        // picture is taken.
        mFocusManager.setPreviewPause(true);
        if (mPausing) {
            return false;
        } else {
            // Devices with the MTK flag skip the shutter flash animation.
            if(!GAdapter.IS_MTK){
                if (mViewHolder != null) {
                    mViewHolder.doTakeAnimation();
                }
            }
            // The fail callback is registered before each takePicture so that a failed shot
            // reaches onPictureTakenFail.
            getCameraModel().setTakePictureFailCallBack(this);
            getCameraModel().takePicture(null, null, null, this, getOrientation());
            return true;
        }
    }

    @Override
    public void autoFocus() {
        // Focus results come back through mAutoFocusCallback, which drops them if the preview or
        // camera stopped meanwhile.
        if (!mPausing) {
            getCameraModel().autoFocus(mAutoFocusCallback);
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (!mPausing) {
            CameraManager.CameraState state = getCameraModel().getCameraState();

            // Cancelling is skipped when the preview or camera is already stopped.
            if (state == CameraManager.CameraState.PREVIEW_STOPPED
                    || state == CameraManager.CameraState.CAMERA_STOPPED) {
                return;
            }
            getCameraModel().cancelAutoFocus();
        }
    }

    @Override
    public void setFocusParameters() {

    }

    @Override
    public void showStart() {
        if (!mPausing) {
            mFocusViewUIManager.showFocusStart(getActivity());
        }
    }

    @Override
    public void showSuccess(boolean timeout) {
        if (!mPausing) {
            mFocusViewUIManager.showFocusSuccess(timeout);
        }
    }

    @Override
    public void showFail(boolean timeout) {
        if (!mPausing) {
            mFocusViewUIManager.showFocusFail(timeout);
        }
    }

    @Override
    public void clear() {
        mFocusViewUIManager.clearFocus();
    }

    @Override
    public void onSetFocusArea(int x, int y, int previewW, int previewH) {

        // Focus coordinates are shifted by the touch layout's top-left point so the focus ring is
        // drawn relative to the preview area.
        Point pointDiff = mViewHolder.mPreviewTouchView.getTouchViewLeftPoint();

        mFocusViewUIManager.setFocusArea(getActivity(), x - pointDiff.x, y - pointDiff.y, previewW, previewH);
    }

    @Override
    public void onSetFocusSize(int x, int y) {
    }

    @Override
    public void onResetFocusArea() {
        CMLogger.i(TAG, "reset the focus area");
        mFocusViewUIManager.resetFocus();
    }

    @Override
    public Point getFocusSize() {
        return mFocusViewUIManager.getFocusSize();
    }

    @Override
    public void onPictureTakenFail() {
        CMLogger.d(TAG, "onPictureTakenFail,拍照失败，重启相机");
        // Recovers from a failed shot by releasing the camera and reopening the same camera id; an
        // open failure is passed to onCameraOpenFail.
        getCameraModel().releaseCamera();
        try {
            getCameraModel().openCamera(getCameraModel().getCurCameraId());
        } catch (Exception e) {
            onCameraOpenFail(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, byte[] exifData, Camera camera, int orientationRotate) {
        // A picture that arrives after onPause is dropped without showing progress or cropping.
        if (!mPausing) {
            if (mProgressView !=null)
            {
                mProgressView.setVisibility(View.VISIBLE);
            }
            doCrop(exifData, data, orientationRotate);
        }
    }
    private boolean mIsForFilterEdit = false;
    /**
     * Bundles the JPEG and its metadata into a PictureInfo and hands it to the renderer, whose
     * result reaches mRendererActionListener. Scale is fixed at 1, the taken time is the current
     * time, and the output goes to mix_captured_photo in the app's private files directory.
     */
    protected void doCrop(byte[] exifData, byte[] data, int orientationRotate) {
        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.setExifData(exifData);
        pictureInfo.setPicScale(1F);

        PackageManager manager = getActivity().getApplicationContext().getPackageManager();
        String pkName = getActivity().getApplicationContext().getPackageName();
        try {
            // The crop size comes from the composite_sdk_photo_size meta-data in the app manifest,
            // which must hold an integer; only NameNotFoundException is caught here.
            ApplicationInfo info = manager.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
            Object photoSizeObject = info.metaData.get("composite_sdk_photo_size");
            int photoSize = Integer.parseInt(photoSizeObject.toString());
            pictureInfo.setCropSize(photoSize);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pictureInfo.setPicSize(CameraSettingModel.instance().getPictureSize());
        pictureInfo.setTakenTime(System.currentTimeMillis());
        // The crop rectangle is the frame the touch layout set for the chosen capture mode.
        RectF cutScaleRect = mViewHolder.mPreviewTouchView.getFinalPicScaleFrameRect();
        pictureInfo.setCutRect(cutScaleRect);
        pictureInfo.setFileSavePath(getActivity().getFilesDir().getAbsolutePath() + File.separator + "mix_captured_photo");
        pictureInfo.setRotateOrientation(orientationRotate);
        GLogger.d("cx", "cutRect:" + cutScaleRect);
        // Back-camera data goes to the renderer unchanged; front-camera data is mirrored first and
        // the info is marked as front.
        byte[] mirrorData = data;
        if (getCameraModel().isFrontCamera()) {
            mirrorData = getCameraModel().setCameraMirror(getActivity(), data, orientationRotate);
            pictureInfo.setFront(true);
        }

        CropRendererMethodForPictureInfo cropRendererMethod = new CropRendererMethodForPictureInfo(getActivity().getApplicationContext());
        cropRendererMethod.setInputPictureInfo(pictureInfo, mirrorData, mRendererActionListener);
        mSdkManager.makePhoto(cropRendererMethod);
    }
    private boolean mIsMultiShotEnable = false;
    /**
     * Save callback for burst copies: the thumbnail bitmap is posted to the main thread through
     * mHandler, and the post is skipped if the fragment was destroyed in the meantime.
     */
    private ImageSaver.IPictureSaveCallback mImageSaveCallback = new ImageSaver.IPictureSaveCallback() {
        @Override
        public void onThumbNailSaved(final Bitmap bitmap) {
            if (bitmap != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && !mDestroyed) {
                            mThumbnailHolder.updateBitmap(bitmap);
                            mViewHolder.mBottomMenuView.setThumbNail(mThumbnailHolder.getThumbnailBitmap(), true);
                        }
                    }
                });
            }
        }

        @Override
        public void onPictureSaved(PictureInfo info, boolean saveSucceed) {
        }
    };
    /**
     * Result of each crop: an optional public copy is saved, then a single shot is dispatched by
     * camera model and a burst shot restarts the preview. Both paths return early when the
     * activity is gone or finishing.
     */
    private CropRendererMethodForPictureInfo.RendererActionListener mRendererActionListener = new CropRendererMethodForPictureInfo.RendererActionListener() {
        @Override
        public void success(String path, final PictureInfo pictureInfo) {
            final FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            String tempPath = "";
            // A public copy is made when the SDK's is_save_org flag is set or burst is on, at a
            // new camera file path stamped with the current time.
            if (PGCompositeSDKApi.is_save_org || mIsMultiShotEnable){
                PictureInfo savePictureInfo = new PictureInfo();
                savePictureInfo.setTakenTime(System.currentTimeMillis());
                savePictureInfo.generateAndSetCameraFileSavePath();
                String savePath = savePictureInfo.getFileSavePath();
                try {
                    FileUtils.copySingleFile(path,savePath);
                    // Copied into a local so the null check and the call see the same saver even
                    // if onPause clears the field in between.
                    ImageSaver saver = mImageSaver;
                    if (model != CameraActivity.STORE_EDIT_MODEL && saver != null) {
                        // The saver adds the copy to the gallery and refreshes the thumbnail.
                        FileInputStream in = new FileInputStream(savePath);
                        saver.addImage(FileUtils.getStreamData(in), savePictureInfo, mImageSaveCallback);
                        FileUtils.close(in);
                    } else {
                        // Store-edit mode, or a paused fragment with no saver, inserts the copy
                        // straight into the MediaStore as image/jpeg.
                        Uri uri = ImageManager.addImage(activity.getApplicationContext().getContentResolver(), savePath, System.currentTimeMillis(), "image/jpeg", 0, new File(savePath), null);
                        // Only store-edit mode reads back the file path of the inserted row; it
                        // becomes the photo_path extra in the activity result.
                        if (model == CameraActivity.STORE_EDIT_MODEL && uri != null) {
                            tempPath = getRealFilePath(activity,uri);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With burst off, the result leaves the camera; tempPath is still empty unless the
            // store-edit insert above found a path.
            if (!mIsMultiShotEnable){
                final String photoPath = tempPath;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressView != null) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        // Avatar-edit mode opens the avatar crop screen with the cropped file from
                        // the private directory.
                        if (model == CameraActivity.USER_EDIT_MODEL) {
                            String photoPath = pictureInfo.getFileSavePath();
                            ActivityJumpController.startPhotoCropForAvatarEdit(getActivity(), photoPath);
                        } else if (model == CameraActivity.STORE_EDIT_MODEL) {
                            // Store-edit mode returns the gallery path in the launching intent
                            // with result code 10000 and closes the camera.
                            Intent intent = activity.getIntent();
                            intent.putExtra("photo_path", photoPath);
                            activity.setResult(10000, intent);
                            activity.finish();
                        } else {

                            // Other models open the editor through startEdit, while the filter
                            // square opens the filter edit screen and closes the camera.
                            if (!mIsForFilterEdit) {
                                startEdit(pictureInfo.getFileSavePath(), pictureInfo.getTakenTime());
                            } else {
                                ActivityJumpController.startGroupForFilterEditHasPic(activity, pictureInfo.getFileSavePath(), "");
                                activity.finish();
                            }
                        }
                    }
                });

            } else {
                // With burst on, the camera stays open and the preview is restarted for the next
                // shot.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressView != null) {
                            mProgressView.setVisibility(View.GONE);
                        }
                        // Devices flagged by unSupportStopPreview skip stopPreview and only start
                        // the preview again.
                        if (!GAdapter.unSupportStopPreview())
                            stopPreview();
                        startPreview();//开启预览以继续连拍
                    }
                });

            }
        }

        @Override
        public void fail() {
            // A failed crop shows a toast, hides the progress overlay and restarts the preview so
            // shooting can go on.
            final FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeText(activity, R.string.composite_sdk_crop_failed, Toast.LENGTH_SHORT).show();
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    if (!GAdapter.unSupportStopPreview())
                        stopPreview();
                    startPreview();//裁剪失败后重新开启预览
                }
            });
        }
    };

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // The animation flag is ignored; only the value for the next capture is stored.
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Collects parameter update flags with OR and applies them only while the camera is IDLE and
     * not focusing, then clears them. Otherwise one delayed retry is scheduled after 1000 ms, and
     * the retry passes 0 so it applies only what has built up. Example: a flash click during a
     * shot stores 8; the retry applies 8 once the camera is idle and resets the set to 0.
     */
    public void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (getCameraModel().getCameraState() == CameraManager.CameraState.IDLE
                && !"STATE_FOCUSING".equals(mFocusManager.getState())) {
            CameraSettingModel.instance().updateParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            // The hasMessages check keeps at most one retry waiting however many clicks come in.
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    private final static int SET_CAMERA_PARAMETERS_WHEN_IDLE = 0;

    /**
     * Pending parameter flags, built up by setCameraParametersWhenIdle and cleared once applied.
     */
    private int mUpdateSet;

    /**
     * Created on the thread that builds the fragment and used both for the parameter retry and for
     * posting thumbnail updates.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    setCameraParametersWhenIdle(0);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Forwards the camera's focus result to the focus manager unless the preview or camera has
     * stopped, in which case the result is dropped.
     */
    private final class PGAutoFocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            CameraManager.CameraState state = getCameraModel().getCameraState();
            CMLogger.i(TAG, "state in PGAutoFocusCallback =" + state);
            if (state == CameraManager.CameraState.PREVIEW_STOPPED
                    || state == CameraManager.CameraState.CAMERA_STOPPED) {
                return;
            }
            mFocusManager.onAutoFocus(focused);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true claims the gesture so that later tap and fling events reach this
        // listener.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Touch focus applies only while not paused, on the back camera, and when an auto focus
        // mode is supported; other taps are consumed and do nothing.
        if (!mPausing && !getCameraModel().isFrontCamera() && FocusManager.isSupported("auto", CameraSettingModel.instance().getSupportedFocusModes())) {
            return mFocusManager.onTouch(mViewHolder.mPreviewTouchView.getTouchViewLeftPoint(), motionEvent, true);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float v, float v1) {
        // A swipe whose start x is left of its end x selects mode 1 with 0.75f, and any other
        // swipe selects mode 0 with 1.0f; the choice is saved to pref_capture_mode with apply().
        SharedPreferences pref = getActivity().getSharedPreferences("PG_EDIT_SDK_DATA_INIT", 0);
        SharedPreferences.Editor editor = pref.edit();
        if (ev1.getX() < ev2.getX()) {
            mViewHolder.mPreviewTouchView.setAllSize(mScreenSize, mScaledSize, mTopMenuHeight, mBottomMenuHeight, 0.75f);
            mViewHolder.mBottomMenuView.selectPictureMode(1);
            editor.putInt("pref_capture_mode", 1);
        } else {
            mViewHolder.mPreviewTouchView.setAllSize(mScreenSize, mScaledSize, mTopMenuHeight, mBottomMenuHeight, 1.0f);
            mViewHolder.mBottomMenuView.selectPictureMode(0);
            editor.putInt("pref_capture_mode", 0);
        }
        editor.apply();
        return false;
    }

    /**
     * Only sets the flag; the album button is hidden, and burst is switched off, when the
     * ViewHolder is next built in onCreateView.
     */
    public void hideAlbumEntrance() {
        mIsNeedHideAlbumEntrance = true;
    }
}
