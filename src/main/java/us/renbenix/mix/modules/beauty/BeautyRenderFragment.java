/*
 * Shows composite effects in a sectioned two-column grid: title rows (type 0, EffectFirstBean)
 * head each section and effect cells (type 1, EffectSecondBean) fill it. The RecyclerView uses
 * SuperSLiM's LayoutManager with GridSLM sections. Callers hand over the bitmap, effect list and
 * optional selected and open beans before the view is built, because onCreateView turns the weak
 * bitmap into a shared preview item and scrolls to the selection or the opened section. Tapping a
 * cell changes the shared selection and notifies OnItemClickListener. The OK button reports the
 * bean at the top of the visible range, and the manager button opens a popup of section titles
 * that scrolls the grid.
 */
package us.renbenix.mix.modules.beauty;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbenix.Camera360Lib.log.GLogger;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.modules.beauty.presenter.CompositeEffectViewController;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.toolkit.utils.LocaleSupport;

public class BeautyRenderFragment extends Fragment implements View.OnClickListener{

    /**
     * Column count given to every GridSLM section in onBindViewHolder; initData separately divides
     * the screen width by 2 for the preview size.
     */
    public static final int COLUMN = 2;

    private List<BeautyCompositeAdapter.ItemBean> mEffects;
    /**
     * Held weakly so this fragment does not keep the bitmap alive; get() returns null once the
     * bitmap has been collected.
     */
    private WeakReference<Bitmap> mBitmapWptr;
    /**
     * Preview source shared by every effect cell through PhotoView.setPath; created or refreshed
     * in initData.
     */
    private PhotoView.Item mItem;
    private RecyclerView mRecyclerView;
    private RenderAdapter mRenderAdapter;
    private String mBitmapUUID;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Currently selected effect cell, compared with equals when binding and in getSelectPosition;
     * set by setSelectEffect and by cell taps.
     */
    private BeautyCompositeAdapter.EffectSecondBean mSelectEffect;
    /**
     * Section to bring into view when the view is created; read only in initView.
     */
    private BeautyCompositeAdapter.EffectFirstBean mOpenBean;
    private LayoutManager mLayoutManager;
    private ImageView mOkView;
    private ImageView mManagerView;
    private OnkClickListener mOnkClickListener;

    private PopupWindow mPopupWindow;
    /**
     * Section last picked or highlighted in the group popup; picking the same section again only
     * dismisses the popup.
     */
    private BeautyCompositeAdapter.EffectFirstBean mSelectedItem;
    private AnimatorListenerAdapter mAnimatorListener;

    public BeautyCompositeAdapter.EffectSecondBean getSelectBean(){
        return mSelectEffect;
    }

    public static BeautyRenderFragment getInstance() {
        BeautyRenderFragment fragment = new BeautyRenderFragment();
        return fragment;
    }

    public interface OnkClickListener {
        void onOkCLick(BeautyCompositeAdapter.ItemBean itemBean, BeautyCompositeAdapter.EffectSecondBean selectBean);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BeautyCompositeAdapter.ItemBean itemBean, boolean isCurrent);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Loads the transition animator from the nextAnim resource and relays only its start and
        // end events. mAnimatorListener is read at each event, so a listener set after this call
        // still receives them.
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                GLogger.d("KAI", "onAnimationStart");
                if (mAnimatorListener != null) {
                    mAnimatorListener.onAnimationStart(animation);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GLogger.d("KAI", "onAnimationEnd 1");
                if (mAnimatorListener != null) {
                    mAnimatorListener.onAnimationEnd(animation);
                }
                GLogger.d("KAI", "onAnimationEnd 2");
            }
        });
        return anim;
    }

    public void setAnimatorListener(AnimatorListenerAdapter animatorListener) {
        mAnimatorListener = animatorListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initView because binding effect cells passes mItem to each
        // PhotoView.
        View view = inflater.inflate(R.layout.composite_sdk_filter_render, null);
        initData();
        initView(view);
        return view;
    }

    private void initView(View view){
        mRecyclerView = (RecyclerView) view.findViewById(R.id.render_recyclerview);
        // SuperSLiM's LayoutManager reads the GridSLM layout params that onBindViewHolder puts on
        // every row.
        mRecyclerView.setLayoutManager(mLayoutManager = new LayoutManager(getActivity()));
        mRenderAdapter = new RenderAdapter(mEffects);
        mRecyclerView.setAdapter(mRenderAdapter);
        // With no item animator, the notifyItemChanged calls that move the selection cover redraw
        // the rows without RecyclerView's default change animation.
        mRecyclerView.setItemAnimator(null);

        mOkView = (ImageView) view.findViewById(R.id.render_ok);
        mOkView.setOnClickListener(this);
        mManagerView = (ImageView) view.findViewById(R.id.render_manager);
        mManagerView.setOnClickListener(this);

        // Scroll target: with no open section, scroll to the selected cell if there is one. If the
        // open section holds the selection (same packKey), scroll to the selected cell. Otherwise
        // scroll to the open section's title row, which getTitleIndex gives as its
        // sectionFirstPosition.
        if(mOpenBean == null){
            if(mSelectEffect != null) {
                mLayoutManager.scrollToPosition(mRenderAdapter.getSelectPosition());
            }
        }else{
            if(mSelectEffect != null && mOpenBean.effectType.packKey.equals(mSelectEffect.effectType.packKey)){
                mLayoutManager.scrollToPosition(mRenderAdapter.getSelectPosition());
            }else{
                mLayoutManager.scrollToPosition(mRenderAdapter.getTitleIndex(mOpenBean));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.render_ok:
                // The first visible row decides which bean is reported; a position outside the
                // list leaves it null.
                int position = mLayoutManager.findFirstVisibleItemPosition();

                BeautyCompositeAdapter.ItemBean firstItemBean = null;
                if(position< mEffects.size() && position >= 0){
                    firstItemBean = mEffects.get(position);
                }

                int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                View lastView = mLayoutManager.findViewByPosition(lastPosition);
                // When the last row is visible and its bottom is within 10px past the list height,
                // the list is scrolled to its end, so the last row is reported instead. Example:
                // height 1000 and last bottom 1005 gives 1010 >= 1005, so the last bean is used.
                if (lastView != null && lastPosition == mEffects.size() - 1 && mRecyclerView.getHeight() + 10 >= lastView.getBottom()) {
                    firstItemBean = mEffects.get(mLayoutManager.findLastVisibleItemPosition());
                }
                if(mOnkClickListener != null)
                    mOnkClickListener.onOkCLick(firstItemBean, getSelectBean());
                break;
            case R.id.render_manager:
                showGroupPopWindow(v);
                break;
        }
    }

    private void initData(){
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Each preview is half the screen width, e.g. 1080 wide gives 540.
        int itemW = width/2;
        // The first view creation builds the Item; later recreations reuse it and only swap in the
        // current bitmap and uuid.
        if(mItem == null){
            mItem = new PhotoView.Item(mBitmapWptr.get(), mBitmapUUID, itemW);
        }else{
            mItem.setBitmap(mBitmapWptr.get(), mBitmapUUID, itemW);
        }

    }

    public void setOnkClickListener(OnkClickListener mOnkClickListener) {
        this.mOnkClickListener = mOnkClickListener;
    }


    /**
     * Replaces the shared list. Once the view exists a fresh adapter is attached; before that,
     * initView builds the adapter from this list.
     */
    public void setEffect(List<BeautyCompositeAdapter.ItemBean> effects){
        mEffects = effects;
        if (mRecyclerView != null){
            mRenderAdapter = new RenderAdapter(mEffects);
            mRecyclerView.setAdapter(mRenderAdapter);
        }
    }

    /**
     * Rebinds only the matching row, so the displayed name is re-read from effect.name. Uses
     * mRenderAdapter, so it applies only after onCreateView.
     */
    public void updateEffectName(CompositeEffect compositeEffect) {
        int index = findEffectPosition(compositeEffect);
        if (index >= 0) {
            mRenderAdapter.notifyItemChanged(index);
        }
    }

    /**
     * mEffects is the same list object the adapter holds, so removing here and then notifying the
     * removal keeps both in step.
     */
    public void deleteEffect(CompositeEffect compositeEffect) {
        int index = findEffectPosition(compositeEffect);
        if (index >= 0) {
            mEffects.remove(index);
            mRenderAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Linear scan over effect cells only, matching by compositeEffect.equals, so compositeEffect
     * must not be null; returns -1 when no cell holds it.
     */
    private int findEffectPosition(CompositeEffect compositeEffect) {
        for (int i = 0; i < mEffects.size(); i++) {
            BeautyCompositeAdapter.ItemBean itemBean = mEffects.get(i);
            if (itemBean instanceof BeautyCompositeAdapter.EffectSecondBean
                    && compositeEffect.equals(((BeautyCompositeAdapter.EffectSecondBean) itemBean).effect)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectEffect(BeautyCompositeAdapter.EffectSecondBean effects){
        mSelectEffect = effects;

    }

    public void setOpenBean(BeautyCompositeAdapter.EffectFirstBean bean){
        mOpenBean = bean;
    }

    /**
     * Same value as getSelectBean, typed as the base ItemBean.
     */
    public BeautyCompositeAdapter.ItemBean getSelectEffect(){
        return  mSelectEffect;
    }

    /**
     * Only a weak reference is kept, and onCreateView dereferences it, so this must be called
     * before the view is created.
     */
    public void setEditBitmap(Bitmap bitmap, String uuid){
        mBitmapWptr = new WeakReference<Bitmap>(bitmap);
        mBitmapUUID = uuid;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Effect cell holder; mItemBean and mPosition are refreshed on each bind and read when the
     * cell is tapped.
     */
    class RenderHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public BeautyCompositeAdapter.ItemBean mItemBean;
        public View mMainView;
        public PhotoView mImageView;
        public TextView mFilterNameView;
        public int mPosition;
        public View selectedView;

        public RenderHolder(View itemView) {
            super(itemView);
            mMainView = itemView;
            mImageView = (PhotoView) itemView.findViewById(R.id.render_icon);
            mFilterNameView = (TextView) itemView.findViewById(R.id.render_filiter_name);
            selectedView = itemView.findViewById(R.id.render_select);
            mMainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only effect cells react, including placeholder cells with no effect. Select is read
            // before mSelectEffect changes, so it is the old position and b is true when the
            // tapped cell was already selected. Only a change rebinds both rows so the cover
            // moves.
            if(mItemBean.type == 1){
                int Select = mRenderAdapter.getSelectPosition();
                boolean b = Select == mPosition;
                mSelectEffect = (BeautyCompositeAdapter.EffectSecondBean) mItemBean;
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v, mSelectEffect, b);
                }
                if(!b){
                    mRenderAdapter.notifyItemChanged(Select);
                    mRenderAdapter.notifyItemChanged(mPosition);
                }
            }
        }

        /**
         * GONE also removes the overlay from layout, not just from view.
         */
        public void doCover(boolean isCover){
            if(isCover){
                selectedView.setVisibility(View.VISIBLE);
            }else{
                selectedView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Section header holder. Its click handler is empty, so taps on a title do nothing.
     */
    class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public BeautyCompositeAdapter.ItemBean mItemBean;
        public View mMainView;
        public TextView mTitleView;

        public TitleHolder(View itemView) {
            super(itemView);
            mMainView = itemView;
            mTitleView = (TextView) itemView.findViewById(R.id.render_filiter_title);
            mMainView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the caller's list by reference, and each row's view type is the bean's type field.
     */
    public class RenderAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<BeautyCompositeAdapter.ItemBean> mData;

        public RenderAdapter(List<BeautyCompositeAdapter.ItemBean> data){
            mData = data;
        }

        /**
         * Only swaps the reference; no change notification is sent.
         */
        public void setData(List<BeautyCompositeAdapter.ItemBean> data){
            mData = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder ;
            // Type 1 inflates an effect cell; every other type inflates a title row.
            if(viewType == 1) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.composite_sdk_filter_render_item, parent, false);
                holder = new RenderHolder(itemView);
            }else{
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.composite_sdk_filter_render_title_item, parent, false);
                holder = new TitleHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            String name;
            BeautyCompositeAdapter.ItemBean itemBean = mData.get(position);
            View itemVIew = holder.itemView;
            GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemVIew.getLayoutParams());
            if(type == 1) {
                RenderHolder itemHolder = (RenderHolder) holder;
                itemHolder.mItemBean = itemBean;
                BeautyCompositeAdapter.EffectSecondBean secondBean = (BeautyCompositeAdapter.EffectSecondBean) itemBean;
                CompositeEffect effect = secondBean.effect;
                // A cell without an effect shows the add icon with no name and never gets the
                // selection cover.
                if (effect == null){
                    itemHolder.mPosition = position;
                    itemHolder.mImageView.setImageResource(R.drawable.ce_default_mine_add);
                    itemHolder.mFilterNameView.setText(null);
                    itemHolder.doCover(false);
                }else{
                    itemHolder.mPosition = position;
                    itemHolder.mImageView.setPath(mItem, effect);
                    name = LocaleSupport.getLocaleNameFromGlobalizedName(effect.name);
                    itemHolder.mFilterNameView.setText(name);
                    // The cover marks the cell whose bean equals the current selection.
                    if(mSelectEffect != null && secondBean.equals(mSelectEffect)){
                        itemHolder.doCover(true);
                    }else{
                        itemHolder.doCover(false);
                    }
                }
            }else{
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.mItemBean = itemBean;
                BeautyCompositeAdapter.EffectFirstBean firstBean = (BeautyCompositeAdapter.EffectFirstBean) itemBean;
                name = LocaleSupport.getLocaleNameFromGlobalizedName(firstBean.effectType.name);
                titleHolder.mTitleView.setText(name);
            }
            // Every row, title or cell, gets GridSLM, its section's first position and COLUMN.
            // getTitleIndex treats sectionFirstPosition as the title row's index.
            lp.setSlm(GridSLM.ID);
            lp.setFirstPosition(itemBean.sectionFirstPosition);
            lp.setNumColumns(COLUMN);
            itemVIew.setLayoutParams(lp);
        }

        @Override
        public int getItemViewType(int position) {
            BeautyCompositeAdapter.ItemBean item = mData.get(position);
            return  item.type;
        }
        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        /**
         * Linear equals scan for mSelectEffect; -1 when nothing is selected, the list is empty, or
         * the selection is not in it.
         */
        public int getSelectPosition(){
            int position = -1;
            if(mSelectEffect == null){
                return position;
            }
            int count = getItemCount();
            if(count == 0){
                return  position;
            }

            for(int i=0;i<count;i++){
                BeautyCompositeAdapter.ItemBean itemBean = mData.get(i);
                if(itemBean.equals(mSelectEffect)){
                    return  i;
                }
            }
            return position;
        }

        /**
         * Returns the matched bean's sectionFirstPosition rather than its own index; -1 for null,
         * an empty list, or no match.
         */
        public int getTitleIndex(BeautyCompositeAdapter.ItemBean tile){
            int position = -1;
            if(tile==null){
                return position;
            }
            int count = getItemCount();
            if(count == 0){
                return position;
            }

            for(int i=0;i<count;i++){
                BeautyCompositeAdapter.ItemBean itemBean = mData.get(i);
                if(itemBean.equals(tile)){
                    int positionTitle = itemBean.sectionFirstPosition;
                    return positionTitle;
                }
            }
            return position;
        }
    }


    /**
     * Any popup already open is dismissed and dropped first, so at most one exists. The new one is
     * full-screen and focusable, with a three-column grid of section titles.
     */
    private void showGroupPopWindow(View v){
        if (mPopupWindow != null){
            if (mPopupWindow.isShowing()){
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        //加载弹出框的布局
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.composite_pop_group_layout, null);
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Clears the reference so the next open builds anew, and releases Glide's memory cache
        // used by the popup's images.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
                Glide.get(getActivity()).clearMemory();
            }
        });
        contentView.findViewById(R.id.effect_group_pop_modify_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                }
        );
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.effect_group_pop);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        final CompositeEffectViewController.GroupAdapter adapter = new CompositeEffectViewController.GroupAdapter(getActivity());

        adapter.setOnItemClickListener(new CompositeEffectViewController.OnItemClickListener() {
            @Override
            public void onItemClick(BeautyCompositeAdapter.EffectFirstBean itemBean) {
                // A different section scrolls the main grid to its title row; the same section
                // only closes the popup.
                if(!itemBean.equals(mSelectedItem)) {
                    mSelectedItem = itemBean;
                    int index = getEffectIndex(itemBean);
                    if(index >= 0){
                        mLayoutManager.scrollToPosition(index);
                    }
                }
                mPopupWindow.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        // 处理当前选中的逻辑
        List<BeautyCompositeAdapter.EffectFirstBean> list = getFirstData();
        adapter.updateData(list);
        // Highlights the section currently in view using the same first-visible and end-of-list
        // rule as the OK button. Nothing is highlighted when the first visible position falls
        // outside the list.
        int position = mLayoutManager.findFirstVisibleItemPosition();
        if(position < mEffects.size() && position >= 0) {
            BeautyCompositeAdapter.ItemBean firstItemBean = mEffects.get(position);

            int lastPosition = mLayoutManager.findLastVisibleItemPosition();
            View lastView = mLayoutManager.findViewByPosition(lastPosition);
            if (lastPosition == mEffects.size() - 1 && mRecyclerView.getHeight() + 10 >= lastView.getBottom()) {
                firstItemBean = mEffects.get(mLayoutManager.findLastVisibleItemPosition());
            }

            // For an effect cell, the section is the title whose packKey matches the cell's. The
            // popup grid scrolls to that title's index in the title list.
            if(firstItemBean instanceof BeautyCompositeAdapter.EffectSecondBean) {
                BeautyCompositeAdapter.EffectSecondBean secondBean = (BeautyCompositeAdapter.EffectSecondBean)firstItemBean;
                String pakckeKey = secondBean.effectType.packKey;
                for (BeautyCompositeAdapter.EffectFirstBean firstBean: list) {
                    if (firstBean.effectType.packKey.equals(pakckeKey)){
                        mSelectedItem = firstBean;
                        adapter.setSelectedBean(firstBean);
                        adapter.notifyItemChanged(firstBean);
                        layoutManager.scrollToPosition(list.indexOf(firstBean));
                        break;
                    }
                }
            }else {
                // Any row that is not an effect cell is treated as a title and highlighted
                // directly.
                mSelectedItem = (BeautyCompositeAdapter.EffectFirstBean) firstItemBean;
                adapter.setSelectedBean(firstItemBean);
                adapter.notifyItemChanged(firstItemBean);
                layoutManager.scrollToPosition(list.indexOf(firstItemBean));
            }
        }


        mPopupWindow.setAnimationStyle(R.style.EffectGroupPopAnimStyle);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
// 设置好参数之后再show
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss、
            }
        });
        // Gravity 0 with zero offsets in v's window; the MATCH_PARENT size makes it cover the
        // screen.
        mPopupWindow.showAtLocation(v, 0, 0, 0);
    }

    /**
     * Title rows in list order, which is the order the popup grid shows them.
     */
    private List<BeautyCompositeAdapter.EffectFirstBean> getFirstData(){
        List<BeautyCompositeAdapter.EffectFirstBean> list = new ArrayList<>();
        for(BeautyCompositeAdapter.ItemBean itemBean : mEffects) {
            if(itemBean.type == 0) {
                BeautyCompositeAdapter.EffectFirstBean firstBean = (BeautyCompositeAdapter.EffectFirstBean) itemBean;
                list.add(firstBean);
            }
        }
        return list;
    }

    /**
     * Unlike getTitleIndex, returns the title row's actual index in mEffects; -1 when no title
     * equals the bean.
     */
    private int getEffectIndex(BeautyCompositeAdapter.ItemBean selectItemBean){
        int count = mEffects.size();
        for (int i = 0; i < count; i++) {
            BeautyCompositeAdapter.ItemBean itemBean = mEffects.get(i);
            if(itemBean.type == 0) {
                BeautyCompositeAdapter.EffectFirstBean firstBean = (BeautyCompositeAdapter.EffectFirstBean) itemBean;
                if(selectItemBean.equals(firstBean)){
                    return  i;
                }
            }
        }
        return -1;
    }
}
