/*
 * Drives the photo editing screen. It reads the image path from the launching intent, sizes the
 * photo to the display area and loads it into a GL surface through a path-based composite
 * renderer. It then swaps the bottom panel between the filter, crop and adjustment editors, the
 * last reached through a second-level menu. A Handler carries GL and renderer callbacks onto the
 * thread that built the controller, where the first loaded bitmap opens the filter menu. One
 * UndoManager is shared by the editors, mCurrUndoController picks which one the undo and redo
 * buttons drive, and menu switches made by tapping are themselves recorded as undo steps. The host
 * activity must forward its lifecycle calls, which register and release receivers, pause the SDK
 * and clear caches.
 */
package us.renbenix.mix.modules.beauty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.androidsdk.GLSurfaceViewRendererMethod;
import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.modules.ActivityJumpController.ActivityFrom;
import us.renbenix.mix.modules.beauty.filtermanager.FilterManagerFragment;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyCommDef;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.presenter.CompositeEffectViewController;
import us.renbenix.mix.modules.beauty.presenter.CropController;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListenerImpl;
import us.renbenix.mix.modules.beauty.presenter.RenderController;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoManager;
import us.renbenix.mix.modules.beauty.texturemanager.TextureManagerActivity;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.IUndoRegister;
import us.renbenix.mix.modules.beauty.undo.MultipleAdjustOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.beauty.view.AutoHideTextView;
import us.renbenix.mix.modules.beauty.view.BezierView;
import us.renbenix.mix.modules.beauty.view.ComparePGGLSurfaceView;
import us.renbenix.mix.modules.beauty.view.DoubleClickLayout;
import us.renbenix.mix.modules.beauty.view.EditBezierBarView;
import us.renbenix.mix.modules.beauty.view.EditBlurView;
import us.renbenix.mix.modules.beauty.view.EditColorBalanceMenuView;
import us.renbenix.mix.modules.beauty.view.EditColorSaturationMenuView;
import us.renbenix.mix.modules.beauty.view.EditCropComboView;
import us.renbenix.mix.modules.beauty.view.EditCurveView;
import us.renbenix.mix.modules.beauty.view.EditHorizontalAdjustMenuView;
import us.renbenix.mix.modules.beauty.view.EditSplitToneView;
import us.renbenix.mix.modules.beauty.view.TouchRelativeLayout;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.camera.util.GAdapter;
import us.renbenix.mix.modules.install.InstallDBService;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.modules.intent.IntentBeautyController;
import us.renbenix.mix.modules.saveshare.CropBigPictureController;
import us.renbenix.mix.modules.saveshare.DonePhotoActivity;
import us.renbenix.mix.modules.saveshare.DonePreferences;
import us.renbenix.mix.modules.saveshare.DoneUtils;
import us.renbenix.mix.modules.saveshare.PhotoSaveController;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.modules.synchronization.SynchronizationSharedPreferences;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;
import us.renbenix.mix.renderer.NoiseFrameCache;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.GLSurfaceViewCompositeForPathRendererMethod;
import us.renbenix.mix.renderer.model.GLSurfaceViewCompositeRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.ConstantUtil;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.StorUtils;
import us.renbenix.mix.toolkit.utils.StringUtils;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.CompositeSaveDialog;
import us.renbenix.mix.widget.MixToast;

/**
 * The main logic of a beauty page
 */
public class BeautyController implements View.OnClickListener {
    /**
     * mType is read from the "jump_type" extra in initIntent and falls back to BEAUTY_TYPE_NORMAL
     * when the extra is absent; mBeautyType is the separate value passed to the constructor and
     * handed to the filter controller.
     */
    public static final int BEAUTY_TYPE_NORMAL = 1;
    public static final int BEAUTY_TYPE_FROM_OTHER_APP = 2;

    /**
     * Compared by exact, case-sensitive equals with the GL_VENDOR string in
     * needEnableHighPerformance; a vendor string matching none of these four constants turns
     * high-performance mode off.
     */
    private static final String GPU_VENDOR_ARM = "ARM";
    private static final String GPU_VENDOR_IT = "Imagination Technologies";
    private static final String GPU_VENDOR_QUALCOMM = "Qualcomm";
    private static final String GPU_VENDOR_HISILICON = "Hisilicon Technologies";
    /**
     * Bundle key under which onSaveInstanceState stores mPath and from which initIntent and
     * onRestoreInstanceState read it back, so a recreated screen renders the same working image.
     */
    private static final String INSTANCE_STATE_PATH = "instance_state_path";
    /**
     * Handled by UpdateUIBroadcastReceiver, which is registered only between onResume and onPause;
     * each broadcast posts UPDATE_LOCK_UI so the filter lock state is redrawn on the handler
     * thread.
     */
    public static final String UPDATE_UI_ACTION = "com.renbenix.mix.beauty.update_ui";

    private static final String TAG = BeautyController.class.getSimpleName();

    // messages
    private static final int SHOW_EFFECT_PHOTO = 65537;
    /**
     * Codes dispatched by mHandler; they only need to be distinct from one another, since each one
     * is matched against msg.what.
     */
    private static final int RELOAD_EFFECT_PHOTO =  65538;
    private static final int MSG_LOAD_BITMAP = 65539;
    private static final int UPDATE_LOCK_UI = 273;
    private static final int MSG_SURFACEVIEW_CHANGED = 0x10008;//依赖于GLSurfaceViewRender中的显示大小变化
    private static final int MSG_SHADER_CHECK_RESULT = 0x100005;

    /**
     * Holds the effect model array that the filter controller, menu adapter and adjustment editors
     * write into; saving, sharing and the quit check all read it back through getEffectModelArray.
     */
    private BeautyPresenter mPresenter;
    protected Activity mActivity;
    private Context mContext;
    /**
     * Application-wide SDK manager fetched in initPhotoView; it stays null when the photo can't be
     * decoded, and onResume then skips all of its work.
     */
    private SDKManager mSDKManager;

    private BeautyMenuAdapter mMenuAdapter;

    // 2nd menu
    private RecyclerView mSecondMenu;
    /**
     * Container of the second-level menu; showSecondMenu and hideSecondMenu animate it, and
     * selectMenuItem reads its visibility to decide whether to toggle it.
     */
    private View mEditSecondLayout;
    private View mEditSecondBack;

    // top menu
    private View mReTakeView;
    protected ImageView mClearView;
    private TextView mTitleView;
    private View mUndoView;
    private View mRedoView;

    protected View mSavePhoto;
    private AutoHideTextView mAutoHideTextView;
    /**
     * isShowProgress reports this view's visibility rather than mProgressShownDepth, so direct
     * visibility changes, such as those in saveFilter, also block menu switching in enterMenuItem.
     */
    private View mProgressLayout;
    private View mScreenLayout;
    protected PGGLSurfaceView mGlSurfaceView;
    protected ComparePGGLSurfaceView mComparePGGLSurfaceView;
    protected DisplayMetrics mDisplayMetrics;
    protected RelativeLayout mSurfaceLayout;
    private ShareDialog mShareDialog;
    private CallbackManager mCallbackManager;


    // display size
    private float mMainTopHeight;
    private float mMenuBottomHeight;
    /**
     * Fitted size of the photo inside the display area, recomputed by initPhotoView and
     * reloadPhotoView and passed to the crop and blur editors.
     */
    private int mShowWidth;
    private int mShowHeight;
    private GLSurfaceViewRendererMethod.Size mSurfaceViewSize;

    /**
     * -1 until the first menu is entered. Positions 0 (filter), 1 (crop) and 2 (the adjustment
     * box) are first-level items; 3 to 9 are second-level tools dispatched by enterMenuByPos.
     */
    private int mSelectedIndex = -1;
    /**
     * enterMenuByPos maps 3 to adjustParam. Every later second-level position overwrites this
     * value, so tapping the adjustment box reopens the last tool used.
     */
    private int mSecondSelectedIndex = 3;        // default selected "Composite" of 2nd level menu
    private TouchRelativeLayout mBottomControlLayout;
    /**
     * Counts nested showProgress calls. The progress layout is hidden only when hideProgress
     * brings the count back to zero, and onResume and forceHideProgress reset it to zero.
     */
    private int mProgressShownDepth;

    /**
     * Created once by prepareAdjustEffectListener and shared by the adjustment editors; its
     * renderer target is updated on every MSG_LOAD_BITMAP so it follows the renderer rebuilt after
     * a crop.
     */
    private OnEffectAdjustListener mEffectAdjustListener;
    private RenderController mRenderController;
    private UpdateUIBroadcastReceiver mBroadcast;
    /**
     * A fresh random id is made for each bitmap arriving through MSG_LOAD_BITMAP and travels with
     * mBitmap to the filter controller and the curve view.
     */
    private String mBitmapUUID;
    /**
     * Stays null until the renderer delivers its first bitmap; until then enterMenuItem ignores
     * every request.
     */
    private Bitmap mBitmap;

    /**
     * True until the first GL surface creation; later creations, such as after the surface is
     * rebuilt on resume, go through HandleReloadEffectPhoto instead of loading from scratch.
     */
    private boolean hasInit = true;
    /**
     * Makes only the first delivered bitmap open the filter menu automatically; bitmaps from later
     * crop reloads just replace the compare photo.
     */
    private boolean mHasShowCompositeOnInit = false;

    // photo picker or intent
    private String mOrigPath;
    /**
     * mOrigPath is the source image, mUncroppedPath is updated by the crop editor, and mPath is
     * the image that is rendered and saved; outside the filter-detail entry, initIntent starts all
     * three equal.
     */
    private String mPath;
    private String mUncroppedPath;
    private int mType;

    /**
     * Set at the end of a successful onResume and cleared in onPause; inCompositeEffectMenu
     * combines it with mSelectedIndex == 0 to decide whether filter refreshes run immediately.
     */
    private boolean mIsResumed;
    private boolean mJump2GroupActivity = false;
    /**
     * Reset to false in both onResume and onPause.
     */
    private AtomicBoolean mIsJumping2Group = new AtomicBoolean(false);

    //Debug组件所需的缓存输入参数
    private DebugInputMsg mDebugInputMsg = new DebugInputMsg();

    /**
     * Remember the last colour-balance group and saturation index chosen, so reopening those
     * editors restores the same selection.
     */
    private String mColorBalanceSelectedKey = EditColorBalanceMenuView.MIDDLECOLOR;
    private int mSaturationSelectedIndex;

    /**
     * Kept so onPause can cancel the database install or model init if it is still running.
     */
    AsyncTask mInstallDBTask;
    AsyncTask mInitEffectModelTask;
    private int mBeautyType;
    /**
     * Target of the undo and redo buttons. enterMenuByPos clears it and each editor entry sets its
     * own, so it is null while position 2 or an unmapped position is selected, and onClick then
     * ignores both buttons.
     */
    private IUndoController mCurrUndoController;
    private BroadcastReceiver mUpdateEffectReceiver;
    /**
     * Drives the shared UndoManager directly; used for menu switches, the curve editor and the
     * texture list.
     */
    private IUndoController mFirstLevelUndoController;
    private DoubleClickLayout mEditFilterView;
    private EditHorizontalAdjustMenuView mEditAdjustMenuView;
    private EditColorSaturationMenuView mColorSaturationMenu;
    private EditSplitToneView mSplitToneLayout;
    private EditCurveView mCurveView;
    private EditBezierBarView mBezierEditView;
    private EditColorBalanceMenuView mColorBalancenMenu;
    private EditBlurView mBlurLayout;
    private DoubleClickLayout mEditBoxView;
    private DoubleClickLayout mEditCropView;
    private EditCropComboView mEditCropComboView;
    private CropImageView mCropImageView;
    private RecyclerLayout shadowRecyclerLayout;
    /**
     * Single undo history shared by all editors and the menu switches; created at the end of the
     * constructor.
     */
    private UndoManager mUndoMgr;
    private IUndoRegister mFirstLevelUndoRegister;
    private UndoOwner mUndoOwner;
    private GLSurfaceViewCompositeForPathRendererMethod mCompositeForPathRendererMethod;
    CompositeEffectViewController mCompositeEffectViewController;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs BeautyController; the GL listener and renderer callbacks post here to reach
     * that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_EFFECT_PHOTO) {
                // Sent on the first GL surface creation: renders the path renderer built in
                // initPhotoView.
                showPhoto();
            } else if (msg.what == UPDATE_LOCK_UI) {
                mCompositeEffectViewController.updateLockComposite();
            } else if (msg.what == RELOAD_EFFECT_PHOTO) {
                HandleReloadEffectPhoto();
            } else if (msg.what == MSG_LOAD_BITMAP) {
                if (mComparePGGLSurfaceView != null) {
                    // obj is the bitmap that the path renderer passed to its loadBitmap callback.
                    final Bitmap bitmap = (Bitmap) msg.obj;

                    final String uuid = UUID.randomUUID().toString();

                    // The filter controller receives the bitmap and its id before mBitmap is set,
                    // so later panels all see the same pair.
                    if (mCompositeEffectViewController != null) {
                        mCompositeEffectViewController.setEditBitmap(bitmap, uuid);
                    }
                    mBitmap = bitmap;
                    mBitmapUUID = uuid;
                    mComparePGGLSurfaceView.setComparePhoto(bitmap);
                    // Points the shared adjust listener at the current path renderer, which
                    // reloadPhotoView replaces after a crop. The cast holds because
                    // prepareAdjustEffectListener only ever assigns an OnEffectAdjustListenerImpl.
                    if (mEffectAdjustListener != null) {
                        OnEffectAdjustListenerImpl listener = (OnEffectAdjustListenerImpl) mEffectAdjustListener;
                        listener.setSurfaceViewRenderMethod(mCompositeForPathRendererMethod);
                    }
                    // First bitmap only. mBitmap is already set at this point, so enterMenuItem
                    // accepts the call and opens the filter menu without recording an undo step.
                    if (!mHasShowCompositeOnInit) {
                        mHasShowCompositeOnInit = true;
                        enterMenuItem(0, false);
                        updateSaveButtonStatus();
                    }
                }
            } else if (msg.what == MSG_SHADER_CHECK_RESULT) {
                // Result of the shader check started in onResume. hideProgress balances that
                // showProgress and must run first, because enterMenuItem ignores calls while the
                // progress layout is visible.
                mPresenter.setShaderCheckResult(mContext, (Boolean)msg.obj);
                hideProgress();
                // Opens the filter menu only if nothing has been selected yet, e.g. when the
                // shader check ends after the first bitmap was already handled.
                if (mSelectedIndex == -1) {
                    enterMenuItem(0, false);
                }
            }
            else if (msg.what == MSG_SURFACEVIEW_CHANGED) {
                // Reveals the GL view once the renderer reports a change in display size.
                mComparePGGLSurfaceView.showPGGLSurfaceView();
            }
        }
    };

    /**
     * Called from the renderer with one histogram per channel plus the combined RGB one; the
     * arrays go to the curve editor inside runOnUiThread because the callback doesn't arrive on
     * the UI thread.
     */
    private GLSurfaceViewCompositeRendererMethod.OnHistogramListener onHistogramListener = new GLSurfaceViewCompositeRendererMethod.OnHistogramListener() {
        @Override
        public void onHistogram(final float[] RGB, final float[] Red, final float[] Green, final float[] Blue) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBezierEditView.setHistogramValues(RGB, Red, Green, Blue);
                }
            });
        }
    };

    /**
     * Runs on the GL thread, so work that touches views is sent to mHandler as messages instead of
     * being done here.
     */
    private PGGLSurfaceView.PGGLListener mPGGLListener = new PGGLSurfaceView.PGGLListener() {
        @Override
        public void glCreated(GL10 gl) {
            if (hasInit) {
                hasInit = false;
                mHandler.sendEmptyMessage(SHOW_EFFECT_PHOTO);
            } else {
                mHandler.sendEmptyMessage(RELOAD_EFFECT_PHOTO);
            }

            // Recomputed on every surface creation from the driver's vendor and renderer strings
            // and stored in the global ConstantUtil.enableHighPerformance flag.
            ConstantUtil.enableHighPerformance = needEnableHighPerformance(gl.glGetString(GL10.GL_VENDOR),
                    gl.glGetString(GL10.GL_RENDERER));
        }

        @Override
        public void glChanged(GL10 gl) {
            mHandler.sendEmptyMessage(MSG_SURFACEVIEW_CHANGED);
        }

        @Override
        public void glDestroyed() {

        }
    };

    /**
     * Registered in onStart and unregistered in onStop on the application context.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("update_composite_action")){
                // A missing or non-positive "count" extra is ignored.
                int count = intent.getIntExtra("count", 0);
                if(count>0){
                    // The count is applied at once only while the filter controller owns the undo
                    // buttons, that is while the filter panel is open; otherwise it is parked in
                    // shared preferences.
                    if(mCurrUndoController == mCompositeEffectViewController){
                        mCompositeEffectViewController.updateComposites(count);
                    }else{
                        SynchronizationSharedPreferences.setUpdateCount(mContext,count);
                    }
                }
            }
        }
    };

    private boolean isFirstInit = true;
    private CompositeDataReceiver mCompositeDataReceiver;


    /**
     * Steps must stay in this order. initIntent resolves mPath; initRes collects display metrics,
     * view references and bar heights; initPhotoView needs all of these to size the surface. The
     * filter controller must exist before updateSaveButtonStatus runs.
     */
    public BeautyController(Activity activity, Bundle savedInstanceState, int beautyType, boolean isResetMatrix) {
        mCompositeDataReceiver  = new CompositeDataReceiver();
        mBeautyType = beautyType;
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mPresenter = new BeautyPresenter();
        // A fresh session (no saved state) resets the big-picture crop controller; a recreated
        // screen keeps its crop state.
        if (savedInstanceState == null) {
            CropBigPictureController.getInstance().initialize();
        }
        initIntent(activity, savedInstanceState);
        mCompositeEffectViewController = new CompositeEffectViewController(activity,beautyType,mPresenter);
        initRes(activity);
        EffectDataManager.getInstance().init(mContext);

        mCompositeDataReceiver.registerCallback(mContext, 1, mCompositeDataObserver);
        mUpdateEffectReceiver = new EffectBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("down_progress");
        // Registered on the activity here and unregistered in onDestroy; it reacts to filter pack
        // downloads and filter manager edits.
        mActivity.registerReceiver(mUpdateEffectReceiver, filter);
        initPhotoView(activity);
        updateSaveButtonStatus();
        EditHorizontalAdjustMenuView.onDestroy();

        // init undo manager
        mUndoMgr = new UndoManager();
        // The owner is tagged with this controller, which is how
        // Lvl1MenuUndoOperation.getOwnerData reaches selectMenuItem.
        mUndoOwner = mUndoMgr.getOwner("1stmenu", this);    //1st level undo
        mFirstLevelUndoController = new UndoControllerImpl(mUndoMgr);
        mFirstLevelUndoRegister = new FirstLevelUndoRegister(mUndoMgr);
        // The first-level controller owns the undo buttons until a menu entry picks another one.
        mCurrUndoController = mFirstLevelUndoController;
    }

    /**
     * Refreshes the filter list when CompositeDataReceiver delivers an "update_composite_effect"
     * intent.
     */
    private CompositeDataReceiver.ICompositeDataObserver mCompositeDataObserver = new CompositeDataReceiver.ICompositeDataObserver(){
        @Override
        public void onCompositeDataReceived(Intent intent) {
            if (intent.getAction().equals("update_composite_effect")) {
                mCompositeEffectViewController.refreshEffect();
            }
        }
    };

    /**
     * Installs the effect database on a pool thread when InstallDBService reports it missing. The
     * progress layout stays up while the install runs, and mInstallDBTask stays null when nothing
     * needs installing.
     */
    private void installDBIfNotInstalled(final Context context) {
        mInstallDBTask =null;
        if (InstallDBService.hasInstalledDB(context)) {
            return;
        }

        final SharedPreferences sp = context.getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);
        // Paired with hideProgress in onPostExecute. onCancelled doesn't hide it, but onPause
        // calls forceHideProgress before it cancels the task.
        showProgress();
        mInstallDBTask = new AsyncTask<Context, Void, Boolean>() {
            @Override
            public void onPostExecute(Boolean ret) {
                GLogger.i(TAG, "intall db, onPostExecute ret = " + ret);
                hideProgress();
            }

            @Override
            protected void onCancelled(Boolean ret) {
                GLogger.i(TAG, "intall db, onCancel ret = " + ret);
                SharedPreferences.Editor editor = sp.edit();
                // A cancelled install writes false under the lowercased preferences name as key.
                editor.putBoolean("PG_EDIT_SDK_DATA_INIT".toLowerCase(), false);
                editor.apply();
            }

            @Override
            public Boolean doInBackground(Context... params) {
                Context context = params[0];
                // Holds the EffectModel singleton's monitor so that destroying the model,
                // installing the database and reinitialising the model happen as one step relative
                // to any other code locking the same instance.
                synchronized (EffectModel.getInstance()) {
                    EffectModel.getInstance().destroy();
                    boolean v = PGCompositeSDKApi.installDBIfNotInstalled(context);
                    GLogger.i(TAG, "install db, install return " + v);
                    if (v) {
                        // 如果 installDBIfNotInstalled 成功，就初始化 EffectModel
                        EffectModel.getInstance().forceInit(context);
                    }
                    return v;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Picks high-performance mode from the GPU vendor and a version number taken from the renderer
     * string. Each vendor constant has its own digit count and threshold; GAdapter.IS_MTK or an
     * unknown vendor turns the mode off.
     */
    private boolean needEnableHighPerformance(String GL_VENDOR, String GL_RENDERER) {
        boolean needEnable = true;
        if (GAdapter.IS_MTK) {
            return false;
        }

        // 按gpu厂商和型号判断
        if (GPU_VENDOR_ARM.equals(GL_VENDOR)) {
            // Example: a renderer string containing "450" yields 450, which meets the threshold
            // and keeps the mode on; one containing "350" yields 350 and turns it off.
            int version = getGPUVersion(GL_RENDERER, 3);
            if (version < 400) {
                needEnable = false;
            }
        } else if (GPU_VENDOR_IT.equals(GL_VENDOR)) {
            int version = getGPUVersion(GL_RENDERER, 3);
            if (version < 544) {
                needEnable = false;
            }
        } else if (GPU_VENDOR_QUALCOMM.equals(GL_VENDOR)) {
            int version = getGPUVersion(GL_RENDERER, 3);
            if (version < 220) {
                needEnable = false;
            }
        } else if (GPU_VENDOR_HISILICON.equals(GL_VENDOR)) {
            // For the HISILICON vendor constant, texture clearing is switched on whatever version
            // is found.
            ConstantUtil.needClearTexture = true;
            // Only two digits are read for this vendor, e.g. "Model 17" yields 17 and keeps the
            // mode on.
            int version = getGPUVersion(GL_RENDERER, 2);
            if (version < 16) {
                needEnable = false;
            }
        } else {
            // Any vendor string not matched above disables the mode.
            needEnable = false;
        }

        return needEnable;
    }

    /**
     * Returns the first run of exactly length digits found anywhere in the string. For example,
     * "Model 4080" with length 3 yields 408. It returns 0 when there is no such run, which is
     * below every threshold in needEnableHighPerformance.
     */
    private int getGPUVersion(String render, int length) {
        int ret = 0;
        String format = "\\d{" + length + "}";
        GLogger.i("", "get gpu check result render:" + render);
        Pattern p = Pattern.compile(format);
        Matcher m = p.matcher(render);
        if (m.find()) {
            String version = m.group();
            GLogger.i("", "get gpu check result version:" + version);
            try {
                ret = Integer.valueOf(version);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Resolves mOrigPath from the launching intent and records how it was found in mDebugInputMsg.
     */
    private void initOrigPath(Activity activity){
        // Casts mActivity to BeautyActivity, so this controller only works inside that activity.
        mDebugInputMsg.mActivityFrom = ((BeautyActivity)mActivity).activityFrom;
        // Images handed over by another app arrive as a URI, which may override the "photo_path"
        // extra; every other entry reads only that extra.
        if (((BeautyActivity)mActivity).activityFrom == ActivityFrom.OutsideToImageCapture
                || ((BeautyActivity)mActivity).activityFrom  == ActivityFrom.OutsideToEdit
                || ((BeautyActivity)mActivity).activityFrom  == ActivityFrom.OutsideToSend
                || ((BeautyActivity)mActivity).activityFrom  == ActivityFrom.OutsideToGetContent
                || ((BeautyActivity)mActivity).activityFrom  == ActivityFrom.OutsideToChooser) {
            //外部跳转过来的，比如第三方app选择图片跳转，路径作为参数传过来
            String path;
            path = activity.getIntent().getStringExtra("photo_path");
            Uri uri = activity.getIntent().getData();
            // The intent's data URI wins; EXTRA_STREAM is read only when there is no data URI.
            if (uri != null) {
                mDebugInputMsg.mUriType = DebugInputMsg.URI_TYPE_DATA;
            } else {
                uri = (Uri) activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    mDebugInputMsg.mUriType = DebugInputMsg.URI_TYPE_INTENT;
                }
            }

            if (uri != null) {
                mDebugInputMsg.mUri = uri.toString();
                String scheme = uri.getScheme();
                // For any scheme other than file, the path is read from the MediaStore DATA
                // column. If the query returns no cursor, no row or has no such column, path keeps
                // the value of the "photo_path" extra.
                if (!scheme.toLowerCase().startsWith("file")) {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (hasRow && column_index != -1) {
                            path = cursor.getString(column_index);
                        }
                        cursor.close();
                    }

                } else {
                    path = uri.getEncodedPath();
                    if (!ToolUtils.fileExists(path)) {
                        path = uri.getPath();
                    }
                }
            }

            mOrigPath = path;
        } else {
            mOrigPath = activity.getIntent().getStringExtra("photo_path");
        }
        mDebugInputMsg.mOrigPath = mOrigPath;
    }

    /**
     * Sets the three working paths and mType from the intent, then lets saved instance state
     * override mPath.
     */
    private void initIntent(Activity activity, Bundle savedInstanceState) {
        initOrigPath(activity);
        ActivityFrom directFrom = (ActivityFrom) activity.getIntent().getSerializableExtra("direct_from");
        // Coming from the filter detail screen, the intent carries the original, uncropped and
        // current paths separately, so an earlier crop is kept.
        if (directFrom == ActivityFrom.FilterDetail) {
            //直接从滤镜详情过来
            mOrigPath = activity.getIntent().getStringExtra("orig_photo_path");
            mUncroppedPath = activity.getIntent().getStringExtra("uncropped_photo_path");
            mPath = activity.getIntent().getStringExtra("photo_path");
        } else {
            // Any other entry clears the crop-update flag before the three paths are made equal.
            SharedPreferencesUtils.setUpdateCrop(mActivity, false);
            //初始时，三个路径相同
            mUncroppedPath = mOrigPath;
            mPath = mOrigPath;
        }

        mType = activity.getIntent().getIntExtra("jump_type", BEAUTY_TYPE_NORMAL);
        // Runs after the paths above are set and replaces only mPath; mOrigPath and mUncroppedPath
        // keep their intent values.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString(INSTANCE_STATE_PATH);
            mDebugInputMsg.mPathInitBySavedInstState = true;
        }
    }

    /**
     * Only JPEG and PNG are accepted; a null MIME type, e.g. when bounds decoding failed, is
     * rejected.
     */
    private static boolean isSupportMimeType(String mimeType) {
        return mimeType != null && (mimeType.equals("image/jpeg") || mimeType.equals("image/png"));
    }

    /**
     * Sizes the photo to the display area and builds the path renderer, SDK manager binding and
     * adjust listener. If the file can't be read as a JPEG or PNG with positive dimensions, it
     * shows a dialog that finishes the activity instead.
     */
    private void initPhotoView(Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so outWidth, outHeight and outMimeType are filled without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        try {
            BitmapUtils.decodeFile(mPath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (options.outWidth > 0 && options.outHeight > 0 && isSupportMimeType(options.outMimeType)) {
            int rotate = ToolUtils.getRotatedDegree(mPath);
            int width = options.outWidth;
            int height = options.outHeight;
            // For 90 or 270 degree EXIF rotation the sides are swapped so the fit uses the
            // displayed orientation.
            if (rotate == 90 || rotate == 270) {
                width = options.outHeight;
                height = options.outWidth;
            }

            // The display area is the screen height minus the top bar and the bottom menu, rounded
            // to whole pixels, by the full screen width.
            float showHeight = mDisplayMetrics.heightPixels - mMainTopHeight - mMenuBottomHeight;
            showHeight = Math.round(showHeight);
            float showWidth = mDisplayMetrics.widthPixels;

            // Fits by the tighter ratio. Example: a 1080x1500 area and a 4000x3000 photo give
            // 1080/4000 = 0.27 < 1500/3000 = 0.5, so the width is 1080 and the height is
            // 1080*3000/4000 = 810.
            if (showWidth / width < showHeight / height) {
                mShowWidth = (int) showWidth;
                mShowHeight = mShowWidth * height / width;
            } else {
                mShowHeight = (int) showHeight;
                mShowWidth = mShowHeight * width / height;
            }

            // The surface covers the whole display area, and the fitted show size is given to the
            // renderer separately in setShowParam.
            mSurfaceViewSize = new GLSurfaceViewRendererMethod.Size((int) showWidth, (int) showHeight);

            mComparePGGLSurfaceView.setLayoutParamSize((int) showWidth, (int) showHeight);

            // Long edge to decode: the larger fitted side, capped by the photo's own long edge. In
            // the example above, min(max(810, 1080), max(4000, 3000)) = 1080, so a small photo is
            // never upscaled.
            int bitmapSize = Math.min(Math.max(mShowHeight, mShowWidth), Math.max(width, height));
            mGlSurfaceView.setListener(mPGGLListener);

            mPresenter.setCompositeEffect(mContext, null);
            MakePhotoModel[] makePhotoModels = mPresenter.getEffectModelArray();

            // Shared application SDK manager; the surface is bound here and rebound in onResume.
            mSDKManager = ((MainApplication)activity.getApplication()).getGlobalSdkManager();
            mSDKManager.setSurfaceView(mGlSurfaceView);
            mRenderController = new RenderController(mSDKManager);

            mCompositeForPathRendererMethod = new GLSurfaceViewCompositeForPathRendererMethod();
            mCompositeForPathRendererMethod.setPath(mPath);
            mCompositeForPathRendererMethod.setBitmapLongEdge(bitmapSize);
            mCompositeForPathRendererMethod.setEffectModeArray(makePhotoModels);
            mCompositeForPathRendererMethod.setShowParam(new GLSurfaceViewRendererMethod.Size((int) showWidth, (int) showHeight),
                    new GLSurfaceViewRendererMethod.Size(mShowWidth, mShowHeight));
            // The loaded bitmap goes through mHandler so MSG_LOAD_BITMAP runs on the handler
            // thread.
            mCompositeForPathRendererMethod.setOnRendererActionListener(new GLSurfaceViewCompositeForPathRendererMethod.OnRendererActionListener() {
                @Override
                public void loadBitmap(Bitmap bitmap) {
                    if (mHandler != null) {
                        mHandler.obtainMessage(MSG_LOAD_BITMAP, bitmap).sendToTarget();
                    }
                }
            });
            // Both failure and on-screen success reveal the GL view;
            // showSurfaceViewAfterLoadBitmap then removes this listener, so only the first outcome
            // acts.
            mCompositeForPathRendererMethod.setRendererMethodActionListener(new EffectGroupRendererMethod.RendererMethodActionListener() {

                @Override
                public void success(Bitmap bitmap) {
                    // not care about
                }

                @Override
                public void fail() {
                    showSurfaceViewAfterLoadBitmap();
                }

                @Override
                public void successForGLSurfaceView() {
                    showSurfaceViewAfterLoadBitmap();
                }
            });


            // The adjust listener is created here, after the renderer exists, because it is bound
            // to the current mRenderController, mSDKManager and renderer.
            prepareAdjustEffectListener();
            mCompositeEffectViewController.setOnEffectAdjustListener(mEffectAdjustListener);

        } else {
            // Non-cancelable dialog whose only button finishes the activity; mSDKManager and
            // mRenderController stay null on this path.
            final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.composite_sdk_crop_load_failed);
            dialog.setNegativeBtn(Gravity.NO_GRAVITY, R.string.composite_sdk_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * 裁剪图片，重新加载GLSurfaceView
     */
    private void reloadPhotoView(Bitmap bitmap, final boolean isHideProgress) {
        // Rebuilds the path renderer after a crop, either from the given bitmap or, when it is
        // null, from the file at mPath. It doesn't render anything itself;
        // EditCropComboListenerImpl.reloadPhotoView shows the new renderer or defers it.
        int width = 0;
        int height = 0;
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPath, options);

            if (options.outWidth > 0 && options.outHeight > 0 && isSupportMimeType(options.outMimeType)) {
                int rotate = ToolUtils.getRotatedDegree(mPath);
                width = options.outWidth;
                height = options.outHeight;
                if (rotate == 90 || rotate == 270) {
                    width = options.outHeight;
                    height = options.outWidth;
                }

            } else {
                final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(R.string.composite_sdk_crop_load_failed);
                dialog.setNegativeBtn(Gravity.NO_GRAVITY, R.string.composite_sdk_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                });
                dialog.show();
                return;
            }
        }else {
            // A bitmap passed in is used at its own size, without EXIF rotation, unlike the file
            // branch.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }


        // Same fit as initPhotoView, so mShowWidth and mShowHeight follow the new aspect ratio
        // after a crop.
        float showHeight = mDisplayMetrics.heightPixels - mMainTopHeight - mMenuBottomHeight;
        showHeight = Math.round(showHeight);
        float showWidth = mDisplayMetrics.widthPixels;

        if (showWidth / width < showHeight / height) {
            mShowWidth = (int) showWidth;
            mShowHeight = mShowWidth * height / width;
        } else {
            mShowHeight = (int) showHeight;
            mShowWidth = mShowHeight * width / height;
        }

        mSurfaceViewSize = new GLSurfaceViewRendererMethod.Size((int) showWidth, (int) showHeight);

        int bitmapSize = Math.min(Math.max(mShowHeight, mShowWidth), Math.max(width, height));
        MakePhotoModel[] makePhotoModels = mPresenter.getEffectModelArray();


        // A new renderer replaces the old one; the next MSG_LOAD_BITMAP retargets the shared
        // adjust listener to it.
        mCompositeForPathRendererMethod = new GLSurfaceViewCompositeForPathRendererMethod();
        if (bitmap == null) {
            mCompositeForPathRendererMethod.setPath(mPath);
        }else {
            mCompositeForPathRendererMethod.setRawBitmap(bitmap);
        }

        mCompositeForPathRendererMethod.setBitmapLongEdge(bitmapSize);
        mCompositeForPathRendererMethod.setEffectModeArray(makePhotoModels);
        mCompositeForPathRendererMethod.setShowParam(new GLSurfaceViewRendererMethod.Size((int) showWidth, (int) showHeight),
                new GLSurfaceViewRendererMethod.Size(mShowWidth, mShowHeight));
        mCompositeForPathRendererMethod.setOnRendererActionListener(new GLSurfaceViewCompositeForPathRendererMethod.OnRendererActionListener() {
            @Override
            public void loadBitmap(Bitmap bitmap) {
                if (mHandler != null) {
                    mHandler.obtainMessage(MSG_LOAD_BITMAP, bitmap).sendToTarget();
                }
            }
        });
        // With isHideProgress, any outcome of the first render closes the crop progress; otherwise
        // the new renderer gets no action listener.
        if (isHideProgress) {
            mCompositeForPathRendererMethod.setRendererMethodActionListener(new EffectGroupRendererMethod.RendererMethodActionListener() {
                @Override
                public void success(Bitmap bitmap) {
                    hideCropDialog();
                }

                @Override
                public void fail() {
                    hideCropDialog();
                }

                @Override
                public void successForGLSurfaceView() {
                    hideCropDialog();
                }
            });
        }

    }

    /**
     * Runs on the UI thread. It hides progress and the crop image view, removes the renderer
     * listener so it fires once, and hands the undo buttons back to the first-level controller.
     */
    private void hideCropDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                mCropImageView.hideView(mComparePGGLSurfaceView);
                mCompositeForPathRendererMethod.setRendererMethodActionListener(null);
                mCurrUndoController = mFirstLevelUndoController;
                updateUndoButtonStatus();
            }
        });
    }

    /**
     * Posted to mHandler because renderer callbacks don't run on the handler's thread; clearing
     * the listener means later renders don't repeat this.
     */
    private void showSurfaceViewAfterLoadBitmap() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mComparePGGLSurfaceView != null) {
                        mComparePGGLSurfaceView.showPGGLSurfaceView();
                    }

                    if (mCompositeForPathRendererMethod != null) {
                        mCompositeForPathRendererMethod.setRendererMethodActionListener(null);
                    }
                }
            });
        }

    }

    /**
     * Collects display metrics, the top bar views and the surface views, and the bar heights that
     * initPhotoView needs for sizing.
     */
    private void initRes(Activity activity) {
        mDisplayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);

        initMenu(activity);

        mReTakeView = activity.findViewById(R.id.re_take);
        mReTakeView.setOnClickListener(this);

        mSavePhoto = activity.findViewById(R.id.imgSavePhoto);
        mSavePhoto.setOnClickListener(this);

        mClearView = (ImageView) activity.findViewById(R.id.img_filter_clear);
        // The clear, undo and redo buttons start disabled; mOnResetCheckListener and
        // updateUndoButtonStatus enable them later.
        mClearView.setEnabled(false);
        mClearView.setOnClickListener(this);

        mTitleView = (TextView) activity.findViewById(R.id.title_tv);

        mUndoView = activity.findViewById(R.id.undo);
        mUndoView.setOnClickListener(this);
        mUndoView.setEnabled(false);
        mRedoView = activity.findViewById(R.id.redo);
        mRedoView.setOnClickListener(this);
        mRedoView.setEnabled(false);

        mAutoHideTextView = (AutoHideTextView) activity.findViewById(ResourceHelper.getId(activity.getApplicationContext(),"auto_hide_textview"));

        mProgressLayout = activity.findViewById(ResourceHelper.getId(activity.getApplicationContext(), "progress_layout"));
        mScreenLayout = activity.findViewById(ResourceHelper.getId(activity.getApplicationContext(),"screen_layout"));
        mComparePGGLSurfaceView = (ComparePGGLSurfaceView) activity.findViewById(ResourceHelper.getId(activity.getApplicationContext(), "main_compare_glsurfaceview"));
        mSurfaceLayout = (RelativeLayout) activity.findViewById(ResourceHelper.getId(activity.getApplicationContext(), "main_center_outside"));
        mGlSurfaceView = mComparePGGLSurfaceView.getPGGLSurfaceView();
        // Height of the top bar; together with the bottom menu height it is subtracted from the
        // screen height wherever the display area is computed.
        mMainTopHeight = mContext.getResources().getDimension(ResourceHelper.getDimen(activity.getApplicationContext(), "composite_sdk_beauty_main_top_height"));
        mMenuBottomHeight = mContext.getResources().getDimension(R.dimen.edit_menu_bottom_height);


        mCropImageView = (CropImageView) activity.findViewById(R.id.crop_photo);
    }

    // Main 1st level menu items
    private void initMenu(Activity activity) {

        // Wires the three first-level entries, the second-level menu and the back button; every
        // tap goes through enterMenuItem.
        mEditCropView = (DoubleClickLayout) activity.findViewById(R.id.edit_crop);
        mEditCropView.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View view) {
                enterMenuItem(1, true);
            }

            @Override
            public void onDoubleClick(View view) {
                // A double tap resets the crop and shows a toast when there was something to
                // reset; otherwise it acts like a single tap.
                if (mEditCropComboView != null && mEditCropComboView.onReset()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_crop, Toast.LENGTH_SHORT).show();
                }else {
                    enterMenuItem(1, true);
                }
            }
        });

        mEditFilterView = (DoubleClickLayout) activity.findViewById(R.id.edit_filter);
        mEditFilterView.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View view) {
                enterMenuItem(0, true);
            }

            @Override
            public void onDoubleClick(View view) {
                if (mCompositeEffectViewController != null && mCompositeEffectViewController.onReset()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_filter, Toast.LENGTH_SHORT).show();
                }else {
                    enterMenuItem(0, true);
                }
            }
        });

        mEditBoxView = (DoubleClickLayout) activity.findViewById(R.id.edit_box);
        mEditBoxView.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View view) {
                // Single and double taps on the adjustment box behave the same: refresh the
                // adapter's items, reopen the last second-level tool and show the menu.
                mMenuAdapter.checkChangeAdjustItem();
                enterMenuItem(mSecondSelectedIndex, true);
                showSecondMenu();
            }

            @Override
            public void onDoubleClick(View view) {
                mMenuAdapter.checkChangeAdjustItem();
                enterMenuItem(mSecondSelectedIndex, true);
                showSecondMenu();
            }
        });
        mEditSecondLayout = activity.findViewById(R.id.edit_second_layout);
        mEditSecondBack = activity.findViewById(R.id.edit_second_menu_back);
        mEditSecondBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 400 ms of the last one are ignored. Returning to position 2 records
                // no undo step.
                if (!ToolUtils.isFastDoubleClick(400)) {
                    enterMenuItem(2, false);
                    hideSecondMenu();
                }
            }
        });
        mSecondMenu = (RecyclerView) activity.findViewById(R.id.edit_second_menu);
        // replace default animator
        if (ApiHelper.AFTER_JELLY_BEAN_MR1) {
            mSecondMenu.setItemAnimator(new MyAnimator());
            mSecondMenu.getItemAnimator().setAddDuration(200);
            mSecondMenu.getItemAnimator().setRemoveDuration(200);
            mSecondMenu.getItemAnimator().setMoveDuration(200);
            mSecondMenu.getItemAnimator().setChangeDuration(200);
        }
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mSecondMenu.setLayoutManager(linearLayoutManager);
        mMenuAdapter = new BeautyMenuAdapter(mContext);
        mMenuAdapter.setLinearLayoutManager(linearLayoutManager);
        mMenuAdapter.setRecycleView(mSecondMenu);
        mMenuAdapter.setPresenter(mPresenter);
        // Item taps enter that position and record an undo step; reset requests are routed to
        // clearAdjustItem.
        mMenuAdapter.setOnItemClick(new BeautyMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                enterMenuItem(pos, true);
            }

            @Override
            public void onReset(int pos) {
                clearAdjustItem(pos);
            }
        });
        mSecondMenu.setAdapter(mMenuAdapter);
        mBottomControlLayout = (TouchRelativeLayout) activity.findViewById(R.id.bottom_control);
        // When an editor finishes its back step, the photo cache is trimmed to 6 entries and the
        // undo buttons return to the first-level history.
        mBottomControlLayout.setListener(new TouchRelativeLayout.IListener() {
            @Override
            public void onBackFinished() {
                PhotoManager.getsInstance().trimCache2Size(6);
                mCurrUndoController = mFirstLevelUndoController;
                updateUndoButtonStatus();
            }
        });
    }

    /**
     * Used by undo and redo of menu switches. It enters the position without recording a new step,
     * then shows the second menu for positions 2 and up and hides it for 0 and 1.
     */
    private void selectMenuItem(int newPos){
        enterMenuItem(newPos, false);
        if (mSelectedIndex == 0 || mSelectedIndex == 1) {

            if (mEditSecondLayout.getVisibility() == View.VISIBLE) {
                hideSecondMenu();
            }
        } else {
            if (mEditSecondLayout.getVisibility() == View.GONE) {
                showSecondMenu();
            }
        }
    }

    /**
     * Switches the selected menu position and opens its editor. It does nothing while progress is
     * shown, before the first bitmap, for the position already selected, or when leaving a locked
     * crop. With needAddUndoOp it records the switch as an undo step.
     */
    private void enterMenuItem(int newPos, boolean needAddUndoOp) {
        // ignore while a progress is shown
        if (isShowProgress()) {
            return;
        }

        if (mBitmap != null && mSelectedIndex != newPos) {
            if (mSelectedIndex == 1 && mEditCropComboView != null
                    && mEditCropComboView.isLocked()) {
                return;
            }

            int oldPos = mSelectedIndex;
            int oldSecondPos = mSecondSelectedIndex;
            // mSelectedIndex is updated before the view changes, so enterMenuByPos and the editors
            // read the new position.
            mSelectedIndex = newPos;

            // clear selected-ness
            if (oldPos == 0) {
                mEditFilterView.setSelected(false);
                mEditFilterView.getChildAt(0).setVisibility(View.GONE);
            }else if (oldPos == 1) {
                mEditCropView.setSelected(false);
                mEditCropView.getChildAt(0).setVisibility(View.GONE);
            }else if (oldPos == 2) {
                mEditBoxView.setSelected(false);
                mEditBoxView.getChildAt(0).setVisibility(View.GONE);
            }else {
                // Positions 3 and up live in the adapter, so their selection is set there rather
                // than on a first-level view.
                mMenuAdapter.setItemUnSelected(oldPos);
            }

            // set selected-ness
            if (newPos == 0) {
                mEditFilterView.setSelected(true);
                mEditFilterView.getChildAt(0).setVisibility(View.VISIBLE);
            }else if (newPos == 1) {
                mEditCropView.setSelected(true);
                mEditCropView.getChildAt(0).setVisibility(View.VISIBLE);
            }else if (newPos == 2) {
                mEditBoxView.setSelected(true);
                mEditBoxView.getChildAt(0).setVisibility(View.VISIBLE);
            }else {
                mMenuAdapter.setItemSelected(newPos);
            }

            // Moving from the adjustment box to a second-level item only updates the selection and
            // mSecondSelectedIndex; the editor isn't opened and no undo step is recorded.
            if ((mSelectedIndex != 0 && mSelectedIndex != 1 && mSelectedIndex != 2)) {
                mSecondSelectedIndex = mSelectedIndex;
                if(2 == oldPos){
                    return;
                }
            }

            // Leaving the curve tool for any position other than 2 hides the curve overlay drawn
            // above the photo.
            if( mBezierEditView != null && mBezierEditView.getVisibility() ==View.VISIBLE&& mSelectedIndex != 2){
                mBezierEditView.setVisibility(View.GONE);
            }
            prepareAdjustEffectListener();
            enterMenuByPos(newPos);

            if (needAddUndoOp) {
                Lvl1MenuUndoOperation undoOp = new Lvl1MenuUndoOperation(mUndoOwner);
                // When leaving position 2, the step records the last second-level tool, so undo
                // returns to that tool instead of the box.
                if( oldPos == 2 )
                    undoOp.setParam(oldSecondPos , newPos);
                else
                    undoOp.setParam(oldPos, newPos);
                mUndoMgr.addUndoable(null, undoOp);
                updateUndoButtonStatus();
            }

            // Leaving the filter menu starts syncing favourites with the cloud.
            if (oldPos == 0) {
                SynchronizationManager.getInstance(mActivity).startSyncFavoritesWithCloud();
            }
        }
    }

    /**
     * Dispatches a position to its editor after clearing the undo target and letting the bottom
     * panel finish its back step. A crop session still on screen is quit unless progress is shown.
     */
    private void enterMenuByPos(int newPos ){
        mCurrUndoController = null;
        if (mBottomControlLayout != null) {
            mBottomControlLayout.onBack();
        }

        if( newPos != 1 && mEditCropComboView != null && mEditCropComboView.isShown()  ) {
            if (isShowProgress() == false) {
                mEditCropComboView.quit();
            }
        }

        // Positions 2 and unmapped values open no editor and leave mCurrUndoController null.
        switch (newPos) {
            case 0:
                enterComposite();
                break;
            case 3:
                adjustParam();
                break;
            case 4:
                enterCurve();
                break;
            case 5:
                enterSplitTone();
                break;
            case 6:
                colorBalance();
                break;
            case 7:
                colorSaturation();
                break;
            case 8:
                addShadowView();
                break;
            case 9:
                enterTiltShift();
                break;
            case 1:
                enterCropCombo();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the editor at a position and shows a toast only when that editor reports there was
     * something to reset; position 2 and unmapped positions do nothing.
     */
    private void clearAdjustItem( int position ){
        switch (position) {
            case 0: {
                if (mCompositeEffectViewController.onReset()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_filter, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            case 1: {
                    if (mEditCropComboView.onReset()) {
                        MixToast.makeToast(mActivity, R.string.edit_clear_crop, Toast.LENGTH_SHORT).show();
                    }
            }
                break;
            case 3:
                    if (mEditAdjustMenuView.resetAll()) {
                        MixToast.makeToast(mActivity, R.string.edit_clear_adjust, Toast.LENGTH_SHORT).show();
                    }
                break;
            case 4:
                // The curve reset is decided here from isDefaultCurve, and the toast is shown
                // before the two views are reset.
                if (!mBezierEditView.isDefaultCurve()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_curve, Toast.LENGTH_SHORT).show();
                    mBezierEditView.onClearUndo();
                    mBezierEditView.reset();
                    mCurveView.reset();
                }

                break;
            case 5:
                if (mSplitToneLayout.onReset()) {
                        MixToast.makeToast(mActivity, R.string.edit_clear_split, Toast.LENGTH_SHORT).show();

                }
                break;
            case 6:
                if (mColorBalancenMenu.resetAllColorBlance()) {
                        MixToast.makeToast(mActivity, R.string.edit_clear_bal, Toast.LENGTH_SHORT).show();

                }
                break;
            case 7:
                if (mColorSaturationMenu.resetAllSaturation()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_hue, Toast.LENGTH_SHORT).show();
                }
                break;
            case 8:
                if (shadowRecyclerLayout.resetShadow()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_texture, Toast.LENGTH_SHORT).show();
                }
                break;
            case 9:
                if (mBlurLayout.enterResetModeWithUndo()) {
                    MixToast.makeToast(mActivity, R.string.edit_clear_blur, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Starts the scale-in animation and makes the layout visible together, so it animates as it
     * appears; hideSecondMenu mirrors this.
     */
    private void showSecondMenu() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.edit_tools_scale_in);
        animation.setDuration(200);
        mEditSecondLayout.startAnimation(animation);
        mEditSecondLayout.setVisibility(View.VISIBLE);
    }

    private void hideSecondMenu() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.edit_tools_scale_out);
        animation.setDuration(200);
        mEditSecondLayout.startAnimation(animation);
        mEditSecondLayout.setVisibility(View.GONE);
    }

    /**
     * Routes the top bar buttons. Fast repeated taps are dropped, using 200 ms for retake, 400 ms
     * for save and the default window for undo and redo.
     */
    @Override
    public void onClick(View v) {
        if (mReTakeView == v) {
            if (!ToolUtils.isFastDoubleClick(200)) {
                quit();
            }
        } else if (mSavePhoto == v) {
            if (!ToolUtils.isFastDoubleClick(400)) {
                savePhoto();
            }
        }else if (mUndoView == v) {
            if (!ToolUtils.isFastDoubleClick() && mCurrUndoController != null) {
                mCurrUndoController.undo();
                updateUndoButtonStatus();
            }
        }else if (mRedoView == v) {
            if (!ToolUtils.isFastDoubleClick() && mCurrUndoController != null) {
                mCurrUndoController.redo();
                updateUndoButtonStatus();
            }
        }else if(v == mClearView){
            // At position 2 the clear button resets the last second-level tool rather than the box
            // itself.
            if(mSelectedIndex == 2){
                clearAdjustItem(mSecondSelectedIndex);
            }else{
                clearAdjustItem(mSelectedIndex);
            }
        }
    }

    /**
     * Does nothing unless initPhotoView succeeded. Otherwise it checks free storage, resumes the
     * SDK on the surface, installs the database and checks shader support if needed, and registers
     * the lock UI receiver.
     */
    public void onResume() {
        if(mSDKManager != null && mRenderController != null) {
            // Without enough storage in the save path, a non-cancelable dialog finishes the
            // activity and nothing else is resumed.
            if (false == StorUtils.hasEnoughStorageInSavePathSetting()) {
                final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(R.string.composite_sdk_no_storage);
                dialog.setNegativeBtn(Gravity.NO_GRAVITY, R.string.composite_sdk_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                });
                dialog.show();
                return;
            }
            // The depth starts from zero each resume. If both the database install and the shader
            // check run, it goes to 2, and the layout hides only after both have called
            // hideProgress.
            mProgressShownDepth = 0;
            mIsJumping2Group.set(false);

            installDBIfNotInstalled(mContext);
            if (mSDKManager != null) {
                mSDKManager.onResumeAndSetSurfaceView(mGlSurfaceView);
            }

            //shader尚未check过时，需要重新check
            if (mPresenter.isShaderChecked(mContext) == false) {
                // The shader check reports through MSG_SHADER_CHECK_RESULT, whose handler calls
                // hideProgress to balance this call.
                showProgress();
                RenderController controller = new RenderController(mSDKManager);
                controller.checkShaderSupport(new RenderController.ICheckShaderCallback() {
                    @Override
                    public void onCheckResult(boolean support) {
                        mHandler.obtainMessage(MSG_SHADER_CHECK_RESULT, support).sendToTarget();
                    }
                });
            }
            mRenderController.onResume();
            mBroadcast = new UpdateUIBroadcastReceiver();
            mActivity.registerReceiver(mBroadcast, new IntentFilter(UPDATE_UI_ACTION));
            // The first resume skips the lock UI refresh; later resumes, such as after returning
            // from the share screen, redraw the filter lock state.
            if (isFirstInit == false) {
                mHandler.sendEmptyMessage(UPDATE_LOCK_UI);
            } else {
                isFirstInit = false;
            }


            mIsResumed = true;
        }
    }

    /**
     * Hides progress and releases the SDK first, then unregisters the lock UI receiver and cancels
     * unfinished background tasks.
     */
    public void onPause() {
        mIsResumed =  false;
        forceHideProgress();


        mIsJumping2Group.set(false);
        if (mSDKManager != null) {
            // When mJump2GroupActivity is set, the SDK pauses without being destroyed. Otherwise
            // it pauses fully and the surface is detached, to be rebound in onResume. The flag is
            // cleared on every pause.
            if (mJump2GroupActivity) {
                mSDKManager.onPauseWithoutDestroySDK();
            } else {
                mSDKManager.onPause();
                mSDKManager.setSurfaceView(null);
            }
        }
        mJump2GroupActivity = false;

        if (mBroadcast != null) {
            mActivity.unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }

        if (mInstallDBTask != null && mInstallDBTask.getStatus() != AsyncTask.Status.FINISHED) {
            mInstallDBTask.cancel(true);
        }

        if (mInitEffectModelTask != null && mInitEffectModelTask.getStatus() != AsyncTask.Status.FINISHED) {
            mInitEffectModelTask.cancel(true);
        }

    }
    /**
     * Registers on the application context; onStop must unregister it.
     */
    public void onStart() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("update_composite_action");
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Empties the photo cache on every stop. The compare view and renderer bitmaps are released
     * only when the activity is finishing.
     */
    public void onStop() {
        PhotoManager.getsInstance().trimCache2Size(0);

        mContext.unregisterReceiver(mBroadcastReceiver);
        if(mActivity.isFinishing()){
            //release the bitmaps held by the compare view and the renderer method
            mComparePGGLSurfaceView.setComparePhoto(null);
            if( mCompositeForPathRendererMethod != null ){
                mCompositeForPathRendererMethod.setBitmap(null);
            }
        }
    }

    /**
     * Unregisters the two receivers set up in the constructor and clears the image loader, noise
     * frame and Glide memory caches.
     */
    public void onDestroy() {
        if(mCompositeDataReceiver != null){
            mCompositeDataReceiver.unregisterCallback(mContext);
        }
        if(mUpdateEffectReceiver != null) {
            mActivity.unregisterReceiver(mUpdateEffectReceiver);
        }
        ImageLoader.getInstance().clearMemoryCache();
        NoiseFrameCache.getInstance().clearCache();
        Glide.get(mContext).clearMemory();
        System.gc();
    }

    /**
     * A null renderer falls back to the current path renderer.
     */
    private void showPhoto(GLSurfaceViewRendererMethod pgRendererMethod) {

        if(pgRendererMethod == null) {
            mSDKManager.showPhoto(mCompositeForPathRendererMethod);
        }else {
            mSDKManager.showPhoto(pgRendererMethod);
        }
    }

    private void showPhoto() {
        showPhoto(mCompositeForPathRendererMethod);
    }



    /**
     * Each call must be matched by one hideProgress; the layout stays visible until all nested
     * calls have been matched.
     */
    private void showProgress() {
        ++mProgressShownDepth;
        if (null != mProgressLayout) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: after two showProgress calls, the first hideProgress leaves the depth at 1 and the
     * layout visible, and the second hides it. Extra calls clamp at 0 instead of going negative.
     */
    private void hideProgress() {
        --mProgressShownDepth;
        if (mProgressShownDepth < 0) {
            mProgressShownDepth = 0;
        }
        if (mProgressShownDepth == 0) {
            if (null != mProgressLayout) {
                mProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 先隐藏所有进度框
     */
    private void forceHideProgress() {
            if (null != mProgressLayout) {
                mProgressLayout.setVisibility(View.GONE);
            }
        mProgressShownDepth = 0;
    }
    /**
     * True whenever the progress layout is visible, whether it was shown through the depth counter
     * or directly.
     */
    private boolean isShowProgress() {
        return mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * 点击勾，判断是否修改过，是否需要保存，分别执行相应的页面跳转逻辑
     */
    public void savePhoto() {
        // An unchanged photo goes straight to the share screen. Otherwise a background task checks
        // whether these exact effects, crop and distortion were already saved; if so it shares,
        // else it saves through done.
        if (!isPhotoChanged()) {
            startShare();
        } else {
            new AsyncTask<Void, Void, Boolean >() {

                private DonePreferences mMySharedPreferences = new DonePreferences(mContext);
                // Read when the task object is built, on the calling thread, so doInBackground
                // doesn't touch the crop view.
                private ImageCorrectionController mDistortCtl = (mEditCropComboView == null) ? null : mEditCropComboView.getImageCorrectionController();
                @Override
                protected void onPostExecute(Boolean isSaved) {
                    if (isSaved) {
                        startShare();
                    } else {
                        // Depth trace: this call makes 1 and done adds 1, for 2; the hideProgress
                        // below brings it to 1, and the save callback's hideProgress hides the
                        // layout.
                        showProgress();
                        mMySharedPreferences.setPLastTimeState(false);
                        done(mActivity);
                    }

                    hideProgress();
                }

                @Override
                protected Boolean doInBackground(Void... arg0) {
                    Boolean isSaved = false;
                    // The object flag is this controller's hashCode, the same value used in
                    // onCreate and passed to the share screen, so the preferences of the last save
                    // belong to this controller.
                    String mObjectFlag = String.valueOf(BeautyController.this.hashCode());
                    DoneUtils.clearPhotoFilterPre(mMySharedPreferences, mObjectFlag);

                    String cropTableStr = CropController.getCropTableStringExcludingAspect(mActivity);
                    String distort = "";
                    if (mDistortCtl != null) {
                        distort = (mDistortCtl == null) ? "" : mDistortCtl.getCurrentEffectSetting();
                    }

                    //是否已保存过相同的效果
                    isSaved = DoneUtils.comparisonPhotoLastTimeSaveEffect(mPresenter.getEffectModelArray(),
                            EffectModel.getInstance().init(mContext), cropTableStr, distort);

                    return isSaved;
                }
            }.execute();
        }
    }

    /**
     * Opens the share screen with the working and original paths, the edit and effect-changed
     * flags, the composite as JSON, and the crop table and correction settings. The result comes
     * back in onActivityResult.
     */
    protected void startShare() {
        Intent intent = new Intent(mContext, DonePhotoActivity.class);

        intent.putExtra("photo_path", mPath);
        intent.putExtra("orig_photo_path", mOrigPath);
        intent.putExtra("photo_edit_state", isPhotoChanged());

        MakePhotoModel[] beforeShadeModels = mPresenter.getEffectModelArray();
        MakePhotoModel[] currModels = beforeShadeModels;
        boolean PhotoEffectChanged = isPhotoEffectChanged();
        intent.putExtra("composite_filter_update", PhotoEffectChanged);
        intent.putExtra("composite_object_flag", String.valueOf(hashCode()));
        intent.putExtra("composite_key", mCompositeEffectViewController.getSelectedCompositeEffectKey());


        // Builds the composite from the current effect models; the call also updates
        // EffectDataManager.
        String compositeJson = DoneUtils.getCompositeEffectAndUpdateEffectDataManager(currModels).toString(false);

        intent.putExtra("composite_json", compositeJson);
        String cropTableStr = CropController.getCropTableStringExcludingAspect(mActivity);
        boolean hasCropOrDistort = hasDistortOrCrop();
        intent.putExtra("composite_crop", cropTableStr);
        intent.putExtra("composite_distort_crop_state",hasCropOrDistort);

        ImageCorrectionController distortCtl = null;
        if( mEditCropComboView != null ){
            distortCtl = mEditCropComboView.getImageCorrectionController();
        }
        String distortStr = (distortCtl == null) ? "" : distortCtl.getCurrentEffectSetting();
        intent.putExtra("composite_correction", distortStr);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivityForResult(intent, DonePhotoActivity.FLAG);
    }

    /**
     * Opens the dialog that saves the current effects as a filter. Its progress changes set the
     * layout's visibility directly and leave mProgressShownDepth untouched.
     */
    private void saveFilter() {
        CompositeSaveDialog dialog = new CompositeSaveDialog(mActivity, mPresenter.getEffectModelArray(), mBitmap, mPath);
        dialog.setOnSaveListener(new CompositeSaveDialog.OnSaveListener() {
            @Override
            public void onStart() {
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // onFinish adds the saved filter to the list and may record an undo step for it.
                saveFilterFinish();
            }

            @Override
            public void onEnd() {
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Marks the activity as having saved a filter, then shows the new item in the filter list.
     * While the first-level history is active and the selected key changed, it inserts a pair of
     * undo operations for that change.
     */
    private void saveFilterFinish() {
        BeautyActivity activity = (BeautyActivity) mActivity;
        activity.FilterHasSaved = true;
        String oldKey = mPresenter.getUndoCompositeEffectKey();
        mCompositeEffectViewController.showCompositeByAddMineNewItem();
        if (mCurrUndoController == mFirstLevelUndoController) {
            String newKey = mPresenter.getUndoCompositeEffectKey();
            if (!StringUtils.equals(oldKey, newKey)) {
                IUndoRegister register = mFirstLevelUndoRegister;
                // The first operation restores oldKey on undo and newKey on redo; the second has
                // the keys swapped and, in MODE_UNDO_ONLY, acts only on undo.
                Lvl1SaveFilterUndoOperation undoOp = new Lvl1SaveFilterUndoOperation(register.getOwner("saveFilter1st", this), Lvl1SaveFilterUndoOperation.MODE_UNDO_REDO);
                undoOp.setParam(mPresenter, oldKey, newKey);

                Lvl1SaveFilterUndoOperation redoOp = new Lvl1SaveFilterUndoOperation(register.getOwner("saveFilter1st", this), Lvl1SaveFilterUndoOperation.MODE_UNDO_ONLY);
                redoOp.setParam(mPresenter, newKey, oldKey);

                mUndoMgr.insertMergeableUndoable(undoOp, redoOp);
            }
        }
    }


    /**
     * Writes the full-size photo. Its source depends on whether the photo has a crop or distortion
     * and on the big-picture crop state; the progress it shows is hidden by mSaveCallback.
     */
    protected void done(final Activity activity) {
        showProgress();


        //裁剪大图仍在进行时，通过该listener在结束后继续保存
        CropBigPictureListener listener = new CropBigPictureListener(activity, mSDKManager, mPresenter.getEffectModelArray(), mSaveCallback);
        boolean hasCropOrDistort = hasDistortOrCrop();
        CropBigPictureController.CropStatus status = CropBigPictureController.getInstance().getCropBigPhotoStatus();
        // Without crop or distortion, the photo at mPath is saved directly. A running crop gets a
        // listener that resumes the save when the crop ends.
        if (!hasCropOrDistort) {
            PhotoSaveController.saveBigPhoto(activity, mPath, mSDKManager, mPresenter.getEffectModelArray(), mSaveCallback);
        } else if (status == CropBigPictureController.CropStatus.CROP_RUNNING) {
            CropBigPictureController.getInstance().setListener(listener);
        } else if (status == CropBigPictureController.CropStatus.CROP_FINISHED) {
            // A finished crop left its result in this file under the app's files directory, and
            // that file is saved instead.
            String croppedBigImage = mContext.getFilesDir().getAbsolutePath() + File.separator + "composite_bigphoto";
            PhotoSaveController.saveBigPhoto(activity, croppedBigImage, mSDKManager, mPresenter.getEffectModelArray(), mSaveCallback);
        } else if (status == CropBigPictureController.CropStatus.CROP_FAILED || status == CropBigPictureController.CropStatus.CROP_NOTSTARTED) {
            // A failed or unstarted crop is restarted from mOrigPath, with the listener continuing
            // the save afterwards.
            CropBigPictureController.getInstance().setListener(listener);
            CropBigPictureController.getInstance().distortAndCropBigPhoto(mContext, mOrigPath, mSDKManager);
        } else {
            // Any other crop state cancels the save and drops this call's progress.
            hideProgress();
        }
    }

    private PhotoSaveController.SaveCallback mSaveCallback = new PhotoSaveController.SaveCallback() {

        @Override
        public void onSaveFinished(String photoPath) {
            // A successful save opens the share screen through saveFinish.
            saveFinish(mActivity, photoPath);
            hideProgress();
        }


        /**
         * 如果没有sdcard, 报错
         * 如果空间不足, 报错
         * 如有sd卡但是保存失败,显示保存失败
         */
        @Override
        public void onSaveFailed() {
            if (null != mActivity && !mActivity.isFinishing()) {
                hideProgress();
                if (ToolUtils.hasSD()) {
                    // The free size is divided by 1024 twice and compared with 5. For example,
                    // 3,145,728 gives 3, which picks the no-free-space message over the generic
                    // failure.
                    long free_space = ToolUtils.getSDFreeSize() / 1024 / 1024;
                    if (free_space < 5L) {
                        ToastUtils.makeText(mActivity, R.string.pg_sdk_edit_no_free_space, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeText(mActivity, R.string.composite_save_photo_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.makeText(mActivity, R.string.pg_sdk_edit_no_storage, Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * 进入滤镜界面
      */
    private void enterComposite() {
        // Opens the filter panel with the current bitmap and its id, wires reset checks, the
        // shared undo history and the save-filter button, then gives it the undo buttons.
        mCompositeEffectViewController.setEditBitmap(mBitmap, mBitmapUUID);
        mCompositeEffectViewController.setOnResetCheckListener(mOnResetCheckListener);

        mCompositeEffectViewController.attachToParentView(mBottomControlLayout);
        mCompositeEffectViewController.setUndoManager(mUndoMgr);

        mCompositeEffectViewController.setOnSaveEffectListener(mBeautyType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.isFastDoubleClick(400)) {
                    saveFilter();
                }
            }
        });
        mCurrUndoController = mCompositeEffectViewController;
        updateUndoButtonStatus();

    }

    /**
     * Opens the crop and correction panel. The photo cache is emptied first.
     */
    private void enterCropCombo() {
        PhotoManager.getsInstance().trimCache2Size(0);

        BeautyCommDef.EditPath editPath = new BeautyCommDef.EditPath();
        editPath.origPath = mOrigPath;
        editPath.uncroppedPath = mUncroppedPath;
        editPath.path = mPath;

        // The crop view is created only once; later entries reuse it with the paths and sizes it
        // got on creation.
        if (mEditCropComboView == null) {
            mEditCropComboView = new EditCropComboView(mActivity);
            mEditCropComboView.init(mActivity, mClearView, mShowWidth, mShowHeight, mCropImageView,
                    editPath, mComparePGGLSurfaceView, mSDKManager, new EditCropComboListenerImpl());
        }
        mEditCropComboView.setUndoManager(mUndoMgr);
        mEditCropComboView.attachToParentView(mBottomControlLayout);

        mCurrUndoController = mEditCropComboView;
        updateUndoButtonStatus();
    }

    /**
     * Reuses the adjust menu but re-runs init and rebinds its listeners on every entry.
     */
    private void adjustParam() { //composite

        if( mEditAdjustMenuView == null ){
            mEditAdjustMenuView = new EditHorizontalAdjustMenuView(mActivity);
        }
        mEditAdjustMenuView.setPresenter(mPresenter);
        mEditAdjustMenuView.setEffectAdjustListener(mEffectAdjustListener);
        mEditAdjustMenuView.setOnResetCheckListener(mOnResetCheckListener);
        mEditAdjustMenuView.init();
        mEditAdjustMenuView.setUndoManager(mUndoMgr);
        mEditAdjustMenuView.showView();
        mBottomControlLayout.removeAllViews();
        mBottomControlLayout.addView(mEditAdjustMenuView.getRootView());

        mCurrUndoController = mEditAdjustMenuView;
    }

    /**
     * init receives the bottom layout, so the split tone view attaches itself there, unlike the
     * editors added below.
     */
    private void enterSplitTone() {

        if( mSplitToneLayout == null ){
            mSplitToneLayout = new EditSplitToneView();
        }
        mSplitToneLayout.setOnResetCheckListener(mOnResetCheckListener);
        mSplitToneLayout.init(mActivity, mPresenter,mEffectAdjustListener,mBottomControlLayout);
        mSplitToneLayout.setUndoManager(mUndoMgr);

        mCurrUndoController = mSplitToneLayout;
        updateUndoButtonStatus();
    }

    /**
     * Prepares the AdvanceHSL effect entry before the menu reads values from the presenter.
     */
    private void colorSaturation(){
        mPresenter.initEffectModelEntry(Effect.Type.AdvanceHSL);
        mEffectAdjustListener.onPrepareAdjust(Effect.Type.AdvanceHSL);


        if( mColorSaturationMenu == null ){
            mColorSaturationMenu = new EditColorSaturationMenuView(mActivity);
        }
        mColorSaturationMenu.setPresenter(mPresenter);
        mColorSaturationMenu.setmOnEffectAdjustListener(mEffectAdjustListener);
        mColorSaturationMenu.setTitle(R.string.edit_saturation);
        mColorSaturationMenu.init();
        mColorSaturationMenu.setOnResetCheckListener(mOnResetCheckListener);
        // Restores the group chosen last time; onGroupChangeEnd below stores the new choice.
        mColorSaturationMenu.setColorSaturationValues(mSaturationSelectedIndex);
        mColorSaturationMenu.setUndoManager(mUndoMgr);

        final EditColorSaturationMenuView.OnSaturationSeekBarChangeListener listener = new EditColorSaturationMenuView.OnSaturationSeekBarChangeListener() {

            @Override
            public void onSeekChanged(AdjustItemKey adjustItem, int index, float currentValue, float currentRawValue) {// seekbar滑动改变值事件
                mEffectAdjustListener.onSeekChanged(adjustItem, index, currentValue, currentRawValue);
            }

            @Override
            public void onSeekStopped(AdjustItemKey adjustItem, int index, float newValue, float currentRawValue) {
                mEffectAdjustListener.onSeekStopped(adjustItem, index, newValue, currentRawValue);
            }

            @Override
            public void onGroupChangeBegin() {
                mEffectAdjustListener.onGroupChangeBegin();
            }

            @Override
            public void onGroupChangeEnd() {
                mEffectAdjustListener.onGroupChangeEnd();
                // The choice is read after the group change ends, so the next entry reopens this
                // group.
                mSaturationSelectedIndex = mColorSaturationMenu.getSaturationSeleted();
            }


        };

        mColorSaturationMenu.setOnSaturationSeekBarChangeListener(listener);

        mBottomControlLayout.removeAllViews();
        mBottomControlLayout.addView(mColorSaturationMenu.getRootView());

        mCurrUndoController = mColorSaturationMenu;
    }


    // 色彩平衡
    private void colorBalance(){
        // Uses the same AdvanceHSL effect entry as the saturation editor.
        mPresenter.initEffectModelEntry(Effect.Type.AdvanceHSL);
        mEffectAdjustListener.onPrepareAdjust(Effect.Type.AdvanceHSL);


        if( mColorBalancenMenu == null ){
            mColorBalancenMenu = new EditColorBalanceMenuView(mActivity);
        }
        mColorBalancenMenu.setPresenter(mPresenter);
        mColorBalancenMenu.setmOnEffectAdjustListener(mEffectAdjustListener);
        mColorBalancenMenu.setTitle(R.string.edit_color_balance_title);
        mColorBalancenMenu.init();
        mColorBalancenMenu.setOnResetCheckListener(mOnResetCheckListener);
        mColorBalancenMenu.setColorBalanceValues(mColorBalanceSelectedKey);
        mColorBalancenMenu.setUndoManager(mUndoMgr);
        final EditColorBalanceMenuView.OnColorbalanceSeekBarChangeListener listener = new EditColorBalanceMenuView.OnColorbalanceSeekBarChangeListener() {

            @Override
            public void onSeekChanged(AdjustItemKey adjustItem, int index, float currentValue, float currentRawValue) {
                mEffectAdjustListener.onSeekChanged(adjustItem, index, currentValue, currentRawValue);
            }

            @Override
            public void onSeekStopped(AdjustItemKey adjustItem, int index, float newValue, float currentRawValue) {
                mEffectAdjustListener.onSeekStopped(adjustItem, index, newValue, currentRawValue);
            }

            @Override
            public void onGroupChangeBegin() {
                mEffectAdjustListener.onGroupChangeBegin();
                // The selected key is stored when a group change begins, so the next entry reopens
                // that group.
                mColorBalanceSelectedKey = mColorBalancenMenu.getCurrentKey();
            }

            @Override
            public void onGroupChangeEnd() {
                mEffectAdjustListener.onGroupChangeEnd();
            }


        };

        mColorBalancenMenu.setOnColorbalanceSeekBarChangeListener(listener);

        mBottomControlLayout.removeAllViews();
        mBottomControlLayout.addView(mColorBalancenMenu);

        mCurrUndoController = mColorBalancenMenu;
    }

    /**
     * Opens the curve tool: an editing overlay above the photo plus a channel bar in the bottom
     * panel. Curve edits go into the shared history under their own owners, and the undo buttons
     * drive the first-level controller.
     */
    private void enterCurve() {
        // Both views are set up once: the overlay is found in the activity layout and linked with
        // a new curve bar.
        if( mBezierEditView == null || mCurveView == null ){
            mBezierEditView = (EditBezierBarView) mActivity.findViewById(R.id.edit_light_room);
            mCurveView = new EditCurveView(mActivity);

            mBezierEditView.setEditCurveView(mCurveView);
            mCurveView.setBezierBarView(mBezierEditView);

            // Lifts the overlay by half the difference between display height and screen width.
            // Example: a 1500 px display area on a 1080 px wide screen gives a bottom margin of
            // 210.
            float showHeight = mDisplayMetrics.heightPixels - mMainTopHeight - mMenuBottomHeight;
            showHeight = Math.round(showHeight);
            float diffToBottom = showHeight - mDisplayMetrics.widthPixels;
            diffToBottom /= 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBezierEditView.getLayoutParams();
            layoutParams.bottomMargin = (int) diffToBottom;
            mBezierEditView.setLayoutParams(layoutParams);
        }

        // Separate owners keep curve bar steps and overlay steps apart in the shared history.
        final UndoOwner curveUndoOwner = mUndoMgr.getOwner("curve", mCurveView);
        final UndoOwner curveBezierUndoOwner = mUndoMgr.getOwner("curveBezier", mBezierEditView);

        mPresenter.initEffectModelEntry(Effect.Type.AdvanceBase);
        mEffectAdjustListener.onPrepareAdjust(Effect.Type.AdvanceBase);
        final AdjustItemKey item = AdjustHelper.getColorCurve();

        mBezierEditView.setOnLineChangedListener(new BezierView.OnLineChangeListener() {
            @Override
            public void onLineChanged(final String value, final String uuid) {
                mCurveView.onChange(value);
                // Each line change renders the curve string and passes onHistogramListener, so the
                // overlay's histogram is refreshed from the render.
                mEffectAdjustListener.onStringItemChanged(item, value,  mBezierEditView.getHistogramType(), uuid, onHistogramListener);
                final boolean[] isDefaultCurves = mBezierEditView.isDefaultCurves();
                mCurveView.setChangeLines(isDefaultCurves);
            }

            @Override
            public void onSelectedPoint(boolean canDrag, int dragMaxY, int dragMinY, int x, int y){
                mBezierEditView.setShowPointInfo(canDrag, x, y);
                mBezierEditView.updateBar(canDrag, dragMaxY, dragMinY, x, y);
            }

            // Enables the clear button and marks the menu item whenever the curves differ from the
            // default.
            @Override
            public void onDefault(boolean isDefault) {
                mClearView.setEnabled(!isDefault);
                mMenuAdapter.notifyItemChangeLine(mSelectedIndex, !isDefault);
            }
        });
        mBezierEditView.setCurveUndoSelectedListener(new MultipleAdjustOperation.CurveUpdateUIListener(){
            @Override
            public void onUpdate(PointF[] selectedPoints,
                                 CurveAdapter.CurveItemModel selectedModel) {
                // A null point set from undo or redo means the default curve, so both views are
                // reset; otherwise the points and the stored curve are restored.
                if (selectedPoints == null) {
                    mBezierEditView.reset();
                    mCurveView.reset();
                } else {
                    mBezierEditView.setSelectedPoints(selectedPoints);
                    mBezierEditView.setDefaultItem(mPresenter);
                    mCurveView.setDefaultCurve(mPresenter.getAdjustItemData(item));
                }
                mCurveView.setSelectedModel(selectedModel);
            }
        });
        mBezierEditView.setUndoManger(mUndoMgr, curveBezierUndoOwner);
        mBezierEditView.setEffectAdjustListener(mEffectAdjustListener);
        mCurveView.setOnCLickListener(new EditCurveView.LightRoomOnClickListener() {
            @Override
            public void onRGB() {
                // Line index 0 is the combined RGB curve and 1 to 3 are red, green and blue, each
                // drawn in its own colour.
                mBezierEditView.setLineIndex(0);
                mBezierEditView.setLineColor(Color.WHITE);
                mEffectAdjustListener.onUndoStatusChanged();
            }

            @Override
            public void onRed() {
                mBezierEditView.setLineIndex(1);
                mBezierEditView.setLineColor(Color.RED);
                mEffectAdjustListener.onUndoStatusChanged();
            }

            @Override
            public void onGreen() {
                mBezierEditView.setLineIndex(2);
                mBezierEditView.setLineColor(Color.GREEN);
                mEffectAdjustListener.onUndoStatusChanged();
            }

            @Override
            public void onBlue() {
                mBezierEditView.setLineIndex(3);
                mBezierEditView.setLineColor(Color.BLUE);
                mEffectAdjustListener.onUndoStatusChanged();
            }

            @Override
            public void onResetLine() {
                mBezierEditView.onResetLine();
                mEffectAdjustListener.onUndoStatusChanged();
            }
        });

        mCurveView.setOnCurveItemClickListener(new EditCurveView.LightRoomOnCurveItemClickListener(){
            @Override
            public void onClick(String value, String uuid) {
                mBezierEditView.setCurveValue(value, uuid);
            }
        });
        mCurveView.setAdjustListener(mEffectAdjustListener);
        mCurveView.setUndoManger(mUndoMgr, curveUndoOwner);
        mBezierEditView.setDefaultItem(mPresenter);
        mBezierEditView.setOldSaveItem();
        mCurveView.setDefaultCurve(mPresenter.getAdjustItemData(item));
        mCurveView.setEditBitmap(mBitmap, mBitmapUUID);

        mBottomControlLayout.removeAllViews();
        mBottomControlLayout.addView(mCurveView);
        mBezierEditView.setVisibility(View.VISIBLE);

        // Curve steps live in the shared history, so the first-level controller drives the undo
        // buttons here.
        mCurrUndoController = mFirstLevelUndoController;
        updateUndoButtonStatus();
    }

    /**
     * The blur view is built once; its back action runs quit, as the top bar back button does.
     */
    private void enterTiltShift() {

        if (mBlurLayout == null) {
            mBlurLayout = new EditBlurView(mActivity);
            mBlurLayout.init();
            mBlurLayout.setOnBackListener(new EditBlurView.OnBackListener() {
                @Override
                public void onBack() {
                    quit();
                }
            });
        }
        mBlurLayout.setOnResetCheckListener(mOnResetCheckListener);
        mBlurLayout.setPresenter(mPresenter);
        mBlurLayout.setEffectAdjustListener(mEffectAdjustListener);
        mBlurLayout.setBlurValues(mComparePGGLSurfaceView, mScreenLayout, mShowWidth, mShowHeight);
        mBlurLayout.setUndoManager(mUndoMgr);
        mBottomControlLayout.removeAllViews();
        mBottomControlLayout.addView(mBlurLayout);

        mCurrUndoController = mBlurLayout;
        updateUndoButtonStatus();
    }


    private void showTitle(int stringId) {
        mReTakeView.setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(stringId);
    }

    private void hideTitle() {
        mReTakeView.setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.GONE);
    }


    /**
     * Subclasses may override this; here a finished save always opens the share screen.
     */
    protected void saveFinish(final Activity activity, final String photoPath) {
        startShare();//save完图片后，跳转分享页面
    }

    /**
     * Only mPath is saved; the other paths come from the intent again on recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mPath != null) {
            outState.putString(INSTANCE_STATE_PATH, mPath);
        }
    }


    /**
     * Forwards the result to the Facebook callback manager, which onCreate must have created. It
     * finishes when the share screen returns FINISH_TO_ALBUM, then handles database install and
     * filter manager results.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == DonePhotoActivity.FINISH_TO_ALBUM) {
            mActivity.finish();
        }
        // Returning from the database install request reinitialises EffectDataManager.
        if (ConstantUtil.BEAUTY_ACTIVITY_REQUEST_CODE == requestCode) //install db
        {
            EffectDataManager.getInstance().init(mActivity.getApplicationContext());
        } else if (ConstantUtil.BEAUTY_ACTIVITY_REQUEST_FILTER_MGR == requestCode && inCompositeEffectMenu()){
            //优先判断是否在滤镜页面
            if (mCompositeEffectViewController != null && mCompositeEffectViewController.hasDelayedRefreshEffectTask()) {
                //若刷新任务队列中有任务，则做刷新
                mCompositeEffectViewController.refreshEffectWithNewPack();
            }
        }
        
        // A local save on the share screen is handled as a finished filter save, so the new filter
        // item and undo step appear here too.
        if(resultCode == DonePhotoActivity.SAVE_LOCAL){
			saveFilterFinish();
        }
    }

    /**
     * True only while resumed with the filter panel selected; receivers use it to decide between
     * refreshing now and queueing a refresh.
     */
    private boolean inCompositeEffectMenu(){
        return mIsResumed && mSelectedIndex == 0;
    }

    /**
     * Restores the working path saved by onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setToAdjustPath(savedInstanceState.getString(INSTANCE_STATE_PATH));
        }
    }

    /**
     * Sets up Facebook sharing and login. A successful share unlocks all filters, and a successful
     * login opens a link share. It also clears the last-save preferences for this controller.
     */
    protected void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(mActivity);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FilterLockManager.instance().setALLFilterUnLocked(null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(mActivity.getResources().getString(R.string.share_unlock_to_facebook_title))
                        .setContentDescription(mActivity.getResources().getString(R.string.share_unlock_to_facebook_des))
                        .setContentUrl(Uri.parse("https://share.example/filter/info/share"))
                        .build();
                mShareDialog.show(content);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });

        DonePreferences sharedPreferences = new DonePreferences(mContext);

        // 清除编辑完成上次保存的Pre缓存
        if (savedInstanceState != null) {
            // After recreation, this controller's hashCode is recorded as the owner of the
            // last-save preferences before they are cleared.
            sharedPreferences.setPLastTimeObjectFlag(String.valueOf(BeautyController.this.hashCode()));
        }
        DoneUtils.clearPhotoFilterPre(sharedPreferences, String.valueOf(BeautyController.this.hashCode()));
    }

    /**
     * 判断是否修改过图片
     * crop、滤镜等
     */
    protected boolean isPhotoChanged() {
        // True when the crop editor has an adjustment or the effect array isn't the no-effect
        // array; drives the share extras, the save path and the quit dialog.
        return (mEditCropComboView != null && mEditCropComboView.hasAdjustment()) ||
                (mPresenter != null && !mPresenter.isNoEffectModelArray(mPresenter.getEffectModelArray()));

    }

    /**
     * 裁剪或变形的检查
     */
    protected boolean hasDistortOrCrop() {
        return mEditCropComboView != null && mEditCropComboView.hasAdjustment();
    }

    /**
     * 特效滤镜的检查
     */
    protected boolean isPhotoEffectChanged() {
        // Unlike isPhotoChanged, a null presenter counts as changed here; crop isn't considered.
        return (mPresenter == null) || !mPresenter.isNoEffectModelArray(mPresenter.getEffectModelArray());

    }


    /**
     * 判断当前选中效果是否是无效果
     *
     * @return true 如果当前选中特效选项为无效果;否则返回false
     */
    private boolean isNoneCompositeEffect() {
        return (mPresenter != null && mPresenter.isNoEffectModelArray(mPresenter.getEffectModelArray()));
    }

    /**
     * Handles back: when the bottom panel's onBack returns true and no crop progress is in the
     * way, it finishes directly if the current state matches the last save or nothing changed,
     * otherwise it asks first.
     */
    protected void quit() {
        // onBack is called even when the screen then stays open, so the active editor always gets
        // its back step.
        boolean onBack = mBottomControlLayout.onBack();//退出编辑状态
        //Crop进度条显示时，不处理返回
        boolean isProgressShow = mEditCropComboView == null|| mEditCropComboView.isShown() == false|| isShowProgress() == false;

        if (onBack && isProgressShow) {
            CropTable cropTable = null;
            ImageCorrectionController distortCtl = null;
            if (mEditCropComboView != null) {
                cropTable = mEditCropComboView.getCurrentCropTable();
                distortCtl = mEditCropComboView.getImageCorrectionController();
            }
            String cropTableStr = CropController.getCropTableStringExcludingAspect(cropTable);
            String distort = "";
            if (distortCtl != null) {
                distort = (distortCtl == null) ? "" : distortCtl.getCurrentEffectSetting();
            }
            //是否保存过
            boolean isPhotoSaved = DoneUtils.comparisonPhotoLastTimeSaveEffect(mPresenter.getEffectModelArray(),
                    EffectModel.getInstance().init(mContext), cropTableStr, distort);

            // The last-save comparison uses the crop view's current table, unlike savePhoto, which
            // reads it from the activity.
            if (isPhotoSaved || isPhotoChanged() == false) {
                mActivity.finish();
            } else {
                showQuitAlertDialog();
            }
        }
    }

    /**
     * Each UPDATE_UI_ACTION broadcast posts a lock UI refresh to the handler instead of redrawing
     * from the receiver.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendEmptyMessage(UPDATE_LOCK_UI);
        }

    }

    /**
     * Given to the editors so they can enable the clear button and mark the current menu item when
     * their state can be reset.
     */
    private OnResetCheckListener mOnResetCheckListener = new OnResetCheckListener() {
        @Override
        public void onResetCheck(boolean canReset) {
            mClearView.setEnabled(canReset);
            mMenuAdapter.notifyItemChangeLine(mSelectedIndex, canReset);
        }
    };

    /**
     * Bridge given to the crop editor. Most calls are dropped once the activity is finishing, but
     * updateSaveButtonStatus, setUncroppedPath, setToAdjustPath and reloadPhotoView always pass
     * through.
     */
    private class EditCropComboListenerImpl implements EditCropComboView.IPresenter {


        @Override
        public void setEnable(boolean value) {
            if (null != mActivity && !mActivity.isFinishing()) {
                BeautyController.this.setEnable(value);
            }
        }

        @Override
        public boolean isShowProgress() {
            return (null != mActivity && !mActivity.isFinishing()) && BeautyController.this.isShowProgress();
        }

        @Override
        public void showProgress() {
            if (null != mActivity && !mActivity.isFinishing()) {
                BeautyController.this.showProgress();
            }
        }

        @Override
        public void hideProgress() {
            if (null != mActivity && !mActivity.isFinishing()) {
                BeautyController.this.hideProgress();
            }
        }

        @Override
        public void showTitle(int stringId) {
            if (null != mActivity && !mActivity.isFinishing()) {
                // A title request from the crop editor only hides the save button; hideTitle
                // restores both the retake button and the save button.
                BeautyController.this.hideSaveButton();
            }
        }

        @Override
        public void hideTitle() {
            if (null != mActivity && !mActivity.isFinishing()) {
                BeautyController.this.hideTitle();
                BeautyController.this.showSaveButton();
            }
        }

        @Override
        public void updateSaveButtonStatus() {
            BeautyController.this.updateSaveButtonStatus();
        }

        @Override
        public void setUncroppedPath(String path) {
            BeautyController.this.setUncroppedPath(path);
        }

        @Override
        public void setToAdjustPath(String path) {
            BeautyController.this.setToAdjustPath(path);
        }

        @Override
        public void reloadPhotoView(Bitmap bitmap, boolean isHideProgress) {
            // After the rebuild, the new renderer is shown at once if the SDK is resumed;
            // otherwise the render controller keeps it for its next resume.
            BeautyController.this.reloadPhotoView(bitmap, isHideProgress);
            if (!mSDKManager.isActionResume())
            {
                mRenderController.setOnResumeRenderMethod(mCompositeForPathRendererMethod);
            }else {
                showPhoto();
            }
        }

        @Override
        public void hideCropDialog() {
            if (null != mActivity && !mActivity.isFinishing()) {
                BeautyController.this.hideCropDialog();
            }
        }

        @Override
        public void onUndoStatusChanged() {
            if (null != mActivity && !mActivity.isFinishing()) {
                BeautyController.this.updateUndoButtonStatus();
            }
        }
    }

    /**
     * Creates the shared adjust listener on first use only. Its UI sink routes progress, value
     * display, save button and undo button updates back to this controller, skipping view work
     * once the activity is finishing.
     */
    private void prepareAdjustEffectListener() {
        if (mEffectAdjustListener == null) {
            OnEffectAdjustListenerImpl.IUiSinker op = new OnEffectAdjustListenerImpl.IUiSinker(){

                @Override
                public void showProgress() {
                    if (null != mActivity && !mActivity.isFinishing()) {
                        BeautyController.this.showProgress();
                    }
                }

                @Override
                public void hideProgress() {
                    BeautyController.this.hideProgress();
                }


                @Override
                public void setAutoHideTextViewValue(float value) {
                    if (null != mActivity && !mActivity.isFinishing()) {
                        mAutoHideTextView.setTextForShow(String.valueOf(Math.round(value)));
                    }
                }

                @Override
                public void hideAutoHideTextView() {
                    if (null != mActivity && !mActivity.isFinishing()) {
                        mAutoHideTextView.hideForNow();
                    }
                }

                @Override
                public void onEffectChanged() {
                    BeautyController.this.updateSaveButtonStatus();
                }

                @Override
                public void onUndoStatusChanged() {
                    BeautyController.this.updateUndoButtonStatus();
                }
            };

            // Bound to the render controller, SDK manager and the path renderer current at
            // creation; MSG_LOAD_BITMAP later retargets the renderer.
            OnEffectAdjustListenerImpl listImpl = new OnEffectAdjustListenerImpl(mPresenter);
            listImpl.init(mContext, mRenderController, mSDKManager, op, mCompositeForPathRendererMethod);
            mEffectAdjustListener = listImpl;
        }
    }

    /**
     * Opens the texture list for the Lighting effect. It is built once and, on creation, handed
     * the Facebook share dialog, so onCreate must have run first.
     */
    private void addShadowView() {
        mEffectAdjustListener.onPrepareAdjust(Effect.Type.Lighting);
        if (shadowRecyclerLayout == null) {
            shadowRecyclerLayout = new RecyclerLayout(mActivity);
            shadowRecyclerLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            shadowRecyclerLayout.setBeautyPresenter(mPresenter);
            shadowRecyclerLayout.setType(Effect.Type.Lighting);
            shadowRecyclerLayout.start(mShareDialog);
        }
        shadowRecyclerLayout.setActivity(mActivity);
        shadowRecyclerLayout.setUndoManager(mUndoMgr);
        shadowRecyclerLayout.setEffectAdjustListener(mEffectAdjustListener);
        shadowRecyclerLayout.setOnResetCheckListener(mOnResetCheckListener);
        // Rebinds the activity, undo history and listeners on each entry, then reloads the list
        // data.
        shadowRecyclerLayout.notifyData();
        mBottomControlLayout.removeAllViews();
        mBottomControlLayout.addView(shadowRecyclerLayout);

        mCurrUndoController = mFirstLevelUndoController;
        updateUndoButtonStatus();
    }


    /**
     * Renders again after the GL surface is recreated. Before any bitmap is loaded, it renders
     * from the path; afterwards it reuses the loaded bitmap with the current effects, so the file
     * isn't decoded again.
     */
    private void HandleReloadEffectPhoto() {

        if(mCompositeForPathRendererMethod.getBitmap()  == null) {
            showPhoto();
        }else {

            //判断刷新任务队列中是否有任务尚未完成
            if (mCompositeEffectViewController != null && mCompositeEffectViewController.hasDelayedRefreshEffectTask()) {
                //若刷新任务队列中有任务，则做刷新
                mCompositeEffectViewController.refreshEffectWithNewPack();
            }

            //第一次加载完毕之后，不需要再去加载图片了，直接用已加载的bitmap显示在surfaceview中
            MakePhotoModel[] makePhotoModels = mPresenter.getEffectModelArray();
            GLSurfaceViewCompositeRendererMethod glSurfaceViewCompositeRendererMethod = new GLSurfaceViewCompositeRendererMethod();
            glSurfaceViewCompositeRendererMethod.setBitmap(mCompositeForPathRendererMethod.getBitmap());
            glSurfaceViewCompositeRendererMethod.setShowParam(mCompositeForPathRendererMethod.getViewSize(), mCompositeForPathRendererMethod.getShowSize());

            // Passes an empty set as the filter; a null result means the original model array is
            // used as is.
            MakePhotoModel[] newMakePhotoModelArray = MakePhotoModel.getNewMakePhotoModelArrayWithFilter(makePhotoModels, new HashSet<Integer>());
            if (newMakePhotoModelArray == null) {
                glSurfaceViewCompositeRendererMethod.setEffectModeArray(makePhotoModels);
            } else {
                glSurfaceViewCompositeRendererMethod.setEffectModeArray(newMakePhotoModelArray);
            }
            if (mCompositeForPathRendererMethod != null) {
                // Reuses the path renderer's action listener, so callbacks still pending from the
                // first load also fire for this render.
                glSurfaceViewCompositeRendererMethod.setRendererMethodActionListener( mCompositeForPathRendererMethod.getRendererMethodActionListener());
            }
            showPhoto(glSurfaceViewCompositeRendererMethod);
        }
    }

    private void setUncroppedPath(String path) {
        mUncroppedPath = path;
    }

    private void setToAdjustPath(String path) {
        mPath = path;
    }

    /**
     * Returns 0 for the no-effect array, 1 or 2 from the selected effect's isDefault value, and -1
     * when no effect is selected or isDefault holds another value.
     */
    private int getCurrentCompositeEffectType() {
        int currentCompositeType = -1;
        CompositeEffect compositeEffect = mCompositeEffectViewController.getSelectedCompositeEffect();
        if (isNoneCompositeEffect()) {
            currentCompositeType = 0;
        } else {
            if (compositeEffect != null) {
                int defaultNumber = compositeEffect.isDefault;
                if (1 == defaultNumber) {
                    currentCompositeType =  1;
                }else if (2 ==defaultNumber ) {
                    currentCompositeType = 2;
                }
            }
        }
        return currentCompositeType;
    }

    /**
     * Disabling also greys out the filter save view; enabling recomputes it from the current
     * effects instead of simply turning it on.
     */
    private void setEnable(boolean enable) {
        if (enable) {
            mBottomControlLayout.setEnabled(true);
            mReTakeView.setEnabled(true);
            updateSaveButtonStatus();
        } else {
            mBottomControlLayout.setEnabled(false);
            mReTakeView.setEnabled(false);
            mCompositeEffectViewController.updateSaveView(false);
        }
    }

    /**
     * The filter save view is enabled only while isPhotoEffectChanged is true.
     */
    private void updateSaveButtonStatus() {
        if (null != mActivity && !mActivity.isFinishing()){
            mCompositeEffectViewController.updateSaveView(isPhotoEffectChanged());
        }
    }

    /**
     * With no current controller the buttons keep their previous enabled state.
     */
    private void updateUndoButtonStatus() {
        if (null != mActivity && !mActivity.isFinishing() && mCurrUndoController != null) {
            boolean enabled = mCurrUndoController.canUndo();
            mUndoView.setEnabled(enabled);

            enabled = mCurrUndoController.canRedo();
            mRedoView.setEnabled(enabled);
        }
    }

    private void showSaveButton() {
        mSavePhoto.setVisibility(View.VISIBLE);
    }

    private void hideSaveButton() {
        mSavePhoto.setVisibility(View.INVISIBLE);
    }


    /**
     * Undo step for the selected filter key after a filter save. The mode chooses whether undo,
     * redo or both apply the stored keys to the presenter.
     */
    static private class Lvl1SaveFilterUndoOperation extends UndoOperation<BeautyController> {
        private BeautyPresenter mPresenter;
        private String mOldKey;
        private String mNewKey;

        /**
         * MODE_UNDO_REDO applies both directions, MODE_UNDO_ONLY skips redo and MODE_REDO_ONLY
         * skips undo.
         */
        public static int MODE_UNDO_REDO = 0;
        public static int MODE_UNDO_ONLY = 1;
        public static int MODE_REDO_ONLY = 2;
        private int mMode;

        public Lvl1SaveFilterUndoOperation(UndoOwner undoOwner, int mode) {
            super(undoOwner);
            mMode = mode;
        }


        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            if (mMode != MODE_REDO_ONLY) {
                mPresenter.setUndoCompositeEffectKey(mOldKey);
            }
        }

        @Override
        public void redo() {
            if (mMode != MODE_UNDO_ONLY) {
                mPresenter.setUndoCompositeEffectKey(mNewKey);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public void setParam(BeautyPresenter presenter, String oldKey, String newKey) {
            mPresenter = presenter;
            mOldKey = oldKey;
            mNewKey = newKey;
        }

        private static final Parcelable.Creator<Lvl1SaveFilterUndoOperation> CREATOR = new UndoOperation.DummyParcelableCreator<>();
    }

    /**
     * Undo step for a menu switch, holding the positions before and after. Replaying through
     * selectMenuItem enters positions without recording a new step.
     */
    private static class Lvl1MenuUndoOperation extends UndoOperation<BeautyController> {

        int mOldMode;
        int mNewMode;

        public Lvl1MenuUndoOperation(UndoOwner undoOwner) {
            super(undoOwner);
        }


        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            // The owner data is the BeautyController registered with the "1stmenu" owner in the
            // constructor.
            BeautyController data = getOwnerData();
            data.selectMenuItem(mOldMode);
        }

        @Override
        public void redo() {
            BeautyController data = getOwnerData();
            data.selectMenuItem(mNewMode);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public void setParam(int oldMode, int newMode) {
            mOldMode = oldMode;
            mNewMode = newMode;
        }

        private static final Parcelable.Creator<Lvl1MenuUndoOperation> CREATOR = new UndoOperation.DummyParcelableCreator<>();
    }

    /**
     * Shows a keep-editing or discard dialog when isPhotoChanged is true, for both
     * IntentBeautyController and the base class; otherwise it finishes at once.
     */
    public void showQuitAlertDialog() {
        boolean isIntentBeauty = this instanceof IntentBeautyController;
        boolean showdialog = false;
        if (isIntentBeauty) {
            if (isPhotoChanged()) {
                showdialog = true;
            }
        } else {
            /**
             * 滤镜未改变 且　裁剪没有改变
             * 则直接退出 不弹框
             * */
            if (isPhotoChanged()) {
                showdialog = true;
            }
        }

        if (showdialog) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(mActivity);
            dialog.setMessage(R.string.composite_sdk_is_quit);
            dialog.setNegativeBtn(Gravity.NO_GRAVITY, R.string.composite_sdk_continue_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveBtn(Gravity.NO_GRAVITY, R.string.composite_sdk_abandon_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            mActivity.finish();
        }
    }


    /**
     * Handles "down_progress" broadcasts: finished filter pack downloads and reorder, delete or
     * rename events from the filter or texture managers.
     */
    private class EffectBroadcast  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
             if (mActivity == null) {
                 return;
             }
            String mDownProgressState = intent.getStringExtra("down_progress_state");
            // A finished download with a pack id queues a refresh, which runs at once only while
            // the filter panel is open; otherwise it runs on the next return to that panel or
            // surface reload.
            if ("down_progress_success".equals(mDownProgressState)) {
                String mPackId = intent.getStringExtra("down_progress_pack_id");
                    if (!TextUtils.isEmpty(mPackId) && mCompositeEffectViewController != null) {
                        mCompositeEffectViewController.refreshEffectDelayed();//将刷新任务加入队列
                        if (inCompositeEffectMenu()) {//当前在滤镜页面，则立即做刷新
                            mCompositeEffectViewController.refreshEffectWithNewPack();
                        }
                    }
                } else {
                    // -1 marks a broadcast without a manager state, which is ignored.
                    int mManagerState =  intent.getIntExtra(FilterManagerFragment.FILTER_MANAGER_STATE, -1);
                    if(mManagerState != -1 ) {
                        String mManagerFrom = intent.getStringExtra(FilterManagerFragment.FILTER_MANAGER_FROM);
                        String mManagerTo = intent.getStringExtra(FilterManagerFragment.FILTER_MANAGER_TO);
                        // Texture moves go to the texture list, and only if it has been created.
                        if (mManagerState == TextureManagerActivity.MANAGER_STATE_MOVE_TEXTURE)
                        {
                            if (shadowRecyclerLayout != null) {
                                shadowRecyclerLayout.moveEffect(mManagerFrom, mManagerTo);
                            }
                        } else if (mCompositeEffectViewController != null ) {
                            //判断刷新任务队列中是否有任务尚未完成
                            if (mCompositeEffectViewController.hasDelayedRefreshEffectTask()) {
                                //若刷新任务队列中有任务，则做刷新
                                mCompositeEffectViewController.refreshEffectWithNewPack();
                            }
                            // Any queued refresh has already been applied above, so the manager's
                            // move, delete or rename acts on the current lists.
                            switch (mManagerState) {
                                case FilterManagerFragment.FILTER_MANAGER_STATE_MOVE_PACK:
                                    mCompositeEffectViewController.movePack(mManagerFrom, mManagerTo);
                                    break;
                                case FilterManagerFragment.FILTER_MANAGER_STATE_MOVE_FAVORITE:
                                    mCompositeEffectViewController.moveFavorite(mManagerFrom,mManagerTo);
                                    break;
                                case FilterManagerFragment.FILTER_MANAGER_STATE_MOVE_EFFECT:
                                    mCompositeEffectViewController.moveEffect(mManagerFrom, mManagerTo);
                                    break;
                                case FilterManagerFragment.FILTER_MANAGER_STATE_DELETE_EFFECT:
                                    mCompositeEffectViewController.deleteEffect(mManagerFrom);
                                    break;
                                case FilterManagerFragment.FILTER_MANAGER_STATE_REMOVE_FAVORITE: {
                                    String[] ids = intent.getStringArrayExtra(FilterManagerFragment.FILTER_MANAGER_FAVORITES);
                                    mCompositeEffectViewController.removeFavorites(ids);
                                }
                                break;
                                case FilterManagerFragment.FILTER_MANAGER_STATE_RENAME: {
                                    String effectkey = intent.getStringExtra(FilterManagerFragment.FILTER_MANAGER_RENAME);
                                    String name = intent.getStringExtra(FilterManagerFragment.FILTER_MANAGER_RENAME_NAME);
                                    mCompositeEffectViewController.rename(effectkey, name);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
    }

    /**
     * Passes registrations straight to the shared UndoManager; addUndoable is skipped when the
     * manager is null, while getOwner requires one.
     */
    static class FirstLevelUndoRegister implements IUndoRegister{
        private UndoManager mLvl1UndoMgr;
        public FirstLevelUndoRegister(UndoManager lvl1UndoMgr){
            mLvl1UndoMgr = lvl1UndoMgr;
        }

        @Override
        public void addUndoable(CharSequence desp, UndoOperation<?> op) {
            if( mLvl1UndoMgr != null ) {
                mLvl1UndoMgr.addUndoable(desp, op);
            }
        }

        @Override
        public UndoOwner getOwner(String tag, Object tagData) {
            return mLvl1UndoMgr.getOwner(tag, tagData);
        }
    }

    /**
     * Undo controller over the whole shared history, passing null as the owner to each count, undo
     * and redo call; one step per call, and only when a step is available.
     */
    static class UndoControllerImpl implements IUndoController{
        private UndoManager mUndoMgr;
        UndoControllerImpl( UndoManager undoMgr ){
            mUndoMgr = undoMgr;
        }


        @Override
        public boolean canUndo() {
            return (mUndoMgr != null && mUndoMgr.countUndos(null) > 0);
        }

        @Override
        public boolean canRedo() {
            return (mUndoMgr != null && mUndoMgr.countRedos(null) > 0);
        }

        @Override
        public void undo() {
            if (canUndo() == true) {
                mUndoMgr.undo(null, 1);
            }
        }

        @Override
        public void redo() {
            if (canRedo() == true) {
                mUndoMgr.redo(null, 1);
            }
        }
    }


    /**
     * Editors report through this whether their current state differs from the default and can be
     * reset.
     */
    public interface OnResetCheckListener {
        void onResetCheck(boolean canReset);
    }

    /** input msg for debug */
    static class DebugInputMsg{
        /**
         * Filled in by initOrigPath and initIntent: the entry source, resolved path, where the URI
         * came from, the URI text and whether saved state replaced the path.
         */
        ActivityFrom mActivityFrom;
        String mOrigPath;       //从哪个路径获取图片
        int mUriType;           //用户使用uri的形式（比如直接从intent get extra or intent data）
        String mUri;
        boolean mPathInitBySavedInstState;  //是否被saveinstancestate初始化路径

        /**
         * URI_TYPE_DATA means the URI came from the intent's data, URI_TYPE_INTENT means it came
         * from EXTRA_STREAM; mUriType stays 0 when there was no URI.
         */
        static public final int URI_TYPE_DATA = 1;
        static public final int URI_TYPE_INTENT = 2;
    }

}
