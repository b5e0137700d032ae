/*
 * Runs a combined crop and perspective-correction editor: a crop panel (EditCropView) drives a
 * CropImageView, and an ImageCorrectionController renders the distorted preview through
 * SDKManager. init must run first, then setUndoManager, then attachToParentView; the first two use
 * the panel built in init, and the third uses the correction controller set up there. Rendered
 * bitmaps reach the CropImageView through the distort listeners, and its load and animation
 * callbacks then show the panel. quit renders the distortion, crops the result, saves the crop to
 * preferences and then starts a distort-and-crop of the middle-size photo. Every edit is recorded
 * as an undo operation that holds PgCropState snapshots.
 */
package us.renbenix.mix.modules.beauty.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.type.Distortion;
import us.renbenix.mix.modules.beauty.CropImageView;
import us.renbenix.mix.modules.beauty.CropTable;
import us.renbenix.mix.modules.beauty.ImageCorrectionController;
import us.renbenix.mix.modules.beauty.PgCropComm;
import us.renbenix.mix.modules.beauty.PgCropState;
import us.renbenix.mix.modules.beauty.presenter.BeautyCommDef;
import us.renbenix.mix.modules.beauty.presenter.CropController;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.saveshare.CropBigPictureController;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.DisortCorrectBigPhotoMethod;
import us.renbenix.mix.renderer.model.GlSurfaceViewBitmapDisortCorrectMatrixMethod;
import us.renbenix.mix.toolkit.utils.ConstantUtil;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;

/**
 * Implements IUndoController by passing calls to the shared UndoManager with a null context. That
 * is the same context used when operations are added, so the counts match what this view records.
 */
public class EditCropComboView extends RelativeLayout implements IUndoController {
    private static final String TAG = EditCropComboView.class.getSimpleName();
    /**
     * Set by the constructor; used for preferences, file paths and the panel.
     */
    private Context mContext;
    /**
     * Set in init; supplies window metrics, dialogs and runOnUiThread for the render and crop
     * callbacks.
     */
    private Activity mActivity;

    // reference to other view
    private CropImageView mCropImageView;
    private ComparePGGLSurfaceView mComparePGGLSurfaceView;

    // reference to outer param
    BeautyCommDef.EditPath mEditPath;
    private SDKManager mSDKManager;
    /**
     * Reset control whose enabled state mirrors hasAdjustment(); that state is also captured as
     * canReset in every crop snapshot.
     */
    private View mClearView;

    /**
     * Shared undo stack. It stays null until setUndoManager is called, so canUndo and canRedo
     * report false before then.
     */
    private UndoManager mUndoMgr;
    /**
     * Owner handed to every undo operation, so getOwnerData() returns this view inside undo and
     * redo.
     */
    private UndoOwner mUndoOwner;

    private ImageCorrectionController mImageCorrectionController;
    /**
     * Snapshot taken on the first successful load, before the panel is shown.
     */
    PgCropState mSavedCropState;
    /**
     * Distortion index and values captured at the end of init; hasDistortionChange compares
     * against these values.
     */
    int mSavedDistortionIndex;
    List<Float> mSavedDistortionValues;
    // param for distortion
    private int mBitmapLongEdge;
    /**
     * Loaded from preferences only if null at init, and reloaded after each successful crop.
     */
    private CropTable mLatestCropTable;

    /**
     * Created anew on each initEditCropView call; the listeners and undo wiring are attached to
     * that instance.
     */
    EditCropView mEditCropView;
    /**
     * Backs the overridden isShown(); it flips only in the load listener's onAnimShow and
     * onAnimHide.
     */
    private boolean mIsShown;



    private IPresenter mOuterPresenter;

    // crop state restored after undoing a reset
    private PgCropState mCropStateBeforeReset;
    /**
     * Source bitmap size, passed to the panel through setBitmapOri.
     */
    int mSrcBmpWidth;
    int mSrcBmpHeight;

    public EditCropComboView(Context context) {
        this(context, null);
    }

    public EditCropComboView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context; init must be called before any other method, because almost every
     * field is filled there.
     */
    public EditCropComboView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Order matters here. The panel must exist before initStep2 wires listeners that call it, and
     * the presenter must be stored before initStep2, which calls setEnable first. The baseline
     * distortion values are read afterwards so they match the controller state initStep2 left
     * behind.
     */
    public void init(Activity activity, View view, int srcBmpWidth, int srcBmpHeight,
            CropImageView cropImageView, BeautyCommDef.EditPath path, ComparePGGLSurfaceView comparePGGLSurfaceView, SDKManager sdkManager,
            IPresenter presenter) {
        GLogger.i(TAG, "init begin...");
        mActivity = activity;
        mClearView = view;
        mCropImageView = cropImageView;
        mEditPath = path;
        mComparePGGLSurfaceView = comparePGGLSurfaceView;
        mSDKManager = sdkManager;

        initEditCropView(mContext, mClearView, srcBmpWidth, srcBmpHeight);

        // A table already present is kept, so a repeat init does not overwrite the value refreshed
        // after a crop.
        if (mLatestCropTable == null) {
            mLatestCropTable = CropController.getCropTableFromPreference(mContext);
        }

        mOuterPresenter = presenter;

        initStep2();

        if (mImageCorrectionController != null) {
            mSavedDistortionValues = mImageCorrectionController.getDistortionValues();
            mSavedDistortionIndex = mImageCorrectionController.getDistortIndex();
        }

        GLogger.i(TAG, "init end...");
    }

    private void initStep2() {
        // Outer controls stay disabled until the crop view's load listener reaches onEnd, which
        // enables them whether loading worked or not. If the image bounds cannot be read, none of
        // the setup below runs and the controls are enabled again at once.
        mOuterPresenter.setEnable(false);
        // calc show width & height
        int wh[] = calcShowWidthHeight(mEditPath.origPath);
        // A null result means the file bounds could not be decoded; only the else branch runs
        // then.
        if (wh != null) {
            // Kept invisible until the load listener calls showView.
            mCropImageView.setVisibility(INVISIBLE);
            // Turns each drag gesture on the crop rectangle into one undo entry, and locks the
            // panel while it runs.
            mCropImageView.setOnUpdateListener(new CropImageView.OnUpdateListener() {
                // Holds the state from onStartUpdate until onEndUpdate consumes it.
                PgCropState mOldCropState;

                @Override
                public void onUpdate(boolean isUpdate) {
                    // Every intermediate update re-evaluates whether a reset is possible.
                    updateResetViewStatus();
                    mEditCropView.showReturnView();
                }

                @Override
                public void onStartUpdate() {
                    GLogger.v(TAG, "onStartUpdate...");
                    // Locks the panel so its controls cannot change the crop while the gesture is
                    // in progress.
                    mEditCropView.lock();
                    // for undo & redo
                    mOldCropState = getCurrentCropState();
                }

                @Override
                public void onEndUpdate() {
                    GLogger.v(TAG, "onEndUpdate...");
                    // Pairs the gesture's start and end snapshots. Unlike the seek bar and frame
                    // listeners, it makes no equality check, so each finished gesture adds an
                    // entry.
                    PgCropState newCropState = getCurrentCropState();
                    CropOnlyUndoOperation op = new CropOnlyUndoOperation(mUndoOwner);
                    op.setParam(mOldCropState, newCropState);
                    GLogger.v(TAG, "oldTbl = " + mOldCropState.noRatateCropTable.toString() + ", newTbl = " + newCropState.noRatateCropTable.toString());
                    // The null context matches countUndos(null) and undo(null, 1) in this class.
                    mUndoMgr.addUndoable(null, op);
                    mOuterPresenter.onUndoStatusChanged();
                    mOldCropState = null;

                    mEditCropView.unLock();
                }

                @Override
                public void onCenterAnimStart() {
                    // Locked for the duration of the re-centering animation; onCenterAnimEnd
                    // unlocks.
                    mEditCropView.lock();
                }

                @Override
                public void onCenterAnimEnd() {
                    mEditCropView.unLock();
                }
            });

            // Decides what happens once the CropImageView has a bitmap: first display, restore
            // after undoing a reset, or a plain refresh.
            mCropImageView.setOnLoadListener(new CropImageView.OnLoadListener() {
                @Override
                public void onStart() {
                    GLogger.i(TAG, "onStart...");
                }

                @Override
                public void onEnd(boolean succ) {
                    GLogger.i(TAG, "onEnd...");
                    // Re-enables the outer controls whether or not loading succeeded.
                    mOuterPresenter.setEnable(true);
                    if (!succ) {
                        // The failure dialog cannot be cancelled by back or an outside touch; only
                        // its OK button dismisses it.
                        final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessage(R.string.composite_sdk_crop_load_failed);
                        dialog.setNegativeBtn(0, R.string.composite_sdk_ok, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // First load while hidden: the crop rect is laid out and the last saved
                        // state restored, the sliders are synced with the controller, and the
                        // starting snapshot is stored.
                        if (!isShown()) {
                            // 初始化Rect位置
                            mCropImageView.init();
                            mCropImageView.restoreLastState();
                            mEditCropView.setDistortionValues(mImageCorrectionController.getDistortionEffect(), mImageCorrectionController.getDistortIndex());
                            mEditCropView.updateUI();
                            mSavedCropState = getCurrentCropState();
                        } else {
                            // A load that follows undoing a reset restores the pre-reset crop and
                            // panel state. The field is cleared so the restore happens only once.
                            if (mCropStateBeforeReset != null) {
                                mCropImageView.init();
                                mCropImageView.restoreFromState(mCropStateBeforeReset);
                                mEditCropView.setDistortionValues(mImageCorrectionController.getDistortionEffect(), mImageCorrectionController.getDistortIndex());
                                mEditCropView.updateUI(mCropStateBeforeReset);
                                mCropStateBeforeReset = null;
                            } else {
                                // Any other load while shown, such as a live distortion preview,
                                // only redraws.
                                mCropImageView.updateView();
                            }

                        }
                        // showView starts the reveal; the flag itself flips later in onAnimShow.
                        if (!isShown()) {
                            mCropImageView.showView(mComparePGGLSurfaceView);
                        }
                    }
                }

                @Override
                public void onAnimShow() {
                    // The guard stops show() and the title from running twice if the animation
                    // callback repeats.
                    if (!isShown()) {
                        show();
                        mOuterPresenter.showTitle(R.string.composite_sdk_effect_photo_crop);
                    }
                }

                @Override
                public void onAnimHide() {
                    // hide() also releases the controller's input bitmap.
                    if (isShown()) {
                        hide();
                        mOuterPresenter.hideTitle();
                    }
                }
            });

            int w = wh[0];
            int h = wh[1];
            // Example: a fitted size of 1080 by 1440 gives a long edge of 1440.
            mBitmapLongEdge = Math.round((float) Math.max(w, h) * 1);

            // init for distortion
            if (mImageCorrectionController == null) {
                mImageCorrectionController = new ImageCorrectionController();
            }

            // Loads the original photo at the fitted long edge, so distortion previews render at
            // screen size rather than full resolution.
            mImageCorrectionController.setInputPictureFromPath(mEditPath.origPath, mBitmapLongEdge);
        } else {
            // attachToParentView and quit still use the controller; with no input its render fails.
            if (mImageCorrectionController == null) {
                mImageCorrectionController = new ImageCorrectionController();
            }
            mOuterPresenter.setEnable(true);
        }
    }

    /**
     * Must follow init, because it registers on the panel created there. Undo changes made by the
     * panel itself are forwarded to the presenter in the same way as this view's own.
     */
    public void setUndoManager(UndoManager undoMgr) {
        mUndoMgr = undoMgr;
        mUndoOwner = mUndoMgr.getOwner("EditCropComboView", this);
        mEditCropView.setUndoManager(mUndoMgr, new EditCropView.IUndoStatusListener() {
            @Override
            public void onUndoStatusChanged() {
                mOuterPresenter.onUndoStatusChanged();
            }
        });
    }

    /**
     * Replaces whatever the container held with the panel. The listeners are installed before the
     * first render so its result reaches MyDistortListener. The progress shown here is hidden by
     * show(), or by MyDistortListener.fail while the panel is still hidden.
     */
    public void attachToParentView(TouchRelativeLayout containerView) {
        GLogger.i(TAG, "enter...");
        containerView.removeAllViews();
        containerView.addView(mEditCropView);

        mOuterPresenter.showProgress();
        mImageCorrectionController.setDistortListener(new MyDistortListener());
        mImageCorrectionController.setDistortResetListener(new MyDistortResetListener());
        makePhoto(mImageCorrectionController.getMethod());
    }

    public ImageCorrectionController getImageCorrectionController() {
        return mImageCorrectionController;
    }

    /**
     * Returns null only when no CropImageView was supplied to init.
     */
    public CropTable getCurrentCropTable() {
        return mCropImageView !=null ?mCropImageView.getCropTable() : null;
    }

    /**
     * Clears the progress started in attachToParentView and lets the panel accept input.
     */
    private void show() {
        mIsShown = true;
        mOuterPresenter.hideProgress();
        if (mEditCropView != null) {
            mEditCropView.unLock();
        }
    }

    /**
     * Dropping the input bitmap frees memory; a later render needs the input to be set again.
     */
    private void hide() {
        mIsShown = false;
        // release distortion
        mImageCorrectionController.clearInputBitmap();
    }

    /**
     * Overrides View.isShown to report the panel's own flag, not window visibility; every check in
     * this class relies on this.
     */
    @Override
    public boolean isShown() {
        return mIsShown;
    }

    /**
     * Divides the slider value by a fixed divisor for each of the four indexes (stretch,
     * left-right, up-down, barrel) and re-renders. Other indexes change nothing but still
     * re-render.
     */
    private void updateDistortion(int distortIndex, float currentValue) {
        switch (distortIndex) {
            case 0:
                mImageCorrectionController.setFStreTheta(currentValue / 142.85715f);
                break;
            case 1:
                mImageCorrectionController.setFPersLRTheta(currentValue / 286.53296f);
                break;
            case 2:
                mImageCorrectionController.setFPersUDTheta(currentValue / 286.53296f);
                break;
            case 3:
                mImageCorrectionController.setBarrelDisortParam(currentValue / 333.3333f);
                break;
        }
        makePhoto(mImageCorrectionController.getMethod());
    }

    /**
     * The crop uses the live table from the CropImageView; cropState is passed only to the
     * listener, which writes it to preferences on success. The output goes to "composite_photo"
     * under the app files directory.
     */
    private void doCropWithBitmap(Bitmap bm, PgCropState cropState) {
        Context context = mActivity;
        CropController cropController = new CropController(mActivity.getApplicationContext(), mSDKManager);
        CropTable table = mCropImageView.getCropTable();
        // output path of the cropped photo
        String destPath = context.getFilesDir().getAbsolutePath() + File.separator + "composite_photo";
        mOuterPresenter.showProgress();
        cropController.doCrop(bm, table, destPath, new CropListenerImpl(cropState));
    }

    /**
     * Persists the crop straight from the live views; CropListenerImpl uses it when it was given
     * no state.
     */
    private void saveCrop() {
        SharedPreferencesUtils.setUpdateCrop(mContext, true);
        SharedPreferencesUtils.setCropTable(mContext, mCropImageView.getCropRectF()
                , mCropImageView.getCropTable().getImageAspect());
        SharedPreferencesUtils.setCropMirror(mContext, mCropImageView.getCropTable().isMirror());
        SharedPreferencesUtils.setCrop90Rotation(mContext, mCropImageView.getRotation90());
        SharedPreferencesUtils.setCropScale(mContext, mCropImageView.getCropRectScale());
        SharedPreferencesUtils.setCropFrame(mContext, mCropImageView.getCropFrameRect());

        SharedPreferencesUtils.setCropSelectFrame(mContext, mEditCropView.getSelectedFrameItem());
        SharedPreferencesUtils.setCropRotationSeekBarValue(mContext, mEditCropView.getCropLevelSeekBarValue());
        SharedPreferencesUtils.setCanResetCrop(mContext, mClearView.isEnabled());
    }

    /**
     * Persists a snapshot; the rectangle is rebuilt from the table's top-left and bottom-right
     * corners.
     */
    private void saveCrop(PgCropState st) {
        SharedPreferencesUtils.setUpdateCrop(mContext, true);
        CropTable tbl = st.noRatateCropTable;
        PgCropComm.TlBrCorners pts = tbl.getTlBrCorners();

        SharedPreferencesUtils.setCropTable(mContext, new RectF(pts.tl.x, pts.tl.y, pts.br.x, pts.br.y)
                , tbl.getImageAspect());
        SharedPreferencesUtils.setCropMirror(mContext, st.isMirror);
        SharedPreferencesUtils.setCrop90Rotation(mContext, st.rotate90);
        SharedPreferencesUtils.setCropScale(mContext, st.scale);
        SharedPreferencesUtils.setCropFrame(mContext, st.frameRect);

        SharedPreferencesUtils.setCropSelectFrame(mContext, st.frameSelectedIndex);
        SharedPreferencesUtils.setCropRotationSeekBarValue(mContext, st.levelSeekbarVal);
        SharedPreferencesUtils.setCanResetCrop(mContext, st.canReset);
    }

    /**
     * Returns null when no crop has been saved yet (the update flag is false); otherwise it
     * returns a state built field by field from the stored values.
     */
    private PgCropState getCropStateFromPreference() {
        PgCropState st = null;
        if (!SharedPreferencesUtils.isUpdateCrop(mContext)) {
            st = null;
        } else {
            st = new PgCropState();
            st.noRatateCropTable = SharedPreferencesUtils.getCropTable(mContext);
            st.isMirror = SharedPreferencesUtils.getCropMirror(mContext);
            st.rotate90 = SharedPreferencesUtils.getCrop90Rotation(mContext);
            st.scale = SharedPreferencesUtils.getCropScale(mContext);
            st.frameRect = SharedPreferencesUtils.getCropFrame(mContext);
            st.frameSelectedIndex = SharedPreferencesUtils.getCropSelectFrame(mContext);
            st.levelSeekbarVal = SharedPreferencesUtils.getCropRotationSeekBarValue(mContext);
            st.canReset = SharedPreferencesUtils.getCanResetCrop(mContext);
        }

        return st;
    }

    /**
     * Snapshot used by the undo operations and by quit. The table is a new CropTable built from
     * the crop rect, so later view changes do not alter it.
     */
    private PgCropState getCurrentCropState() {
        PgCropState st = new PgCropState();

        RectF rect = mCropImageView.getCropRectF();
        float aspect = mCropImageView.getCropTable().getImageAspect();
        st.noRatateCropTable = new CropTable(rect.top, rect.left, rect.bottom, rect.right, aspect);
        st.isMirror = mCropImageView.getCropTable().isMirror();
        st.rotate90 = mCropImageView.getRotation90();
        st.scale = mCropImageView.getCropRectScale();
        st.frameRect = mCropImageView.getCropFrameRect();

        // Packs the frame item and orientation into one index; for example, item 3 with
        // orientation 1 gives 3*2+1 = 7.
        st.frameSelectedIndex = mEditCropView.getSelectedFrameItem() * 2 + mEditCropView.getSelectFrameOriention();
        st.levelSeekbarVal = mEditCropView.getCropLevelSeekBarValue();
        st.canReset = mClearView.isEnabled();

        return st;
    }

    /**
     * Cancels pending render actions first so a burst of slider moves does not queue stale
     * renders.
     */
    private void makePhoto(PGRendererMethod pgRendererMethod) {
        mSDKManager.cancelImageSDKRenderActions();
        mSDKManager.makePhoto(pgRendererMethod);
    }

    /**
     * Fits the photo, corrected for EXIF rotation, into the screen area between the title and the
     * bottom menu, keeping its aspect ratio. Example: a 1080x1920 screen with bars of 150 and 250
     * px gives an area of 1080x1520; a 3000x4000 photo gives rw 0.36 and rh 0.38, so the result is
     * 1080 wide and 1080*4000/3000 = 1440 high.
     */
    @Nullable
    private int[] calcShowWidthHeight(String path) {
        // 控件可显示区域的宽度
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float titleHeight = mActivity.getResources()
                .getDimension(R.dimen.composite_sdk_beauty_main_top_height);
        float operateHeight = mActivity.getResources().getDimension(R.dimen.edit_menu_bottom_height);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the dimensions; no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int showW = opts.outWidth;
        int showH = opts.outHeight;
        if (showW <= 0 || showH <= 0) {
            return null;
        }
        int rotate = ToolUtils.getRotatedDegree(path);
        // A 90 or 270 degree orientation swaps the displayed width and height.
        if (rotate == 90 || rotate == 270) {
            showW = opts.outHeight;
            showH = opts.outWidth;
        }

        int[] wh = new int[2];
        int dw = dm.widthPixels;
        int dh = Math.round(dm.heightPixels - titleHeight - operateHeight);
        float rw = (float) dw / (float) showW;
        float rh = (float) dh / (float) showH;

        // The smaller ratio is the limiting side; the other side follows by integer scaling, which
        // truncates.
        if (rw < rh) {
            wh[0] = dw;
            wh[1] = dw * showH / showW;
        } else {
            wh[1] = dh;
            wh[0] = dh * showW / showH;
        }
        return wh;
    }

    /**
     * Updates the shared EditPath and tells the presenter, keeping both in step.
     */
    private void setToAdjustPath(String path) {
        mEditPath.path = path;
        mOuterPresenter.setToAdjustPath(path);
    }

    private void setUncroppedPath(String path) {
        mEditPath.uncroppedPath = path;
        mOuterPresenter.setUncroppedPath(path);
    }


    /**
     * Compares each distortion's change value with the init baseline by index, using exact float
     * equality. Any difference makes the result true; a null controller makes it false.
     */
    private boolean hasDistortionChange() {
        boolean ret = false;
        if (mImageCorrectionController == null) {
            ret = false;
        } else {
            List<Distortion> distortions = mImageCorrectionController.getDistortionEffect();
            final int count = distortions.size();
            for (int i = 0; i < count; i++) {
                float change = distortions.get(i).getChangeValues();
                if (change != mSavedDistortionValues.get(i)) {
                    ret = true;
                }
            }

        }

        return ret;
    }

    /**
     * Compares against the last saved table. With nothing saved, it instead asks whether the
     * current table differs from the default.
     */
    private boolean hasCropChange() {
        CropTable curTbl = mCropImageView.getCropTable();

        CropTable lastTbl = CropController.getCropTableFromPreference(mContext);
        if (lastTbl == null) {
            // from init result
            return CropController.hasAdjustment(curTbl);

        } else {
            return !lastTbl.equals(curTbl);
        }
    }

    // 保存
    public void quit() {
        int distortIndex = mEditCropView.getSelectedDistortIndex();
        // Stored before comparing, so the render uses the index selected in the panel.
        mImageCorrectionController.setDistortIndex(distortIndex);

        boolean distortChange = hasDistortionChange();
        boolean cropChange = hasCropChange();

        mOuterPresenter.updateSaveButtonStatus();

        if (!cropChange && !distortChange) {
            GLogger.i(TAG, "quit, directly do crop...");
            hideCropDialog();
        } else {
            // Captured before the asynchronous render, so edits made while it runs do not change
            // what gets saved.
            PgCropState state = getCurrentCropState();
            mOuterPresenter.showProgress();

            // 先做调整变形，成功后做裁切
            GLogger.i(TAG, "quit, begin distort...");
            // Replaces the preview listener, so this render's result goes to the crop path instead
            // of the CropImageView.
            mImageCorrectionController.setDistortListener(new MyDistortQuitListener(state));
            // Calls the SDK directly, without the cancel step in makePhoto.
            mSDKManager.makePhoto(mImageCorrectionController.getMethod());
        }

        mOuterPresenter.setEnable(true);
        mEditCropView.lock();
    }

    /**
     * True if either the distortion or the crop differs from its default.
     */
    public boolean hasAdjustment() {
        CropTable tbl = mCropImageView.getCropTable();
        return (mImageCorrectionController != null && mImageCorrectionController.hasAdjustment())
                || CropController.hasAdjustment(tbl);
    }

    /**
     * Frees the controller's input bitmap before the presenter closes the dialog.
     */
    private void hideCropDialog() {
        if (mImageCorrectionController != null) {
            mImageCorrectionController.clearInputBitmap();
        }
        mOuterPresenter.hideCropDialog();
    }

    /**
     * Recomputed after every edit, so the reset view is enabled exactly when hasAdjustment() is
     * true.
     */
    private void updateResetViewStatus() {
        boolean canReset = hasAdjustment();
        if (mClearView != null) {
            mClearView.setEnabled(canReset);
        }
    }

    @Override
    public boolean canUndo() {
        return mUndoMgr != null && mUndoMgr.countUndos(null) > 0;
    }

    @Override
    public boolean canRedo() {
        return mUndoMgr != null && mUndoMgr.countRedos(null) > 0;
    }

    @Override
    public void undo() {
        if (canUndo()) {
            mUndoMgr.undo(null, 1);
        }
    }

    @Override
    public void redo() {
        if (canRedo()) {
            mUndoMgr.redo(null, 1);
        }
    }

    /**
     * Builds a new panel for the given source size and routes its OK, rotate, mirror, level, frame
     * and distortion events to the crop view and the undo stack.
     */
    public void initEditCropView(Context context, View view, int srcBmpWidth, int srcBmpHeight) {
        mSrcBmpWidth = srcBmpWidth;
        mSrcBmpHeight = srcBmpHeight;
        mEditCropView = new EditCropView(context);
        mEditCropView.setBitmapOri(srcBmpWidth, srcBmpHeight);
        mEditCropView.setResetView(view);
        mEditCropView.init();
        mEditCropView.setOnCropOkListener(new EditCropView.OnCropOkListener() {
            @Override
            public void onInit() {
            }

            @Override
            public void onOK() {
                EditCropComboView.this.quit();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onRotate(boolean clockWise) {
                // Rotates by 90 degrees in the given direction; no undo entry is recorded here.
                mCropImageView.setRotationAndScale90(clockWise);
                updateResetViewStatus();
            }

            @Override
            public void onMirrorH() {
                // Mirroring also negates the level slider and the 90-degree rotation (90 becomes
                // -90), so both keep their direction relative to the flipped image.
                mEditCropView.negateLevelSeekbarSilently();
                int rotate = mCropImageView.getRotation90();
                mCropImageView.setRotation90(-rotate);
                mCropImageView.mirrorH();
                updateResetViewStatus();
            }
        });
        mEditCropView.setOnCropSeekBarChangeListener(new EditCropView.OnCropSeekBarListener() {
            // Snapshot from onChangeStart, consumed by onChangeStop.
            private PgCropState mOldCropState;

            @Override
            public void onChangeStart() {
                mOldCropState = getCurrentCropState();
            }

            @Override
            public void onChange(float rotateDegree) {
                // While dragging, the view is in rotation mode and its updates are suspended;
                // onChangeStop reverses both.
                mCropImageView.setPhotoRotation(true);
                mCropImageView.setCanUpdate(false);
                mCropImageView.setRotationAndScale2Step(rotateDegree);
            }

            @Override
            public void onChangeStop() {
                mCropImageView.setPhotoRotation(false);
                mCropImageView.setCanUpdate(true);
                updateResetViewStatus();

                // for undo & redo
                PgCropState curCropState = getCurrentCropState();
                // An undo entry is added only when the level value actually changed, so a tap
                // without movement leaves the stack unchanged.
                if (curCropState.levelSeekbarVal != mOldCropState.levelSeekbarVal) {
                    CropOnlyUndoOperation op = new CropOnlyUndoOperation(mUndoOwner);
                    op.setParam(mOldCropState, curCropState);
                    GLogger.v(TAG, "oldTbl = " + mOldCropState.noRatateCropTable.toString() + ", newTbl = " + curCropState.noRatateCropTable.toString());
                    mUndoMgr.addUndoable(null, op);
                    mOuterPresenter.onUndoStatusChanged();
                    mOldCropState = null;
                }
            }

            @Override
            public void onDefaultChange(float rotateDegree) {
                mCropImageView.setRotationAndScale2Step(rotateDegree);
                updateResetViewStatus();
            }
        });
        mEditCropView.setOnCropItemClickListener(new EditCropView.OnCropItemClickListener() {
            // 选择不同的裁切框以及竖屏横屏时也会处理撤销
            private PgCropState mOldCropState;
            @Override
            public void onItemClickBegin(boolean isOriChange) {
                if (!isOriChange) {
                    mOldCropState = getCurrentCropState();
                }
            }

            @Override
            public void onItemClick(int position, boolean isHorizontal) {
                // Position 0 is a free crop and 1 is square. Positions 2 to 6 pick a ratio in its
                // landscape or portrait form from isHorizontal. Any other position does nothing.
                switch (position) {
                    case 0:
                        mCropImageView.showCropFree();
                        break;
                    case 1:
                        mCropImageView.showCrop11();
                        break;
                    case 2:
                        if (isHorizontal) {
                            mCropImageView.showCrop43();
                        } else {
                            mCropImageView.showCrop34();
                        }
                        break;
                    case 3:
                        if (isHorizontal) {
                            mCropImageView.showCrop32();
                        } else {
                            mCropImageView.showCrop23();
                        }
                        break;
                    case 4:
                        if (isHorizontal) {
                            mCropImageView.showCrop169();
                        } else {
                            mCropImageView.showCrop916();
                        }
                        break;
                    case 5:
                        if (isHorizontal) {
                            mCropImageView.showCrop75();
                        } else {
                            mCropImageView.showCrop57();
                        }
                        break;
                    case 6:
                        if (isHorizontal) {
                            mCropImageView.showCrop54();
                        } else {
                            mCropImageView.showCrop45();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemClickEnd(boolean isOriChange) {
                if (!isOriChange) {
                    PgCropState curCropState = getCurrentCropState();
                    // Compares the packed frame index, so a change in either frame or orientation
                    // counts as a change.
                    if (curCropState.frameSelectedIndex != mOldCropState.frameSelectedIndex) {
                        CropOnlyUndoOperation op = new CropOnlyUndoOperation(mUndoOwner);
                        op.setParam(mOldCropState, curCropState);
                        GLogger.v(TAG, "oldTbl = " + mOldCropState.noRatateCropTable.toString() + ", newTbl = " + curCropState.noRatateCropTable.toString());
                        mUndoMgr.addUndoable(null, op);
                        mOuterPresenter.onUndoStatusChanged();
                        mOldCropState = null;
                    }
                }
            }
        });
        mEditCropView.setOnSeekBarChangeListener(new EditCropView.OnDistortionChangeListener() {

            @Override
            public void onSeekChanged(int distortIndex, float currentValue, float currentRawValue) {
                // During a drag the preview re-renders only in high-performance mode; the stop
                // event always applies the value.
                if (ConstantUtil.enableHighPerformance) {
                    updateDistortion(distortIndex, currentValue);
                }
            }

            @Override
            public void onSeekStopped(int distortIndex, float currentValue, float currentRawValue) {
                updateDistortion(distortIndex, currentValue);
                updateResetViewStatus();
            }

        });

    }

    /**
     * Also reports locked while the crop rect is off center, covering the re-centering animation.
     */
    public boolean isLocked() {
        return (mEditCropView != null && mEditCropView.isLocked())
                || (mCropImageView != null && !mCropImageView.isCropCenter());
    }

    /**
     * Resets only when there is an adjustment and the panel is not locked. The undo entry is
     * recorded before resetEffect, so the pre-reset values are captured. MyDistortResetListener
     * finishes the reset and unlocks. Returns whether a reset started.
     */
    public boolean onReset() {
        boolean resetted = false;
        if (hasAdjustment()
                && (mEditCropView == null || !mEditCropView.isLocked())) {
            PgCropState oldCropState = getCurrentCropState();
            // setParam copies the change values straight away, so the following resetEffect cannot
            // alter them.
            ArrayList<Distortion> distortValue = mImageCorrectionController.getDistortionEffect();
            int distortIndex = mEditCropView.getSelectedDistortIndex();
            CropResetUndoOperation op = new CropResetUndoOperation(mUndoOwner);
            op.setParam(oldCropState, distortValue, distortIndex);
            mUndoMgr.addUndoable(null, op);
            mOuterPresenter.onUndoStatusChanged();

            mImageCorrectionController.resetEffect();
            makePhoto(mImageCorrectionController.getResetMethod());
            mOuterPresenter.showProgress();
            if (mEditCropView != null) {
                mEditCropView.lock();
            }

            resetted = true;
        }
        return resetted;
    }

    /**
     * Configures the shared CropBigPictureController for a full-size pass from origPath, writing
     * "composite_bigphoto" with a cut long edge of 0 and no listener, then starts it.
     */
    private void distortAndCropBigPhoto(PictureInfo pictureInfo) {
        PictureInfo newPictureInfo = new PictureInfo(pictureInfo);
        String destPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "composite_bigphoto";
        newPictureInfo.setFileSavePath(destPath);
        newPictureInfo.setCutLongEdge(0);
        CropBigPictureController.getInstance().setDistortMethod(mImageCorrectionController.cloneBigMethod());
        CropBigPictureController.getInstance().setCropPictureInfo(newPictureInfo);
        CropBigPictureController.getInstance().setListener(null);
        CropBigPictureController.getInstance().setCropStatus(CropBigPictureController.CropStatus.CROP_NOTSTARTED);
        CropBigPictureController.getInstance().distortAndCropBigPhoto(mContext, mEditPath.origPath, mSDKManager);
    }

    /**
     * Chains two renders: a cloned big distortion method runs first, and on success the crop
     * method runs on the distortion's renderer pointer. A cancel on the distortion is passed on to
     * the crop. The singleton controller is also given a separate clone and the picture info.
     */
    private void distortAndCropMiddlePhoto(PictureInfo pictureInfo) {
        PictureInfo newPictureInfo = new PictureInfo(pictureInfo);
        String destPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "composite_bigphoto";
        newPictureInfo.setFileSavePath(destPath);

        CropBigPictureController.getInstance().setDistortMethod(mImageCorrectionController.cloneBigMethod());
        CropBigPictureController.getInstance().setCropPictureInfo(newPictureInfo);
        CropBigPictureController.getInstance().setListener(null);
        CropBigPictureController.getInstance().setCropStatus(CropBigPictureController.CropStatus.CROP_NOTSTARTED);
        // CropMiddleListenerImpl reloads the photo view with isDo false when this crop completes.
        final PGRendererMethod cropMethod = CropController.getCropRenderMethod(mActivity.getApplicationContext(), newPictureInfo, null, null, new CropMiddleListenerImpl());
        cropMethod.setCancelFlag(false);

        final DisortCorrectBigPhotoMethod distortMethod = mImageCorrectionController.cloneBigMethod();
        distortMethod.setRendererActionListener(new DisortCorrectBigPhotoMethod.RendererActionListener() {
            @Override
            public void success() {
                GLogger.i(TAG, "after distort, do crop middle photo...");
                if (distortMethod.needCancel()) {
                    cropMethod.setCancelFlag(true);
                }
                cropMethod.setRendererPointer(distortMethod.getRendererPointer());
                cropMethod.rendererAction();
            }

            @Override
            public void fail() {
                // A failed distortion only logs; the crop never runs and no message is shown.
                GLogger.e(TAG, "distort middle fail...");
            }
        });

        makePhoto(distortMethod);
    }

    /**
     * Replays a stored edit without user interaction. The four values go to the controller
     * unscaled, the crop state is restored, and after the render the bitmap is cropped through
     * doCropWithBitmap.
     */
    private void distortAndCropWithoutUI(final PgCropState cropState, ArrayList<Float> distortValue, int distortIndex,
            boolean isDistortChange) {
        mImageCorrectionController.setFStreTheta(distortValue.get(0));
        mImageCorrectionController.setFPersLRTheta(distortValue.get(1));
        mImageCorrectionController.setFPersUDTheta(distortValue.get(2));
        mImageCorrectionController.setBarrelDisortParam(distortValue.get(3));
        mImageCorrectionController.setDistortIndex(distortIndex);

        mCropImageView.restoreFromState(cropState);
        mOuterPresenter.updateSaveButtonStatus();

        // This listener stays installed after the replay, so later renders also go to the crop
        // path until another listener replaces it.
        mImageCorrectionController.setDistortListener(new GlSurfaceViewBitmapDisortCorrectMatrixMethod.RendererMethodActionListener() {

            @Override
            public void success(final Bitmap bitmap) {
                GLogger.i(TAG, "MyDistortUndoListener, successs...");
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doCropWithBitmap(bitmap, cropState);
                            mOuterPresenter.hideProgress();
                        }
                    });
                }
            }

            @Override
            public void fail() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOuterPresenter.hideProgress();
                            ToastUtils.makeText(mActivity, R.string.distortion_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mOuterPresenter.showProgress();

        GLogger.i(TAG, "make little photo...");
        makePhoto(mImageCorrectionController.getMethod());
        mOuterPresenter.setEnable(true);
    }


    /**
     * Handles the result of doCropWithBitmap. On success it saves the crop state, reloads the
     * photo, refreshes the latest table and starts the middle-photo pass. All callbacks are
     * dropped while the activity is finishing.
     */
    private class CropListenerImpl implements CropController.CropActionListener {

        private PgCropState mCropState;
        public CropListenerImpl(PgCropState cropState) {
            mCropState = cropState;
        }

        @Override
        public void onSuccess(final Bitmap bitmap, final PictureInfo pictureInfo) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null state means the live views are saved instead of a snapshot.
                        if (mCropState == null) {
                            saveCrop();
                        } else {
                            saveCrop(mCropState);
                        }
                        mOuterPresenter.reloadPhotoView(bitmap, true);
                        mOuterPresenter.hideProgress();
                        mLatestCropTable = CropController.getCropTableFromPreference(mContext);
                        mOuterPresenter.updateSaveButtonStatus();
                        // The picture info returned by the crop is the input for the middle-size
                        // distort and crop.
                        distortAndCropMiddlePhoto(pictureInfo);
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOuterPresenter.updateSaveButtonStatus();
                        mOuterPresenter.hideProgress();
                    }
                });
            }
        }

        @Override
        public void onFail() {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOuterPresenter.hideProgress();
                        ToastUtils.makeText(mContext, R.string.composite_sdk_crop_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Receives the middle-photo crop result; cancel is ignored, and failure shows a toast without
     * touching the progress.
     */
    private class CropMiddleListenerImpl implements CropController.CropActionListener {

        public CropMiddleListenerImpl() {
        }

        @Override
        public void onSuccess(final Bitmap bitmap, PictureInfo pictureInfo) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOuterPresenter.reloadPhotoView(bitmap, false);
                        mOuterPresenter.hideProgress();
                    }
                });
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFail() {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.makeText(mContext, R.string.composite_sdk_crop_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Preview listener installed by attachToParentView: each rendered bitmap replaces the
     * CropImageView image.
     */
    class MyDistortListener implements GlSurfaceViewBitmapDisortCorrectMatrixMethod.RendererMethodActionListener {
        @Override
        public void success(final Bitmap bitmap) {
            GLogger.i(TAG, "MyDistortListener, successs...");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCropImageView.setImageBitmap(bitmap);
                }
            });
        }

        @Override
        public void fail() {
            GLogger.e(TAG, "MyDistortListener, failed...");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Before the panel is shown, nothing else would hide the progress from
                    // attachToParentView.
                    if (!isShown()) {
                        mOuterPresenter.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Render listener installed by quit(). It crops the distorted bitmap using the state captured
     * at quit time; a failure hides the progress and unlocks the panel.
     */
    class MyDistortQuitListener implements GlSurfaceViewBitmapDisortCorrectMatrixMethod.RendererMethodActionListener {
        /**
         * State captured in quit and used for the crop and saved preferences.
         */
        private PgCropState mCropState;

        public MyDistortQuitListener(PgCropState cropState) {
            mCropState = cropState;
        }

        @Override
        public void success(final Bitmap bitmap) {
            GLogger.i(TAG, "MyDistortQuitListener, successs...");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doCropWithBitmap(bitmap, mCropState);
                    mOuterPresenter.hideProgress();
                }
            });
        }

        @Override
        public void fail() {
            GLogger.e(TAG, "MyDistortQuitListener, failed...");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOuterPresenter.hideProgress();
                    if (mEditCropView != null) {
                        mEditCropView.unLock();
                    }
                }
            });
        }
    }

    /**
     * Finishes onReset and CropResetUndoOperation.redo: on success it resets the crop view and
     * panel, unlocks and loads the reset bitmap; on failure it only unlocks and hides progress.
     */
    class MyDistortResetListener implements GlSurfaceViewBitmapDisortCorrectMatrixMethod.RendererMethodActionListener {
        @Override
        public void success(final Bitmap bitmap) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The crop rect is re-initialised before the new bitmap is set, so it reflects
                    // the defaults.
                    mCropImageView.init();
                    mEditCropView.reset();
                    if (mEditCropView != null) {
                        mEditCropView.unLock();
                    }
                    mCropImageView.setImageBitmap(bitmap);
                    mOuterPresenter.hideProgress();
                }
            });
        }

        @Override
        public void fail() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOuterPresenter.hideProgress();
                    if (mEditCropView != null) {
                        mEditCropView.unLock();
                    }
                }
            });
        }
    }

    /**
     * Undo entry covering both crop state and distortion values; undo and redo replay one side
     * through distortAndCropWithoutUI. Parcelling writes nothing, and CREATOR is a
     * DummyParcelableCreator.
     */
    private static class CropFirstLevelUndoOperation extends UndoOperation<EditCropComboView> {
        PgCropState mOldCropState;
        PgCropState mNewCropState;
        ArrayList<Float> mOldDistortValue;
        ArrayList<Float> mNewDistortValue;
        int mOldDistortIndex;
        int mNewDistortIndex;

        public CropFirstLevelUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {
        }

        @Override
        public void undo() {
            action(mOldCropState, mOldDistortValue, mOldDistortIndex);
        }

        @Override
        public void redo() {
            action(mNewCropState, mNewDistortValue, mNewDistortIndex);
        }

        public void action(final PgCropState cropState, ArrayList<Float> distortValue, int distortIndex) {
            final EditCropComboView data = getOwnerData();
            boolean isDistortChange = false;
            // The per-value comparison runs only when both lists have the same length; otherwise
            // the flag stays false.
            if (mOldDistortValue.size() == mNewDistortValue.size()) {
                int len = mOldDistortValue.size();
                for (int i = 0; i < len; i++){
                    if (mOldDistortValue.get(i).floatValue() != mNewDistortValue.get(i).floatValue()) {
                        isDistortChange = true;
                    }
                }
            }
            data.distortAndCropWithoutUI(cropState, distortValue, distortIndex, isDistortChange);
            data.mOuterPresenter.onUndoStatusChanged();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Copies both lists into new ArrayLists, so later changes to the caller's lists do not
         * reach the entry.
         */
        public void setParam(PgCropState oldCropState, List<Float> oldDistortValue, int oldDistortIndex,
                             PgCropState newCropState, List<Float> newDistortValue, int newDistortIndex) {

            mOldCropState = oldCropState;
            mOldDistortValue = new ArrayList<Float>();
            for (Float ff : oldDistortValue) {
                mOldDistortValue.add(ff);
            }
            mOldDistortIndex = oldDistortIndex;

            mNewCropState = newCropState;
            mNewDistortValue = new ArrayList<Float>();
            for (Float ff : newDistortValue) {
                mNewDistortValue.add(ff);
            }
            mNewDistortIndex = newDistortIndex;
        }

        private static final Parcelable.Creator<CropFirstLevelUndoOperation> CREATOR
                = new DummyParcelableCreator<CropFirstLevelUndoOperation>();
    }

    /**
     * Geometry-only undo entry: restores the crop view and panel UI from a snapshot without
     * rendering.
     */
    private static class CropOnlyUndoOperation extends UndoOperation<EditCropComboView> {
        PgCropState mOldCropState;
        PgCropState mNewCropState;

        public CropOnlyUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {
        }

        @Override
        public void undo() {
            EditCropComboView data = getOwnerData();
            GLogger.v(TAG, "undo, tbl = " + mOldCropState.noRatateCropTable.toString());
            data.mCropImageView.restoreFromState(mOldCropState);
            data.mEditCropView.updateUI(mOldCropState);
            data.mOuterPresenter.onUndoStatusChanged();
        }

        @Override
        public void redo() {
            EditCropComboView data = getOwnerData();
            GLogger.v(TAG, "redo, tbl = " + mNewCropState.noRatateCropTable.toString());
            data.mCropImageView.restoreFromState(mNewCropState);
            data.mEditCropView.updateUI(mNewCropState);
            data.mOuterPresenter.onUndoStatusChanged();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public void setParam(PgCropState oldCropState, PgCropState newCropState) {
            mOldCropState = oldCropState;
            mNewCropState = newCropState;
        }

        private static final Parcelable.Creator<CropOnlyUndoOperation> CREATOR
                = new DummyParcelableCreator<CropOnlyUndoOperation>();
    }

    /**
     * Undo entry for a reset. Undo re-applies the saved values and re-renders, and redo resets
     * again. Both go through the reset or preview render path.
     */
    private static class CropResetUndoOperation extends UndoOperation<EditCropComboView> {
        PgCropState mCropState;
        ArrayList<Float> mDistortValue;
        int mDistortIndex;

        public CropResetUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {
        }

        @Override
        public void undo() {
            EditCropComboView data = getOwnerData();

            // distortion restore
            data.mImageCorrectionController.setFStreTheta(mDistortValue.get(0));
            data.mImageCorrectionController.setFPersLRTheta(mDistortValue.get(1));
            data.mImageCorrectionController.setFPersUDTheta(mDistortValue.get(2));
            data.mImageCorrectionController.setBarrelDisortParam(mDistortValue.get(3));
            data.mImageCorrectionController.setDistortIndex(mDistortIndex);
            // The load listener's shown branch consumes this once the re-render arrives, restoring
            // the pre-reset crop.
            data.mCropStateBeforeReset = mCropState;

            data.makePhoto(data.mImageCorrectionController.getMethod());
            data.mOuterPresenter.onUndoStatusChanged();
        }

        @Override
        public void redo() {
            EditCropComboView data = getOwnerData();
            data.mImageCorrectionController.resetEffect();
            data.makePhoto(data.mImageCorrectionController.getResetMethod());
            data.mOuterPresenter.showProgress();
            data.mOuterPresenter.onUndoStatusChanged();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Keeps each distortion's change value in order; undo reads indexes 0 to 3, so at least
         * four are needed.
         */
        public void setParam(PgCropState cropState, ArrayList<Distortion> distortValue, int distortIndex) {
            mCropState = cropState;
            mDistortValue = new ArrayList<Float>();
            for (Distortion ff : distortValue) {
                mDistortValue.add(ff.getChangeValues());
            }
            mDistortIndex = distortIndex;
        }

        private static final Parcelable.Creator<CropResetUndoOperation> CREATOR
                = new DummyParcelableCreator<CropResetUndoOperation>();
    }

    /**
     * Callbacks to the hosting screen: progress, dialog and title control, path updates, save and
     * undo button refresh, enabling of outer controls, and reloading the photo view (isDo is true
     * for the crop result and false for the middle photo).
     */
    public interface IPresenter {

        public boolean isShowProgress();

        public void showProgress();

        public void hideProgress();

        public void hideCropDialog();

        public void showTitle(int iId);
        public void hideTitle();
        public void setUncroppedPath(String path);
        public void setToAdjustPath(String path);
        public void updateSaveButtonStatus();
        public void setEnable(boolean isEnable);

        public void onUndoStatusChanged();

        public void reloadPhotoView(Bitmap bm, boolean isDo);
    }

}
