/*
 * Shows a paged store of filter packs and lets the user download free packs, buy paid ones through
 * Google Play in-app billing, and restore earlier purchases. Each page fetched from the server is
 * filtered and given a state code (0 free, 2 paid and not owned, 3 owned but not installed, 1
 * installed), then overlaid with locally installed packs and running downloads. That state is then
 * refined by a Google Play inventory query. mData backs the list adapter and every lookup. Billing
 * calls go through mQueue so only one IabHelper request runs at a time, and each billing callback
 * calls startQueue to start the next one. Download progress arrives by broadcast, and the first 30
 * entries are cached in SQLite between fragment instances.
 */
package us.renbenix.mix.modules.filterstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.filterstore.download.DownLoadManger;
import us.renbenix.mix.modules.filterstore.download.DownLoadService;
import us.renbenix.mix.modules.filterstore.download.FreeTask;
import us.renbenix.mix.modules.filterstore.download.ListRePurchaseTask;
import us.renbenix.mix.modules.filterstore.download.PurchaseTask;
import us.renbenix.mix.modules.filterstore.download.RePurchaseTask;
import us.renbenix.mix.modules.filterstore.download.Task;
import us.renbenix.mix.modules.filterstore.view.LoadMoreRecyclerView;
import us.renbenix.mix.modules.landingpage.advertisement.AdvConstants;
import us.renbenix.mix.modules.landingpage.advertisement.BannerAdapter;
import us.renbenix.mix.modules.landingpage.advertisement.BannerView;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.rating.RatingController;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.network.GetFilterInfoApi;
import us.renbenix.mix.toolkit.network.bean.FilterBasicBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackList;
import us.renbenix.mix.toolkit.purchase.util.IabHelper;
import us.renbenix.mix.toolkit.purchase.util.IabResult;
import us.renbenix.mix.toolkit.purchase.util.Inventory;
import us.renbenix.mix.toolkit.purchase.util.Purchase;
import us.renbenix.mix.toolkit.purchase.util.SkuDetails;
import us.renbenix.mix.widget.CompositeSDKDialog;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.ProcessAnimationView;

/**
 * Lifecycle order matters here. onCreate restores the cached list, registers the progress receiver
 * and creates the IabHelper. onCreateView builds the views and schedules the first fetch. onStart
 * connects billing. onDestroy releases the receiver and billing, then writes the list back to the
 * database.
 */
public class StoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed when opening the pack detail screen. onActivityResult takes no action for this code.
     */
    private static final int INFO_REQUEST_CODE = 2;
    /**
     * Broadcast action registered in onCreate. The DOWN_PROGRESS_* keys below name the extras that
     * ReceiveBroadCast reads from it.
     */
    public static final String DOWN_PROGRESS = "down_progress";
    public static final String DOWN_PROGRESS_START = "down_progress_start";
    public static final String DOWN_PROGRESS_END = "down_progress_end";
    public static final String DOWN_PROGRESS_STATE = "down_progress_state";
    public static final String DOWN_PROGRESS_PACK_ID = "down_progress_pack_id";
    public static final String DOWN_PROGRESS_SKU_ID = "down_progress_sku_id";
    /**
     * Values of the DOWN_PROGRESS_STATE extra. ReceiveBroadCast compares against them with equals,
     * so an unknown or missing state is ignored.
     */
    public static final String DOWN_PROGRESS_STATE_DOWNLOAD = "down_progress_download";
    public static final String DOWN_PROGRESS_STATE_SUCCESS = "down_progress_success";
    public static final String DOWN_PROGRESS_STATE_FAIL = "down_progress_fail";
    /**
     * Page size for every server request and also the maximum number of rows saveDataForDB writes.
     * A page holding exactly this many raw entries is taken to mean more may follow.
     */
    public static final int FILTERS_LIMIT = 30;

    /**
     * Kinds of queued billing work. startQueue uses the type to decide which method to call again
     * once IabHelper is free.
     */
    public static final int GOOGLE_TASK_TYPE_QUERY = 0;
    public static final int GOOGLE_TASK_TYPE_BUY = 1;
    public static final int GOOGLE_TASK_TYPE_PURCHASED = 2;
    public static final int GOOGLE_TASK_TYPE_PURCHASED_ALL = 3;
    /**
     * Argument key read in onCreate. When true, a restore of all purchases is started as soon as
     * billing setup succeeds.
     */
    public static String RESTORE_PURCHASE = "restore_purchase";
    private static final int PURCHASE_REQUEST_CODE = 1;
    private static final String TAG = StoreFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mBuyBackView;
    private ImageView mBackView;
    private ReceiveBroadCast mReceiveBroadCast;
    private LoadMoreRecyclerView mRecyclerView;
    private ShopItemAdapter mShopItemAdapter;
    /**
     * Single source for the adapter and for getFilterPackBean. A pull-down refresh replaces its
     * contents, a load-more appends to it, and FindBean.index values are positions in this list.
     */
    private List<FilterPackBean> mData = new ArrayList<>();
    /**
     * Bean of the row tapped most recently, set in ShopItemHolder.onClick.
     * onIabQueryPurchasedFinishedForRestoreSingle reads its pack id.
     */
    private FilterPackBean packBean;
    private IabHelper mIabHelper;
    /**
     * True only after setup reports success. It is cleared on service disconnect and in onDestroy,
     * and every billing call checks it first.
     */
    private boolean isIabInitialized = false;
    /**
     * Billing requests that arrived while IabHelper was busy with another async call. startQueue
     * replays them one at a time.
     */
    private BlockingDeque<GoogleTask> mQueue;
    private BannerView mPhotosContainer;
    private BannerAdapter mBannerAdapter;
    /**
     * Consumed once: onIabSetupFinished resets it to false before deciding whether to restore.
     */
    private boolean mIsRestore = false;
    private View mProgressView;
    /**
     * Set when a page arrived before billing setup had finished. onIabSetupFinished checks it and
     * then runs checkState on mData.
     */
    private boolean mIsLoadDataFinish = false;
    /**
     * False while billing setup is pending. Page callbacks read it to choose between querying
     * prices now or deferring the query.
     */
    private boolean mIsCheckSupportFinish = false;
    /**
     * Keeps the "Google Play not supported" dialog to a single showing per fragment instance, even
     * if setup fails and the service later disconnects.
     */
    private boolean mIsFirst = true;

    /**
     * store 数据库操作
     */
    private CompositeModelHelper mDBHelper;

    /**
     * Plain factory. Callers add a Bundle holding RESTORE_PURCHASE themselves if a restore is
     * wanted.
     */
    public static StoreFragment getInstance() {
        return new StoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 恢复店面数据
        mDBHelper = new CompositeModelHelper(MainApplication.getAppContext());
        // Fills the list from the cache before any network call, so the first layout shows the
        // last saved store rather than an empty list.
        ArrayList<FilterPackBean> list = queryForDB(mDBHelper.getWritableDatabase());
        mData.clear();
        mData.addAll(list);

        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWN_PROGRESS);
        // Registered on the activity in onCreate and unregistered in onDestroy, so progress
        // updates keep arriving while the view is destroyed and recreated.
        getActivity().registerReceiver(mReceiveBroadCast, filter);
        Bundle data = getArguments();
        // A missing argument Bundle means no automatic restore.
        mIsRestore = (data == null) ? false : data.getBoolean(RESTORE_PURCHASE);
        // Created here, before billing setup can start in onStart, because checkState and
        // startQueue touch it without a null check.
        mQueue = new LinkedBlockingDeque<>();

        /**
         * 初始化IAB帮助
         */
        initIab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The container only decides placement when the fragment
        // manager attaches the returned view.
        View view = inflater.inflate(R.layout.composite_sdk_store_fragment, null);
        initView(view);
        // The first fetch is posted 250 ms later on the refresh layout. That view exists by now
        // because initView has just assigned mSwipeRefreshLayout.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullDownLoadData();
            }
        }, 250);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup runs only while billing is not yet connected. Clearing mIsCheckSupportFinish makes
        // any page that arrives during setup defer its price query instead of calling checkState
        // too early.
        if (!isIabInitialized) {
            mIsCheckSupportFinish = false;
            mIabHelper.startSetup(new IabSetupConnListenerImpl(this));
        }

    }

    /**
     * Wires the banner, back and restore buttons, the list with its load-more hook, and the
     * pull-to-refresh colours.
     */
    private void initView(View view) {
        mPhotosContainer = (BannerView) view.findViewById(R.id.store_advertisement_container);
        initTitleViewLayout();
        mProgressView = view.findViewById(R.id.progress_layout);
        mBackView = (ImageView) view.findViewById(R.id.store_back);
        mBackView.setOnClickListener(this);

        mBuyBackView = view.findViewById(R.id.store_buy_back);
        // Restore stays disabled until onIabSetupFinished reports success.
        mBuyBackView.setEnabled(false);
        mBuyBackView.setOnClickListener(this);
        mShopItemAdapter = new ShopItemAdapter();

        mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.store_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, the frequent notifyItemChanged calls during downloads rebind rows
        // without a change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mShopItemAdapter);
        // Load-more is skipped while a pull-down refresh is running. The refresh is about to
        // replace mData, and pullUpLoadData uses mData.size() as its offset.
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    pullUpLoadData();
                }
            }
        });
        // Shows the rows restored from the database at once.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // Assigned after the load-more listener is set. That listener reads this field only when
        // it fires, by which time the assignment has run.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_swipe);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_theme_color_press));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownLoadData();
            }
        });

    }

    /**
     * Uses the application context, so the helper does not hold on to the activity. dispose is
     * called on it in onDestroy.
     */
    private void initIab() {
        /**
         * 获取IabHelper对象
         */
        mIabHelper = new IabHelper(getActivity().getApplicationContext());
        /**
         * 开启调试日志
         */
        mIabHelper.enableDebugLogging(true);
    }

    /**
     * Setup result handler. It marks setup finished, records success, and on failure disables
     * restore and shows the one-time dialog. On success it enables restore, runs a requested
     * restore unless downloads are active, and runs a deferred checkState. Nothing touches the
     * views once the fragment is detached.
     */
    private void onIabSetupFinished(IabResult result) {
        mIsCheckSupportFinish = true;
        isIabInitialized = result.isSuccess();
        if (getActivity() != null) {
            if (!result.isSuccess()) {
                //IAB服务配置失败，检查结果
                mBuyBackView.setEnabled(false);
                showNotSupportGoogleDialog();
            } else {
                //IAB服务配置完成，现在可以与iabHelper交互了。
                mBuyBackView.setEnabled(true);
                if (mIsRestore) {
                    mIsRestore = false;
                    // The same guard as the restore button: no restore while DownLoadManger has
                    // tasks or the service counter is non-zero. Returning here also skips the
                    // deferred checkState below.
                    if (DownLoadManger.getInstance().hasTask() || DownLoadService.sOutstanding.get() != 0) {
                        MixToast.makeToast(getActivity(), R.string.store_restore_is_downloading, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        restoreAllPurchasedProducts();
                    }
                }
                // A page loaded before setup finished gets its price and ownership query now,
                // using the whole of mData.
                if (mIsLoadDataFinish) {
                    checkState(mData);
                }
            }
        }
    }

    /**
     * A lost service connection is treated like a failed setup, so later billing calls are skipped
     * until onStart runs setup again.
     */
    private void onIabServiceDisconnected() {
        mIsCheckSupportFinish = true;
        isIabInitialized = false;
        if (getActivity() != null) {
            mBuyBackView.setEnabled(false);
            showNotSupportGoogleDialog();
        }
    }

    private void initTitleViewLayout() {
        // 设置广告区域
        int phoneWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The banner height is two thirds of the screen width, for example 1080 px wide gives
        // Math.round(720.0) = 720 px.
        int height = Math.round(phoneWidth * 2f / 3f);
        ViewGroup.LayoutParams params = mPhotosContainer.getLayoutParams();
        params.height = height;
        mPhotosContainer.setLayoutParams(params);
        mPhotosContainer.setAutoScroll(true);
        final int screenWidth = -1;
        final int screenHeight = -1;
        mBannerAdapter = new BannerAdapter(getActivity(), screenWidth, screenHeight, AdvConstants.STORE_BANNER_AREA);
        mPhotosContainer.setAdapter(mBannerAdapter);

    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so only its OK button closes it.
     */
    private void showNotSupportGoogleDialog() {
        if (mIsFirst) {
            final CompositeSDKDialog dialog = new CompositeSDKDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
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
     * Static so it can be called with any activity. Its OK button calls
     * RatingController.startRating and then closes the dialog.
     */
    public static void showUpdateVersionDialog(final Activity activity) {
        final CompositeSDKDialog dialog = new CompositeSDKDialog(activity);
        dialog.setMessage(R.string.store_update_appversion);
        dialog.setPositiveBtn(R.string.composite_sdk_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RatingController.startRating(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The same flow as showUpdateVersionDialog, with the unsupported-algorithm message.
     */
    public static void showAlgorithmNotSupportDialog(final Activity activity){
        final CompositeSDKDialog dialog = new CompositeSDKDialog(activity);
        dialog.setMessage(R.string.store_filter_alg_notsupport);
        dialog.setPositiveBtn(R.string.composite_sdk_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RatingController.startRating(activity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The restore button goes through the same in-progress download guard used by
     * onIabSetupFinished.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.store_back:
                getActivity().onBackPressed();
                break;
            case R.id.store_buy_back:
                if (DownLoadManger.getInstance().hasTask() || DownLoadService.sOutstanding.get() != 0) {
                    MixToast.makeToast(getActivity(), R.string.store_restore_is_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    restoreAllPurchasedProducts();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops Glide's memory cache of cover bitmaps once the list view is gone.
        Glide.get(getActivity().getApplicationContext()).clearMemory();
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop receiving broadcasts, mark billing unusable and dispose the helper,
        // then save mData. The database is closed only after saveDataForDB has finished.
        getActivity().unregisterReceiver(mReceiveBroadCast);
        isIabInitialized = false;
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
        saveDataForDB(mDBHelper.getWritableDatabase(), mData);
        mDBHelper.close();
        super.onDestroy();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INFO_REQUEST_CODE:

                break;
            case PURCHASE_REQUEST_CODE:
                /**
                 * 回传结果给IabHelper处理
                 */
                if (mIabHelper != null && isIabInitialized) {
                    // Only results for PURCHASE_REQUEST_CODE are forwarded, so IabHelper can
                    // finish the flow started by launchPurchaseFlow. If the helper is disposed or
                    // disconnected, the result is dropped.
                    mIabHelper.handleActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Requests the first page (offset 0, FILTERS_LIMIT entries). Without a connection it shows a
     * toast and stops the spinner. mIsLoadDataFinish is cleared so a stale deferral does not
     * trigger checkState.
     */
    private void pullDownLoadData() {
        if (getActivity() != null && !NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            mIsLoadDataFinish = false;
            // An empty user id is sent when no user is logged in or the user has no info.
            String id = "";
            User user = LoginManager.instance().getUser();
            if (user != null && user.getInfo() != null) {
                id = user.getInfo().userId;
            }
            GetFilterInfoApi.getFilterPackList("", 0, FILTERS_LIMIT, id, new PullDownLoadDataCallbackImpl(this));

        }

    }

    /**
     * Holds the fragment weakly so a pending request neither keeps it alive nor touches it once it
     * has been collected.
     */
    private static class PullDownLoadDataCallbackImpl implements ApiCallback<FilterPackList> {

        private WeakReference<StoreFragment> mFragmentWptr;

        public PullDownLoadDataCallbackImpl(StoreFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(FilterPackList data, Object... otherData) {
            StoreFragment storeFragment = mFragmentWptr.get();
            if (storeFragment != null) {
                if (data != null) {
                    List<FilterPackBean> finalList = data.getFilterPackoList();
                    // The decision uses the raw page size, before filtering. For example, 30
                    // entries with 3 unshelved still enables auto load-more, while 12 entries
                    // disables it.
                    if (finalList.size() != FILTERS_LIMIT) {
                        storeFragment.mRecyclerView.setAutoLoadMoreEnable(false);
                    } else {
                        storeFragment.mRecyclerView.setAutoLoadMoreEnable(true);
                    }
                    // Order matters. The filters drop entries, initPackState sets the base 0 or 2,
                    // addDownLoadState then overrides installed packs to 1, and checkDownloading
                    // flags running downloads. Calling initPackState last would overwrite the 1.
                    finalList = storeFragment.removeUnShelve(finalList);
                    finalList = storeFragment.removeUnsupportedPack(finalList);
                    storeFragment.initPackState(finalList);

                    storeFragment.addDownLoadState(finalList);
                    storeFragment.checkDownloading(finalList);
                    // A refresh replaces the list instead of merging it, so load-more offsets
                    // restart from this page.
                    storeFragment.mData.clear();
                    storeFragment.mData.addAll(finalList);
                    storeFragment.mRecyclerView.getAdapter().notifyDataSetChanged();

                    // Billing is queried for this page only when setup has already finished.
                    // Otherwise the query is deferred to onIabSetupFinished.
                    if (storeFragment.mIsCheckSupportFinish) {
                        storeFragment.checkState(finalList);
                    } else {
                        //如果在isIabInitialized之前执行，则存下来延迟查询
                        storeFragment.mIsLoadDataFinish = true;
                    }
                }
                // The spinner stops even when the response carried no data.
                storeFragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError(String error) {
            StoreFragment storeFragment = mFragmentWptr.get();
            if (storeFragment != null) {
                storeFragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * The offset is the current number of displayed entries. For example, after a first page kept
     * all 30, the next request asks for offset 30, limit 30.
     */
    private void pullUpLoadData() {
        if (getActivity() != null && !NetworkUtils.hasInternet(getActivity())) {
            // Ends the load-more state with false when there is no connection, so the list can try
            // again later.
            mRecyclerView.notifyMoreFinish(false);
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
        } else {
            String id = "";
            User user = LoginManager.instance().getUser();
            if (user != null && user.getInfo() != null) {
                id = user.getInfo().userId;
            }
            GetFilterInfoApi.getFilterPackList("", mData.size(), FILTERS_LIMIT, id, new PullUpLoadDataCallbackImpl(this));
        }
    }

    /**
     * Appends a page instead of replacing mData. Like the pull-down callback, it goes through the
     * weak reference.
     */
    private static class PullUpLoadDataCallbackImpl implements ApiCallback<FilterPackList> {

        private WeakReference<StoreFragment> mFragmentWptr;

        public PullUpLoadDataCallbackImpl(StoreFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(FilterPackList data, Object... otherData) {
            StoreFragment storeFragment = mFragmentWptr.get();
            if (storeFragment != null) {
                boolean isFinish = false;
                if (data != null) {
                    List<FilterPackBean> finalList = data.getFilterPackoList();
                    // True only when the raw page held exactly FILTERS_LIMIT entries, for example
                    // 30 gives true and 7 gives false.
                    if (finalList.size() == FILTERS_LIMIT) {
                        isFinish = true;
                    }

                    finalList = storeFragment.removeUnShelve(finalList);
                    finalList = storeFragment.removeUnsupportedPack(finalList);
                    // Same order as the pull-down path, so installed and downloading flags
                    // override the base price state.
                    storeFragment.initPackState(finalList);
                    storeFragment.addDownLoadState(finalList);
                    storeFragment.checkDownloading(finalList);
                    storeFragment.mData.addAll(finalList);
                    if (storeFragment.mIsCheckSupportFinish) {
                        storeFragment.checkState(finalList);
                    } else {
                        //如果在isIabInitialized之前执行，则存下来延迟查询
                        storeFragment.mIsLoadDataFinish = true;
                    }
                }
                // Runs for any response, including null data, so the load-more state is always
                // ended.
                storeFragment.mRecyclerView.notifyMoreFinish(isFinish);
            }
        }

        @Override
        public void onError(String error) {
            StoreFragment storeFragment = mFragmentWptr.get();
            if (storeFragment != null) {
                storeFragment.mRecyclerView.notifyMoreFinish(false);
            }
        }
    }

    /**
     * Inner class that reads mData and the billing flags of the enclosing fragment, so it must
     * only be used while the fragment is attached.
     */
    public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemHolder> {

        @Override
        public ShopItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.composite_sdk_store_item_list_item, parent, false);
            //改变高度
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            // Each row is given the same two-thirds-of-width height as the banner, for example 720
            // px on a 1080 px wide screen.
            int height = Math.round(width * 2f / 3f);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);

            return new ShopItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ShopItemHolder holder, int position) {
            FilterPackBean bean = mData.get(position);
            // The bean is stored on the row so ShopItemHolder.onClick can find which pack was
            // tapped without a position lookup.
            holder.mMainView.setTag(bean);
            holder.mNameView.setText(bean.getPackName());
            holder.mCountView.setText(getActivity().getResources().getString(R.string.store_filter_count, bean.getFilterCount()));
            Glide.with(getActivity()).load(bean.getCoverUrl()).asBitmap().animate(R.anim.fade).placeholder(new ColorDrawable(getResources().getColor(R.color.app_theme_color_focus))).into(holder.mImageView);
            // The buy button is disabled for installed or downloading packs, and for paid packs
            // while billing is down or the Google price has not arrived. For example, a paid pack
            // with state 2 and isGetPricestate false after a refresh query is enabled. The same
            // pack before that query is disabled.
            if ((!bean.isFree() && (!isIabInitialized || bean.isGetPricestate())) || bean.getState() == 1 || bean.isDownLoading()) {
                holder.mPriceButton.setEnabled(false);
            } else {
                holder.mPriceButton.setEnabled(true);
            }
            holder.mPriceButton.setTextString(FilterPackConstants.getStr(bean));

            // Free packs, and with billing ready any pack with a fetched price or state 1, get the
            // white-on-coloured style. Everything else gets the grey style.
            if (bean.isFree() || (isIabInitialized && (!bean.isGetPricestate() || bean.getState() == 1))) {
                holder.mPriceButton.setTextColor(Color.WHITE);
                holder.mPriceButton.setBackgroundResource(R.drawable.store_price_bg);
            } else {
                holder.mPriceButton.setTextColor(getResources().getColor(R.color.store_price_orbid));
                holder.mPriceButton.setBackgroundResource(R.drawable.store_price_bg_gray);

            }
            // Download progress is read from DownLoadManger on each bind, so a rebind caused by
            // notifyItemChanged shows the current percentage.
            if (bean.isDownLoading()) {
                int progress = DownLoadManger.getInstance().getTaskProgress(bean.getPackId());
                holder.mPriceButton.setTextValue(progress);
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, though mData is initialised at declaration.
            return mData == null ? 0 : mData.size();
        }
    }

    /**
     * Returns a new list without unshelved packs and leaves the input untouched.
     */
    private List<FilterPackBean> removeUnShelve(List<FilterPackBean> beans){
        List<FilterPackBean> finalList = new ArrayList<>();
        for(FilterPackBean filterPackBean : beans){
            if(!filterPackBean.isUnShelve()){
                finalList.add(filterPackBean);
            }
        }
        return finalList;
    }


    /**
     * Packs with a null filter list are always dropped. A pack whose version is unsupported is
     * kept, so tapping it shows the update dialog. A supported-version pack is kept only if its
     * effect list is supported.
     */
    private List<FilterPackBean> removeUnsupportedPack(List<FilterPackBean> beans){
        List<FilterPackBean> finalList = new ArrayList<>();

        for(FilterPackBean filterPackBean : beans){
            List<FilterBasicBean> list = filterPackBean.getFilters();
            if (list != null) {
                if(!FilterPackConstants.isFilterPackVersionSupported(filterPackBean)) {
                    finalList.add(filterPackBean);
                } else if (FilterPackConstants.isFilterPackEffectListSupported(filterPackBean)){
                    finalList.add(filterPackBean);
                }
            }
        }
        return finalList;
    }

    /**
     * Paid packs start at state 2 with the server price reformatted and prefixed with "$".
     * isGetPricestate true marks the price as not yet replaced by a Google Play price.
     * onIabQueryPurchasedFinishedForRefresh clears the flag when SkuDetails arrive.
     */
    private void initPackState(List<FilterPackBean> beans) {
        for (FilterPackBean bean : beans) {
            if (bean.isFree()) {
                bean.setState(0);
            } else {
                bean.setState(2);
                bean.setGooglePlayPrice("$" + FilterPackConstants.getFormatPrice(bean.getGooglePlayPrice()));
                bean.setIsGetPricestate(true);
            }
        }
    }

    /**
     * For each installed composite pack, the first bean with the same pack id is set to state 1.
     * The loop does nothing if either list is null or empty.
     */
    private void addDownLoadState(List<FilterPackBean> list) {
        List<CompositeEffectPack> mLocalPacks = BeautyPresenter.getCompositeEffectPackList(MainApplication.getAppContext());
        if (mLocalPacks != null && mLocalPacks.size() != 0 && list != null && list.size() != 0) {
            for (CompositeEffectPack compositeEffectPack : mLocalPacks) {
                String localPackId = compositeEffectPack.packKey;
                for (FilterPackBean bean : list) {
                    if (localPackId.equals(bean.getPackId())) {
                        bean.setState(1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks every bean whose pack id matches a running download task. There is no break, so
     * duplicate pack ids are all flagged.
     */
    private void checkDownloading(List<FilterPackBean> list) {
        ArrayList<Task> downloadingList = DownLoadManger.getInstance().getDownloadingList();
        if (downloadingList != null && !downloadingList.isEmpty()) {
            for (Task task : downloadingList) {
                for (FilterPackBean bean : list) {
                    if (task.packId.equals(bean.getPackId())) {
                        bean.setIsDownLoading(true);
                    }
                }
            }
        }
    }

    /**
     * The row and its price button share one listener, and the view id picks the action. The bean
     * comes from the row tag set in onBindViewHolder.
     */
    class ShopItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mMainView;
        public ImageView mImageView;
        public TextView mNameView;
        public TextView mCountView;
        public ProcessAnimationView mPriceButton;

        public ShopItemHolder(View view) {
            super(view);
            mMainView = view;
            mImageView = (ImageView) view.findViewById(R.id.store_filter_icon);
            mNameView = (TextView) view.findViewById(R.id.store_filter_name);
            mCountView = (TextView) view.findViewById(R.id.store_filter_count);
            mPriceButton = (ProcessAnimationView) view.findViewById(R.id.store_filter_price);
            mMainView.setOnClickListener(this);
            mPriceButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            packBean = (FilterPackBean) mMainView.getTag();
            switch (v.getId()) {
                // A row tap opens the details screen only for supported pack versions. Otherwise
                // it asks the user to update.
                case R.id.store_filter_mian:
                    if(!FilterPackConstants.isFilterPackVersionSupported(packBean)) {
                        showUpdateVersionDialog(getActivity());
                    } else {
                        SingleItemActivity.toEffectShopDetailsActivity(StoreFragment.this, packBean, INFO_REQUEST_CODE);
                    }
                    break;
                case R.id.store_filter_price:
                    FilterPackBean bean = packBean;
                    // Taps during a download are ignored. State 2 buys, 0 downloads for free, 3
                    // restores the purchase, and 1 (installed) does nothing.
                    if (!bean.isDownLoading()) {
                        if(!FilterPackConstants.isFilterPackVersionSupported(bean)) {
                            showUpdateVersionDialog(getActivity());
                        } else if (bean.getState() == 2) {
                            doPurchase(bean);
                        } else if (bean.getState() == 0) {
                            doFreePurchase(bean);
                        } else if (bean.getState() == 3) {
                            restoreSinglePurchasedProducts(bean);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Updates the matching row from download progress broadcasts. When the row is on screen its
     * button is animated directly, otherwise the item is rebound later.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                // Null when the broadcast has no pack id or the pack is not in the current list.
                FindBean find = null;
                String packId = intent.getStringExtra(DOWN_PROGRESS_PACK_ID);
                if (!TextUtils.isEmpty(packId)) {
                    find = getFilterPackBeanByPackId(packId);
                }
                String state = intent.getStringExtra(DOWN_PROGRESS_STATE);
                if (DOWN_PROGRESS_STATE_DOWNLOAD.equals(state)) {
                    if (find != null) {
                        find.filterPackBean.setIsDownLoading(true);
                        ProcessAnimationView view = findViewByPosition(find.index);
                        if (view != null) {
                            int start = intent.getIntExtra(DOWN_PROGRESS_START, 0);
                            int end = intent.getIntExtra(DOWN_PROGRESS_END, 0);
                            // Animates the text from the start to the end value carried in the
                            // intent, both 0 if missing. An off-screen row is instead marked
                            // changed, so onBindViewHolder reads the progress from DownLoadManger.
                            view.showTextProgressAnim(start, end);
                        } else {
                            mRecyclerView.getAdapter().notifyItemChanged(find.index);
                        }

                    }
                } else if (DOWN_PROGRESS_STATE_SUCCESS.equals(state)) {
                    if (find != null) {
                        // Success makes the pack installed (state 1) and ends downloading, so the
                        // next bind disables the button.
                        find.filterPackBean.setState(1);
                        find.filterPackBean.setIsDownLoading(false);
                        ProcessAnimationView view = findViewByPosition(find.index);
                        if (view == null) {
                            mRecyclerView.getAdapter().notifyItemChanged(find.index);
                        } else {
                            view.setTextString(FilterPackConstants.getStr(find.filterPackBean));
                        }

                    }
                } else if (DOWN_PROGRESS_STATE_FAIL.equals(state)) {
                    if (find == null) {
                        // Failures of purchase-based downloads may carry only the SKU. The pack is
                        // then found by its Google Play product id instead.
                        String id = intent.getStringExtra(DOWN_PROGRESS_SKU_ID);
                        find = getFilterPackBeanByProductId(id);
                    }
                    if (mShopItemAdapter != null && find != null) {
                        find.filterPackBean.setIsDownLoading(false);
                        ProcessAnimationView view = findViewByPosition(find.index);
                        if (view != null) {
                            view.setTextString(FilterPackConstants.getStr(find.filterPackBean));
                        }
                        // The item is rebound even when its view was updated directly, so the
                        // enabled state and colours follow the cleared downloading flag.
                        mRecyclerView.getAdapter().notifyItemChanged(find.index);
                        MixToast.makeToast(getActivity(), R.string.store_download_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Pairs a bean with its index in mData at the moment of lookup. The index is only valid until
     * mData is next replaced or appended to.
     */
    class FindBean {
        public FilterPackBean filterPackBean;
        public int index;
    }

    private FindBean getFilterPackBeanByPackId(String packId) {
        return getFilterPackBean(true, packId);
    }

    private FindBean getFilterPackBeanByProductId(String productId) {
        return getFilterPackBean(false, productId);
    }

    /**
     * Linear scan that returns the first match, or null. Every bean's pack id, or Google Play
     * product id when isPacId is false, must be non-null, since equals is called on it.
     */
    private FindBean getFilterPackBean(boolean isPacId, String id) {
        FindBean findBean = null;
        for (int i = 0, size = mData.size(); i < size; i++) {
            FilterPackBean filterPackBean = mData.get(i);
            boolean isFind = false;
            if (isPacId) {
                isFind = filterPackBean.getPackId().equals(id);
            } else {
                isFind = filterPackBean.getProductIdGooglePlay().equals(id);
            }
            if (isFind) {
                findBean = new FindBean();
                findBean.filterPackBean = filterPackBean;
                findBean.index = i;
                break;
            }
        }
        return findBean;
    }

    /**
     * Marks the first pack with this product id as owned but not installed (state 3). The button
     * then triggers a restore download.
     */
    private void changePurState(String pId) {
        FindBean find = getFilterPackBeanByProductId(pId);
        if (mShopItemAdapter != null && find != null) {
            find.filterPackBean.setState(3);
        }
    }

    /**
     * Returns null when the row is not laid out, meaning it is scrolled away or not yet bound.
     * Callers then fall back to notifyItemChanged.
     */
    private ProcessAnimationView findViewByPosition(int position) {
        View view = mRecyclerView.getLayoutManager().findViewByPosition(position);
        if (view == null) {
            return null;
        }
        return (ProcessAnimationView) view.findViewById(R.id.store_filter_price);
    }

    /**
     * Rewrites the cache with at most FILTERS_LIMIT rows, in list order, inside one transaction.
     * For example, 45 loaded packs save only the first 30.
     */
    private void saveDataForDB(SQLiteDatabase db, List<FilterPackBean> list) {
        clearDB(db, "store_composite_table");
        db.beginTransaction();
        try {
            int count = 0;
            for (FilterPackBean bean : list) {
                if (count == FILTERS_LIMIT) {
                    break;
                }
                insertDB(db, "store_composite_table", bean);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    public void clearDB(SQLiteDatabase db, String table) {
        // The table name is joined into the SQL text directly. The only caller passes the constant
        // store table name.
        db.execSQL("DELETE FROM " + table);
    }

    /**
     * Inserts without a column list, so the 15 values must follow the table's column order
     * exactly. The filter list is stored as a Gson JSON array.
     */
    public void insertDB(SQLiteDatabase db, String table, FilterPackBean bean) {
        List<FilterBasicBean> beans = bean.getFilters();
        Gson gson = new Gson();
        String filters = gson.toJson(beans);
        db.execSQL("INSERT INTO " + table + " VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)", new Object[]{
                bean.getPackName(),
                bean.getCoverUrl(),
                bean.getOriginal(),
                bean.getDesc(),
                filters,
                bean.getCreated(),
                bean.getIs_price(),
                bean.getPackId(),
                bean.getDownloadCnt(),
                bean.getGooglePlayPrice(),

                bean.getProductIdGooglePlay(),
                bean.getStatus(),
                bean.getState(),
                // stored as the text "true"/"false" that queryForDB parses back
                String.valueOf(bean.isGetPricestate()),
                String.valueOf(bean.isDownLoading()),
        });
    }


    /**
     * Rebuilds beans from the cache by column name. Cached states are then overridden: installed
     * packs become 1, and packs with running download tasks are flagged. Any exception is logged
     * and the rows read so far are returned, and the cursor is always closed.
     */
    public ArrayList<FilterPackBean> queryForDB(SQLiteDatabase db) {
        List<CompositeEffectPack> mLocalPacks = BeautyPresenter.getCompositeEffectPackList(MainApplication.getAppContext());
        ArrayList<Task> downloadingList = DownLoadManger.getInstance().getDownloadingList();
        ArrayList<FilterPackBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM store_composite_table", null);
            if (cursor != null) {
                int packName = cursor.getColumnIndex("packName");
                int coverUrl = cursor.getColumnIndex("coverUrl");
                int original = cursor.getColumnIndex("original");
                int desc = cursor.getColumnIndex("desc");
                int filter = cursor.getColumnIndex("filters");
                int created = cursor.getColumnIndex("created");
                int is_price = cursor.getColumnIndex("is_price");
                int packId = cursor.getColumnIndex("packId");
                int downloadCnt = cursor.getColumnIndex("downloadCnt");
                int googlePlayPrice = cursor.getColumnIndex("googlePlayPrice");
                int productIdGooglePlay = cursor.getColumnIndex("productIdGooglePlay");
                int status = cursor.getColumnIndex("status");
                int state = cursor.getColumnIndex("state");
                int isGetPricestate = cursor.getColumnIndex("isGetPricestate");
                int isDownLoading = cursor.getColumnIndex("isDownLoading");
                while (cursor.moveToNext()) {
                    FilterPackBean bean = new FilterPackBean();
                    bean.setPackName(cursor.getString(packName));
                    bean.setCoverUrl(cursor.getString(coverUrl));
                    bean.setOriginal(cursor.getString(original));
                    bean.setDesc(cursor.getString(desc));
                    String filterString = cursor.getString(filter);
                    Gson gson = new Gson();
                    // A TypeToken keeps the element type, so Gson builds FilterBasicBean objects
                    // rather than generic maps.
                    List<FilterBasicBean> beans = gson.fromJson(filterString, new TypeToken<List<FilterBasicBean>>() {
                    }.getType());
                    bean.setFilters(beans);
                    bean.setCreated(cursor.getString(created));
                    bean.setIs_price(cursor.getString(is_price));
                    bean.setPackId(cursor.getString(packId));
                    bean.setDownloadCnt(cursor.getString(downloadCnt));

                    bean.setGooglePlayPrice(cursor.getString(googlePlayPrice));
                    bean.setProductIdGooglePlay(cursor.getString(productIdGooglePlay));
                    bean.setStatus(cursor.getString(status));
                    bean.setState(cursor.getInt(state));
                    bean.setIsGetPricestate(Boolean.parseBoolean(cursor.getString(isGetPricestate)));
                    bean.setIsDownLoading(Boolean.parseBoolean(cursor.getString(isDownLoading)));
                    // The cache may predate an install, so installed packs are forced to state 1
                    // regardless of the stored state.
                    if (mLocalPacks != null && !mLocalPacks.isEmpty()) {
                        for (CompositeEffectPack compositeEffectPack : mLocalPacks) {
                            String localPackId = compositeEffectPack.packKey;
                            if (localPackId.equals(bean.getPackId())) {
                                bean.setState(1);
                                break;
                            }
                        }
                    }
                    if (downloadingList != null && !downloadingList.isEmpty()) {
                        for (Task task : downloadingList) {
                            if (task.packId.equals(bean.getPackId())) {
                                bean.setIsDownLoading(true);
                            }
                        }
                    }
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.e(TAG, "queryForDB exception ");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 前期检测
     */
    public void checkState(List<FilterPackBean> list) {
        // Does nothing unless billing is ready. It gathers the product ids of non-free packs,
        // queues one QUERY task for them, and starts the queue. When every pack is free,
        // startQueue still runs so earlier queued work proceeds.
        if (mIabHelper != null && isIabInitialized) {
            ArrayList<String> query = new ArrayList<>();
            for (FilterPackBean bean : list) {
                if (!bean.isFree()) {
                    query.add(bean.getProductIdGooglePlay());
                }
            }
            if (query.isEmpty()) {
                startQueue();
            } else {
                GoogleTask task = new GoogleTask(query);
                task.type = GOOGLE_TASK_TYPE_QUERY;
                mQueue.add(task);
                startQueue();
            }
        }
    }

    /**
     * 刚下拉，刚加载更多的时候才调用
     */
    private void getPurchasedProductsForRefresh(List<String> productIds) {
        /**
         * 可以查询出价格，以及是否已购买
         */
        mIabHelper.queryInventoryAsync(true, productIds, new IabQueryInventoryListenerForRefresh(this));
    }

    /**
     * Forwards inventory query results to the refresh handlers through a weak reference, so a
     * finished query does not keep a destroyed fragment alive.
     */
    private static class IabQueryInventoryListenerForRefresh implements IabHelper.QueryInventoryFinishedListener {

        private WeakReference<StoreFragment> mFragmentWptr;

        public IabQueryInventoryListenerForRefresh(StoreFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabPurchaseListFinished(IabResult result, Inventory inventory, IabHelper.ListPurchaseParam filterData, List<String> productIds) {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFinishedForRefresh(result, inventory, filterData, productIds);
            }
        }

        @Override
        public void onFail() {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFailedForRefresh();
            }
        }
    }

    /**
     * Two passes over all of mData, not just the queried page. The first copies each SkuDetails
     * price and clears isGetPricestate. The second marks owned SKUs as state 3, or as state 1 with
     * isGetPricestate true when installed. For example, an owned but uninstalled pack ends at
     * state 3 with its button enabled.
     */
    private void onIabQueryPurchasedFinishedForRefresh(IabResult result, Inventory inv, final IabHelper.ListPurchaseParam filterData, List<String> productIds) {
        if (getActivity() != null) {
            if (inv != null) {
                List<SkuDetails> skuDetails = inv.getAllSkuDetails();
                for (FilterPackBean bean : mData) {
                    for (SkuDetails skuDetail : skuDetails) {
                        if (!TextUtils.isEmpty(bean.getProductIdGooglePlay()) && bean.getProductIdGooglePlay().equals(skuDetail.getSku())) {
                            bean.setGooglePlayPrice(skuDetail.getPrice());
                            bean.setIsGetPricestate(false);
                        }
                    }
                }
                List<CompositeEffectPack> mLocalPacks = BeautyPresenter.getCompositeEffectPackList(MainApplication.getAppContext());
                List<String> mItemPids = inv.getAllOwnedSkus();
                if (mItemPids != null && !mItemPids.isEmpty()) {
                    for (FilterPackBean bean : mData) {
                        for (String skuID : mItemPids) {
                            if (!TextUtils.isEmpty(bean.getProductIdGooglePlay()) && bean.getProductIdGooglePlay().equals(skuID)) {
                                bean.setState(3);
                                bean.setIsGetPricestate(false);
                                if (mLocalPacks != null && !mLocalPacks.isEmpty()) {
                                    for (CompositeEffectPack compositeEffectPack : mLocalPacks) {
                                        String localPackId = compositeEffectPack.packKey;
                                        if (localPackId.equals(bean.getPackId())) {
                                            bean.setState(1);
                                            bean.setIsGetPricestate(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    /**
                     * 同步完成
                     */
                }
            }
            // The list is redrawn and the queue advanced even when the inventory came back null.
            mRecyclerView.getAdapter().notifyDataSetChanged();
            startQueue();
        }
    }

    /**
     * A failed price query still frees IabHelper, so the next queued task starts.
     */
    private void onIabQueryPurchasedFailedForRefresh() {
        if (getActivity() != null) {
            startQueue();
        }
    }

    /**
     * 免费
     */
    private void doFreePurchase(FilterPackBean packBean) {
        // Free download: a FreeTask with pack and user id goes to DownLoadManger. The row is first
        // marked downloading and its button reset to 0, or rebound when off screen. Without a
        // connection only a toast is shown.
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
        } else {
            String id = "";
            User user = LoginManager.instance().getUser();
            if (user != null && user.getInfo() != null) {
                id = user.getInfo().userId;
            }
            FreeTask task = new FreeTask();
            task.packId = packBean.getPackId();
            task.userId = id;
            final FindBean find = getFilterPackBeanByPackId(packBean.getPackId());
            if (mShopItemAdapter != null && find != null) {
                find.filterPackBean.setIsDownLoading(true);
                ProcessAnimationView view = findViewByPosition(find.index);
                if (view == null) {
                    mRecyclerView.getAdapter().notifyItemChanged(find.index);
                } else {
                    view.setTextValue(0);
                }
            }
            DownLoadManger.getInstance().addTask(getActivity(), task);
        }
    }

    /**
     * 点击购买
     */
    private void doPurchase(FilterPackBean packBean) {
        //发送到谷歌服务器购买验证，后台验证
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
        } else if (mIabHelper != null && isIabInitialized) {
            // If another billing call is running, the purchase is queued and the progress overlay
            // stays up. When startQueue replays it, this method runs again and either launches the
            // flow or queues it once more.
            if (mIabHelper.isAsyncInProgress()) {
                showProgressDialog();
                GoogleTask task = new GoogleTask(packBean);
                task.type = GOOGLE_TASK_TYPE_BUY;
                mQueue.add(task);
            } else {
                dismissProgressDialog();
                // PURCHASE_REQUEST_CODE ties the purchase activity result to onActivityResult,
                // which hands it back to IabHelper so the listener below fires.
                mIabHelper.launchPurchaseFlow(getActivity(), packBean.getProductIdGooglePlay(), PURCHASE_REQUEST_CODE, new IabPurchaseFinishedListenerImpl(this, packBean), "login user id //need to be replace");
            }
        }
    }

    /**
     * Holds the fragment weakly but the purchased bean strongly, so the result handler knows which
     * pack was bought.
     */
    private static class IabPurchaseFinishedListenerImpl implements IabHelper.OnIabPurchaseFinishedListener {
        private WeakReference<StoreFragment> mFragmentWptr;
        FilterPackBean mBean;

        public IabPurchaseFinishedListenerImpl(StoreFragment fragment, FilterPackBean bean) {
            mFragmentWptr = new WeakReference<>(fragment);
            mBean = bean;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info, IabHelper.SigPurchaseParam purchaseData) {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabPurchaseFinished(result, mBean, info, purchaseData);
            }
        }
    }

    public void onIabPurchaseFinished(IabResult result, FilterPackBean bean, Purchase info, IabHelper.SigPurchaseParam purchaseData) {
        if (getActivity() != null) {
            // Response 7 is the Google Play billing code for an item already owned. It is handled
            // like a success, so the pack is marked owned and downloaded again.
            if (result.isSuccess() || result.getResponse() == 7) {
                //用户重复购买(已经购买),需要更新UI列表(重复购买在google商店)
                changePurState(bean.getProductIdGooglePlay());
                if (getActivity() != null) {
                    FindBean find = getFilterPackBeanByPackId(bean.getPackId());
                    if (mShopItemAdapter != null && find != null) {
                        find.filterPackBean.setIsDownLoading(true);
                        ProcessAnimationView view = findViewByPosition(find.index);
                        if (view == null) {
                            mRecyclerView.getAdapter().notifyItemChanged(find.index);
                        } else {
                            view.setTextValue(0);
                        }
                    }
                }
                //通知后台验证，开始普通下载(不走购买流程，更新列表)
                PurchaseTask task = new PurchaseTask();
                // Downloads after a purchase send the purchase SKU, signature and purchase data
                // with the task. purchaseData must therefore be non-null whenever this branch is
                // taken.
                task.packId = bean.getPackId();
                task.sku = purchaseData.sku;
                task.dataSignature = purchaseData.dataSignature;
                task.purchaseData = purchaseData.purchaseData;
                DownLoadManger.getInstance().addTask(getActivity(), task);
            }
            // The queue is advanced whether the purchase succeeded, failed or was cancelled.
            if (getActivity() != null) {
                startQueue();
            }
        }
    }

    /**
     * The overlay is shown before either branch. A queued PURCHASED task replays this method, and
     * the query callbacks dismiss the overlay.
     */
    private void restoreSinglePurchasedProducts(FilterPackBean packBean) {
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
        } else if (mIabHelper != null && isIabInitialized) {
            showProgressDialog();
            ArrayList<String> list = new ArrayList<>();
            list.add(packBean.getProductIdGooglePlay());
            if (mIabHelper.isAsyncInProgress()) {
                GoogleTask task = new GoogleTask(packBean);
                task.type = GOOGLE_TASK_TYPE_PURCHASED;
                mQueue.add(task);
            } else {
                mIabHelper.queryInventoryAsync(true, list, new IabQueryInventoryListenerForRestoreSingle(this));
            }
        }
    }

    /**
     * Routes the single-pack inventory query to its own handlers through a weak reference.
     */
    private static class IabQueryInventoryListenerForRestoreSingle implements IabHelper.QueryInventoryFinishedListener {

        private WeakReference<StoreFragment> mFragmentWptr;

        public IabQueryInventoryListenerForRestoreSingle(StoreFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabPurchaseListFinished(IabResult result, Inventory inventory, IabHelper.ListPurchaseParam filterData, List<String> productIds) {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFinishedForRestoreSingle(result, inventory, filterData, productIds);
            }
        }

        @Override
        public void onFail() {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFailedForRestoreSingle();
            }
        }
    }

    /**
     * Only a successful query with purchase data and at least one product id starts a
     * RePurchaseTask for the first id. The task takes the pack id from the packBean field, set by
     * the last row tap, and the SKU from the result. The overlay is dismissed and the queue
     * advanced in every case.
     */
    private void onIabQueryPurchasedFinishedForRestoreSingle(IabResult result, final Inventory inv, IabHelper.ListPurchaseParam filterData, List<String> productIds) {
        if (getActivity() != null) {
            if (result.isSuccess() && filterData != null && productIds != null && !productIds.isEmpty()) {
                final FindBean find = getFilterPackBeanByProductId(productIds.get(0));
                if (mShopItemAdapter != null && find != null) {
                    find.filterPackBean.setIsDownLoading(true);
                    ProcessAnimationView view = findViewByPosition(find.index);
                    if (view == null) {
                        mRecyclerView.getAdapter().notifyItemChanged(find.index);
                    } else {
                        view.setTextValue(0);
                    }
                }
                String id = "";
                User user = LoginManager.instance().getUser();
                if (user != null && user.getInfo() != null) {
                    id = user.getInfo().userId;
                }
                RePurchaseTask task = new RePurchaseTask();
                task.packId = packBean.getPackId();
                task.userId = id;

                task.paramPids = filterData.paramPids;
                task.paramReceipts = filterData.paramReceipts;
                task.paramSigs = filterData.paramSigs;
                task.sku = productIds.get(0);
                DownLoadManger.getInstance().addTask(getActivity(), task);
            }
            dismissProgressDialog();
            startQueue();
        }
    }

    /**
     * Failure only clears the overlay and frees the queue, without marking the row or toasting.
     */
    private void onIabQueryPurchasedFailedForRestoreSingle() {
        if (getActivity() != null) {
            dismissProgressDialog();
            startQueue();
        }
    }

    /**
     * Queries every owned purchase at once, queuing a PURCHASED_ALL task if IabHelper is busy. The
     * overlay stays until a result handler dismisses it.
     */
    private void restoreAllPurchasedProducts() {
        if (!NetworkUtils.hasInternet(getActivity())) {
            MixToast.makeToast(getActivity(), R.string.composite_sdk_out_net, Toast.LENGTH_LONG).show();
        } else if (mIabHelper != null && isIabInitialized) {
            showProgressDialog();
            if (mIabHelper.isAsyncInProgress()) {
                GoogleTask task = new GoogleTask();
                task.type = GOOGLE_TASK_TYPE_PURCHASED_ALL;
                mQueue.add(task);
            } else {
                mIabHelper.queryInventoryAsync(new IabQueryInventoryListenerForRestoreAll(this));
            }
        }
    }

    /**
     * Weak-reference bridge for the restore-all inventory query.
     */
    private static class IabQueryInventoryListenerForRestoreAll implements IabHelper.QueryInventoryFinishedListener {

        private WeakReference<StoreFragment> mFragmentWptr;

        public IabQueryInventoryListenerForRestoreAll(StoreFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabPurchaseListFinished(IabResult result, Inventory inventory, IabHelper.ListPurchaseParam filterData, List<String> productIds) {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFinishedForRestoreAll(result, inventory, filterData, productIds);
            }
        }

        @Override
        public void onFail() {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabQueryPurchasedFailedForRestoreAll();
            }
        }
    }

    /**
     * If any purchases are returned, the user gets a success toast and each matching row is marked
     * downloading. One ListRePurchaseTask carrying every SKU and its purchase data is queued, so
     * filterData must be present then. An empty or null id list shows the nothing-to-restore
     * toast.
     */
    public void onIabQueryPurchasedFinishedForRestoreAll(IabResult result, final Inventory inv, IabHelper.ListPurchaseParam filterData, List<String> productIds) {
        if (getActivity() != null) {
            if (productIds != null && !productIds.isEmpty()) {
                MixToast.makeToast(getActivity(), R.string.store_restore_success, Toast.LENGTH_SHORT).show();
                for (String id : productIds) {
                    FindBean find = getFilterPackBeanByProductId(id);
                    if (mShopItemAdapter != null && find != null) {
                        find.filterPackBean.setIsDownLoading(true);
                        mRecyclerView.getAdapter().notifyItemChanged(find.index);
                    }
                }
                String id = "";
                User user = LoginManager.instance().getUser();
                if (user != null && user.getInfo() != null) {
                    id = user.getInfo().userId;
                }
                ListRePurchaseTask task = new ListRePurchaseTask();
                task.userId = id;

                task.paramPids = filterData.paramPids;
                task.paramReceipts = filterData.paramReceipts;
                task.paramSigs = filterData.paramSigs;
                task.skus = productIds;
                DownLoadManger.getInstance().addTask(getActivity(), task);
            } else {
                MixToast.makeToast(getActivity(), R.string.store_restore_null, Toast.LENGTH_SHORT).show();
            }
            dismissProgressDialog();
            startQueue();
        }
    }

    /**
     * The overlay is dismissed and the queue advanced on failure, so other queued billing work is
     * not stalled.
     */
    private void onIabQueryPurchasedFailedForRestoreAll() {
        if (getActivity() != null) {
            dismissProgressDialog();
            startQueue();
        }
    }

    /**
     * Starts at most one queued task per call, and only when the fragment is attached and
     * IabHelper is ready and idle. Otherwise the task stays queued. The isEmpty check means take
     * returns at once. For example, a purchase tapped during a price query is queued, then started
     * here from the query callback.
     */
    private void startQueue() {
        if (!mQueue.isEmpty()) {
            if (getActivity() != null && mIabHelper != null && isIabInitialized && !mIabHelper.isAsyncInProgress()) {
                try {
                    GoogleTask task = mQueue.take();
                    if (task != null) {
                        if (task.type == GOOGLE_TASK_TYPE_QUERY) {
                            getPurchasedProductsForRefresh(task.mDataList);
                        } else if (task.type == GOOGLE_TASK_TYPE_BUY) {
                            doPurchase(task.mDataBean);
                        } else if (task.type == GOOGLE_TASK_TYPE_PURCHASED) {
                            restoreSinglePurchasedProducts(task.mDataBean);
                        } else if (task.type == GOOGLE_TASK_TYPE_PURCHASED_ALL) {
                            restoreAllPurchasedProducts();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Type defaults to -1, which matches no branch in startQueue, so every enqueue site sets it.
     * QUERY uses the id list, BUY and PURCHASED use the bean, and PURCHASED_ALL uses neither.
     */
    static class GoogleTask {
        public int type = -1;
        public ArrayList<String> mDataList;
        public FilterPackBean mDataBean;


        public GoogleTask() {

        }

        public GoogleTask(ArrayList<String> list) {
            mDataList = list;
        }

        public GoogleTask(FilterPackBean bean) {
            mDataBean = bean;
        }
    }

    /**
     * Forwards setup completion and service disconnection to the fragment. The weak reference
     * means nothing happens if the fragment has already been collected.
     */
    private static class IabSetupConnListenerImpl implements IabHelper.OnIabServiceConnListener {

        private WeakReference<StoreFragment> mFragmentWptr;

        public IabSetupConnListenerImpl(StoreFragment fragment) {
            mFragmentWptr = new WeakReference<>(fragment);
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabSetupFinished(result);
            }
        }

        @Override
        public void onIabServiceDisconnected() {
            StoreFragment fragment = mFragmentWptr.get();
            if (fragment != null) {
                fragment.onIabServiceDisconnected();
            }
        }
    }


}
