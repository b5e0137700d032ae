/*
 * Builds the list of banner ads for a ViewPager from the advertisement config stored in shared
 * preferences, and falls back to bundled drawables when no configured image matches the current
 * area. With two or more ads the pager is told there are Integer.MAX_VALUE pages, and calIndex
 * folds any pager position back to a list index so the banner can scroll endlessly both ways. Each
 * page is an ImageLoaderView tagged with its list index. A tap resolves the pager's current item
 * and sends its click URL either to a browser or to a filter pack detail screen. clearPhoto and
 * reShowPhoto flip a flag and walk the pager's attached children to blank or reload their images,
 * so both, like clicks, depend on setPager having supplied the pager.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.framework.ui.imageloader.ImageLoaderView;
import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.filterstore.FilterPackConstants;
import us.renbenix.mix.modules.filterstore.SingleItemActivity;
import us.renbenix.mix.modules.filterstore.StoreFragment;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.toolkit.network.advertisement.AreaBean;
import us.renbenix.mix.toolkit.network.advertisement.GetAdvertisementBean;
import us.renbenix.mix.toolkit.network.advertisement.ImageBean;
import us.renbenix.mix.toolkit.service.command.TaskGetAdvertisement;
import us.renbenix.mix.toolkit.utils.JumpUtils;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class BannerAdapter extends PagerAdapter {

    /**
     * Type codes stored in AdInfo.type; every entry built in this adapter uses TYPE_NORMAL.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FILTER_SQUARE = 2;
    private static final int TYPE_GOOGLE_PLAY = 3;

    /**
     * Progress view passed to PGCompositeSDKApi.startNextActivity in startFilterDetails; set
     * through setProgressView.
     */
    private View mProgressView;

    private Activity mContext;

    /**
     * Ads in display order, created in init and always indexed through calIndex; empty when
     * nothing is configured for the area and no fallback key matches.
     */
    private List<AdInfo> mPhotoList;

    /**
     * Chooses whether notifyPhotoChange blanks or reloads the visible images; set by clearPhoto
     * and reShowPhoto.
     */
    private boolean mIsClearPhoto = false;

    /**
     * Null until setPager is called; toFilterDetails returns early while it is null.
     */
    private ViewPager mPager;
    /**
     * Size given to the layout params of each page view.
     */
    private int mWidth, mHeight;
    /**
     * Area string matched by containment against each AreaBean guid and against the fallback keys;
     * the constructor overwrites this default before init runs.
     */
    private String mCurrentBannerArea = "71f68112aecca128ccad1afc3288c6c43e1799cd14c6909493718faa8dacecdabe93f27cfdc5feeaf5883cf99f4f7b48";
    private GetAdvertisementBean mData;

    /**
     *
     * @param context context
     * @param width width
     * @param height height
     * @param curGuid current banner area id
     */
    public BannerAdapter(Activity context, int width, int height, String curGuid) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mCurrentBannerArea = curGuid;
        // init reads mCurrentBannerArea, so the area must be assigned before this call.
        init(context);
    }

    /**
     * Creates the page for a pager position: the position is folded to a list index, and an index
     * outside the list returns null without adding any view.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageLoaderView image = null;
        int pos = calIndex(position);
        if (pos >= mPhotoList.size()) {
            return image;
        }
        image = new ImageLoaderView(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth, mHeight);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.getOptionsBuilder().cacheInMemory(false);

        AdInfo info = mPhotoList.get(pos);
        if (info.isNative) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeResource read only the image size without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(mContext.getResources(), Integer.valueOf(info.imageUrl), options);
            String url = "drawable://" + Integer.valueOf(info.imageUrl);
            image.setImageUrl(url);
        } else {
            image.setImageUrl(info.imageUrl);
        }
        // The tap does not use this page's index; onItemClick reads the pager's current item
        // instead.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        // The list index is kept as the tag so notifyPhotoChange can rebind this view later.
        image.setTag(pos);
        container.addView(image);
        return image;
    }

    /**
     * Removes the view returned by instantiateItem, which is also the key object isViewFromObject
     * compares.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Two or more ads give Integer.MAX_VALUE pages for endless scrolling; zero or one gives the
     * real count. E.g. 3 ads give 2147483647 pages, 1 ad gives 1 page.
     */
    @Override
    public int getCount() {
        return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
    }

    public int getRealCount() {
        return mPhotoList.size();
    }

    /**
     * Identity check works because instantiateItem returns the page view itself as the key.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public void setPager(ViewPager pager) {
        mPager = pager;
    }

    /**
     * Returns the display time in milliseconds: interval is whole seconds as text, e.g. "5" gives
     * 5000, and an empty interval gives 3000. Fallback entries and out-of-range positions give 0,
     * because getItem returns null for them. A non-numeric interval makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int getAutoScrollTime(int position) {
        if (getItem(position) != null) {
            if (!TextUtils.isEmpty(getItem(position).interval)) {
                return Integer.valueOf(getItem(position).interval) * 1000;
            }
            return 3000;
        }
        return 0;
    }

    /**
     * Folds the position with calIndex, then returns null both for an index past the list and for
     * native fallback entries, so callers only ever receive ads loaded from the config.
     */
    public AdInfo getItem(int position) {
        int pos = calIndex(position);
        if (pos >= mPhotoList.size()) {
            return null;
        }
        return mPhotoList.get(pos).isNative ? null : mPhotoList.get(pos);
    }

    /**
     * 获得当前需要显示广告图片
     */
    public void init(Activity context) {

        /**
         * Initialize mContext, photoList  etc.
         */
        mContext = context;
        // A fresh list replaces any earlier one, so calling init again rebuilds the ads from
        // scratch for the current area.
        mPhotoList = new ArrayList<AdInfo>();

        /**
         * Get advertisement config string from SharedPreferencesUtils
         */
        String advConfig = SharedPreferencesUtils.getNewAdvertisement(MainApplication.getAppContext());
        // A missing or empty config skips straight to the fallback entries below.
        if (!TextUtils.isEmpty(advConfig)) {
            mData = (GetAdvertisementBean) AdvImageCache.parse(advConfig);
            // Stores the version of the config just parsed; a null or versionless config leaves
            // the stored version untouched.
            if (mData != null && !TextUtils.isEmpty(mData.getVersion())) {
                SharedPreferencesUtils.setNewAdvertisementVersion(mContext, mData.getVersion());
            }

            /**
             * Load whole list of AreaBean
             * Get area bean that equals to GUID
             * If current area in showTime, add all banner image to adinfo list
             */
            if (mData != null) {
                // An area is used when its guid is a substring of mCurrentBannerArea, so one area
                // string can select several areas. Their images are appended in config order, and
                // areas that TaskGetAdvertisement.isAdInShowTime rejects are skipped.
                for (AreaBean areaBean : mData.getArea()) {
                    if (mCurrentBannerArea.contains(areaBean.getGuid()) && TaskGetAdvertisement.isAdInShowTime(areaBean)) {
                        for (ImageBean imageBean : areaBean.getImageList()) {
                            AdInfo info = new AdInfo();
                            String imageUrl = imageBean.getLocalPath();
                            if (!TextUtils.isEmpty(imageUrl) && new File(imageUrl).exists()) {
                                imageUrl = "file://" + imageUrl;
                            } else {
                                imageUrl = imageBean.getImageUrl();
                            }
                            info.imageUrl = imageUrl;
                            info.clickUrl = imageBean.getClickUrl();
                            info.interval = imageBean.getInterval();
                            info.type = TYPE_NORMAL;
                            info.isNative = false;
                            // Name and id come from the area, so every image of one area shares
                            // them.
                            info.name = areaBean.getName();
                            info.id = areaBean.getAreaId();
                            mPhotoList.add(info);
                        }
                    }
                }
            }
        }

        // Reached only when no configured image matched. Each of the first two key checks adds one
        // bundled drawable page, so an area string holding both keys gets two fallback pages.
        if (0 == mPhotoList.size()) {
            if (mCurrentBannerArea.contains("71f68112aecca128ccad1afc3288c6c4")) {
                // The inline JSON is parsed as an AreaBean and used only for its name, areaId and
                // the first image's clickUrl; that clickUrl is JSON with a package_id, so
                // toFilterDetails opens a filter pack for it.
                mPhotoList.add(getNativeInfo(R.drawable.home_title_view_morning, "{" +
                        "                \"description\": \"安卓pics craft banner shop\"," +
                        "                \"expireTime\": \"2016-04-21 00:00:00\"," +
                        "                \"guid\": \"71f68112aecca128ccad1afc3288c6c4\"," +
                        "                \"height\": 1," +
                        "                \"imageList\": [" +
                        "                    {" +
                        "                        \"imageUrl\": \"\"," +
                        "                        \"clickUrl\": \"{\\\"package_id\\\" : \\\"0d743d5719bba7d3037256ae\\\"}\"," +
                        "                        \"interval\": 3," +
                        "                        \"index\": \"\"," +
                        "                        \"isApp\": 0" +
                        "                    }" +
                        "                ]," +
                        "                \"name\": \"安卓pics craft banner shop\"," +
                        "                \"opTime\": \"2016-04-06 16:30:35\"," +
                        "                \"showStyle\": \"1\"," +
                        "                \"status\": \"1\"," +
                        "                \"width\": 1," +
                        "                \"opTimeStamp\": 1459931435," +
                        "                \"expireTimeStamp\": 1461168000," +
                        "                \"areaId\": \"570f55b38852d63a62bf5b40\"" +
                        "            }", 0));
            }
            if (mCurrentBannerArea.contains("3e1799cd14c6909493718faa8dacecda")) {
                mPhotoList.add(getNativeInfo(R.drawable.home_title_view_blue, "{" +
                        "                \"description\": \"安卓pics craft banner shop\"," +
                        "                \"expireTime\": \"2016-04-21 00:00:00\"," +
                        "                \"guid\": \"3e1799cd14c6909493718faa8dacecda\"," +
                        "                \"height\": 1," +
                        "                \"imageList\": [" +
                        "                    {" +
                        "                        \"imageUrl\": \"\"," +
                        "                        \"clickUrl\": \"{\\\"package_id\\\" : \\\"013e45571846c4d5037255d6\\\"}\"," +
                        "                        \"interval\": 3," +
                        "                        \"index\": \"\"," +
                        "                        \"isApp\": 0" +
                        "                    }" +
                        "                ]," +
                        "                \"name\": \"安卓pics craft banner shop\"," +
                        "                \"opTime\": \"2016-04-06 16:30:35\"," +
                        "                \"showStyle\": \"1\"," +
                        "                \"status\": \"1\"," +
                        "                \"width\": 1," +
                        "                \"opTimeStamp\": 1459931435," +
                        "                \"expireTimeStamp\": 1461168000," +
                        "                \"areaId\": \"570f55b38852d63a62bf5b40\"" +
                        "            }", 1));
            }
            if (mCurrentBannerArea.contains("be93f27cfdc5feeaf5883cf99f4f7b48")) {
            }
        }
    }

    /**
     * Builds a fallback entry: imageUrl holds the drawable id as decimal text, e.g. id 123 becomes
     * "123", and only the first image of the parsed area supplies clickUrl. interval is left
     * unset, and because getItem hides native entries, getAutoScrollTime returns 0 for them.
     */
    private AdInfo getNativeInfo(int res, String str, int index) {
        Gson gson = new Gson();
        AreaBean areaBean = gson.fromJson(str, AreaBean.class);
        ImageBean imageBean = areaBean.getImageList().get(0);
        AdInfo info = new AdInfo();
        info.imageUrl = res + "";
        info.clickUrl = imageBean.getClickUrl();
        info.type = TYPE_NORMAL;
        info.isNative = true;
        info.name = areaBean.getName();
        info.id = areaBean.getAreaId();
        return info;
    }

    private void notifyPhotoChange() {
        if (mIsClearPhoto) {
            for (int i = 0; i < mPager.getChildCount(); i++) {
                View view = mPager.getChildAt(i);
                if (view instanceof ImageLoaderView) {
                    GLogger.i("HomeBannerAdapter_change_view", "clear view id is: : " + i);
                    ((ImageLoaderView)view).setImageUrl(null);

                }
            }
        } else {
            for (int i = 0; i < mPager.getChildCount(); i++) {
                View view = mPager.getChildAt(i);
                if (view instanceof ImageLoaderView) {
                    ImageLoaderView image = (ImageLoaderView) view;
                    // Relies on the Integer tag set in instantiateItem.
                    int index = (int) image.getTag();
                    AdInfo info = mPhotoList.get(index);
                    GLogger.i("HomeBannerAdapter_change_view", "add view id is: : " + i);
                    if (info.isNative) {BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(mContext.getResources(), Integer.valueOf(info.imageUrl), options);
                        String url = "drawable://" + Integer.valueOf(info.imageUrl);
                        ((ImageLoaderView) view).setImageUrl(url);
                    } else {
                        ((ImageLoaderView) view).setImageUrl(info.imageUrl);
                    }
                }

            }
        }
    }

    /**
     * Positions already inside 0..size-1 are returned unchanged. Others are taken relative to
     * middle = size*10000, the start position BannerView sets, and wrapped modulo size. E.g. with
     * size 3, 30004 gives 4 % 3 = 1, and 29999 gives (3 - 1 % 3) % 3 = 2; the outer % turns 29997
     * into 0 rather than 3. With an empty list any position reaches a modulo by zero and throws
     * ArithmeticException.
     */
    public int calIndex(int position) {
        int size = getRealCount();
        int middle = getRealCount() * 10000;

        if (position >= size || (position) < 0) {
            if (position >= middle) {
                return (position - middle) % (size);
            } else {
                return (size - ((middle - position) % size)) % size;
            }
        }
        return position;
    }

    public void onItemClick() {
        toFilterDetails();
    }

    /**
     * Opens the target of the ad on the pager's current page; entries without a click URL do
     * nothing.
     */
    public void toFilterDetails() {
        if (mPager == null) {
            return;
        }
        int i = calIndex(mPager.getCurrentItem());
        AdInfo info = mPhotoList.get(i);
        if (info == null || TextUtils.isEmpty(info.clickUrl)) {
            return;
        }
        // A clickUrl containing '{' is parsed as JSON: without package_id its url opens in the
        // browser, with one the filter pack route is taken. Any other clickUrl is opened as a
        // plain URL.
        if (info.clickUrl.contains("{")) {
            Gson gson = new Gson();
            ClickInfo clickInfo = gson.fromJson(info.clickUrl, ClickInfo.class);
            if (TextUtils.isEmpty(clickInfo.package_id)) {
                JumpUtils.openExplore(mContext, clickInfo.url);
            } else {

                // The version check comes first: a maxFilterVersion the app cannot handle asks for
                // an update, then an unsupported effectCheckList shows the algorithm dialog, and
                // only when both pass does the pack detail screen open.
                if (!TextUtils.isEmpty(clickInfo.maxFilterVersion)
                        && !FilterPackConstants.isFilterVersionSupported(clickInfo.maxFilterVersion)) {
                    StoreFragment.showUpdateVersionDialog(mContext);
                } else if (!FilterPackConstants.isFilterEffectListSupported(clickInfo.effectCheckList)) {
                    StoreFragment.showAlgorithmNotSupportDialog(mContext);
                } else {
                    SingleItemActivity.toEffectShopDetailsActivity(mContext, clickInfo.package_id);
                }
            }
        } else {
            JumpUtils.openExplore(mContext, info.clickUrl);
        }
    }

    /**
     * Starts the next activity through PGCompositeSDKApi with the progress view, and in the
     * callback opens the composite info for the given string only if the activity is not finishing
     * by then.
     */
    private void startFilterDetails(final String info) {
        PGCompositeSDKApi.startNextActivity(mContext, mProgressView, new PGCompositeSDKApi.CallBack() {
            @Override
            public void callBack() {
                if (!mContext.isFinishing()) {
                    ActivityJumpController.startCompositeInfo(mContext, info, 1, null, 1);
                }
            }
        });
    }

    /**
     * Blanks the attached page images; reShowPhoto reloads them from the list.
     */
    public void clearPhoto() {
        mIsClearPhoto = true;
        notifyPhotoChange();
    }

    public void reShowPhoto() {
        mIsClearPhoto = false;
        notifyPhotoChange();
    }

    /**
     * One banner page. imageUrl is a URL, or a drawable id as text when isNative is set; clickUrl
     * is either JSON or a plain URL; interval is seconds as text.
     */
    public static class AdInfo {
        String imageUrl;
        String clickUrl;
        String interval;
        int type;
        String name;
        String id;
        boolean isNative;
    }
    /**
     * Gson target for JSON click URLs; the field names must match the JSON keys, e.g. package_id.
     */
    private class ClickInfo {
        String package_id;
        String maxFilterVersion;
        String url;
        String effectCheckList;
    }

    /**
     * Returns the adapter's own list object; BannerView reads the ad names from it for tracking.
     */
    public List<AdInfo> getPhotoList(){
        return mPhotoList;
    }

    public String getCurrentBannerArea() {
        return mCurrentBannerArea;
    }

    /**
     * Only stores the area; the list is rebuilt from it only when init runs again.
     */
    public void setCurrentBannerArea(String mCurrentBannerArea) {
        this.mCurrentBannerArea = mCurrentBannerArea;
    }

    /**
     * The view is used only by startFilterDetails.
     */
    public void setProgressView(View progressView) {
        mProgressView = progressView;
    }
}
