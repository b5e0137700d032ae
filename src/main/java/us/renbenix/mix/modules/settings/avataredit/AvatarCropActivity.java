/*
 * Shows the photo passed in the intent inside a CropImageView and lets the user toggle its crop
 * mode. On confirm it produces a file named "composite_photo" in the app files directory and hands
 * that path to startEdit, which opens the personal-info screen and finishes. In mode 1 the file
 * comes from an SDKManager render of the masked square; in any other mode the original file is
 * copied unchanged on a background thread. The progress view is shown while the image loads or the
 * crop runs, and is hidden by the view's loading callbacks, the copy task, or
 * MyRendererActionListener. SDKManager follows this activity's onResume and onPause.
 */
package us.renbenix.mix.modules.settings.avataredit;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.modules.permission.PermissionUtils;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.CropRendererMethodForPictureInfo;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;

public class AvatarCropActivity extends AppCompatActivity implements CropImageView.LoadingListener {
    private static final String[] PERMISSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};//App所以需权限

    /**
     * show composite effect key
     */
    protected String mShowCompositeKey = "";
    private String mPhotoPath;
    private CropImageView mCropView;
    private View mMaskView;
    private View mProgressView;
    private SDKManager mSdkManager;
    private int mType;
    private TextView mTitle;
    private ImageButton mCropModeBtn;
    private boolean mIsForFilterEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here when PermissionUtils.backToMain returns true for the two storage
        // permissions, so the layout and fields are not set.
        if (PermissionUtils.backToMain(this,PERMISSION)) {
            return;
        }
        setContentView(R.layout.layout_edit_avatar_crop);

        // The defaults are jump_type 1, a null composite key when the extra is absent, and false
        // for the filter-square flag.
        mType = getIntent().getIntExtra("jump_type", 1);
        mShowCompositeKey = getIntent().getStringExtra("show_composite_key");
        mIsForFilterEdit = getIntent().getBooleanExtra("is_from_filter_square", false);

        mProgressView = this.findViewById(ResourceHelper.getId(getApplicationContext(), "progress_layout"));
        mCropView = (CropImageView) this.findViewById(ResourceHelper.getId(getApplicationContext(), "crop_img"));
        mCropView.setLoadingListener(this);
        mMaskView = this.findViewById(ResourceHelper.getId(getApplicationContext(), "crop_mask"));

        // Subclasses can override getPhotoPath to supply another source; a null path loads no
        // image.
        mPhotoPath = this.getPhotoPath();
        if (mPhotoPath != null) {
            mCropView.setImagePath(mPhotoPath);
        }

        mCropView.getCropPictureSize();
        // Flips the ImageViewTouch mode once between 1 and 2, so the starting mode is the opposite
        // of the view's initial one.
        mCropView.changeToMatchCropMode();
        mSdkManager = new SDKManager(getApplicationContext());
    }

    /**
     * 获取图片路径
     */
    protected String getPhotoPath() {
        return getIntent().getStringExtra("photo_path");
    }

    /**
     * 开始编辑
     */
    protected void startEdit(String path) {
        ActivityJumpController.startPersonalInfoFromCrop(this, path);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(getClass());
        mSdkManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdkManager.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mCropView != null) {
            mCropView.setLoadingListener(null);
        }
        super.onDestroy();
    }

    /**
     * 确认裁剪
     */
    public void confirmCrop(View v) {
        // Crop is refused when setImagePath found either side more than twice the other.
        if (!mCropView.isCropSupport()) {
            ToastUtils.makeText(this, R.string.composite_sdk_crop_not_supported,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);
            }
            // The progress view stays visible until the renderer listener or the copy task hides
            // it.
            this.doCrop(mCropView.getCropMode());
        }
    }

    /**
     * 切换裁剪比例
     */
    public void changeCropMode(View view) {
        // The size is read before the toggle, but showCropModeView decides only from the new mode.
        SizeInfo cropSize = mCropView.getCropPictureSize();
        mCropView.changeCropMode();
        showCropModeView(cropSize);
    }

    private void showCropModeView(SizeInfo cropSize) {
        int mode = mCropView.getCropMode();

        // The dark mask overlay is shown only in mode 1, the mode that doCrop renders as a square
        // crop.
        if (1 == mode) {
            mMaskView.setVisibility(View.VISIBLE);
        } else {
            mMaskView.setVisibility(View.GONE);
        }

    }

    /**
     * 裁剪
     */
    protected void doCrop(int mode) {
        // Mode 1 renders the masked region through the SDK; every other mode copies the source
        // file as is.
        if (mode == 1) {
            PictureInfo params = new PictureInfo();
            // The later setFileSavePath call with outputPath replaces this value before rendering
            // starts.
            params.setFileSavePath(CameraBusinessSettingModel.instance().getPictureSavePath());
            params.setPicScale(1f);

            PackageManager packageManager = getApplicationContext().getPackageManager();
            String pckName = getApplicationContext().getPackageName();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pckName,
                        PackageManager.GET_META_DATA);
                // Reads the integer manifest meta-data composite_sdk_photo_size through its string
                // form; on NameNotFoundException it is only logged and no crop size is set.
                Object value = applicationInfo.metaData.get("composite_sdk_photo_size");
                int size = Integer.parseInt(value.toString());
                params.setCropSize(size);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // This size already has width and height swapped for 90 or 270 degree EXIF rotation.
            SizeInfo cropSize = mCropView.getCropPictureSize();
            params.setPicSize(cropSize);
            params.setTakenTime(System.currentTimeMillis());

            // The rectangle holds fractions of the displayed image, not pixels, for example left
            // 0.125 and right 0.875.
            RectF cutScaleRect = mCropView.getImageRectF();
            params.setCutRect(cutScaleRect);
            params.setOrgFilePath(mPhotoPath);
            String outputPath = getFilesDir().getAbsolutePath() + File.separator + "composite_photo";

            // PNG files are given orientation 0; other files take their EXIF orientation.
            if (!mPhotoPath.endsWith(".png")) {
                params.setRotateOrientation(Exif.getPhotoOrientation(mPhotoPath));
            } else {
                params.setRotateOrientation(0);
            }

            params.setFileSavePath(outputPath);

            CropRendererMethodForPictureInfo method = new CropRendererMethodForPictureInfo(getApplicationContext());
            // The listener holds the activity only weakly, so a render that ends after the
            // activity is gone does nothing.
            CropRendererMethodForPictureInfo.RendererActionListener rendererListener = new MyRendererActionListener(this);
            method.setInputPictureInfo(params, mPhotoPath, rendererListener);

            mSdkManager.makePhoto(method);

        } else {

            // The copy runs off the UI thread and onPostExecute runs on it; a null path after an
            // IOException only hides the progress view.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPostExecute(String filepath) {
                    if (filepath != null) {
                        AvatarCropActivity.this.startEdit(filepath);
                    }

                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Uses the same file name as the render output, so each crop overwrites the
                    // last one.
                    String filepath = getFilesDir().getAbsolutePath() + File.separator + "composite_photo";
                    try {
                        FileUtils.copySingleFile(mPhotoPath, filepath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        filepath = null;
                    }
                    return filepath;
                }
            }.execute();
        }

    }

    /**
     * 取消裁剪
     */
    public void cancelCrop(View view) {
        // When opened from the filter square, the gallery for filter edit is reopened before this
        // screen closes.
        if (mIsForFilterEdit) {
            ActivityJumpController.startGalleryForFilterEdit(this);
        }
        finish();
    }

    @Override
    public void onLoadingStart() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFinish(boolean result) {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }

        // On load failure a dialog that cannot be dismissed by back or an outside touch is shown,
        // and its only button closes the activity.
        if (!result) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.composite_sdk_crop_load_failed);

            dialog.setNegativeBtn(0, R.string.composite_sdk_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AvatarCropActivity.this.finish();
                }
            });

            dialog.show();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The bitmap is released only when the activity is finishing, so a stop that keeps the
        // activity alive keeps the image.
        if (isFinishing()) {
            mCropView.clearPhoto();
        }
    }

    /**
     * A static nested class with a WeakReference, so a pending render does not keep the activity
     * reachable.
     */
    private static class MyRendererActionListener implements CropRendererMethodForPictureInfo.RendererActionListener {
        WeakReference<AvatarCropActivity> mAvatarCropActivity = null;

        public MyRendererActionListener(AvatarCropActivity avatarCropActivity) {
            mAvatarCropActivity = new WeakReference<AvatarCropActivity>(avatarCropActivity);
        }

        private boolean isFinishing() {
            // True when the reference was never set, has been cleared, or points to a finishing
            // activity.
            return mAvatarCropActivity == null || mAvatarCropActivity.get() == null || mAvatarCropActivity.get().isFinishing();
        }

        @Override
        public void success(final String path, PictureInfo picInfo) {
            if (isFinishing()) {
                return;
            }

            // Posts to the UI thread because the progress view and navigation must be touched
            // there.
            mAvatarCropActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the reference inside the runnable, after the isFinishing check made
                    // before posting.
                    final AvatarCropActivity avatarCrop = mAvatarCropActivity.get();
                    if (avatarCrop.mProgressView != null) {
                        avatarCrop.mProgressView.setVisibility(View.GONE);
                    }

                    GLogger.v("crop_test", "crop success, the file path is: " + path);
                    avatarCrop.startEdit(path);
                }
            });
        }

        @Override
        public void fail() {
            if (isFinishing()) {
                return;
            }

            mAvatarCropActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AvatarCropActivity avatarCrop = mAvatarCropActivity.get();
                    if (avatarCrop.mProgressView != null) {
                        avatarCrop.mProgressView.setVisibility(View.GONE);
                    }
                    ToastUtils.makeText(avatarCrop, R.string.composite_sdk_crop_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
