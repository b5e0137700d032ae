/*
 * Shows the share page after a photo is saved: action buttons plus a three-column grid of share
 * targets. Back and continue finish the host activity. Save-filter, back-to-album and grid taps go
 * to the ISaveShareListener from getSaveShareListenerImpl(), and nothing happens when it is null.
 * onViewCreated runs bindView before initData, because initShareMenu uses the recycler view found
 * in bindView. onResume calls updateUI to enable save-filter only when the shared state allows it.
 */
package us.renbenix.mix.modules.saveshare;

import android.animation.Animator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;

public class SharePhotoFragment extends BaseFragment implements View.OnClickListener,ShareRecyclerView.OnItemClickListener {

    public static final String TAG = SharePhotoFragment.class.getSimpleName();
    /**
     * Set on the recycler view and returned as requestCode in onItemClick, then passed to
     * onShareItemClick.
     */
    public static final int SHARE_PHOTO = 0x1389; //分享请求码
    /**
     * Kept as a field because updateUI toggles its enabled state on each resume.
     */
    private View mSaveFilter;

    private ShareRecyclerView mShareMenuItems;
    private ShareAdapter mShareAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_share_photo_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initData needs the views that bindView looks up.
        bindView();
        initData();
    }

    /**
     * 设置 子视图监听
     */
    @Override
    protected void bindView() {
        View mBack = findViewById(R.id.back);
        mSaveFilter = findViewById(R.id.save_filter);
        View mContinuePhoto = findViewById(R.id.continue_photo);
        View mBackAlbum = findViewById(R.id.back_to_album);
        mShareMenuItems = (ShareRecyclerView) findViewById(R.id.share_items);

        mBack.setOnClickListener(this);
        mSaveFilter.setOnClickListener(this);
        mContinuePhoto.setOnClickListener(this);
        mBackAlbum.setOnClickListener(this);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    protected void initData() {
        initShareMenu();
    }

    /**
     * 显示内部自定义Fragment
     *
     * @param fm
     * @param code
     */
    @Override
    public void show(FragmentManager fm, int code) {
        FragmentTransaction transanction = fm.beginTransaction();
        // Adds the fragment into the R.id.fragment container under TAG; the code argument is not
        // used.
        transanction.add(R.id.fragment, this, TAG);
        transanction.commit();
    }

    @Override
    public void dismiss(FragmentManager fm, int code) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and continue share one branch, and both finish the host activity.
            case R.id.back:
            case R.id.continue_photo:
                getActivity().finish();
                break;
            case R.id.save_filter:
                ISaveShareListener SaveShareListener = getSaveShareListenerImpl();
                if (SaveShareListener != null) {
                    SaveShareListener.onSaveFilter();
                }
                break;
            case R.id.back_to_album:
                SaveShareListener = getSaveShareListenerImpl();
                if (SaveShareListener != null) {
                    SaveShareListener.onGoBackAlbum();
                }
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int requestCode) {
        // Only taps that resolve to the share_menu TextView are forwarded. ShareRecyclerView
        // reports the innermost touched view, so a tap landing elsewhere inside an item is
        // ignored.
        switch (view.getId()) {
            case R.id.share_menu:
                ISaveShareListener SaveShareListener = getSaveShareListenerImpl();
                if (SaveShareListener != null) {
                    SaveShareListener.onShareItemClick(view, requestCode, holder);
                }
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // Safe to call here because mSaveFilter was found in onViewCreated, which runs before
        // onResume.
        updateUI(0);
        super.onResume();
    }

    /**
     * 初始化分享菜单
     */
    public void initShareMenu() {
        //初始化分享菜单
        mShareAdapter = new ShareAdapter(getActivity());
        mShareMenuItems.setAdapter(mShareAdapter);
        mShareMenuItems.setRequestCode(SHARE_PHOTO);
        // Adds a top gap to every position above 2, which with three columns means every item from
        // the second row on. For example, positions 0 to 2 get no gap and position 3 does.
        mShareMenuItems.addItemDecoration(new RecyclerView.ItemDecoration() {
            boolean mIsMeasure = true;
            // Uses the application context only to read the dimension resource.
            Context mContext = MainApplication.getAppContext();

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int layoutPosition = parent.getChildLayoutPosition(view);
                if (layoutPosition > 2) {
                    outRect.top = mContext.getResources().getDimensionPixelOffset(R.dimen.share_item_top);
                }
            }
        });
        ShareGridLayoutManager mHorizontalLayoutManager =
                new ShareGridLayoutManager(getActivity(), 3);
        mShareMenuItems.setLayoutManager(mHorizontalLayoutManager);
        mShareMenuItems.setOnItemClickListener(this);


        // Passing true enables every entry, not only the first.
        List<ShareAdapter.MenuItemData> menuItemDatas = ShareAdapter.getSharePhotoMenus(true);
        mShareAdapter.notifyDataSetChanged(menuItemDatas);
    }


    @Override
    public void updateUI(int requestCode) {
        ISaveShareListener.State state = getState();
        // A null state leaves the button in whatever state it already had.
        if (state != null) {
            // Enabled only when the filter is unsaved and has been updated. For example, a saved
            // filter or an unchanged one leaves the button disabled.
            mSaveFilter.setEnabled(!state.mFIsSaved && state.mIsUpdateFilter);
        }

    }
}
