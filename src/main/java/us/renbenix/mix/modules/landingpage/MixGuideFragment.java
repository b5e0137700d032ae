/*
 * Shows a swipeable onboarding guide of full-screen images whose last page holds a start button,
 * then hands control back through OnGuideFinishListener. setNewVersionStatus has to be called
 * before onCreateView, because onCreateView picks between a six-page and a three-page set and
 * builds the adapter from it. The adapter and the page-change listener reach back into the
 * fragment's fields only through weak references. Tapping start saves the app version and, if the
 * database is not yet installed, installs it on a background task under a progress dialog before
 * notifying the listener. onPause cancels that task if it is still running.
 */
package us.renbenix.mix.modules.landingpage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.Camera360Lib.log.GLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.install.InstallDBService;
import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.IndicatorView;

public class MixGuideFragment extends Fragment {
    private static final String TAG = MixGuideFragment.class.getSimpleName();

    private IndicatorView mIndicatorView;

    /**
     * Chooses the page set in onCreateView and is also read by the adapter and by the indicator on
     * every page change.
     */
    private boolean mIsNewVersion;

    /**
     * Position of the page that gets the start button, always the last page; the adapter compares
     * each instantiated position against it.
     */
    private int mStartBtnPageIndex;

    private OnGuideFinishListener mOnGuideFinishListener;

    /**
     * Holds the running install task so onPause can cancel it; set back to null when the task
     * finishes or is cancelled.
     */
    AsyncTask mInstallDBTask;

    public interface OnGuideFinishListener {
        void onGuideFinish();
    }


    /**
     * Only takes effect if called before onCreateView, since the page lists are built there and
     * are not rebuilt later.
     */
    public void setNewVersionStatus(boolean isNewVersion) {
        mIsNewVersion = isNewVersion;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Local lists handed to the adapter, which pairs them by index: image i is drawn into the
        // layout inflated from entry i.
        ArrayList<Integer> mImageIds;
        ArrayList<Integer> mDescViewIds;
        mImageIds = new ArrayList<>();
        mDescViewIds = new ArrayList<>();
        View view = View.inflate(getActivity(), R.layout.composite_sdk_mix_guide, null);
        mIndicatorView = (IndicatorView) view.findViewById(R.id.indicator_view);
        // Starts the indicator on page 0 with the same alpha argument that onPageSelected passes
        // for page 0.
        mIndicatorView.setIndex(0, mIsNewVersion);
        mIndicatorView.setAlpha(0);
        // New-version path: five description pages plus the start layout, with six indicator dots
        // shown; the other path has two description pages plus the start layout and three dots.
        if (mIsNewVersion) {
            mImageIds.add(R.drawable.pics_craft_guide_page_01);
            mImageIds.add(R.drawable.pics_craft_guide_page_02);
            mImageIds.add(R.drawable.pics_craft_guide_page_03);
            mImageIds.add(R.drawable.pics_craft_guide_page_04);
            mImageIds.add(R.drawable.pics_craft_guide_page_05);
            mImageIds.add(R.drawable.pics_craft_guide_page_06);

            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_layout_start);
            view.findViewById(R.id.indicator_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_3).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_4).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_5).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_6).setVisibility(View.VISIBLE);
            
        } else {
            mImageIds.add(R.drawable.pics_craft_1_1_guide_page01);
            mImageIds.add(R.drawable.pics_craft_1_1_guide_page02);
            mImageIds.add(R.drawable.pics_craft_guide_page_06);

            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_upgrade_layout_desc_3_0);
            mDescViewIds.add(R.layout.composite_sdk_guide_layout_start);
            view.findViewById(R.id.indicator_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.indicator_3).setVisibility(View.VISIBLE);
        }


        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The listener keeps only a weak reference, so the pager does not hold the fragment alive.
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener(this));
        GuidePageAdapter adapter = new GuidePageAdapter(this, mImageIds, mDescViewIds);
        viewPager.setAdapter(adapter);

        // The last layout is the start page, e.g. index 5 for the six-page set and index 2 for the
        // three-page set.
        mStartBtnPageIndex = mDescViewIds.size() - 1;
        // A one-page guide has nothing to step through, so its indicator is hidden.
        if (mDescViewIds.size() == 1) {
            mIndicatorView.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) routes the task to onCancelled rather than onPostExecute, so the progress
        // dialog is dismissed but the guide-finished listener is not called.
        if (mInstallDBTask != null && mInstallDBTask.getStatus() != AsyncTask.Status.FINISHED) {
            mInstallDBTask.cancel(true);
        }
    }

    public void setOnGuideFinishListener(OnGuideFinishListener onGuideFinishListener) {
        mOnGuideFinishListener = onGuideFinishListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.refWatcherFragment(getActivity(), this);
    }

    /**
     * Builds each page by inflating the layout at that position and setting the matching image; it
     * reads mStartBtnPageIndex and mIsNewVersion from the fragment through a weak reference.
     */
    private static class GuidePageAdapter extends PagerAdapter {

        private ArrayList<Integer> mImageIds;
        private ArrayList<Integer> mDescViewIds;
        private WeakReference<MixGuideFragment> mMixGuideFragment;

        public GuidePageAdapter(MixGuideFragment guideFragment, ArrayList<Integer> imageIds, ArrayList<Integer> descViewIds) {
            mImageIds = imageIds;
            mDescViewIds = descViewIds;
            mMixGuideFragment = new WeakReference<>(guideFragment);
        }

        @Override
        public int getCount() {
            // The count comes from the image list, so the layout list must be at least as long for
            // get(position) to succeed.
            return mImageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ImageView imageView = (ImageView) view.findViewById(R.id.home_guide_bg);
            // Clears the image before removing the page so the detached view stops referencing its
            // drawable.
            imageView.setImageBitmap(null);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Once the fragment is gone, no page is inflated and the container itself is returned
            // as the key.
            if (mMixGuideFragment == null || mMixGuideFragment.get() == null) {
                return container;
            }
            // Inflated with a null parent and then added to the container explicitly in both
            // branches below.
            View view = LayoutInflater.from(container.getContext()).inflate(mDescViewIds.get(position), null);
            ImageView imageView = (ImageView) view.findViewById(R.id.home_guide_bg);
            imageView.setImageResource(mImageIds.get(position));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only the start page gets the enter image and a click handler on its start button.
            if (position == mMixGuideFragment.get().mStartBtnPageIndex) {
                //设置图片  开启按钮
                ImageView imageStartView = (ImageView) view.findViewById(R.id.image_start);

                if (mMixGuideFragment.get().mIsNewVersion) {
                    imageStartView.setImageResource(R.drawable.pics_craft_guide_page_enter_btn);
                } else {
                    imageStartView.setImageResource(R.drawable.pics_craft_guide_page_enter_btn);
                }

                //设置触摸事件
                view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMixGuideFragment.get().onStartClicked();
                    }
                });
                container.addView(view);
            } else {
                container.addView(view);
            }
            return view;
        }
    }

    /**
     * Does nothing if the activity is gone or its progress dialog is already showing, so a
     * repeated tap during an install does not start a second task.
     */
    private void onStartClicked() {
        MixMainActivity activity = (MixMainActivity) getActivity();
        if (activity == null || activity.processDialogIsShown()) {
            return;
        }

        // Saved before the database check, so the version is recorded even if the install is later
        // cancelled; Constants.sAppVersion must hold an integer string.
        SharedPreferencesUtils.setAppVersion(getContext(), Integer.valueOf(Constants.sAppVersion));

        mInstallDBTask = null;
        // Fast path: with the database already present, the listener is told at once and no dialog
        // or task is created.
        if (InstallDBService.hasInstalledDB(getActivity().getApplicationContext())) {
            GLogger.i(TAG, "onStartClicked, db is already installed, directly return");
            if (mOnGuideFinishListener != null) {
                mOnGuideFinishListener.onGuideFinish();
            }
            return;
        }

        activity.showProcessDialog();
        // A fresh single-thread executor per install; calling shutdown right after submitting
        // still lets the queued task run, and then the thread ends.
        ExecutorService installExecutor = Executors.newSingleThreadExecutor();
        mInstallDBTask = new AsyncTask<Context, Void, Boolean>() {
            @Override
            public void onPostExecute(Boolean result) {
                // Looks up the activity again, since it may have been destroyed while the install
                // ran.
                MixMainActivity activity = (MixMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissProcessDialog();
                }
                mInstallDBTask = null;
                // The listener is called whether the install returned true or false.
                if (mOnGuideFinishListener != null) {
                    mOnGuideFinishListener.onGuideFinish();
                }
            }

            @Override
            protected void onCancelled(Boolean ret) {
                GLogger.i(TAG, "onStartClicked, install db cancelled, ret = " + ret);
                MixMainActivity activity = (MixMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissProcessDialog();
                }
                mInstallDBTask = null;
            }

            @Override
            public Boolean doInBackground(Context... params) {
                // Receives the application context passed to executeOnExecutor, so the background
                // work holds no activity reference.
                Context context = params[0];
                boolean ret = InstallDBService.installDBExclusively(context);
                GLogger.i(TAG, "onStartClicked, install db ret = " + ret);
                return ret;
            }
        }.executeOnExecutor(installExecutor, getActivity().getApplicationContext());
        installExecutor.shutdown();
    }


    /**
     * Moves the fragment's indicator to the selected page, doing nothing once the fragment or its
     * activity is gone.
     */
    private static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private WeakReference<MixGuideFragment> mMixGuideFragment;

        public MyOnPageChangeListener(MixGuideFragment guideFragment) {
            mMixGuideFragment = new WeakReference<>(guideFragment);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (isFinish()) {
                return;
            }
            MixGuideFragment guideFragment = mMixGuideFragment.get();
            // Passes the page index both as the indicator position and as its alpha argument.
            guideFragment.mIndicatorView.setIndex(position, guideFragment.mIsNewVersion);
            guideFragment.mIndicatorView.setAlpha(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private boolean isFinish() {
            // Counts as finished when there is no reference, when the fragment has been collected,
            // or when its activity is finishing.
            return mMixGuideFragment == null || mMixGuideFragment.get() == null || mMixGuideFragment.get().getActivity().isFinishing();
        }
    }
}
