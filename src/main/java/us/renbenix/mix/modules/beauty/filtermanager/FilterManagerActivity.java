/*
 * Hosts a three-page filter manager (pack, mine and favorite pages, in that order) that previews
 * filters on one bitmap and lets the user edit the mine and favorite pages. The bitmap comes from
 * the launching intent or a bundled asset, and every page fragment gets the same one. An edit
 * button switches edit mode on and off, judged by whether its label reads the cancel text, and
 * slides an action bar holding select and remove buttons into or out of view. The last open page
 * is saved on destroy and restored on the next create.
 */
package us.renbenix.mix.modules.beauty.filtermanager;

import android.animation.ValueAnimator;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.UnScrollViewPager;

public class FilterManagerActivity extends AppCompatActivity {
    /**
     * Indexed by pager position: 0 is the pack page, 1 the mine page, 2 the favorite page; every
     * click handler picks its fragment by the pager's current item.
     */
    private ArrayList<FilterManagerFragment> mFragmentList = new ArrayList<>();
    private ArrayList<String> mTitleList = new ArrayList<>();
    private TextView mEditView, mSelectView, mRemoveView;
    private UnScrollViewPager mViewPager;

    private String mEditText, mCancelText, mSelectText, mUnSelectText;

    /**
     * Latest scroll state from the pager listener; edit clicks are ignored unless it is idle, so
     * edit mode is never toggled mid-swipe.
     */
    private int mViewPageState = 0;
    private View mEditLayout;
    /**
     * Measured tab bar height, zero until the post-layout runnable runs; it is also the distance
     * the edit bar slides in the show and hide animations.
     */
    private float mViewHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_manager_activity);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The preview bitmap is optional in the intent; without it a bundled asset is decoded
        // instead.
        Bitmap bitmap = getIntent().getParcelableExtra(FilterManagerFragment.FILTER_MANAGER_PATH);
        if (bitmap == null) {
            AssetManager am = getAssets();
            InputStream in = null;
            try {
                in = am.open("manager/ce_default_none.jpg");
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                try {
                    if(null!=in){
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If both the extra and the asset decode fail, none of the pages, tabs or buttons below
        // are set up.
        if (bitmap != null) {
            mEditLayout = findViewById(R.id.filter_manager_edit_layout);


            mEditText = getResources().getString(R.string.filter_manager_edit);
            mCancelText = getResources().getString(R.string.filter_manager_cancel);
            mSelectText = getResources().getString(R.string.filter_manager_select);
            mUnSelectText = getResources().getString(R.string.filter_manager_un_select);

            mEditView = (TextView) findViewById(R.id.filter_manager_edit);
            mSelectView = (TextView) findViewById(R.id.filter_manager_edit_select);
            mRemoveView = (TextView) findViewById(R.id.filter_manager_edit_remove);
            mTitleList.add(getResources().getString(R.string.filter_manager_tab_pack));
            mTitleList.add(getResources().getString(R.string.filter_manager_tab_my));
            mTitleList.add(getResources().getString(R.string.filter_manager_tab_favorite));

            // The getInstance argument does not match the page position: the fragment built with 2
            // sits at position 1 and the one built with 1 at position 2.
            mFragmentList.add(FilterManagerFragment.getInstance(0, bitmap));
            final FilterManagerFragment favoriteFragment = FilterManagerFragment.getInstance(1, bitmap);
            final FilterManagerFragment mineFragment = FilterManagerFragment.getInstance(2, bitmap);
            // Removing or renaming an effect on the mine page is forwarded to the favorite
            // fragment, so a favorite entry with the same key is dropped or renamed as well.
            mineFragment.setEffectListener(new FilterManagerFragment.UpdateEffectListener() {
                @Override
                public void onRemove(String key) {
                    favoriteFragment.removeFavoriteData(key);
                }

                @Override
                public void onRename(String key, String name) {
                    favoriteFragment.renameFavoriteData(key, name);
                }
            });

            mFragmentList.add(mineFragment);

            mFragmentList.add(favoriteFragment);

            final TabLayout mTabLayout = (TabLayout) findViewById(R.id.filter_managet_tabs);
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));

            mViewPager = (UnScrollViewPager) findViewById(R.id.filter_managet_pager);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The edit button shows only on the mine page when a mine effect exists, or on
                    // the favorite page when favorites exist; the pack page never shows it.
                    if ((position == 1 && hasMineEffect()) || (position == 2 && BeautyPresenter.hasFavoriteEffect(getApplicationContext()))) {
                        mEditView.setVisibility(View.VISIBLE);
                    } else {
                        mEditView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    mViewPageState = state;
                }
            });
            ManagerPagerAdapter mAdapter = new ManagerPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList);
            mViewPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            // Tab titles are taken from the adapter's getPageTitle, which reads the same title
            // list used for the tabs added above.
            mTabLayout.setTabsFromPagerAdapter(mAdapter);
            // Posted so it runs after layout, when the tab bar has a measured height. For example,
            // a 1920 px screen with a 144 px tab bar gives the pager 1920 - 2 * 144 = 1632 px.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mViewHeight = mTabLayout.getMeasuredHeight();
                    //ViewPager高度为屏幕高度减去两倍标签栏高度
                    ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                    lp.height = Math.round((float) getResources().getDisplayMetrics().heightPixels - 2 * mViewHeight);
                    mViewPager.setLayoutParams(lp);
                }
            });

            mEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mViewPageState == ViewPager.SCROLL_STATE_IDLE) {
                        // Leaving edit mode restores the edit label, passes true to setLimitScroll
                        // and slides the bar away; entering does the reverse and also disables
                        // remove until the fragment reports a selection through updateRemoveView.
                        if (isShowEdit()) {
                            mEditView.setText(mEditText);

                            mViewPager.setLimitScroll(true);
                            hideEditAnim();

                        } else {

                            mEditView.setText(mCancelText);

                            mViewPager.setLimitScroll(false);
                            showEditAnim();

                            mRemoveView.setEnabled(false);
                        }
                    }
                }
            });

            mSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterManagerFragment fragment = mFragmentList.get(mViewPager.getCurrentItem());
                    fragment.notifyAllSelected();
                }
            });

            mRemoveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = mViewPager.getCurrentItem();

                    FilterManagerFragment fragment = mFragmentList.get(index);
                    fragment.delete();

                    // After a delete, edit mode is closed and the edit button hidden once the
                    // current page is empty: the mine page is checked against the stored effect
                    // list, the favorite page against the fragment's own data.
                    if ((index == 1 && !hasMineEffect()) || (index == 2 && !fragment.hasData())) {

                        mEditView.setText(mEditText);

                        mViewPager.setLimitScroll(true);

                        mEditView.setVisibility(View.GONE);

                        hideEditAnim();

                    }
                }
            });

            // A stored index of -1 means no page was saved; then the mine page opens if it has
            // content, otherwise the pager stays on the pack page.
            if (SharedPreferencesUtils.getFilterManagerIndex(this) != -1) {
                mViewPager.setCurrentItem(SharedPreferencesUtils.getFilterManagerIndex(this), false);
            } else {
                if (hasMineEffect()) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }
    }

    /**
     * Writes nothing into outState and does not call the base class, so no fragment or view state
     * is put in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.getApp().getGlobalSdkManager().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.getApp().getGlobalSdkManager().onPause();
    }

    @Override
    protected void onDestroy() {
        // Stores the open page for the next create, then starts a favorites sync with the cloud
        // after each visit to this screen.
        SharedPreferencesUtils.setFilterManagerIndex(this, mViewPager.getCurrentItem());
        SynchronizationManager manager = SynchronizationManager.getInstance(this);
        manager.startSyncFavoritesWithCloud();
        super.onDestroy();
    }

    /**
     * Scans the stored composite effects for one whose packKey is "mine"; an empty list gives
     * false.
     */
    private boolean hasMineEffect() {
        List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(getApplicationContext());
        for (CompositeEffect effect : list) {
            if ("mine".equals(effect.packKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Edit mode has no flag of its own: it is on exactly when the edit button's label equals the
     * cancel text.
     */
    private boolean isShowEdit() {
        String cur = mEditView.getText().toString();
        return mCancelText.equals(cur);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, the same way as tapping the edit button there; only outside
        // edit mode does it close the screen.
        if (isShowEdit()) {
            mEditView.setText(mEditText);
            mViewPager.setLimitScroll(true);
            hideEditAnim();
        } else {
            finish();
        }
    }

    /**
     * Tells the current page to leave edit mode, then over 100 ms grows the edit bar's top margin
     * from 0 to the tab bar height to slide it out of view.
     */
    private void hideEditAnim() {
        FilterManagerFragment fragment = mFragmentList.get(mViewPager.getCurrentItem());
        fragment.notifyEditState(false);
        ValueAnimator va = ValueAnimator.ofFloat(0, mViewHeight);
        va.setDuration(100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float currentValue = (Float) valueAnimator.getAnimatedValue();

                RelativeLayout.LayoutParams lpLayout = (RelativeLayout.LayoutParams) mEditLayout.getLayoutParams();
                lpLayout.topMargin = (int) currentValue;


                mEditLayout.setLayoutParams(lpLayout);
            }
        });
        va.start();
    }

    /**
     * Tells the current page to enter edit mode, then shrinks the edit bar's top margin from the
     * tab bar height to 0 to slide it into view.
     */
    private void showEditAnim() {
        FilterManagerFragment fragment = mFragmentList.get(mViewPager.getCurrentItem());
        fragment.notifyEditState(true);

        // The remove button reads as delete on the mine page and as remove on the favorite page;
        // on other pages its label is left unchanged.
        if (mViewPager.getCurrentItem() == 1) {
            mRemoveView.setText(R.string.filter_manager_delete);
        } else if (mViewPager.getCurrentItem() == 2) {
            mRemoveView.setText(R.string.filter_manager_remove);
        }
        //调整至未选状态
        mSelectView.setText(mSelectText);
        ValueAnimator va = ValueAnimator.ofFloat(mViewHeight, 0);
        va.setDuration(100);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (Float) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams lpLayout = (RelativeLayout.LayoutParams) mEditLayout.getLayoutParams();
                lpLayout.topMargin = (int) currentValue;
                mEditLayout.setLayoutParams(lpLayout);
            }
        });
        va.start();
    }

    /**
     * Enables the remove button only when enable is true; when everything is selected the select
     * button shows the un-select text, otherwise the select text.
     */
    public void updateRemoveView(boolean enable, boolean selectAll) {
        mRemoveView.setEnabled(enable);

        if (selectAll) {
            mSelectView.setText(mUnSelectText);
        } else {
            mSelectView.setText(mSelectText);
        }
    }

    /**
     * Serves the activity's own fragment and title lists by position, so the page count is the
     * size of the fragment list.
     */
    private class ManagerPagerAdapter extends FragmentPagerAdapter {
        private List<FilterManagerFragment> mFragments;
        private List<String> mTitles;

        public ManagerPagerAdapter(FragmentManager fm, List<FilterManagerFragment> fragmentList, List<String> titleList) {
            super(fm);
            mFragments = fragmentList;
            mTitles = titleList;
        }

        @Override
        public FilterManagerFragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
