/*
 * Lays out the banner as a ScrollGallery pager fed by a BannerAdapter, plus an indicator for the
 * current ad. The child views are looked up in onFinishInflate, so setAdapter and updateIndicator
 * need a layout inflated with the banner_gallery, banner_indicator and banner_indicator_container
 * ids. setAdapter wires the page listener, starts the pager at the middle of the adapter's virtual
 * range and hands the pager back to the adapter for click handling.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.statistic.GrowingIoStatistics;

public class BannerView extends RelativeLayout {

    private ScrollGallery mScrollGallery;
    private BannerIndicator mBannerIndicator;
    private View mBannerIndicatorContainer;
    private BannerAdapter mAdapter;
    /**
     * Kept so a value set before inflation is applied once the gallery is found.
     */
    private boolean isAutoScroll;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScrollGallery = (ScrollGallery) findViewById(R.id.banner_gallery);
        mBannerIndicator = (BannerIndicator) findViewById(R.id.banner_indicator);
        mBannerIndicatorContainer = findViewById(R.id.banner_indicator_container);
        initViews();
    }

    private void initViews() {
        // In the layout editor preview the gallery is left untouched.
        if (!isInEditMode()) {
            mScrollGallery.setAutoScroll(isAutoScroll);
        }
    }

    public void setAdapter(BannerAdapter adapter) {
        mAdapter = adapter;
        if (mAdapter != null) {
            // The indicator is sized to the real ad count, not the pager's virtual count.
            mBannerIndicator.setCount(mAdapter.getRealCount());
            mScrollGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Pager positions are folded with calIndex so the indicator stays within
                    // 0..realCount-1; the getCount check keeps calIndex from running on an empty
                    // list.
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mBannerIndicator.setCurrentItem(mAdapter.calIndex(i));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            mScrollGallery.setAdapter(mAdapter);
            // The indicator is hidden when there is one ad or none.
            if (mAdapter.getRealCount() <= 1) {
                setIndicatorVisibility(false);
            } else {
                setIndicatorVisibility(true);
            }

            /**
             * 从中间位置开始，以便左右循环滑动
             */
            mScrollGallery.setCurrentItem(mAdapter.getRealCount() * 10000);
            // Clicks resolve only once the adapter has the pager, and they read getCurrentItem,
            // which starts at the position set above; e.g. 3 ads start at 30000, which calIndex
            // maps to index 0.
            mAdapter.setPager(mScrollGallery);

            trackBanner(adapter);
        }
    }

    /**
     * Reports the gallery together with the names of all ads, in list order, to the statistics
     * helper.
     */
    private void trackBanner(BannerAdapter adapter) {
        if (adapter != null) {
            List<String> randomFilterIds = new ArrayList<>();
            for (BannerAdapter.AdInfo packInfo : adapter.getPhotoList()) {
                randomFilterIds.add(packInfo.name);
            }
            GrowingIoStatistics.trackBanner(mScrollGallery, randomFilterIds);
        }
    }

    /**
     * Before inflation the gallery is still null; initViews applies the stored value later.
     */
    public void setAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
        if (mScrollGallery != null) {
            mScrollGallery.setAutoScroll(isAutoScroll);
        }
    }

    public void setIndicatorVisibility(boolean visibility) {
        if (visibility) {
            mBannerIndicator.setVisibility(View.VISIBLE);
            mBannerIndicatorContainer.setVisibility(View.VISIBLE);
        } else {
            mBannerIndicator.setVisibility(View.GONE);
            mBannerIndicatorContainer.setVisibility(View.GONE);
        }
    }

    public ScrollGallery getGallery() {
        return mScrollGallery;
    }

    /**
     * Re-reads the real count after the adapter's list has changed. mAdapter is read without a
     * null check, so setAdapter must come first.
     */
    public void updateIndicator() {
        mBannerIndicator.setCount(mAdapter.getRealCount());
        if (mAdapter.getRealCount() <= 1) {
            setIndicatorVisibility(false);
        } else {
            setIndicatorVisibility(true);
        }
    }
}
