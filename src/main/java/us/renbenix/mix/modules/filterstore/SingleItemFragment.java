/*
 * Shows one filter pack from the store: a header, a pager of large previews and a horizontal strip
 * of thumbnails, each rendering the current photo through one filter effect, plus a price button
 * that starts a free download, a Google Play purchase or a restore. Two asynchronous sources can
 * finish in either order: the pack details with their sample image, and the in-app billing setup.
 * Two flags let whichever finishes second decide whether to query owned products or warn that
 * billing is unavailable. The pack bean's state field drives the button. Download progress arrives
 * through "down_progress" broadcasts, which this fragment also sends itself when it enqueues a
 * task.
 */
package us.renbenix.mix.modules.filterstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.modules.filterstore.download.DownLoadManger;
import us.renbenix.mix.modules.filterstore.download.FreeTask;
import us.renbenix.mix.modules.filterstore.download.PurchaseTask;
import us.renbenix.mix.modules.filterstore.download.RePurchaseTask;
import us.renbenix.mix.modules.filterstore.download.Task;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.activity.PhotoActivity;
import us.renbenix.mix.modules.settings.rating.RatingController;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.network.bean.FilterBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.purchase.util.IabHelper;
import us.renbenix.mix.toolkit.purchase.util.IabResult;
import us.renbenix.mix.toolkit.purchase.util.Inventory;
import us.renbenix.mix.toolkit.purchase.util.Purchase;
import us.renbenix.mix.toolkit.purchase.util.SkuDetails;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.FilterSelectedPhotoDialog;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.ProcessAnimationView;

/**
 * Must be created through one of the getInstance factories, because onCreate reads its arguments
 * bundle without a null check.
 */
public class SingleItemFragment extends Fragment implements View.OnClickListener {
    public static final String PACK_BEAN = "KEY_FILTERPACKBEAN";
    public static final String PACK_ID = "KEY_FILTERPACKID";
    /**
     * Request code for the photo picker; onActivityResult recognises the returned photo by its
     * result code, not by this value.
     */
    public static final int SELECTED_PHOTO_REQUEST_CODE = 2;
    /**
     * Passed to the billing purchase flow; onActivityResult hands every result to the billing
     * helper whatever its request code.
     */
    private static final int PURCHASE_REQUEST_CODE = 1;
    public static final String ACTIVITY_NAME = "activity_name";
    /**
     * Null when the fragment was opened with only a pack id, until setFilterPackBean builds it
     * from the downloaded details; the click, dialog and billing paths read it without a null
     * check.
     */
    private FilterPackBean mFilterPackBean;
    /**
     * Stays null until a supported details response arrives; the price button ignores taps while
     * it is null.
     */
    private FilterPackDetails mFilterPackDetails;
    private String mFilterPackId;
    private IabHelper mIabHelper;
    /**
     * True only after billing setup reports success; cleared on service disconnect and in
     * onDestroy, and checked before every use of the helper except getPurchasedProductsForRefresh,
     * whose callers check it.
     */
    private boolean mIabInitialized = false;
    private TextView mTitleView;
    private ImageView mBackView;
    private TextView mFilterContextView;
    private TextView mFilterCountView;
    private Button mFilterPriceView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ShopDetailsAdapter mShopDetailsAdapter;
    /**
     * Index into the shared filter list of the entry highlighted in the strip and shown by the
     * pager; 0 is the leading no-effect entry.
     */
    private int mSelectPsition;
    /**
     * Offset in pixels passed when scrolling the strip, so the selected thumbnail lands this far
     * from the left edge rather than flush against it.
     */
    private int mItemWidth;
    private ReceiveBroadCast mReceiveBroadCast;
    private ViewPager mViewPager;
    private ShopDetailsPagerAdapter mShopDetailsPagerAdapter;
    /**
     * File where the pack's sample image is saved, so that it can be offered again from the photo
     * dialog and decoded like any picked photo.
     */
    private String mDefaultPath = "";
    /**
     * Path of the photo on screen; a pick of the same path is ignored, so the file is not decoded
     * twice.
     */
    private String mSelectedPhotoPath;
    /**
     * Photo sized for the large pager previews; it and mItem stay null until the sample image or a
     * picked photo has been decoded, and adapters leave their views empty until then.
     */
    private PhotoView.Item mPageItem;
    /**
     * Same photo, sized to the thumbnail strip's height for the small previews.
     */
    private PhotoView.Item mItem;
    private View mProgressView;
    private View mSelectedPhotoView;
    private ProcessAnimationView mProcessAnimationView;
    private String mClassName;
    /**
     * Set only when the sample image finishes loading before billing setup has reported, so that
     * onIabSetupFinished knows it must perform the deferred owned-products query or warning.
     */
    private boolean mIsLoadDataFinish = false;
    /**
     * Set by either billing callback, success or disconnect; the image-load path reads it to
     * decide whether billing's answer is already known.
     */
    private boolean mIsCheckSupportFinish = false;
    /**
     * Lets showNotSupportGoogleDialog appear at most once for this fragment, since both the setup
     * callbacks and the image-load path can reach it.
     */
    private boolean mIsFirst = true;
    /**
     * Reset to true in onCreate, cleared by onCreateView for an unsupported bean, and read by
     * onActivityCreated, which runs after onCreateView.
     */
    private boolean mFilterPackIsSupported;

    /**
     * Factory used when the caller already has the pack bean, so the header and price can be
     * filled before the details request returns.
     */
    public static SingleItemFragment getInstance(FilterPackBean filterPackBean,String className) {
        SingleItemFragment effectFragment = new SingleItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PACK_BEAN, filterPackBean);
        bundle.putString(ACTIVITY_NAME, className);
        effectFragment.setArguments(bundle);
        return effectFragment;
    }

    /**
     * Factory used when only the pack id is known; the bean is then built later from the server
     * details by setFilterPackBean.
     */
    public static SingleItemFragment getInstance(String packId, String className) {
        SingleItemFragment effectFragment = new SingleItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PACK_ID, packId);
        bundle.putString(ACTIVITY_NAME,className);
        effectFragment.setArguments(bundle);
        return effectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds "<app files dir>/effect/temp.jpg" as the location for the saved sample image; the
        // folder is created only when the image is saved.
        mDefaultPath = getActivity().getFilesDir().getAbsolutePath() + File.separator
            + "effect" + File.separator + "temp.jpg";
        // Half of the screen width left after subtracting a dimension, rounded; for example a 1080
        // px screen and a 120 px dimension give (1080 − 120) / 2 = 480.
        mItemWidth = Math.round((getResources().getDisplayMetrics().widthPixels -
            getResources().getDimension(R.dimen.store_item_weight)) / 2);
        mFilterPackBean = (FilterPackBean) getArguments().getSerializable(PACK_BEAN);
        mFilterPackId = getArguments().getString(PACK_ID);
        mClassName = getArguments().getString(ACTIVITY_NAME);
        // Billing setup starts here and completes asynchronously, reporting to onIabSetupFinished
        // or onIabServiceDisconnected through a listener that holds this fragment weakly.
        mIabHelper = new IabHelper(getActivity().getApplicationContext());
        mIabHelper.enableDebugLogging(true);
        mIabHelper.startSetup(new IabSetupConnListenerImpl(this));
        // Registered here on the activity and unregistered in onDestroy; the pair must stay
        // together or the activity keeps a receiver for a dead fragment.
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("down_progress");
        getActivity().registerReceiver(mReceiveBroadCast, filter);
        // Assumed supported until onCreateView checks the bean version.
        mFilterPackIsSupported = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so an unsupported pack version found there is reported here
        // once the activity exists; that dialog finishes the activity.
        if (!mFilterPackIsSupported) {
            showUpdateVersionDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of the layout file are not
        // applied from a container.
        View view = inflater.inflate(R.layout.composite_sdk_store_single_item_fragment, null);
        initView(view);
        // The id-only path goes straight to the details request; the bean path first fills the
        // header from the bean and checks its version locally, and skips the request for
        // unsupported versions.
        if (!TextUtils.isEmpty(mFilterPackId)) {
            loadData(mFilterPackId);
        } else {
            initData();
            if(FilterPackConstants.isFilterPackVersionSupported(mFilterPackBean)){
                loadData(mFilterPackBean.getPackId());
            } else {
                mFilterPackIsSupported = false;
            }
        }
        return view;
    }

    private void initView(View view) {
        mTitleView = (TextView) view.findViewById(R.id.store_single_title);
        mBackView = (ImageView) view.findViewById(R.id.store_single_back);
        mBackView.setOnClickListener(this);
        mFilterContextView = (TextView) view.findViewById(R.id.store_single_filter_context);
        mFilterCountView = (TextView) view.findViewById(R.id.store_single_filter_count);
        mFilterPriceView = (Button) view.findViewById(R.id.store_single_filter_price);
        mFilterPriceView.setOnClickListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.store_single_pager);
        // Every page change, whether from swiping or from a thumbnail tap, flows through here,
        // which keeps pager and strip selection in step.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The newly shown page is re-rendered first, then the old and new thumbnails are
                // redrawn and the strip scrolled.
                makeCurrentView(position);
                selectView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to three pages on each side of the current one alive, so nearby previews are
        // not re-inflated and re-rendered while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.store_single_recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mProcessAnimationView = (ProcessAnimationView) view.findViewById(R.id.store_progress_bar);
        mSelectedPhotoView = view.findViewById(R.id.store_single_photo);
        // Stays disabled until refreshData enables it, once the adapters and photo bitmaps exist.
        mSelectedPhotoView.setEnabled(false);
        mSelectedPhotoView.setOnClickListener(this);
        mProgressView = view.findViewById(R.id.progress_layout);
    }

    /**
     * Does nothing until a photo has been decoded. Otherwise it finds the current page by the
     * position tag set in instantiateItem and re-applies the filter at that position. The leading
     * entry has no effect and gets the plain bitmap.
     */
    private void makeCurrentView(int position) {
        if (mPageItem != null) {
            View itemView = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
            if (itemView != null) {
                CompositeEffect effect = mShopDetailsPagerAdapter.getData().get(position).getEffect();
                PhotoView imageView = (PhotoView) itemView.findViewById(R.id.store_single_filter_pager_icon);
                if (effect != null) {
                    imageView.setPath(mPageItem, effect);
                } else {
                    imageView.setImageBitmap(mPageItem.getBitmap());
                }
            }
        }
    }

    /**
     * Fills the header and price button from the bean. If a download of this pack is already
     * running, the progress view resumes from the download manager's current value instead of
     * starting at zero.
     */
    private void initData() {
        mTitleView.setText(mFilterPackBean.getPackName());
        mFilterContextView.setText(mFilterPackBean.getDesc());
        mFilterCountView.setText(getActivity().getResources().getString(R.string.store_filter_count, mFilterPackBean.getFilterCount()));
        updatePriceView();
        if (mFilterPackBean.isDownLoading()) {
            int progress = DownLoadManger.getInstance().getTaskProgress(mFilterPackBean.getPackId());
            mProcessAnimationView.setValue(progress);
        }
    }

    /**
     * Both the previously and the newly selected rows are rebound, so the selection frame moves
     * from one to the other; the selected position must be updated between the two notifications.
     */
    private void selectView(int position) {
        mShopDetailsAdapter.notifyItemChanged(mSelectPsition);
        mSelectPsition = position;
        mShopDetailsAdapter.notifyItemChanged(mSelectPsition);
        mLinearLayoutManager.scrollToPositionWithOffset(position, mItemWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the fragment lifecycle into the application-wide SDK manager; onPause does the
        // matching call.
        MainApplication.getApp().getGlobalSdkManager().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MainApplication.getApp().getGlobalSdkManager().onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase-flow results go to the billing helper first, and only when it set up
        // successfully; the photo check below runs for every result.
        if (mIabHelper != null && mIabInitialized) {
            mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        // A photo picked through PhotoActivity comes back under this result code with its path in
        // "photo_path"; an empty path or the photo already on screen is ignored.
        if (data != null && resultCode == PhotoActivity.STORE_PHOTO_PATH_RESULT_CODE) {
            String s = data.getStringExtra("photo_path");
            if (!TextUtils.isEmpty(s) && !s.equals(mSelectedPhotoPath)) {
                decodeFile(s);
            }
        }

    }

    /**
     * Decodes a photo file into the two preview items, downsampling it toward the pager size and
     * applying its EXIF rotation, then rebuilds both adapters' views and returns to the first
     * page. Files whose size cannot be read, or whose type is not JPEG or PNG, only produce a
     * blocking error dialog, and the current photo stays.
     */
    private void decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: reads size and MIME type without allocating pixels. A file
        // BitmapFactory cannot read leaves the sizes non-positive and lands in the error branch.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0 && isSupportMimeType(options.outMimeType)) {
            // The old bitmaps are recycled before being replaced; both items can wrap the same
            // bitmap, and recycling an already recycled bitmap has no effect.
            if (mPageItem != null) {
                Bitmap bitmap = mPageItem.getBitmap();
                bitmap.recycle();
            }
            if (mItem != null) {
                Bitmap bitmap = mItem.getBitmap();
                bitmap.recycle();
            }
            // Example with the pager 1080 wide and 1440 tall: width holds 1440 and height 1080. A
            // 3000 x 4000 photo gives wRatio = ceil(2.08) = 3 and hRatio = ceil(3.70) = 4.
            int width = mViewPager.getHeight();;
            int height = mViewPager.getWidth();
            int wRatio = (int) Math.ceil(options.outWidth / (double) width);
            int hRatio = (int) Math.ceil(options.outHeight / (double) height);
            // Subsampling happens only when both ratios exceed 1, using the larger one; in the
            // example above 4 is requested. A 2000 x 800 photo gives ratios 2 and 1, so it is
            // decoded at full size.
            if (wRatio > 1 && hRatio > 1) {
                if (wRatio > hRatio) {
                    options.inSampleSize = wRatio;
                } else {
                    options.inSampleSize = hRatio;
                }
            }
            options.inJustDecodeBounds = false;
            // Recorded before decoding, so later picks of this same path are skipped even by
            // onActivityResult.
            mSelectedPhotoPath = path;
            Bitmap decodedBitmap = BitmapFactory.decodeFile(mSelectedPhotoPath, options);
            // A non-zero EXIF orientation replaces the decoded bitmap with a rotated copy and
            // recycles the unrotated one, so previews show the photo upright.
            int rotate = Exif.getPhotoOrientation(mSelectedPhotoPath);

            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotate);
                Bitmap newBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                decodedBitmap.recycle();
                decodedBitmap = newBitmap;
            }
            String s = UUID.randomUUID().toString();
            // Picks the size given to the pager item by orientation: with the 1080 x 1440 pager
            // above, a portrait photo gets 1080 and a landscape or square one gets 1440.
            height = (options.outHeight > options.outWidth) ? height : width;
            mPageItem = new PhotoView.Item(decodedBitmap, s, height);
            // The thumbnail item wraps the same decoded bitmap but is sized to the strip's height.
            mItem = new PhotoView.Item(decodedBitmap, UUID.randomUUID().toString(), mRecyclerView.getHeight());
            mShopDetailsAdapter.notifyDataSetChanged();
            // The pager adapter returns POSITION_NONE for every page, so this rebuilds all live
            // pages with the new photo rather than keeping stale ones.
            mShopDetailsPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0, false);
        } else {
            // Not cancelable by back or outside touch; only the OK button closes it, and nothing
            // else changes.
            final CompositeSDKDialog dialog = new CompositeSDKDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.composite_sdk_crop_load_failed);
            dialog.setNegativeBtn(0, R.string.composite_sdk_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Only JPEG and PNG pass; a null type, which the bounds pass leaves for unrecognised files, is
     * rejected.
     */
    private static boolean isSupportMimeType(String mimeType) {
        return mimeType != null && (mimeType.equals("image/jpeg") || mimeType.equals("image/png"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_single_back:
                getActivity().onBackPressed();
                break;
            case R.id.store_single_photo:
                showSelectedPhotoWindow();
                break;
            case R.id.store_single_filter_price:
                // Taps are ignored while this pack downloads or before details arrive. State 2
                // starts a paid purchase, 0 a free download and 3 a restore of an owned product;
                // any other state, including 1 for an installed pack, does nothing.
                if (!mFilterPackBean.isDownLoading() && mFilterPackDetails != null) {
                    if (mFilterPackBean.getState() == 2) {
                        doPurchase();
                    } else if (mFilterPackBean.getState() == 0) {
                        doFreePurchase(mFilterPackDetails);
                    } else if (mFilterPackBean.getState() == 3) {
                        restorePurchasedProducts();
                    }
                }
                break;
        }
    }

    /**
     * Requests the pack details, validates them, then loads a pager-sized sample image. Once that
     * image arrives it builds both preview items, saves the image, and either fills the screen at
     * once or first asks billing which products are owned. Every failure branch only hides the
     * progress overlay or shows a dialog.
     */
    private void loadData(String packId) {
        // Offline, only a toast is shown; no progress overlay appears and the screen stays empty.
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, 1).show();
        } else {
            String userId = LoginManager.instance().getUserId();
            GetFilterInfoApi.getFilterPackDetails(packId, userId, new ApiCallback<FilterPackDetails>() {
                @Override
                public void onResponse(FilterPackDetails data, Object... params) {
                    // The response can arrive after the fragment has been detached, in which case
                    // it is dropped.
                    if(getActivity() != null) {
                        // Version support is checked before the effect list support; each failure
                        // ends in a dialog whose OK or cancel finishes the activity.
                        if(!FilterPackConstants.isFilterPackVersionSupported(data)){
                            dismissProgressDialog();
                            showUpdateVersionDialog();
                        } else if(!FilterPackConstants.isFilterPackEffectListSupported(data)){
                            dismissProgressDialog();
                            showAlgorithmNotSupportDialog();
                        } else {
                            mFilterPackDetails = data;
                            if (mFilterPackDetails.getFilters() != null) {
                                setFilterPackBean(mFilterPackDetails);
                                // leading entry without an effect shows the unfiltered photo
                                mFilterPackDetails.getFilters().add(0, new FilterBean());
                                initEffect(mFilterPackDetails.getFilters());
                                // Requests the sample image scaled to the pager, for example
                                // "<original>?imageView2/2/w/1080/h/1440" for a 1080 x 1440 pager.
                                String path = mFilterPackDetails.getOriginal() + "?imageView2/2/w/" + mViewPager.getWidth() + "/h/" + mViewPager.getHeight();
                                ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        if (getActivity() != null) {
                                            dismissProgressDialog();
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if(getActivity() != null) {
                                            // A load that reports completion without a bitmap is
                                            // treated like a failure: the overlay is hidden and
                                            // the screen stays empty.
                                            if(loadedImage == null){
                                                dismissProgressDialog();
                                            } else {
                                                int height = mViewPager.getHeight();
                                                int width = mViewPager.getWidth();
                                                // Sizes the pager item by orientation: a portrait or
                                                // square sample gets the pager width, a landscape
                                                // one the pager height.
                                                mPageItem = new PhotoView.Item(loadedImage, UUID.randomUUID().toString(), loadedImage.getWidth() <= loadedImage.getHeight() ? width : height);
                                                mItem = new PhotoView.Item(loadedImage, UUID.randomUUID().toString(), mRecyclerView.getHeight());
                                                // The sample becomes the photo on screen and is
                                                // saved as JPEG at quality 90 under mDefaultPath,
                                                // where the photo dialog's default option decodes it
                                                // again. A save failure is only logged and display
                                                // continues.
                                                mSelectedPhotoPath = mDefaultPath;
                                                FileUtils.checkFolder(new File(mDefaultPath).getParentFile());
                                                try {
                                                    FileUtils.saveBitmap(mDefaultPath, loadedImage, 90);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                // Installed or free packs, and packs whose billing
                                                // is not ready yet, fill the screen now. Otherwise
                                                // the owned-products query runs first, and its
                                                // callback calls refreshData after updating price
                                                // and state.
                                                if (!checkHasExist() && mIabInitialized && !mFilterPackBean.isFree()) {
                                                    getPurchasedProductsForRefresh(mFilterPackBean
                                                            .getProductIdGooglePlay());
                                                } else {
                                                    refreshData();
                                                }
                                                // Billing already answered without success, so a
                                                // paid pack cannot be bought here; the user is told
                                                // once.
                                                if (mIsCheckSupportFinish && !mIabInitialized && !mFilterPackBean.isFree()) {
                                                    showNotSupportGoogleDialog();
                                                }
                                                // Billing has not answered yet; this flag makes
                                                // onIabSetupFinished perform the deferred step when
                                                // it does.
                                                if (!mIsCheckSupportFinish) {
                                                    mIsLoadDataFinish = true;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        if(getActivity() != null) {
                                            dismissProgressDialog();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    dismissProgressDialog();
                }
            });
            // Shown after the request is sent; every completion path of the request hides it
            // again.
            showProgressDialog();
        }
    }

    /**
     * Derives the price button's text, visibility, enabled state and colours, and the progress
     * view's visibility, from the bean and billing readiness. It must be called again after any
     * change to state, downloading, price-pending or mIabInitialized.
     */
    private void updatePriceView() {
        String strPrice = FilterPackConstants.getStr(mFilterPackBean);
        // An empty price string hides the button but keeps its space in the layout.
        if (TextUtils.isEmpty(strPrice)) {
            mFilterPriceView.setVisibility(View.INVISIBLE);
        } else {
            mFilterPriceView.setVisibility(View.VISIBLE);
        }
        mFilterPriceView.setText(strPrice);
        // Disabled for a paid pack while billing is unavailable or its price is still pending, for
        // an installed pack, or during a download. For example, a paid pack in state 2 with
        // billing ready becomes enabled only after the price query clears the pending flag.
        mFilterPriceView.setEnabled(
            !((!mFilterPackBean.isFree() && (!mIabInitialized || mFilterPackBean.isGetPricestate())) ||
                mFilterPackBean.getState() == 1 ||
                mFilterPackBean.isDownLoading()));
        // Grey style for a paid pack when billing is unavailable, or when its price is pending and
        // it is not installed. Free packs and installed paid packs use white text on the normal
        // background.
        if (!mFilterPackBean.isFree() &&
            (!mIabInitialized || (mFilterPackBean.isGetPricestate() && mFilterPackBean.getState() != 1))
            ) {
            mFilterPriceView.setTextColor(getResources().getColor(R.color.store_price_orbid));
            mFilterPriceView.setBackgroundResource(R.drawable.store_price_bg_gray);
        } else {
            mFilterPriceView.setTextColor(Color.WHITE);
            mFilterPriceView.setBackgroundResource(R.drawable.store_price_bg);
        }
        if (mFilterPackBean.isDownLoading()) {
            mProcessAnimationView.setVisibility(View.VISIBLE);
        } else {
            mProcessAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe because callbacks may arrive before the view exists; it only toggles the
     * full-screen progress layout.
     */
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

    /**
     * Ignores taps within 400 ms of the previous one. It offers two choices: go back to the saved
     * sample image, or pick a new photo.
     */
    private void showSelectedPhotoWindow() {
        if (!ToolUtils.isFastDoubleClick(400) && mFilterPackBean != null && mItem.getBitmap() != null) {
            FilterSelectedPhotoDialog dialog = new FilterSelectedPhotoDialog(getActivity(), mDefaultPath);
            dialog.setOnSimpleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decodes the saved sample again only if another photo is on screen.
                    if (!mDefaultPath.equals(mSelectedPhotoPath)) {
                        decodeFile(mDefaultPath);
                    }
                }
            });
            dialog.setOnSelectedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo picker in store mode; the chosen path returns through
                    // onActivityResult.
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    intent.putExtra("is_from_store", true);
                    startActivityForResult(intent, SELECTED_PHOTO_REQUEST_CODE);
                }
            });
            dialog.show();
        }
    }

    /**
     * Calls getEffect on every filter, including the leading entry, on a separate thread. This
     * happens before the adapters call it on the main thread while binding.
     */
    private void initEffect(final List<FilterBean> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (list != null && !list.isEmpty()) {
                    for (FilterBean bean : list) {
                        bean.getEffect();
                    }
                }
            }
        }).start();
    }

    /**
     * Marks the pack as downloading and refreshes the button before enqueuing, so a second tap is
     * ignored and the button is disabled. It then starts the progress animation at 0 and
     * broadcasts the start, which this fragment's own receiver also hears.
     */
    private void doFreePurchase(FilterPackDetails filterPackDetails) {
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, 1).show();
        } else {
            mFilterPackBean.setIsDownLoading(true);
            updatePriceView();
            String userId = LoginManager.instance().getUserId();
            FreeTask task = new FreeTask();
            task.packId = filterPackDetails.getPackId();
            task.userId = userId;
            DownLoadManger.getInstance().addTask(getActivity(), task);
            mProcessAnimationView.showProgressAnimAndEnd(0);
            mProcessAnimationView.setVisibility(View.VISIBLE);
            sendBroadCast(mFilterPackBean.getPackId());
        }
    }

    /**
     * Launches the Play purchase flow for the pack's product. It does nothing when billing is not
     * ready, and only shows a toast while another billing operation is still running.
     */
    private void doPurchase() {
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, 1).show();
        } else if (mIabHelper != null && mIabInitialized) {
            if (mIabHelper.isAsyncInProgress()) {
                FilterPackConstants.showToastIab(getActivity());
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mFilterPackBean.getProductIdGooglePlay(), PURCHASE_REQUEST_CODE,
                    new IabPurchaseFinishedListenerImpl(this), "login user id //need to be replace");
            }
        }
    }

    /**
     * Records the setup outcome. If the sample image already loaded and the pack is paid and not
     * installed, it runs the step that the image-load path deferred. checkHasExist also sets state
     * 1 when the pack is found locally.
     */
    private void onIabSetupFinished(IabResult result) {
        mIabInitialized = result.isSuccess();
        mIsCheckSupportFinish = true;
        if (mIsLoadDataFinish && !checkHasExist() && !mFilterPackBean.isFree()) {
            if (mIabInitialized) {
                getPurchasedProductsForRefresh(mFilterPackBean.getProductIdGooglePlay());
            } else {
                showNotSupportGoogleDialog();
            }
        }
    }

    /**
     * A lost billing connection counts as billing unavailable; a paid, not-installed pack whose
     * data has loaded triggers the one-time warning.
     */
    private void onIabServiceDisconnected() {
        mIabInitialized = false;
        mIsCheckSupportFinish = true;
        if (mIsLoadDataFinish && !checkHasExist() && !mFilterPackBean.isFree()) {
            showNotSupportGoogleDialog();
        }
    }

    /**
     * Both a successful purchase and an already-owned response enqueue a PurchaseTask carrying the
     * Play signature data, and mark the pack as owned and downloading. Any other failure leaves
     * the screen unchanged.
     */
    private void onIabPurchaseFinished(IabResult result, Purchase purchase, IabHelper.SigPurchaseParam sigPurchaseParam) {
        if (getActivity() != null) {
            if (result.isFailure()) {
                // 7: the item is already owned, so it is downloaded like a fresh purchase
                if (result.getResponse() == 7) {
                    mFilterPackBean.setState(3);
                    mFilterPackBean.setIsDownLoading(true);
                    updatePriceView();
                    PurchaseTask purchaseTask = new PurchaseTask();
                    purchaseTask.packId = mFilterPackBean.getPackId();
                    purchaseTask.sku = sigPurchaseParam.sku;
                    purchaseTask.dataSignature = sigPurchaseParam.dataSignature;
                    purchaseTask.purchaseData = sigPurchaseParam.purchaseData;
                    DownLoadManger.getInstance().addTask(getActivity(), purchaseTask);
                    mProcessAnimationView.showProgressAnimAndEnd(0);
                    mProcessAnimationView.setVisibility(View.VISIBLE);
                    sendBroadCast(mFilterPackBean.getPackId());
                }
            } else {
                // Same steps as the already-owned branch: state 3, downloading, button refresh,
                // task, animation start and broadcast.
                mFilterPackBean.setState(3);
                mFilterPackBean.setIsDownLoading(true);
                updatePriceView();
                PurchaseTask purchaseTask = new PurchaseTask();
                purchaseTask.packId = mFilterPackBean.getPackId();
                purchaseTask.sku = sigPurchaseParam.sku;
                purchaseTask.dataSignature = sigPurchaseParam.dataSignature;
                purchaseTask.purchaseData = sigPurchaseParam.purchaseData;
                DownLoadManger.getInstance().addTask(getActivity(), purchaseTask);
                mProcessAnimationView.showProgressAnimAndEnd(0);
                mProcessAnimationView.setVisibility(View.VISIBLE);
                sendBroadCast(mFilterPackBean.getPackId());
            }
        }
    }

    /**
     * A successful owned-products query starts a RePurchaseTask with the product ids, receipts and
     * signatures from the query, under the current user id. The overlay is hidden either way.
     */
    private void onIabQueryPurchasedFinishedForRestore(IabResult result, Inventory inv, IabHelper.ListPurchaseParam listPurchaseParam, List<String> skus) {
        if (getActivity() != null) {
            if (result.isSuccess()) {
                mFilterPackBean.setState(3);
                mFilterPackBean.setIsDownLoading(true);
                updatePriceView();
                String userId = LoginManager.instance().getUserId();
                RePurchaseTask rePurchaseTask = new RePurchaseTask();
                rePurchaseTask.packId = mFilterPackBean.getPackId();
                rePurchaseTask.userId = userId;
                rePurchaseTask.paramPids = listPurchaseParam.paramPids;
                rePurchaseTask.paramReceipts = listPurchaseParam.paramReceipts;
                rePurchaseTask.paramSigs = listPurchaseParam.paramSigs;
                // Takes the first returned sku, since the query asked for this pack's single
                // product id.
                rePurchaseTask.sku = skus.get(0);
                DownLoadManger.getInstance().addTask(getActivity(), rePurchaseTask);
                mProcessAnimationView.showProgressAnimAndEnd(0);
                mProcessAnimationView.setVisibility(View.VISIBLE);
                sendBroadCast(mFilterPackBean.getPackId());
            }
            dismissProgressDialog();
        }
    }

    private void onIabQueryPurchasedFailedForRestore() {
        if (getActivity() != null) {
            dismissProgressDialog();
        }
    }

    /**
     * Fills the screen first, then copies the Play price of a matching sku and clears the
     * price-pending flag. The pack is marked owned (state 3) if its product id appears among the
     * owned skus, and the button is redrawn to match.
     */
    private void onIabQueryPurchasedFinishedForRefresh(IabResult result, Inventory inv,
                                                       IabHelper.ListPurchaseParam listPurchaseParam,
                                                       List<String> skuS) {
        if (getActivity() != null) {
            refreshData();
            if (inv != null) {
                List<SkuDetails> skuDetailsList = inv.getAllSkuDetails();
                for (SkuDetails sku : skuDetailsList) {
                    if (!TextUtils.isEmpty(mFilterPackBean.getProductIdGooglePlay()) && mFilterPackBean.getProductIdGooglePlay().equals(sku.getSku())) {
                        mFilterPackBean.setGooglePlayPrice(sku.getPrice());
                        mFilterPackBean.setIsGetPricestate(false);
                    }
                }
            }
            if (skuS != null && !skuS.isEmpty()) {
                for (String sku : skuS) {
                    if (!TextUtils.isEmpty(mFilterPackBean.getProductIdGooglePlay()) && mFilterPackBean.getProductIdGooglePlay().equals(sku)) {
                        mFilterPackBean.setState(3);
                    }
                }
            }
            updatePriceView();
        }
    }

    /**
     * The query failed, so the price stays pending; refreshData still fills the screen, and a paid
     * pack's button stays disabled and grey.
     */
    private void onIabQueryPurchasedFailedForRefresh() {
        if (getActivity() != null) {
            mFilterPackBean.setIsGetPricestate(true);
            refreshData();
        }
    }

    /**
     * Queries billing for this pack's single product id; the restore listener then starts the
     * re-download. Offline, busy-billing and not-ready cases are handled as in doPurchase.
     */
    private void restorePurchasedProducts() {
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, 1).show();
        } else if (mIabHelper != null && mIabInitialized) {
            if (mIabHelper.isAsyncInProgress()) {
                FilterPackConstants.showToastIab(getActivity());
            } else {
                showProgressDialog();
                String pid = mFilterPackBean.getProductIdGooglePlay();
                List<String> list = new ArrayList<String>();
                list.add(pid);
                mIabHelper.queryInventoryAsync(true, list,
                        new IabQueryInventoryListenerForRetore(this));
            }

        }
    }

    /**
     * Has no guards of its own; every caller checks that billing set up successfully first.
     */
    private void getPurchasedProductsForRefresh(String sku) {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        mIabHelper.queryInventoryAsync(true, skuList, new IabQueryInventoryListenerForRefresh(this));
    }

    @Override
    public void onDestroyView() {
        // Clears Glide's in-memory image cache when this view goes away.
        Glide.get(getActivity().getApplicationContext()).clearMemory();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate. Clearing the flag before disposing
        // stops later code paths from using the helper.
        getActivity().unregisterReceiver(mReceiveBroadCast);
        mIabInitialized = false;
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sends a "download" progress event with start and end 0 for the pack. Every receiver of
     * "down_progress", including this fragment's own, then shows the download starting.
     */
    private void sendBroadCast(String packId) {
        Intent intent = new Intent();
        intent.putExtra("down_progress_state", "down_progress_download");
        intent.putExtra("down_progress_pack_id", packId);
        intent.putExtra("down_progress_start", 0);
        intent.putExtra("down_progress_end", 0);
        intent.setAction("down_progress");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Used only on the id-only path, when no bean exists yet; a bean passed in by the caller is
     * never overwritten. The bean is built from the server details, and its initial state depends
     * on local installation, price and running downloads.
     */
    private void setFilterPackBean(FilterPackDetails details) {
        if (mFilterPackBean == null && details != null) {
            mFilterPackBean = new FilterPackBean();
            mFilterPackBean.setPackName(details.getPackName());

            mFilterPackBean.setCoverUrl(details.getCoverUrl());
            mFilterPackBean.setOriginal(details.getOriginal());
            mFilterPackBean.setDesc(details.getDesc());
            mFilterPackBean.setFilterBeans(details.getFilters());
            mFilterPackBean.setCreated(details.getCreated());
            mFilterPackBean.setIs_price(details.getIs_price());
            mFilterPackBean.setPackId(details.getPackId());
            mFilterPackBean.setDownloadCnt(String.valueOf(details.getDownloadCnt()));
            // The server price is formatted and prefixed with a dollar sign;
            // onIabQueryPurchasedFinishedForRefresh later replaces it with the Play store price
            // when one is returned.
            mFilterPackBean.setGooglePlayPrice("$" + FilterPackConstants.getFormatPrice(details.getGooglePlayPrice()));
            mFilterPackBean.setProductIdGooglePlay(details.getProductIdGooglePlay());
            // checkHasExist sets state 1 when the pack is installed. Otherwise free packs get
            // state 0, and paid packs get state 2 with the price marked pending until billing
            // answers.
            if (!checkHasExist()) {
                if (mFilterPackBean.isFree()) {
                    mFilterPackBean.setState(0);
                } else {
                    mFilterPackBean.setState(2);
                    mFilterPackBean.setIsGetPricestate(true);
                }
                // A task for this pack already in the download manager's list marks the bean as
                // downloading, so the button stays disabled and initData resumes the progress.
                ArrayList<Task> list = DownLoadManger.getInstance().getDownloadingList();
                if (list != null && !list.isEmpty()) {
                    for (Task task : list) {
                        if (task.packId.equals(mFilterPackBean.getPackId())) {
                            mFilterPackBean.setIsDownLoading(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the header, builds fresh strip and pager adapters over the same filter list, resets
     * the selection to the first entry and enables the photo button. It needs mFilterPackDetails
     * and the bean to be set.
     */
    private void refreshData() {
        initData();
        List<FilterBean> list = mFilterPackDetails.getFilters();
        mShopDetailsAdapter = new ShopDetailsAdapter(list);
        mRecyclerView.setAdapter(mShopDetailsAdapter);
        mSelectPsition = 0;
        mShopDetailsAdapter.notifyItemChanged(mSelectPsition);
        mShopDetailsPagerAdapter = new ShopDetailsPagerAdapter(list);
        mViewPager.setAdapter(mShopDetailsPagerAdapter);
        mSelectedPhotoView.setEnabled(true);
        dismissProgressDialog();
    }

    /**
     * Looks the pack id up among the locally installed effect packs. A match also sets the bean's
     * state to 1 as a side effect, so calling this can change the button state.
     */
    private boolean checkHasExist() {
        List<CompositeEffectPack> mLocalPacks = BeautyPresenter
                .getCompositeEffectPackList(
                        MainApplication.getAppContext());
        if (mLocalPacks != null && !mLocalPacks.isEmpty()) {
            for (CompositeEffectPack compositeEffectPack : mLocalPacks) {
                String key = compositeEffectPack.packKey;
                if (key.equals(mFilterPackBean.getPackId())) {
                    mFilterPackBean.setState(1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Warns that paid packs cannot be bought without Play billing. It is shown at most once, never
     * when the fragment was opened from StoreActivity, and skipped when detached.
     */
    private void showNotSupportGoogleDialog() {
        if (getActivity() != null && mIsFirst && !StoreActivity.class.getName().equals(mClassName)) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(getActivity());
            dialog.setMessage(R.string.store_not_support_google);
            dialog.setPositiveBtn(R.string.composite_sdk_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            mIsFirst = false;
        }
    }

    /**
     * OK starts the rating flow and finishes the activity; cancelling through back only finishes
     * it. The activity is captured up front, so both handlers act on it even if the fragment has
     * been detached.
     */
    private void showUpdateVersionDialog(){
        final Activity activity = getActivity();
        if(activity != null) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(getActivity());
            dialog.setMessage(R.string.store_update_appversion);
            dialog.setPositiveBtn(R.string.composite_sdk_ok,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    RatingController.startRating(activity);
                    activity.finish();
                }
            });
            dialog.setOnCancelListener(new UpdateDialogOnCancelListener(activity));
            dialog.show();
        }
    }

    /**
     * Shown when the pack uses effects this app cannot run; OK or cancel finishes the activity.
     */
    private void showAlgorithmNotSupportDialog(){
        final Activity activity = getActivity();
        if(activity != null) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(getActivity());
            dialog.setMessage(R.string.store_filter_alg_notsupport);
            dialog.setPositiveBtn(R.string.composite_sdk_ok,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            dialog.setOnCancelListener(new UpdateDialogOnCancelListener(activity));
            dialog.show();
        }
    }

    /**
     * Pager over the same filter list as the strip; each page shows the current photo rendered
     * through one filter.
     */
    class ShopDetailsPagerAdapter extends PagerAdapter {

        private List<FilterBean> mData;

        public ShopDetailsPagerAdapter(List<FilterBean> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            // Empty until refreshData supplies the list.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated without a parent and added to the container by hand, which
            // destroyItem undoes.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.composite_sdk_store_single_item_pager_item, null);
            PhotoView imageView = (PhotoView) itemView.findViewById(R.id.store_single_filter_pager_icon);
            FilterBean filterBean = mData.get(position);
            // Tagged with its position so makeCurrentView can find the page through
            // findViewWithTag.
            itemView.setTag(position);
            if (mPageItem != null) {
                if (filterBean.getEffect() != null) {
                    imageView.setDefaultImage(mPageItem,filterBean.getEffect());;
                } else {
                    imageView.setImageBitmap(mPageItem.getBitmap());
                }
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, so notifyDataSetChanged rebuilds all live pages;
            // decodeFile relies on this to show a new photo.
            return POSITION_NONE;
        }

        public List<FilterBean> getData() {
            return mData;
        }
    }

    /**
     * Thumbnail row; a tap moves the pager, and the pager's page-change listener then moves the
     * highlight.
     */
    class ShopDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PhotoView mImageView;
        /**
         * Adapter position captured at bind time and compared with the selected position on tap.
         */
        public int mPosition;
        public View selectedLayout;

        public ShopDetailsHolder(View itemView) {
            super(itemView);
            mImageView = (PhotoView) itemView.findViewById(R.id.store_single_filter_small_icon);
            selectedLayout = itemView.findViewById(R.id.select_frame);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps within 400 ms of the previous one, or while the strip's item animator runs, are
            // ignored.
            if (!ToolUtils.isFastDoubleClick(400) && !isRecyclerViewAnimaing()) {
                if (mPosition != mSelectPsition) {
                    // Jumps without animation, and onPageSelected fires only on an actual change,
                    // so tapping the selected thumbnail does nothing.
                    mViewPager.setCurrentItem(mPosition, false);
                }
            }
        }

        private boolean isRecyclerViewAnimaing() {
            return mRecyclerView != null && mRecyclerView.getItemAnimator() != null && mRecyclerView.getItemAnimator().isRunning();
        }
    }

    /**
     * Thumbnail strip over the shared filter list; the row at the selected position shows the
     * selection frame.
     */
    public class ShopDetailsAdapter extends RecyclerView.Adapter<ShopDetailsHolder> {

        private List<FilterBean> mData;

        public ShopDetailsAdapter(List<FilterBean> data) {
            this.mData = data;
        }

        @Override
        public ShopDetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.composite_sdk_store_single_item_rcycler_item, parent, false);
            return new ShopDetailsHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ShopDetailsHolder holder, int position) {
            FilterBean filterBean = mData.get(position);
            // Takes the holder's adapter position rather than the bind parameter; the two normally
            // match.
            holder.mPosition = holder.getAdapterPosition();
            if (mItem != null) {
                if (filterBean.getEffect() != null) {
                    holder.mImageView.setPath(mItem, filterBean.getEffect());
                } else {
                    holder.mImageView.setImageBitmap(mItem.getBitmap());
                }
            }
            if (position == mSelectPsition) {
                holder.selectedLayout.setVisibility(View.VISIBLE);
            } else {
                holder.selectedLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        /**
         * Returns null for an empty or missing list; otherwise the position must be within range.
         */
        public FilterBean getItem(int position) {
            return mData != null && !mData.isEmpty() ? mData.get(position) : null;
        }
    }

    /**
     * Follows download events for the pack shown here. "download" advances the progress animation
     * to the event's end value, "success" marks the pack installed and finishes the animation, and
     * "fail" clears downloading and hides the progress. Events for other packs, or arriving before
     * the bean exists, are ignored.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && mFilterPackBean != null) {
                String packId = intent.getStringExtra("down_progress_pack_id");
                String state = intent.getStringExtra("down_progress_state");
                if ("down_progress_download".equals(state)) {
                    if (!TextUtils.isEmpty(packId) && packId.equals(mFilterPackBean.getPackId())) {
                        int end = intent.getIntExtra("down_progress_end", 0);
                        mProcessAnimationView.showProgressAnimAndEnd(end);
                    }
                } else if ("down_progress_success".equals(state)) {
                    if (!TextUtils.isEmpty(packId) && packId.equals(mFilterPackBean.getPackId())) {
                        mFilterPackBean.setState(1);
                        mFilterPackBean.setIsDownLoading(false);
                        updatePriceView();
                        mProcessAnimationView.setFinish();
                    }
                } else if ("down_progress_fail".equals(state)) {
                    if (!TextUtils.isEmpty(packId) && packId.equals(mFilterPackBean.getPackId())) {
                        mFilterPackBean.setIsDownLoading(false);
                        updatePriceView();
                        mProcessAnimationView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment weakly, so a pending billing callback does not keep a destroyed fragment
     * alive; callbacks are dropped once it has been collected.
     */
    private static class IabSetupConnListenerImpl implements IabHelper.OnIabServiceConnListener {
        private WeakReference<SingleItemFragment> mFragmentWptr;

        public IabSetupConnListenerImpl(SingleItemFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabSetupFinished(result);
            }
        }

        @Override
        public void onIabServiceDisconnected() {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabServiceDisconnected();
            }
        }
    }

    /**
     * Forwards the owned-products query started by a restore to the restore handlers, holding the
     * fragment weakly.
     */
    private static class IabQueryInventoryListenerForRetore implements IabHelper
            .QueryInventoryFinishedListener {
        private WeakReference<SingleItemFragment> mFragmentWptr;

        public IabQueryInventoryListenerForRetore(SingleItemFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabPurchaseListFinished(IabResult result, Inventory inv,
                IabHelper.ListPurchaseParam filterData, List<String> skus) {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFinishedForRestore(result, inv,
                        filterData, skus);
            }
        }

        @Override
        public void onFail() {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFailedForRestore();
            }
        }
    }

    /**
     * Forwards the owned-products query made after the data loads to the refresh handlers, holding
     * the fragment weakly.
     */
    private static class IabQueryInventoryListenerForRefresh implements IabHelper.QueryInventoryFinishedListener {

        private WeakReference<SingleItemFragment> mFragmentWptr;

        public IabQueryInventoryListenerForRefresh(SingleItemFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabPurchaseListFinished(IabResult result, Inventory inv,
                                              IabHelper.ListPurchaseParam filterData,
                                              List<String> skus) {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFinishedForRefresh(result, inv, filterData, skus);
            }
        }

        @Override
        public void onFail() {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFailedForRefresh();
            }
        }
    }

    /**
     * Forwards the purchase-flow result to the fragment, holding it weakly.
     */
    private static class IabPurchaseFinishedListenerImpl implements IabHelper.OnIabPurchaseFinishedListener {
        private WeakReference<SingleItemFragment> mFragmentWptr;

        public IabPurchaseFinishedListenerImpl(SingleItemFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info, IabHelper.SigPurchaseParam sigPurchaseParam) {
            SingleItemFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabPurchaseFinished(result, info, sigPurchaseParam);
            }
        }
    }

    /**
     * Cancelling the update or unsupported-effects dialog, for example with back, closes it and
     * finishes the activity, just as OK does.
     */
    private static class UpdateDialogOnCancelListener implements DialogInterface.OnCancelListener {

        WeakReference<Activity> mActivityWptr;

        UpdateDialogOnCancelListener(Activity activity){
            mActivityWptr = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Activity activity = mActivityWptr.get();
            if(activity != null) {
                dialog.dismiss();
                activity.finish();
            }
        }
    }
}
