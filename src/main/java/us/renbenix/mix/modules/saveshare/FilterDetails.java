/*
 * Shows an online composite filter shared by another user, with its edited and original preview
 * photos, author avatar and name, description, tags and a sorted list of effect parameters, and
 * lets the user download it into the local effect store and then open it for editing. initData
 * parses the intent's JSON into mOnLineCompositeBean and mEffects, and initView then builds every
 * view from them, so that order matters. Image loader callbacks, the save thread and the
 * ProcessAnimationView post codes through sendMessage to mHandler, which changes the UI on the
 * main thread. A download finishes its button animation only after both the worker-thread save and
 * the animation step report done. The static SHARE_KEY and SHARE_FLAG pass share-related state to
 * the main activity.
 */
package us.renbenix.mix.modules.saveshare;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.beauty.FilterLockManager;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.landingpage.MixMainActivity;
import us.renbenix.mix.modules.permission.PermissionHelper;
import us.renbenix.mix.modules.permission.SimplePerCallback;
import us.renbenix.mix.modules.settings.login.activity.PGLoginBaseActivity;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.modules.synchronization.FilterWithOrder;
import us.renbenix.mix.modules.synchronization.SyncFilterOrders;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.CompositeUtil;
import us.renbenix.mix.toolkit.utils.FilterDataManager;
import us.renbenix.mix.toolkit.utils.LocaleSupport;
import us.renbenix.mix.toolkit.utils.ResourceHelper;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.ProcessAnimationView;
import us.renbenix.mix.widget.SlowShowingIamgeView;
import us.renbenix.mix.widget.dialog.DialogManager;

public class FilterDetails extends PGLoginBaseActivity implements View.OnClickListener,
        ProcessAnimationView.ProcessAnimationFinish {
    private static final String TAG = FilterDetails.class.getSimpleName();
    private PermissionHelper mPermissionHelper;
    /**
     * Set by toBeautyActivity to the composite key only when the page came from a share and the
     * recorded previous activity is the beauty activity; every other path through this class sets
     * it to null.
     */
    public static String SHARE_KEY = null;
    /**
     * Set to true by the save-started message, by the share branch of toBeautyActivity and by
     * going back from a share page; cleared only by the non-share branch of toBeautyActivity.
     */
    public static boolean SHARE_FLAG = false;
    /**
     * Intent extra key for the source of this page, compared against the three FILTER_FROM_ values
     * below; initData defaults it to FILTER_FROM_SQUARE when the extra is absent.
     */
    public static final String FILTER_FROM_TYPE = "filter_from_type";
    public static final String FILTER_CURRENT_ACTIVITY_NAME = "FILTER_CURRENT_ACTIVITY_NAME";
    public static final int FILTER_FROM_SQUARE = 2;
    public static final int FILTER_FROM_SHARE = 3;
    public static final int FILTER_FROM_BANNER = 1;
    private int mFilterType = FILTER_FROM_BANNER;
    /**
     * Read from the "jump_type" extra (default 1); useComposite opens the gallery for value 1 and
     * otherwise opens the beauty screen with the three photo paths.
     */
    private int mType;
    private String mOrigPath;
    private String mUncroppedPath;
    private String mPath;
    private String mJson;
    private boolean isLocal;
    private int mLocalJsonType;
    private OnLineCompositeBean mOnLineCompositeBean;
    private ProcessAnimationView mAniBtn;
    private EffectModel mEffectModel;
    private CompositeEffect mEffects;

    private View mImageViewParent;
    private SlowShowingIamgeView mEffectPhotoView;
    private TextView mCompositeDesView;
    private ListView mParamListView;
    private TextView mUserView;
    private ImageLoaderView mFaceView;
    private ViewGroup mTagsViewGroup;
    private Button mDownView;
    private int mReadyImageView = 0;
    private DisplayMetrics mDisplayMetrics;
    private boolean mStartForDownSuccess = false;
    /**
     * Tolerance for treating a scale factor as 1, e.g. target 252 on a 250 px wide bitmap gives
     * factor 1.008, off by 0.008, so the bitmap is returned unscaled when there is no rotation.
     */
    private static final float PRECISION = 0.01f;
    /**
     * Stays empty unless useComposite finds a local composite with the same key; it is passed to
     * the next screen as is.
     */
    private String mCompositeKey = "";
    /**
     * Set by onProcess when the button animation reaches its step; processFinish needs this and
     * isSaveEffectsFinish together.
     */
    private boolean isProcessFinish = false;
    private boolean isSaveEffectsFinish=false;
    /**
     * Guards the one-time reveal of the photos in the load-success message; cleared again by
     * onNewIntent.
     */
    private boolean mHasInitCompletePhoto = false;
    /**
     * True from startDownFilter until onFinish; while set, onResume and the load-success message
     * keep the saved-state button hidden, and onDestroy leaves mEffectBitmap alone because the
     * save thread may still use it as the icon.
     */
    private boolean mIsInSaveProgress = false;
    private ShareDialog mShareDialog;
    private CallbackManager mCallbackManager;
    private DialogManager mDialogManager;
    private boolean mStartForLoginSuccess = false;
    private View mProgressView;
    /**
     * Null until the asynchronous check in checkSupport answers; onClick treats null as a tap made
     * too early.
     */
    private Boolean mIsSupportComposite;
    public static final int REQUEST_CODE_LOGIN = 1003;
    private ImageLoaderView mOrgPhotoView;
    /**
     * Written by the save thread; once true, hasSaved returns true without scanning the local
     * composite list.
     */
    private boolean isSaveProcessSuccess = false;
    
    /**
     * Message codes for mHandler; STATE_IMAGE_START_LOAD has no case in handleMessage and falls
     * through to default.
     */
    private static final int STATE_IMAGE_START_LOAD=1;
    private static final int STATE_IMAGE_LOAD_SUCCESS=2;
    private static final int STATE_IMAGE_LOAD_FAIL=3;
    private static final int STATE_IMAGE_LOAD_CANCEL=4;
    private static final int STATE_EFFECT_SAVE_FINISH=5;
    private static final int STATE_START_SAVE_EFFECTS=6;
    
    private static final int UPDATE_LOCK_UI=0x111;
    private String currentActivityName;
    /**
     * Scales first and then rotates through one Matrix and builds a filtered copy, e.g. a 1000x800
     * bitmap with sx = sy = 0.5 gives 500x400, and with rotate 90 gives 400x500; a null bitmap
     * yields null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy, int rotate) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        if (rotate != 0) {
            matrix.postRotate(rotate);
        }
        Bitmap r_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return r_bitmap;
    }
    
    /**
     * Handles the codes posted by sendMessage from the image listeners, the save thread and the
     * animation callbacks, so all view changes below run on the thread that created the handler.
     */
    Handler mHandler=new Handler() {
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case STATE_IMAGE_LOAD_SUCCESS:
                GLogger.v(TAG, "STATE_IMAGE_LOAD_SUCCESS");
                // Resizes both photo views and their parent to screen width with the loaded
                // bitmap's aspect ratio, e.g. width 1080 and an 800x600 bitmap give height
                // round(1080*600/800) = 810.
                final Drawable drawable = mEffectPhotoView.getDrawable();
                if(drawable != null){           
                    final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    int width = mDisplayMetrics.widthPixels;
                    int height = Math.round(1f * width * bitmap.getHeight() / bitmap.getWidth());
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    final LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(width,height);
                    mEffectPhotoView.setLayoutParams(lp);
                    mOrgPhotoView.setLayoutParams(lp);
                    mImageViewParent.setLayoutParams(parentLayoutParams);
                }
                
                // Later loads, such as the reload from onStart, only update the layout sizes above
                // and skip the reveal below.
                if (mHasInitCompletePhoto) {
                    return;
                }
                dismissLogicDialog();
                mEffectPhotoView.setVisibility(View.VISIBLE);
                mOrgPhotoView.setVisibility(View.VISIBLE);
                mEffectPhotoView.startAnimation();
                mImageViewParent.setBackgroundResource(R.drawable.filter_details_image_bg_none);
                mReadyImageView = 0;
                mDownView.setClickable(true);
                mImageBg.setVisibility(View.GONE);
                // When the filter is already saved and no save is running, the use button is shown
                // and mHasInitCompletePhoto stays false, so the next load success runs this reveal
                // again.
                if (!mIsInSaveProgress && hasSaved()) {
                    setBtnSaveView();
                    return;
                }else{ 
                    setBtnDownView();
                    mHasInitCompletePhoto = true;
                }
				break;
				
			case STATE_IMAGE_LOAD_FAIL:
				// Failure and cancel both replace the placeholder with the failure image and close
				// the dialog; the photo views stay invisible.
				mImageBg.setImageResource(R.drawable.mix_load_pic_failure);
				dismissLogicDialog();
				break;
				
			case STATE_IMAGE_LOAD_CANCEL:
				mImageBg.setImageResource(R.drawable.mix_load_pic_failure);
				dismissLogicDialog();
				break;
				
			// Both this animation-side code and the save-side code below call processFinish, which
			// proceeds only once both sides have set their flags, whichever arrives last.
			case STATE_EFFECT_SAVE_FINISH:
				processFinish();
				break;
			case STATE_START_SAVE_EFFECTS:
				SHARE_FLAG = true;
				processFinish();
				break;

			default:
				break;
			}
    		
    		super.handleMessage(msg);
    	};
    };

    private ImageView mImageBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is bound to this activity so that onRequestPermissionsResult can forward
        // results to it.
        mPermissionHelper = PermissionHelper.getInstance(this, new PermissionHelper.ActivityRequestType(this));
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // initData must run before initView because the view setup reads mOnLineCompositeBean and
        // mEffects.
        initData();
        initView();
        GLogger.v(TAG, "filter details");

        //facebook share
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(FilterDetails.this);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            	// A completed share unlocks all filters through FilterLockManager, passing null.
            	FilterLockManager.instance().setALLFilterUnLocked(null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }

        });

        // A successful Facebook login immediately opens the share dialog with a link whose title
        // and description come from string resources; cancel and error do nothing.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(
                        getResources().getString(R.string.share_unlock_to_facebook_title)).setContentDescription(
                        getResources().getString(R.string.share_unlock_to_facebook_des)).setContentUrl(
                        Uri.parse("https://share.example/filter/info/share")).build();
                mShareDialog.show(content);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }

        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the URLs on stop frees the loads; onStart calls setImage, which sets them
        // again.
        if (mEffectPhotoView != null) {
            mEffectPhotoView.setImageUrl(null);
        }
        if (mOrgPhotoView != null) {
            mOrgPhotoView.setImageUrl(null);
        }
    }

    private Bitmap mEffectBitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The effect bitmap is kept while a save is in progress because the save thread hands it
        // to the effect as its icon.
        if (mEffectBitmap != null && !mIsInSaveProgress) {
            mEffectBitmap.recycle();
            mEffectBitmap = null;
        }
    }

    @Override
	public void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(getClass());
        // Being offline only shows a message; the rest of onResume still runs.
        if (!SystemUtils.hasNet(this)) {
            showMessage(getString(R.string.pg_login_network_exception));
        }
        //check support
        checkSupport();
        // After a successful login, onActivityResult set mStartForDownSuccess; the download starts
        // here once and the flag is cleared so later resumes do not repeat it.
        if (mStartForDownSuccess) {
            startDownFilter();
            mStartForDownSuccess = false;
        } else if (!mIsInSaveProgress && hasSaved()) {
            setBtnSaveView();
            mAniBtn.setVisibility(View.GONE);
        }
	}

	private void initData() {
        // mProgressView is only set by initView, so this shows the progress view only when
        // initData runs again from onNewIntent.
        showProgressDialog();
        
        mEffectModel = EffectModel.getInstance().init(this);
        Bundle bundle = getIntent().getExtras();
        mFilterType = getIntent().getIntExtra(FILTER_FROM_TYPE, FILTER_FROM_SQUARE);
        mType =getIntent().getIntExtra("jump_type",1) ;
        mOrigPath = getIntent().getStringExtra("orig_photo_path");
        mUncroppedPath = getIntent().getStringExtra("uncropped_photo_path");
        mPath = getIntent().getStringExtra("photo_path");
        currentActivityName=getIntent().getStringExtra(FILTER_CURRENT_ACTIVITY_NAME);
        if (bundle != null) {
            // The "filter_data_json" extra becomes the online bean; an empty data field leaves
            // mEffects null, after which saveCompositeEffect and hasSaved return false and
            // parseEffectInfo returns null.
            mJson = bundle.getString("filter_data_json");
            mOnLineCompositeBean = OnLineCompositeBean.toOnLineCompositeBean(mJson);
            if (TextUtils.isEmpty(mOnLineCompositeBean.getData())) {
                mEffects = null;
            } else {
                mEffects = CompositeEffect.loadFromJsonStrForSynchronizaition(mOnLineCompositeBean.getData());
                if (mEffects != null) {
                    GLogger.v(TAG, "the filter details key is: " + mEffects.key);
                }
            }

        }
    }

    public void showProgressDialog() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }
    @Override
    public void initView() {
        // The layout is inflated again on each call, including from onNewIntent, so every view
        // field below is rebound to the new views.
        setContentView(R.layout.composite_sdk_filter_square_details_layout);
        TitleView mTitleView = (TitleView) findViewById(R.id.details_main_top);
        setTitle();
        mTitleView.setOnTitleViewClickListener(this);
        ScrollView mScrollView = (ScrollView) findViewById(R.id.filter_details_user_layout);
        // Pressing inside the edited photo hides it and releasing shows it again; a press counts
        // when it is neither right of nor below the photo's visible rectangle. Returning false
        // lets the scroll view keep handling the touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Rect rect = new Rect();
                    mEffectPhotoView.getGlobalVisibleRect(rect);
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (!(x > rect.right) && !(y > rect.bottom)) {
                        mEffectPhotoView.setVisibility(View.INVISIBLE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEffectPhotoView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        mDownView = (Button) findViewById(R.id.filter_details_down);
        mDownView.setOnClickListener(this);
        mImageViewParent = findViewById(R.id.image_view_parent);
        mAniBtn = (ProcessAnimationView) findViewById(R.id.filter_details_down_animation);
        mAniBtn.setOnProcessFinishListener(this);
        mProgressView = findViewById(R.id.progress_layout);
        mDialogManager = new DialogManager(this);
        // The photo views are set up first because addUserView and addFilterDetailsView do not
        // depend on them, but the download button must already be bound for addEffectPhotoView to
        // disable it.
        addEffectPhotoView();
        addUserView();
        addFilterDetailsView();
    }

    private void addEffectPhotoView() {
        mEffectPhotoView = (SlowShowingIamgeView) findViewById(R.id.effect_img);
        // Memory caching is turned off for both photos; the effect image is instead kept as the
        // scaled mEffectBitmap.
        mEffectPhotoView.getOptionsBuilder().cacheInMemory(false);
        mOrgPhotoView = (ImageLoaderView) findViewById(R.id.org_img);
        mImageBg = (ImageView) findViewById(R.id.img_bg);
        mEffectPhotoView.showSlideAnimation(false);
        mOrgPhotoView.getOptionsBuilder().cacheInMemory(false);
        ImageView.ScaleType type = ImageView.ScaleType.FIT_XY;
        mEffectPhotoView.setScaleType(type);
        mOrgPhotoView.setScaleType(type);
        mImageBg.setVisibility(View.VISIBLE);
        mImageBg.setImageResource(R.drawable.mix_load_pic_default);
        // Until the real photo arrives the frame uses a 3:2 placeholder, e.g. width 1080 gives
        // height 2*1080/3 = 720.
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int height = 2 * width / 3;
        LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(width, height);
        mImageViewParent.setLayoutParams(parames);

        // Listeners are attached before the URLs are set so that the load callbacks reach
        // mHandler.
        setDiplsyListner();
        // Both photos stay invisible and the button unclickable until the load-success message
        // reveals them.
        mEffectPhotoView.setVisibility(View.INVISIBLE);
        mOrgPhotoView.setVisibility(View.INVISIBLE);
        mEffectPhotoView.setImageUrl(mOnLineCompositeBean.getEditURL(mDisplayMetrics.widthPixels));
        mOrgPhotoView.setImageUrl(mOnLineCompositeBean.getOrgURL(mDisplayMetrics.widthPixels));
        mImageViewParent.setBackgroundResource(R.drawable.filter_details_image_bg_default);
        mDownView.setBackgroundResource(R.drawable.filter_details_btn_no_click);
        mDownView.setClickable(false);
    }

    private void addUserView() {
        mFaceView = (ImageLoaderView) findViewById(R.id.face);
        View tagViewParent = findViewById(R.id.tag_layout);
        mCompositeDesView = (TextView) findViewById(R.id.composite_des);
        View desViewParent = findViewById(R.id.des_layout);
        mTagsViewGroup = (ViewGroup) findViewById(R.id.tags);
        mUserView = (TextView) findViewById(R.id.user);
        mFaceView.displayCircle();
        // A non-empty avatar URL is loaded with disk caching and the default avatar as stub, empty
        // and failure image; otherwise the default avatar is set directly.
        if (!TextUtils.isEmpty(mOnLineCompositeBean.getAvatar())) {
            mFaceView.getOptionsBuilder().cacheOnDisk(true)
                    .showStubImage(R.drawable.composite_sdk_option_person_info_small_default)
                    .showImageForEmptyUri(R.drawable.composite_sdk_option_person_info_small_default)
                    .showImageOnFail(R.drawable.composite_sdk_option_person_info_small_default)
                    .cacheOnDisc(true).build();
            mFaceView.setImageUrl(mOnLineCompositeBean.getAvatar());
        } else {
            mFaceView.setImageResource(R.drawable.composite_sdk_option_person_info_small_default);
        }
        
        mUserView.setText(mOnLineCompositeBean.getNickName());
        if (!TextUtils.isEmpty(mOnLineCompositeBean.getDescriptionWithLocal())) {
            desViewParent.setVisibility(View.VISIBLE);
            mCompositeDesView.setText(mOnLineCompositeBean.getDescriptionWithLocal());
        } else {
            desViewParent.setVisibility(View.GONE);
        }
        if (mOnLineCompositeBean.getTagsWithLocal() != null && mOnLineCompositeBean.getTagsWithLocal().length != 0) {
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.leftMargin = Math.round(getResources().getDimension(R.dimen.share_finish_tag_left));
            // Width left for tags is screen width minus twice the layout padding, the width of the
            // recommend view and the tag margin, e.g. 1080 - (2*32 + 200 + 16) = 800 px.
            float width = mDisplayMetrics.widthPixels - (2
                    * getResources().getDimension(R.dimen.filter_details_user_layout_padding)
                    + ToolUtils.getViewWidth(findViewById(R.id.recommend))
                    + getResources().getDimension(R.dimen.tag_layout_margin_left));
            TagsManager.showTags(mOnLineCompositeBean.getTagsWithLocal(), mTagsViewGroup, getApplicationContext(),
                    lParams, Math.round(width));
            tagViewParent.setVisibility(View.VISIBLE);
        } else {
            tagViewParent.setVisibility(View.GONE);
        }
    }

    private void addFilterDetailsView() {
        findViewById(R.id.filter_details_intro).setVisibility(View.VISIBLE);
        mParamListView = (ListView) findViewById(R.id.param_inner_list);
        mParamListView.setVisibility(View.VISIBLE);
        // The list is parsed, then sorted by order descending; a null list leaves the parameter
        // list without an adapter.
        List<ParamInfoBean> list = parseEffectInfo();
        sortEffect(list);
        if (list != null) {
            ParamListAdapter adapter = new ParamListAdapter(this, list);
            mParamListView.setAdapter(adapter);
        }
    }

    @Override
	public void onStart() {
        super.onStart();
        // Runs on every start so that the URLs cleared in onStop load again.
        setImage();
    }

    @Override
    public void onClick(View v) {
        if (v == mDownView) {
            // The elapsed time of the click handling is logged at the end.
            long l1 = System.currentTimeMillis();
            // A null support flag means the asynchronous check has not answered yet, so the tap is
            // rejected with a message.
            if (mIsSupportComposite == null) {
                MixToast.makeToast(getApplicationContext(), R.string.composite_sdk_operation_too_fast,
                        Toast.LENGTH_LONG).show();
            } else {
                if (mIsSupportComposite) {
                    // Taps are ignored while the download animation is visible.
                    if (mAniBtn.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // An already saved composite is opened; when storage permission must be
                    // requested first, the permission callback calls toBeautyActivity later.
                    if (hasSaved()) {
						if (checkToFilterPermission()) {
							toBeautyActivity();
						}
                        return;
                    }
                    if (!SystemUtils.hasNet(this)) {
                        showMessage(getString(R.string.pg_login_network_exception));
                        return;
                    }
                    // Without a login, the login screen is started for a result; onActivityResult
                    // and onResume then start the download.
                    if (!us.renbenix.mix.modules.settings.login.LoginManager.instance().isLogin()) {
                        showLogicDialog();
                    } else {
                        startDownFilter();
                    }
                } else if (mEffects != null && (mEffects.version > 6)) {
                    MixToast.makeToast(getApplicationContext(), R.string.composite_sdk_use_for_newest,
                            Toast.LENGTH_LONG).show();
                } else {
                    mDialogManager.showSupportDilaog(R.string.composite_sdk_no_support_composite_title,
                            R.string.composite_sdk_no_support_composite_info, new DialogManager.OnSupportListener() {
                                @Override
                                public void onDismis() {
                                    FilterDetails.this.onBackPressed();
                                }
                            });
                }
                long l2 = System.currentTimeMillis();
                GLogger.v(TAG, "onclick time is: " + (l2 - l1));
            }
        }
    }

	private void toBeautyActivity() {
		// Outside the share flow the share state is cleared and the composite is opened; in the
		// share flow the state is set for the main activity, which this activity returns to.
		if (mFilterType != FILTER_FROM_SHARE) {
		    SHARE_KEY = null;
		    SHARE_FLAG = false;
			useComposite();
		} else {
			if (ActivityUtil.isBeautyActivity(currentActivityName)) {
				SHARE_KEY = mEffects.key;
			} else {
				SHARE_KEY = null;
			}
			SHARE_FLAG = true;
			toMainActivity();
		}
	}

    public void showLogicDialog() {
        // The result arrives in onActivityResult under REQUEST_CODE_LOGIN.
        us.renbenix.mix.modules.settings.login.LoginManager.instance().startLogin(this,REQUEST_CODE_LOGIN);
    }

    public void dismissLogicDialog() {
        mDialogManager.dismissLogicDialog();
    }

    private void startDownFilter() {
        // All three flags are reset before the thread starts so that processFinish waits for both
        // this save and the new animation.
        mIsInSaveProgress = true;
        isProcessFinish = false;
        isSaveEffectsFinish = false;
        showDownAnimation();
        new Thread() {
            @Override
            public void run() {
                GLogger.v(TAG, "STATE_START_SAVE_EFFECTS");
                // Runs on a worker thread; isSaveProcessSuccess is written before
                // isSaveEffectsFinish and before the message, so the result is known once the
                // handler sees the finish.
                if(saveCompositeEffect()){
                    GLogger.v(TAG, "STATE_START_SAVE_EFFECTS success");
                    isSaveProcessSuccess=true;
                }
                isSaveEffectsFinish=true;
                sendMessage(STATE_START_SAVE_EFFECTS);
            };
        }.start();
    }

    /**
     * Returns early when the composite holds a filter that FilterLockManager still reports as
     * locked. Otherwise it looks up the key among local composites, passes the filter key to
     * FilterDataManager.rmFilterNoUseKey and opens either the gallery or the beauty screen,
     * depending on mType.
     */
    private void useComposite() {
        GLogger.v(TAG+"_save", "start use composite!!");
        
        if (mEffects != null) {
            Effect effect = FilterLockManager.instance().getLockedKeyFromComposite(mEffects);
            if (effect != null && FilterLockManager.instance().isFilterLocked(effect.key)) {
                return;
            }
        }
        
        List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(this);
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                // Keys are compared with compareTo == 0, which matches only equal strings; without
                // a match mCompositeKey keeps its earlier value.
                if (list.get(i).key.compareTo(mEffects.key) == 0) {
                    mCompositeKey = list.get(i).key;
                }
            }
        }
        FilterDataManager.instance().rmFilterNoUseKey(mOnLineCompositeBean.getFilterKey());
        if (mType == 1) {
            ActivityJumpController.startGalleryForBeauty(this, mCompositeKey);
        } else {
            // The image loader's memory cache is emptied before the beauty screen opens with the
            // photo paths.
            ImageLoader.getInstance().getMemoryCache().clear();
            ActivityJumpController.startBeautyFromSquareDetails(this, mOrigPath, mUncroppedPath, mPath, mCompositeKey);
        }
    }

    private void showDownAnimation() {
        mAniBtn.setVisibility(View.VISIBLE);
        mAniBtn.showAnimation();
    }

    /**
     * Runs on the save thread and returns true only when the effect model saved the composite. It
     * needs mEffects and a live mEffectBitmap, which becomes the icon, and fills in the localized
     * name and description from the online bean. After saving it appends an order entry for the
     * filter and, for a logged-in user with info, requests the filter info by its online id.
     */
    private boolean saveCompositeEffect() {
        final CompositeEffect effect = mEffects;
        if (effect == null) {
            return false;
        }
        if (mEffectBitmap != null && !mEffectBitmap.isRecycled()) {
            effect.setIconBitmap(mEffectBitmap);
            effect.name = LocaleSupport.globalizeCompositeName(mOnLineCompositeBean.getFilterName(),
                    mOnLineCompositeBean.getFilterNameEn(), mOnLineCompositeBean.getLocale());
            effect.description = LocaleSupport.globalizeCompositeName(mOnLineCompositeBean.getDescription(),
                            mOnLineCompositeBean.getDescriptionEn(),
                    mOnLineCompositeBean.getLocale());
        } else {
            return false;
        }
        effect.localeName=effect.name;
        // the shared data names its author as owner; the copy is the downloading user's own
        effect.ownerId = us.renbenix.mix.modules.settings.login.LoginManager.instance().getUserId();
        if (!EffectModel.getInstance().save(effect, null)) {
            // saveFailed posts the message through runOnUiThread because this method runs off the
            // main thread.
            saveFailed();
            return false;
        }
        FilterWithOrder fwo = new FilterWithOrder();
        // An empty user id is used when no user is logged in.
        fwo.userId = us.renbenix.mix.modules.settings.login.LoginManager.instance().getUser() == null ? ""
                : us.renbenix.mix.modules.settings.login.LoginManager.instance().getUser().getInfo().userId;
        fwo.system = false;
        fwo.visible = true;
        fwo.filterKey = effect.key;
        SyncFilterOrders.addOrderToFile(fwo);
        User user = us.renbenix.mix.modules.settings.login.LoginManager.instance().getUser();
        if(user != null && user.getInfo() != null){
            // Called only when a user and its info are available.
            GetFilterInfoApi.getFilterInfo(mOnLineCompositeBean.getId(),user.getInfo().userId,null,false);
        }
        return true;
    }

    private void setBtnSaveView() {
        mDownView.setVisibility(View.VISIBLE);
        mDownView.setBackgroundResource(R.drawable.filter_details_btn_save);
        // The use button's label depends on whether the page came from a share.
        if (mFilterType != FILTER_FROM_SHARE) {
            mDownView.setText(getString(R.string.composite_sdk_filter_square_details_use_now));
        } else {
            mDownView.setText(getString(R.string.composite_sdk_filter_square_use));
        }
        mAniBtn.setVisibility(View.GONE);
    }

    private void setBtnDownView() {
        mDownView.setVisibility(View.VISIBLE);
        mDownView.setBackgroundResource(R.drawable.filter_square_details_btn_down);
        mDownView.setText(getString(R.string.filter_details_down));
        mAniBtn.setVisibility(View.GONE);
    }
    
    /**
     * Checks in order: no effects or empty data means not saved, a successful save in this session
     * means saved, otherwise the local composite list is scanned for the same key.
     */
    private boolean hasSaved() {
        if (mEffects == null) {
            return false;
        }
        if (mOnLineCompositeBean == null || TextUtils.isEmpty(mOnLineCompositeBean.getData())) {
            return false;
        }
        if(isSaveProcessSuccess){
            return true;
        }
        List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(this);
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).key.compareTo(mEffects.key) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void saveFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showMessage(getString(R.string.save_filter_failed));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first; a successful login only sets
        // flags that onResume acts on, and in that case super is not called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            mStartForDownSuccess = true;
            mStartForLoginSuccess = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	private void processFinish() {
        // Only the second of the two completion signals reaches this point with both flags true
        // and starts the remaining animation, which ends in onFinish.
        if (isProcessFinish && isSaveEffectsFinish) {
        	GLogger.v(TAG, "processFinish success");
            mAniBtn.showRemainAnimation();
        }
	}

    /**
     * A fresh Message per call, so each code is queued separately on mHandler.
     */
    private void sendMessage(int what){
        final Message msg = new Message();
        msg.what= what;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Scales so the longer side becomes length, e.g. 1000x750 with length 252 gives factor 0.252
     * and a 252x189 result; when the factor is within PRECISION of 1 and rotate is 0 the same
     * bitmap instance is returned.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int length, int rotate) {
        if (length < 10 && length > 5000) {
            throw new IllegalArgumentException("length must between [10,5000],but value is:" + length);
        }
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Bitmap r_bitmap = null;
        float factor = 0;
        if (bw >= bh) {
            factor = 1f * length / bw;
        } else {
            factor = 1f * length / bh;
        }
        if (Math.abs(factor - 1f) < PRECISION && rotate == 0) {
            return bitmap;
        } else {
            r_bitmap = scaleBitmap(bitmap, factor, factor, rotate);
            return r_bitmap;
        }
    }

    /**
     * Builds one ParamInfoBean per object in the effect's JSON info array, using a localized label
     * from the "composite_sdk_param_" string resource for each key. Any JSONException, such as a
     * missing key, name, packName, value, minValue or type, makes the whole result null; null
     * effects or empty JSON also give null.
     */
    private List<ParamInfoBean> parseEffectInfo() {
        List<ParamInfoBean> list = null;
        if (mEffects == null) {
            return null;
        }
        String jsonstr = mEffects.getJsonFilterInfo(this);
        if (TextUtils.isEmpty(jsonstr)) {
            return null;
        }
        try {
            JSONArray jryFilterArray = new JSONArray(jsonstr);
            list = new ArrayList<ParamInfoBean>();
            for (int i = 0; i < jryFilterArray.length(); i++) {
                JSONObject oFilterObj = jryFilterArray.optJSONObject(i);
                ParamInfoBean infoBean = new ParamInfoBean();
                infoBean.setKey(getResources().getString(
                        ResourceHelper.getString(this, "composite_sdk_param_" + oFilterObj.getString("key"))));
                String packName = oFilterObj.getString("packName");
                infoBean.setPackName(packName);
                infoBean.setName(oFilterObj.getString("name"));
                setOrder(infoBean);
                try {
                    // A positive value is stored clamped to 100, e.g. 150 becomes "100"; zero,
                    // negative and non-numeric values keep the original text.
                    int value = Integer.parseInt(oFilterObj.getString("value"));
                    if (value > 100) {
                        value = 100;
                    }
                    if (value < -100) {
                        value = -100;
                    }
                    if (value > 0) {
                        infoBean.setValue(value + "");
                    } else {
                        infoBean.setValue(oFilterObj.getString("value"));
                    }
                } catch (NumberFormatException e) {
                    infoBean.setValue(oFilterObj.getString("value"));
                }
                infoBean.setMinValue(Float.parseFloat(oFilterObj.getString("minValue")));
                // The angle fields are optional: a missing one throws JSONException, which is
                // swallowed and leaves the string null so the bean field is not set.
                String angleValue = null;
                try {
                    angleValue = oFilterObj.getString("angleValue");
                } catch (JSONException e) {
                }
                if (!TextUtils.isEmpty(angleValue)) {
                    try {
                        // A positive angle is stored clamped to 360, e.g. 400 becomes "360"; zero,
                        // negative and non-numeric angles keep the original text.
                        int value = Integer.parseInt(oFilterObj.getString("angleValue"));
                        if (value > 360) {
                            value = 360;
                        }
                        if (value < 0) {
                            value = 0;
                        }
                        if (value > 0) {
                            infoBean.setAngleValue(value + "");
                        } else {
                            infoBean.setAngleValue(oFilterObj.getString("angleValue"));
                        }
                    } catch (NumberFormatException e) {
                        infoBean.setAngleValue(oFilterObj.getString("angleValue"));
                    }
                }
                String angleMinValue = null;
                try {
                    angleMinValue = oFilterObj.getString("angleMinValue");
                } catch (JSONException e) {
                }
                if (!TextUtils.isEmpty(angleMinValue)) {
                    infoBean.setAngleMinValue(Float.parseFloat(angleMinValue));
                }
                int type = oFilterObj.getInt("type");
                infoBean.setType(type);
                // Type 0 entries go to the front of the list; sortEffect later reorders the list
                // by order value.
                if (type == 0) {
                    list.add(0, infoBean);
                } else {
                    list.add(infoBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Called when the button animation ends; clears the save state and shows either the use button
     * or a failure message with the download button.
     */
    @Override
    public void onFinish() {
        mIsInSaveProgress = false;
        if (isSaveProcessSuccess) {
            GLogger.v(TAG, "all save Finish success");
            setBtnSaveView();
        } else {
            GLogger.v(TAG, "all save Finish fail");
            MixToast.makeToast(getApplicationContext(), R.string.filter_details_save_data_null, Toast.LENGTH_LONG).show();
            setBtnDownView();
        }
    }

    @Override
    public void onProcess() {
        isProcessFinish = true;
        GLogger.v(TAG, "process animation finish");
        sendMessage(STATE_EFFECT_SAVE_FINISH);
    }
    

    /**
     * Both photo URLs are sized to the screen width.
     */
    private void setImage() {
        if (mOnLineCompositeBean != null) {
            mEffectPhotoView.setImageUrl(mOnLineCompositeBean.getEditURL(mDisplayMetrics.widthPixels));
            mOrgPhotoView.setImageUrl(mOnLineCompositeBean.getOrgURL(mDisplayMetrics.widthPixels));
        }
    }

    private void checkSupport() {
        mEffectModel=EffectModel.getInstance().init(this);
        // The answer arrives through the listener and is stored in mIsSupportComposite, which
        // onClick reads.
        CompositeUtil.isSupportComposite(mOnLineCompositeBean.getData(), new CompositeUtil.OnSupportListener() {
            @Override
            public void isSupport(boolean isSupport) {
                mIsSupportComposite = isSupport;
            }
        }, getApplicationContext(),mEffectModel);
    }
    
    private void setTitle(){
        TitleView titleView = (TitleView) findViewById(R.id.details_main_top);
        if (titleView!=null) {
            titleView.setTiTleText(mOnLineCompositeBean.getFilterNameWithLocal());
        }
    }

    @Override
    public void onBackClick() {
        // Both branches clear SHARE_KEY; only the share branch also sets SHARE_FLAG, and the other
        // leaves the flag unchanged.
        if (mFilterType != FILTER_FROM_SHARE) {
            SHARE_KEY = null;
        } else {
            SHARE_KEY = null;
            SHARE_FLAG = true;
        }
        toMainActivity();
    }

    private void toMainActivity() {
        // MixMainActivity is started unless ActivityUtil.isBaseMainActivity returns true for this
        // activity; the page finishes in both cases.
        if (!ActivityUtil.isBaseMainActivity(this)) {
            Intent intent = new Intent(this, MixMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hardware back and the unsupported-composite dialog both go through onBackClick, so they
        // set the same share state.
        onBackClick();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that initData reads the new filter; pending loads
        // are cancelled and the per-filter state and effect bitmap are reset before the page is
        // rebuilt.
        setIntent(intent);
        cancleDisplayImagge();
        mHasInitCompletePhoto = false;
        mReadyImageView = 0;
        isSaveProcessSuccess = false;
        if (mEffectBitmap != null) {
            if (!mEffectBitmap.isRecycled()) {
                mEffectBitmap.recycle();
            }
            mEffectBitmap = null;
        }
        initData();
        initView();
    }

    private void cancleDisplayImagge() {
        if (mEffectPhotoView != null) {
            mEffectPhotoView.cancle();
        }
        if (mOrgPhotoView != null) {
            mOrgPhotoView.cancle();
        }
    }
    private ImageLoadingListener mOrgImageListener = null;
    private ImageLoadingListener mEffectImageListener = null;

    /**
     * The original-photo listener reports start, failure and cancel only; the load-success message
     * comes from the effect-photo listener alone.
     */
    private void setDiplsyListner() {
        mOrgImageListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                sendMessage(STATE_IMAGE_START_LOAD);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                sendMessage(STATE_IMAGE_LOAD_FAIL);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                sendMessage(STATE_IMAGE_LOAD_CANCEL);
            }
        };

        mEffectImageListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                sendMessage(STATE_IMAGE_START_LOAD);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                sendMessage(STATE_IMAGE_LOAD_FAIL);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadBitmap) {
                // Only the first loaded effect image is kept, scaled to 252 px on its longer side
                // for the icon; a recycled bitmap is replaced.
                if (mEffectBitmap == null || mEffectBitmap.isRecycled()) {
                    mEffectBitmap=scaleBitmap(loadBitmap,252,0);
                }
                // Success is posted only when the view, the bitmap and the URI are all present.
                if (view != null && loadBitmap != null && !TextUtils.isEmpty(imageUri)) {
                    sendMessage(STATE_IMAGE_LOAD_SUCCESS);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                sendMessage(STATE_IMAGE_LOAD_CANCEL);
            }
        };

        mOrgPhotoView.setImageLoadingListener(mOrgImageListener);
        mEffectPhotoView.setImageLoadingListener(mEffectImageListener);
    }

    private void sortEffect(List<ParamInfoBean> list) {
        if (list != null) {
            // Sorts by order descending, e.g. Filter (14) before Lighting (13) and unknown keys
            // (0) last; orders lie in 0 to 14, so the subtraction cannot overflow.
            Collections.sort(list, new Comparator<ParamInfoBean>() {
                @Override
                public int compare(ParamInfoBean lhs, ParamInfoBean rhs) {
                    return rhs.getOrder() - lhs.getOrder();
                }
            });
        }
    }
    /**
     * The bean's key is already localized text, so it is compared with the localized label of each
     * known parameter and ranked from 14 down to 1; anything else gets 0.
     */
    private void setOrder(ParamInfoBean infoBean) {
        if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Filter")))) {
            infoBean.setOrder(14);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Lighting")))) {
            infoBean.setOrder(13);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_TiltShift")))) {
            infoBean.setOrder(12);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Exposure")))) {
            infoBean.setOrder(11);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Highlight")))) {
            infoBean.setOrder(10);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Shadow")))) {
            infoBean.setOrder(9);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Contrast")))) {
            infoBean.setOrder(8);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_EnhanceHdr")))) {
            infoBean.setOrder(7);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Saturation")))) {
            infoBean.setOrder(6);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_Vibrance")))) {
            infoBean.setOrder(5);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_sharpness")))) {
            infoBean.setOrder(4);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_vignetteStrong")))) {
            infoBean.setOrder(3);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_centerStrong")))) {
            infoBean.setOrder(2);
        } else if (infoBean.getKey().equals(
                getResources().getString(ResourceHelper.getString(this, "composite_sdk_param_EnhanceSkin")))) {
            infoBean.setOrder(1);
        } else {
            infoBean.setOrder(0);
        }
    }
    
    private boolean checkToFilterPermission() {
        boolean granted = true;
        // On Marshmallow and later, declined storage permissions are requested and false is
        // returned so the caller waits; the callback below then continues.
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if (PermissionHelper.isPermissionDeclined(this, permissions)) {
                mPermissionHelper.setOnPermissionCallback(mCheckToFilterback);
                mPermissionHelper.request(permissions);
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Granted permissions continue to toBeautyActivity, permanent refusal shows a message, and a
     * needed explanation asks again for the same permissions.
     */
    SimplePerCallback mCheckToFilterback = new SimplePerCallback(this) {
        @Override
        public void onPermissionGranted(String[] permissionName) {
            toBeautyActivity();
        }

        @Override
        public void onPermissionAwalysDeclined(String[] permissionName) {
            MixToast.makeToast(FilterDetails.this, R.string.permission_declined, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {

            mPermissionHelper.requestPermissions(permissionName);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Results are forwarded so that the helper can call mCheckToFilterback.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
