/*
 * Drives a horizontal RecyclerView of effect packs, where one pack at a time can be opened so that
 * its effects appear as second-level rows directly after its header in a single flat LinkedList.
 * getFirstData and getSecondDataForFirstType turn BeautyPresenter queries into beans, and open,
 * openPackAndCenter and makeBack insert or strip the second-level rows while mOpenType records the
 * open pack and mSelectEffectBean the chosen effect. Taps reach onSingleClick and onDoubleClick
 * through DoubleClickLayout, which read the bean back from the holder stored in the view tag.
 * Favorite, delete, rename and reorder calls update EffectModel or the presenter, patch mData in
 * place with matching notify calls, and queue a favorites sync job for a logged-in user.
 * setRecyclerView and setLinearLayoutManager must be called before any tap or open call, because
 * those paths use both fields directly.
 */
package us.renbenix.mix.modules.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoView;
import us.renbenix.mix.modules.beauty.view.DoubleClickLayout;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.synchronization.FavoritesPrepareJobService;
import us.renbenix.mix.toolkit.utils.LocaleSupport;

/**
 * Acts as its own double-click listener: every row view it creates is registered with this
 * adapter, so all tap handling for both row types runs in this class.
 */
public class BeautyCompositeAdapter extends RecyclerView.Adapter<BeautyCompositeAdapter.BeautyHolder> implements DoubleClickLayout.OnDoubleClickListner {

    /**
     * MENU_FIRST and MENU_SECOND serve both as RecyclerView view types and as ItemBean.type
     * values, so getItemViewType simply returns the bean's type.
     */
    public static final int MENU_FIRST = 0;
    public static final int MENU_SECOND = 1;
    public static final int MODEL_BIG = 1002;
    public static final int MODEL_NORMAL = 1001;

    /**
     * Pack header whose effects are currently inserted into mData, or null when every pack is
     * collapsed; compared with equals, so any header with the same packKey matches.
     */
    private EffectFirstBean mOpenType;
    /**
     * Selected effect, matched through ItemBean.equals (key plus packKey), so a fresh bean for the
     * same effect in the same pack counts as selected.
     */
    private EffectSecondBean mSelectEffectBean = null;
    /**
     * Last header that was bound with its selection frame visible; kept so later calls can rebind
     * exactly that row when the selection changes.
     */
    private ItemBean mFirstTypeSelected;
    // 页面效果列表数据
    private LinkedList<ItemBean> mData;
    // 上下文
    private Context mContext;
    /**
     * Used to check whether item animations are running and to read a tapped child's layout
     * position.
     */
    private RecyclerView mRecyclerView;
    // 屏幕宽度
    private int mScreenWidth = 0;
    // 一级菜单Item宽度
    private int mItemWidth = 0;
    // 选中一级分类的左侧偏移
    private int mOpenOff = 0;
    private Activity mActivity;
    /**
     * Reads tapped rows' left edges and scrolls headers or effects to computed offsets.
     */
    private LinearLayoutManager mLinearLayoutManager;

    private OnSecondItemClickListener mOnSecondItemClickListener;
    /**
     * Width of a second-level row, used in the offset math for taps and centering and as the
     * preview size passed to PhotoView.Item.
     */
    private int mSecondItemWidth;
    /**
     * Margin around a second-level row; four margins plus two row widths form the right-edge
     * threshold in the tap handlers.
     */
    private int mMargin;
    private OnFavoriteClickListener mFavoriteListener;
    /**
     * Shared preview of the image being edited; every effect icon renders from it, and it stays
     * null until setEditBitmap is first called.
     */
    private PhotoView.Item mItem;

    /**
     * Reads the screen width and menu dimensions once, then fills mData with pack headers only; no
     * notify call is needed because nothing is attached yet.
     */
    public BeautyCompositeAdapter(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mData = new LinkedList<ItemBean>();
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mItemWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.filter_menu_item_width);
        mSecondItemWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.filter_menu_second_item_width);
        mMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.filter_menu_second_item_margin);
        initData();
    }

    /**
     * 初始化第一级效果分类
     *
     */
    public List<EffectFirstBean> getFirstData() {
        // When the presenter reports no favorites, the "favorite" pack is skipped, so it never
        // shows as an empty header.
        boolean hasFavorite = BeautyPresenter.hasFavoriteEffect(mContext);
        List<EffectFirstBean> beanList = new ArrayList<EffectFirstBean>();
        List<CompositeEffectPack> list = BeautyPresenter.getCompositeEffectPackList(mContext);
        for (int i = 0, s = list.size(); i < s; i++) {
            CompositeEffectPack pack = list.get(i);
            if (!hasFavorite && "favorite".equals(pack.packKey)) {
                continue;
            }
            EffectFirstBean itemBean = new EffectFirstBean();
            itemBean.type = MENU_FIRST;
            // Same object as pack; the full effect list is built only to test emptiness, so a pack
            // with no matching effects is dropped from the menu.
            itemBean.effectType = list.get(i);
            List<ItemBean> itemBeans = getSecondDataForFirstType(itemBean.effectType);
            if (itemBeans == null || itemBeans.isEmpty()) {
                continue;
            }
            beanList.add(itemBean);
        }
        return beanList;
    }

    /**
     * Builds the rows for one pack. The "favorite" pack takes its effects from the favorites list,
     * while other packs filter the full effect list by packKey. Every bean records the pack it was
     * listed under, so one effect can appear as two unequal beans, one in the favorite pack and
     * one in its own pack.
     */
    public List<ItemBean> getSecondDataForFirstType(CompositeEffectPack effectType) {
        List<ItemBean> beanList = new ArrayList<ItemBean>();

        if ("favorite".equals(effectType.packKey)) {
            List<CompositeEffect> effectParam = BeautyPresenter.getFavoriteCompositeEffectList(mContext);
            for (int i = 0, s = effectParam.size(); i < s; i++) {
                CompositeEffect effect = effectParam.get(i);
                // Marks each listed favorite as favorite on the effect object itself, so binding
                // shows the favorite marker.
                effect.isFavorite = true;
                EffectSecondBean itemBean = new EffectSecondBean();
                itemBean.type = MENU_SECOND;
                itemBean.effect = effect;
                itemBean.effectType = effectType;
                itemBean.key = effect.key;
                beanList.add(itemBean);
            }
        } else {
            List<CompositeEffect> effectParam = BeautyPresenter.getCompositeEffectList(mContext);
            for (int i = 0, s = effectParam.size(); i < s; i++) {
                CompositeEffect effect = effectParam.get(i);
                // An effect with an empty packKey belongs to the "builtin" pack; otherwise packKey
                // must match exactly.
                if (effectType.packKey.equals(effect.packKey) || ((TextUtils.isEmpty(effect.packKey) && "builtin".equals(effectType.packKey)))) {
                    EffectSecondBean itemBean = new EffectSecondBean();
                    itemBean.type = MENU_SECOND;
                    itemBean.effect = effect;
                    itemBean.effectType = effectType;
                    itemBean.key = effect.key;
                    beanList.add(itemBean);
                }
            }
        }
        return beanList;
    }

    /**
     * 设置回调
     *
     */
    public void setOnSecondItemClickListener(OnSecondItemClickListener onSmenuItemclickListner) {
        mOnSecondItemClickListener = onSmenuItemclickListner;
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener onFavoriteClickListener) {
        mFavoriteListener = onFavoriteClickListener;
    }

    public void setCurrentSelectEffect(EffectSecondBean bean) {
        mSelectEffectBean = bean;
    }

    public EffectSecondBean getCurrentSelectEffect() {
        return mSelectEffectBean;
    }

    @Override
    public BeautyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        BeautyHolder holder;
        switch (viewType) {
            case MENU_SECOND:
                view = new CompositeItemView(mActivity);
                holder = new BeautyCompositeSecondHolder(view);
                break;
            case MENU_FIRST:
            default:
                view = LayoutInflater.from(mActivity).inflate(R.layout.edit_filter_group_item, viewGroup, false);
                holder = new BeautyCompositeFirstHolder(view);
                break;
        }
        ((DoubleClickLayout) view).setOnDoubleClickListner(this);
        return holder;
    }


    @Override
    public void onBindViewHolder(BeautyHolder holder, int i) {
        int viewType = getItemViewType(i);
        // View type and bean are both read from mData at the same position, so the casts below
        // follow from ItemBean.type.
        ItemBean itemBean = mData.get(i);
        switch (viewType) {
            case MENU_FIRST: {
                BeautyCompositeFirstHolder beautyFilterHolder = (BeautyCompositeFirstHolder) holder;
                EffectFirstBean effectTypeBean = (EffectFirstBean) itemBean;
                // Tagging the holder on the root view lets the tap callbacks recover the bound
                // bean from the view alone.
                beautyFilterHolder.mainLayout.setTag(beautyFilterHolder);
                beautyFilterHolder.itemBean = itemBean;
                CompositeEffectPack effectType = effectTypeBean.effectType;
                String name = LocaleSupport.getLocaleNameFromGlobalizedName(effectType.name);
                beautyFilterHolder.mTitleView.setText(name);
                Glide.with(mActivity).load(effectType.coverETag).asBitmap().fitCenter().into(beautyFilterHolder.mImageLoaderView);
                // The selection frame appears only when the selected effect belongs to this pack
                // and the pack is collapsed; binding such a header also records it in
                // mFirstTypeSelected.
                if (this.checkTypeIsOpenAndSelectedChild((EffectFirstBean) itemBean)) {
                    mFirstTypeSelected = itemBean;
                    beautyFilterHolder.mSelectedView.setVisibility(View.VISIBLE);
                } else {
                    beautyFilterHolder.mSelectedView.setVisibility(View.GONE);
                }
            }
            break;

            case MENU_SECOND: {
                BeautyCompositeSecondHolder beautySecondHolder = (BeautyCompositeSecondHolder) holder;
                EffectSecondBean bean = (EffectSecondBean) itemBean;
                beautySecondHolder.view.setTag(beautySecondHolder);
                beautySecondHolder.itemBean = itemBean;
                // Icons render through the shared mItem preview, so they reflect whatever bitmap
                // setEditBitmap last supplied.
                beautySecondHolder.view.getIconView().setPath(mItem, bean.effect);
                String effectName = LocaleSupport.getLocaleNameFromGlobalizedName(bean.effect.name);
                beautySecondHolder.view.setNameText(effectName);

                // A favorited effect shows its favorite view. The extra favorite tag is hidden
                // inside the favorite pack, where it would repeat the pack, and on the selected
                // row; otherwise it is shown.
                if (bean.effect.isFavorite) {
                    beautySecondHolder.view.showFavoriteView();
                    if ("favorite".equals(bean.effectType.packKey) ||
                            (null != mSelectEffectBean && mSelectEffectBean.equals(bean))) {
                        beautySecondHolder.view.hideFavoriteTagView();
                    } else {
                        beautySecondHolder.view.showFavoriteTagView();
                    }
                } else {
                    beautySecondHolder.view.hideFavoriteView();
                    beautySecondHolder.view.hideFavoriteTagView();
                }

                // Selection is decided by equals, so the same effect listed under another pack is
                // not highlighted.
                if (null != mSelectEffectBean && mSelectEffectBean.equals(bean)) {
                    beautySecondHolder.view.showSelectedView();
                } else {
                    beautySecondHolder.view.hideSelectedView();
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // Size of the flat list: pack headers plus the rows of any open pack.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ItemBean itemBean = mData.get(position);
        return itemBean.type;
    }

    public class BeautyCompositeFirstHolder extends BeautyHolder {
        // 一级滤镜分类Item展示
        private View mainLayout;
        private ImageView mImageLoaderView;
        private TextView mTitleView;
        private View mSelectedView;

        public BeautyCompositeFirstHolder(View itemView) {
            super(itemView);
            mainLayout = itemView;
            mImageLoaderView = (ImageView) itemView.findViewById(R.id.icon);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mSelectedView = itemView.findViewById(R.id.select_frame);
        }
    }

    /**
     * The favorite button in each second-level row is wired once here, when the holder is created.
     */
    public class BeautyCompositeSecondHolder extends BeautyHolder {
        // 二级滤镜分类Item展示
        public CompositeItemView view;

        public BeautyCompositeSecondHolder(View itemView) {
            super(itemView);
            view = (CompositeItemView) itemView;
            view.getFavoriteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mFavoriteListener) {
                        // The listener receives the current selection, mSelectEffectBean, not the
                        // bean bound to this row; it receives null when nothing is selected.
                        mFavoriteListener.onClick(mSelectEffectBean);
                    }
                }
            });
        }
    }

    /**
     * Header bean; its identity for equals is effectType.packKey.
     */
    public static class EffectFirstBean extends ItemBean {
        // 效果分类
        public CompositeEffectPack effectType;
    }

    /**
     * Effect row bean; effectType is the pack it is listed under, which differs from
     * effect.packKey for rows in the favorite pack.
     */
    public static class EffectSecondBean extends ItemBean {
        // 记录是哪种分类
        public CompositeEffectPack effectType;
        // 效果
        public CompositeEffect effect;
        // 效果key
        public String key;

        /**
         * Copies this bean's fields into the argument, not the other way round; the argument is
         * overwritten.
         */
        public void copy(EffectSecondBean bean) {
            bean.effectType = effectType;
            bean.effect = effect;
            bean.type = type;
            bean.key = key;
            bean.sectionFirstPosition = sectionFirstPosition;
        }
    }

    /**
     * Base row bean with the view type and the header index used by getAllEffect.
     */
    public static class ItemBean {
        // Item类型
        public int type;
        /**
         * Index of the row's pack header within a list from getAllEffect; addFavoriteEffect also
         * sets it on the favorite header it inserts.
         */
        public int sectionFirstPosition;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            if (o instanceof EffectFirstBean && this instanceof EffectFirstBean) {
                EffectFirstBean e1 = (EffectFirstBean) o;
                EffectFirstBean e2 = (EffectFirstBean) this;
                if (e1.effectType != null && e2.effectType != null) {
                    return e1.effectType.packKey.equals(e2.effectType.packKey);
                }
                if (e1.effectType != null || e2.effectType != null) {
                    return false;
                } else {
                    return true;
                }
            } else if (o instanceof EffectSecondBean && this instanceof EffectSecondBean) {
                EffectSecondBean e1 = (EffectSecondBean) o;
                EffectSecondBean e2 = (EffectSecondBean) this;
                if (TextUtils.isEmpty(e1.key) || TextUtils.isEmpty(e2.key)) {
                    if (TextUtils.isEmpty(e1.key) && TextUtils.isEmpty(e2.key) && e1.effectType.packKey.equals(e2.effectType.packKey)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (e1.key.equals(e2.key) && e1.effectType.packKey.equals(e2.effectType.packKey)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Shared holder base so tap handlers can read itemBean without knowing the row type.
     */
    abstract class BeautyHolder extends RecyclerView.ViewHolder {
        public BeautyHolder(View itemView) {
            super(itemView);
        }

        /**
         * Bean last bound to this holder; set in onBindViewHolder and read back through the view
         * tag.
         */
        public ItemBean itemBean;
    }

    /**
     * 代理DoubleClickLayout.OnDoubleClickListner的单击事件
     *
     */
    @Override
    public void onSingleClick(View v) {
        RecyclerView.ItemAnimator anim = mRecyclerView.getItemAnimator();
        if (anim != null && anim.isRunning()) {
            return;
        }
        BeautyHolder holder = (BeautyHolder) v.getTag();
        ItemBean itemBean = holder.itemBean;
        // indexOf uses equals, so a holder whose bean was already removed from mData is ignored.
        if (mData.indexOf(itemBean) == -1) {// 已从列表中移除的Item不处理
            return;
        }
        switch (itemBean.type) {
            case MENU_FIRST:
                EffectFirstBean effectTypeBean = (EffectFirstBean) itemBean;
                // Tapping the open header collapses it; any other header records its current left
                // edge, for makeBack to restore later, and opens it.
                if (null != mOpenType && mOpenType.equals(effectTypeBean)) {
                    makeBack();
                } else {
                    mOpenOff = mLinearLayoutManager.getDecoratedLeft(v);
                    open(effectTypeBean);
                }
                break;
            case MENU_SECOND:
                if (mOnSecondItemClickListener != null) {
                    EffectSecondBean effectBean = (EffectSecondBean) itemBean;
                    int index = mRecyclerView.getChildLayoutPosition(v);
                    int cuOffset = mLinearLayoutManager.getDecoratedLeft(v);
                    int off = 0;
                    // Chooses an offset for the listener from where the tapped row sits. With
                    // width 1080, row 200 and margin 10, the threshold is 440: a row whose left
                    // edge is 700 leaves 380, so off becomes 1080 - 400 - 40 = 640. A row at 150
                    // is left of one row width, so off is 200. Any other row gets 0.
                    if ((mScreenWidth - cuOffset) < (mSecondItemWidth * 2 + mMargin * 4)) {
                        off = (mScreenWidth - mSecondItemWidth * 2 - mMargin * 4);
                    } else if (cuOffset < mSecondItemWidth) {
                        off = mSecondItemWidth;
                    }
                    mOnSecondItemClickListener.onItemClick(v, index, off, effectBean);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 代理DoubleClickLayout.OnDoubleClickListner的双击事件
     *
     */
    @Override
    public void onDoubleClick(View v) {
        RecyclerView.ItemAnimator anim = mRecyclerView.getItemAnimator();
        if (anim != null && anim.isRunning()) {
            return;
        }
        BeautyHolder holder = (BeautyHolder) v.getTag();
        ItemBean itemBean = holder.itemBean;
        if (mData.indexOf(itemBean) == -1) {// 已从列表中移除的Item不处理
            return;
        }
        switch (itemBean.type) {
            case MENU_FIRST:
                EffectFirstBean effectTypeBean = (EffectFirstBean) itemBean;
                if (null != mOpenType && mOpenType.equals(effectTypeBean)) {
                    makeBack();
                } else {
                    mOpenOff = mLinearLayoutManager.getDecoratedLeft(v);
                    open(effectTypeBean);
                }
                break;
            case MENU_SECOND:
                ItemBean selectedEffect = getCurrentSelectEffect();
                if (selectedEffect != null) {
                    EffectSecondBean effectBean = (EffectSecondBean) itemBean;
                    if (effectBean.equals(selectedEffect)) {
                        if (mOnSecondItemClickListener != null) {
                            int index = mRecyclerView.getChildLayoutPosition(v);
                            int cuOffset = mLinearLayoutManager.getDecoratedLeft(v);
                            int off = 0;
                            // Same offset rule as in onSingleClick: near the right edge the offset
                            // is the room left for two rows and four margins, near the left edge
                            // it is one row width.
                            if ((mScreenWidth - cuOffset) < (mSecondItemWidth * 2 + mMargin * 4)) {
                                off = (mScreenWidth - mSecondItemWidth * 2 - mMargin * 4);
                            } else if (cuOffset < mSecondItemWidth) {
                                off = mSecondItemWidth;
                            }
                            mOnSecondItemClickListener.onItemClick(v, index, off, effectBean);
                        }
                    } else {
                        makeBack();
                    }
                } else {
                    makeBack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces mData with pack headers only and forgets the open pack; it sends no notify call, so
     * an attached list must be refreshed by the caller.
     */
    public void initData() {
        mData.clear();
        mData.addAll(getFirstData());
        mOpenType = null;
    }

    /**
     * Appends packs that are not yet present, matched by packKey; new packs go to the end, and
     * packs no longer returned stay in the list.
     */
    public void updatePack() {
        List<EffectFirstBean> list = getFirstData();
        for (EffectFirstBean bean : list) {
            if (!mData.contains(bean)) {
                mData.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 代理点击事件打开列表
     *
     */
    private void makeAddData(EffectFirstBean bean) {
        List<ItemBean> effectParamList = getSecondDataForFirstType(bean.effectType);
        if (effectParamList == null || effectParamList.isEmpty()) {
            return;
        }
        int size = effectParamList.size();
        int start = mData.indexOf(bean) + 1;
        for (int i = 0; i < size; i++) {
            mData.add(start + i, effectParamList.get(i));
        }
        notifyItemRangeInserted(start, size);
    }

    /**
     * 代理点击事件关闭列表
     *
     */
    private void makeRemoveData() {
        // Removes every second-level row, whichever pack it came from. start is the index of the
        // first one found, and a single range notify covers count rows from there, which matches
        // the change when the removed rows were one contiguous block, as makeAddData inserts them.
        int count = 0;
        int start = -1;
        Iterator<ItemBean> iterator = mData.iterator();
        while (iterator.hasNext()) {
            ItemBean itemBean = iterator.next();
            if (itemBean.type == MENU_SECOND) {
                if (start == -1) {
                    // Read before that row is removed, so it is its real index in the list as
                    // shown.
                    start = mData.indexOf(itemBean);
                }
                iterator.remove();
                count++;
            }
        }
        if (start != -1) {
            notifyItemRangeRemoved(start, count);
        }
    }

    /**
     * 关闭列表并且把一级菜单移动到当前位置
     *
     */
    public void makeBack() {
        makeRemoveData();
        // Rebinds the header while mOpenType still names it, so its selection frame is recomputed
        // for the collapsed state.
        notifyItemChanged(mOpenType);
        int surplus = mScreenWidth - mItemWidth;
        // A header that was partly off the left edge (between -mItemWidth and 0) is pinned to 0.
        // One partly off the right edge is pulled back to screen minus item width: with screen
        // 1080 and item 150, 1000 becomes 930.
        if ((mOpenOff < 0 && mOpenOff > -mItemWidth)) {
            mOpenOff = 0;
        } else if (mOpenOff > surplus && mOpenOff < mScreenWidth) {
            mOpenOff = surplus;
        }
        int index = mData.indexOf(mOpenType);
        mLinearLayoutManager.scrollToPositionWithOffset(index, mOpenOff);
        // Cleared only after the scroll, since the index lookup above needs the header.
        mOpenType = null;
        mOpenOff = 0;
    }

    /***
     * 清除选中项
     *
     */
    public void clearSelectedType() {
        notifyItemChanged(mFirstTypeSelected);
    }

    /**
     * Must be set before any tap, open or makeBack call.
     */
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * 收藏
     *
     */
    public void addFavoriteEffect(EffectSecondBean effectBean) {
        if (EffectModel.getInstance().addFavoriteEffect(effectBean.effect.key)) {
            if (!BeautyPresenter.hasFavoriteEffect(mContext)) {
                List<CompositeEffectPack> list = BeautyPresenter.getCompositeEffectPackList(mContext);
                // Never advanced, so the favorite header is always inserted at the top.
                int position = 0;
                for (CompositeEffectPack pack : list) {
                    if ("favorite".equals(pack.packKey)) {
                        EffectFirstBean itemBean = new EffectFirstBean();
                        itemBean.type = MENU_FIRST;
                        itemBean.sectionFirstPosition = position;
                        itemBean.effectType = pack;
                        mData.add(position, itemBean);
                        notifyItemInserted(position);
                        break;
                    }
                }
            }
            // Set on the passed bean's effect as well as on the matching row below, since the two
            // beans can hold different effect objects.
            effectBean.effect.isFavorite = true;

            if (mData != null && !mData.isEmpty()) {
                int size = mData.size();
                for (int i = 0; i < size; i++) {
                    if (mData.get(i).equals(effectBean)) {
                        EffectSecondBean bean = (EffectSecondBean) mData.get(i);
                        bean.effect.isFavorite = true;
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
            BeautyPresenter.notifyUpdateEffectFavorite(mContext);
            saveToSyncTask();
        }
    }

    /**
     * 取消收藏
     *
     */
    public void removeFavoriteEffect(EffectSecondBean effectBean) {
        // Works only when EffectModel actually removed the favorite. If no favorites remain, the
        // favorite header row is dropped, and mOpenType is cleared when the effect was listed
        // under that pack.
        if (EffectModel.getInstance().removeFavoriteEffect(effectBean.effect.key)) {
            BeautyPresenter.notifyUpdateEffectFavorite(mContext);
            if (!BeautyPresenter.hasFavoriteEffect(mContext)) {
                int size = mData.size();
                for (int i = 0; i < size; i++) {
                    if (mData.get(i) instanceof EffectFirstBean && "favorite".equals(((EffectFirstBean) mData.get(i)).effectType.packKey)) {
                        // The position is searched before removal, so notifying first and then
                        // removing at the same index keeps both in step.
                        notifyItemRemoved(i);
                        mData.remove(i);
                        break;
                    }
                }
                if ("favorite".equals(effectBean.effectType.packKey)) {
                    mOpenType = null;
                }
            }

            effectBean.effect.isFavorite = false;
            // Clears the flag on the presenter's copy of the effect, matched by key, so later rows
            // built from that list show it as not favorite.
            List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(mContext);
            for (CompositeEffect effect : list) {
                if (effect.key.equals(effectBean.effect.key)) {
                    effect.isFavorite = false;
                    break;
                }
            }

            // Inside the favorite pack the row disappears and the selection is cleared. In any
            // other pack the row stays and is only rebound to drop its favorite marker.
            if ("favorite".equals(effectBean.effectType.packKey)) {
                if (mData != null && !mData.isEmpty()) {
                    int size = mData.size();
                    for (int i = 0; i < size; i++) {
                        if (mData.get(i).equals(effectBean)) {
                            EffectSecondBean bean = (EffectSecondBean) mData.get(i);
                            bean.effect.isFavorite = false;
                            break;
                        }
                    }
                }
                // notifyItemRemoved(ItemBean) searches mData, so it must run before the row is
                // removed.
                notifyItemRemoved(effectBean);
                mData.remove(effectBean);
                mSelectEffectBean = null;
            } else {
                if (mData != null && !mData.isEmpty()) {
                    int size = mData.size();
                    for (int i = 0; i < size; i++) {
                        if (mData.get(i).equals(effectBean)) {
                            EffectSecondBean bean = (EffectSecondBean) mData.get(i);
                            bean.effect.isFavorite = false;
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
            saveToSyncTask();
        }
    }

    /**
     * 删除效果
     *
     */
    public void removeEffect(EffectSecondBean effectBean) {
        if ("favorite".equals(effectBean.effectType.packKey)) {
            if (EffectModel.getInstance().removeFavoriteEffect(effectBean.effect.key)) {
                effectBean.effect.isFavorite = false;
                notifyItemRemoved(effectBean);
                mData.remove(effectBean);
                mSelectEffectBean = null;
                BeautyPresenter.notifyUpdateEffectFavorite(mContext);

                if (!BeautyPresenter.hasFavoriteEffect(mContext)) {
                    int size = mData.size();
                    for (int i = 0; i < size; i++) {
                        if (mData.get(i) instanceof EffectFirstBean && "favorite".equals(((EffectFirstBean) mData.get(i)).effectType.packKey)) {
                            notifyItemRemoved(i);
                            mData.remove(i);
                            break;
                        }
                    }
                    // Cleared only when the favorite header itself was dropped, since that is the
                    // pack that was open.
                    mOpenType = null;
                }
                saveToSyncTask();
            }
            BeautyPresenter.removeCompositeEffect(effectBean.effect);
            // Checked after removeCompositeEffect, so the presenter list no longer includes the
            // deleted effect.
            if (!checkHasMineEffectData()) {
                int size = mData.size();
                for (int i = 0; i < size; i++) {
                    if (mData.get(i) instanceof EffectFirstBean && "mine".equals(((EffectFirstBean) mData.get(i)).effectType.packKey)) {
                        notifyItemRemoved(i);
                        mData.remove(i);
                        break;
                    }
                }
            }
        } else {
            // For a bean outside the favorite pack, a favorited effect is unfavorited first, and
            // the favorite header is removed if nothing is left in favorites.
            if (effectBean.effect.isFavorite) {
                effectBean.effect.isFavorite = false;
                if (EffectModel.getInstance().removeFavoriteEffect(effectBean.effect.key)) {
                    BeautyPresenter.notifyUpdateEffectFavorite(mContext);
                    if (!BeautyPresenter.hasFavoriteEffect(mContext)) {
                        int size = mData.size();
                        for (int i = 0; i < size; i++) {
                            if (mData.get(i) instanceof EffectFirstBean && "favorite".equals(((EffectFirstBean) mData.get(i)).effectType.packKey)) {
                                notifyItemRemoved(i);
                                mData.remove(i);
                                break;
                            }
                        }
                    }
                    saveToSyncTask();
                }
            }
            BeautyPresenter.removeCompositeEffect(effectBean.effect);
            // When the last "mine" effect goes, both the row and the "mine" header are removed and
            // nothing stays open or selected. Otherwise only the row goes and the open header is
            // rebound.
            if (!checkHasMineEffectData()) {
                int size = mData.size();
                int typePosition = -1;
                for (int i = 0; i < size; i++) {
                    if (mData.get(i) instanceof EffectFirstBean && "mine".equals(((EffectFirstBean) mData.get(i)).effectType.packKey)) {
                        typePosition = i;
                        break;
                    }
                }
                notifyItemRemoved(effectBean);
                mData.remove(effectBean);

                notifyItemRemoved(typePosition);
                mData.remove(typePosition);
                mSelectEffectBean = null;
                mOpenType = null;
            } else {
                notifyItemRemoved(effectBean);
                mData.remove(effectBean);
                mSelectEffectBean = null;
                this.notifyItemChanged(mOpenType);
            }
        }
    }

    /**
     * True when any effect in the presenter's full list has packKey "mine"; an empty list gives
     * false.
     */
    public boolean checkHasMineEffectData() {
        List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(mContext);
        boolean hasMine = false;
        for (CompositeEffect effect : list) {
            if ("mine".equals(effect.packKey)) {
                hasMine = true;
                break;
            }
        }
        return hasMine;
    }

    /**
     * Rebinds the first row equal to bean and returns its index, or -1 when bean is null or not
     * found.
     */
    public int notifyItemChanged(ItemBean bean) {
        if (bean != null && mData != null && !mData.isEmpty()) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i).equals(bean)) {
                    notifyItemChanged(i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Notifies removal of the first row equal to bean without touching mData, so callers notify
     * first and remove after; returns -1 when there is no match.
     */
    public int notifyItemRemoved(ItemBean bean) {
        if (mData != null && !mData.isEmpty()) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i).equals(bean)) {
                    notifyItemRemoved(i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The first call only creates the preview, with no rebind. Later calls swap the bitmap in
     * place and rebind all rows so every icon redraws.
     */
    public void setEditBitmap(Bitmap bitmap, String bitmapUUID) {
        if (mItem == null) {
            mItem = new PhotoView.Item(bitmap, bitmapUUID, mSecondItemWidth);
        } else {
            mItem.setBitmap(bitmap, bitmapUUID, mSecondItemWidth);
            notifyDataSetChanged();
        }
    }

    /**
     * Null until setEditBitmap has been called.
     */
    public Bitmap getEditBitmap() {
        return mItem != null ? mItem.getBitmap() : null;
    }

    /**
     * position is the tapped view's layout position, and offY is the offset computed in the tap
     * handlers.
     */
    public interface OnSecondItemClickListener {
        public void onItemClick(View view, int position, int offY, EffectSecondBean bean);
    }

    public interface OnFavoriteClickListener {
        public void onClick(EffectSecondBean bean);
    }

    /**
     * 获取现在打开的大分类
     *
     */
    public EffectFirstBean getOpenPack() {
        return mOpenType;
    }

    /**
     * False when no RecyclerView or no animator is set, so open may proceed before attachment.
     */
    private boolean isRecyclerViewAnimaing() {
        return mRecyclerView != null && mRecyclerView.getItemAnimator() != null && mRecyclerView.getItemAnimator().isRunning();
    }

    /**
     * Does nothing while an animation runs or when the same pack is already open. Existing effect
     * rows are removed at once. Insertion, scrolling and the header swap run in later posted
     * runnables, so mOpenType still names the previous pack until the second runnable runs.
     */
    public void open(final EffectFirstBean bean) {
        if (isRecyclerViewAnimaing() || (bean != null && bean.equals(mOpenType))) {
            return;
        }
        makeRemoveData();
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                makeAddData(bean);
                mLinearLayoutManager.scrollToPositionWithOffset(mData.indexOf(bean), 0);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinds the old header before mOpenType changes and the new one after,
                        // so both selection frames are recomputed.
                        notifyItemChanged(mOpenType);
                        mOpenType = bean;
                        notifyItemChanged(mOpenType);
                    }
                });
            }
        });
    }

    /**
     * Inserts the pack's rows and refreshes the whole list without animation. Unlike open it does
     * not remove rows already inserted for another pack.
     */
    public void initFirstTypeNoAnim(EffectFirstBean bean) {
        List<ItemBean> effectParamList = getSecondDataForFirstType(bean.effectType);
        if (effectParamList == null || effectParamList.isEmpty()) {
            return;
        }
        int size = effectParamList.size();
        int start = mData.indexOf(bean) + 1;
        for (int i = 0; i < size; i++) {
            mData.add(start + i, effectParamList.get(i));
        }
        notifyDataSetChanged();
        mOpenType = bean;
    }

    /**
     * Opens a pack synchronously. If the selected effect lies more than one position after the
     * header, it is centered; otherwise the header is scrolled to the left edge.
     */
    public void openPackAndCenter(EffectFirstBean bean) {
        if (isRecyclerViewAnimaing()) {
            return;
        }
        makeRemoveData();
        makeAddData(bean);
        // -1 when the selection is not among the newly inserted rows, which sends the scroll to
        // the header instead.
        int index = mData.indexOf(mSelectEffectBean);
        int packIndex = mData.indexOf(bean);

        if (index != -1 && (index - packIndex) > 1) {
            // Puts the row's center at the screen center: with screen 1080 and row 200, the left
            // edge lands at 440.
            int offset = (mScreenWidth - mSecondItemWidth) / 2;
            mLinearLayoutManager.scrollToPositionWithOffset(index, offset);
        } else {
            mLinearLayoutManager.scrollToPositionWithOffset(mData.indexOf(bean), 0);
        }
        notifyItemChanged(mFirstTypeSelected);
        mOpenType = bean;
        notifyItemChanged(mOpenType);
    }

    /**
     * Selects secondBean and shows it. The pack is found among current headers by packKey, and the
     * effect must exist in that pack's list. An already open pack only moves the highlight and
     * scrolls; a closed pack is opened with openPackAndCenter. When the pack or effect is not
     * found, only the selection changes. null clears the selection.
     */
    public void openPackToSelectEffect(final EffectSecondBean secondBean) {
        if (secondBean != null) {
            List<EffectFirstBean> list = getFirstData();
            EffectFirstBean openPack = null;
            for (EffectFirstBean bean : list) {
                if (bean.effectType.packKey.equals(secondBean.effectType.packKey)) {
                    openPack = bean;
                    break;
                }
            }
            if (openPack != null) {
                List<ItemBean> secondList = getSecondDataForFirstType(openPack.effectType);
                if (secondList.indexOf(secondBean) != -1) {
                    final EffectFirstBean first = openPack;
                    if (openPack.equals(mOpenType)) {
                        notifyItemChanged(mSelectEffectBean);
                        mSelectEffectBean = secondBean;
                        notifyItemChanged(mSelectEffectBean);
                        notifyItemChanged(mFirstTypeSelected);

                        int index = mData.indexOf(mSelectEffectBean);
                        int packIndex = mData.indexOf(first);
                        // The first two effects of a pack are reached by scrolling the header to
                        // the left edge; any later one is centered.
                        if (index != -1 && packIndex + 1 != index && packIndex + 2 != index) {
                            int offset = (mScreenWidth - mSecondItemWidth) / 2;
                            mLinearLayoutManager.scrollToPositionWithOffset(index, offset);
                        } else {
                            mLinearLayoutManager.scrollToPositionWithOffset(packIndex, 0);
                        }
                    } else {
                        mSelectEffectBean = secondBean;
                        openPackAndCenter(first);
                    }
                    return;
                }
            }
            // The old selection's index is read before replacing it so that row can be rebound.
            int index = mData.indexOf(mSelectEffectBean);
            mSelectEffectBean = secondBean;
            notifyItemChanged(index);
            notifyItemChanged(mFirstTypeSelected);
        } else {
            int index = mData.indexOf(mSelectEffectBean);
            mSelectEffectBean = null;
            notifyItemChanged(index);
            notifyItemChanged(mFirstTypeSelected);
        }
    }

    /**
     * True when the selected effect is listed under this pack and the row after the header is not
     * an effect row, meaning the pack is collapsed. An open pack, or no selection, gives false.
     */
    public boolean checkTypeIsOpenAndSelectedChild(EffectFirstBean bean) {
        boolean result = false;
        if (null != mSelectEffectBean && mSelectEffectBean.effectType.packKey.equals(bean.effectType.packKey)) {
            int index = mData.indexOf(bean);
            // The last header has no following row and counts as collapsed.
            if (index + 1 < mData.size()) {
                ItemBean next = mData.get(index + 1);
                if (next instanceof EffectSecondBean) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Queues a favorites sync job only when a user id is present; without a login nothing is
     * queued.
     */
    public void saveToSyncTask() {
        String user = LoginManager.instance().getUserId();
        if (!TextUtils.isEmpty(user)) {
            FavoritesPrepareJobService.addNewFavoritesSyncJob(mContext, false);
            return;
        }
    }

    /**
     * Builds a detached list with every pack followed by all its effects, as if every pack were
     * open, and sets each row's sectionFirstPosition to its header's index. For example, pack A
     * with three effects fills indices 0 to 3, all with 0, and pack B then starts at 4.
     */
    public List<ItemBean> getAllEffect() {
        List<ItemBean> allEffect = new ArrayList<ItemBean>();
        List<EffectFirstBean> firstBeans = getFirstData();
        for (EffectFirstBean effectFirstBean : firstBeans) {
            allEffect.add(effectFirstBean);
            List<ItemBean> secondBeans = getSecondDataForFirstType(effectFirstBean.effectType);
            allEffect.addAll(secondBeans);
        }

        ItemBean itemBean;
        int sectionFirstPosition = 0;
        int size = allEffect.size();
        ItemBean oldItemBean = null;
        for (int i = 0; i < size; i++) {
            itemBean = allEffect.get(i);
            if (itemBean.type == MENU_FIRST) {
                // A header equal to the previous one keeps the earlier section start; headers from
                // getFirstData have distinct packKeys, so each starts a new section.
                if (!itemBean.equals(oldItemBean)) {
                    sectionFirstPosition = i;
                    itemBean.sectionFirstPosition = sectionFirstPosition;
                    oldItemBean = itemBean;
                }
            } else {
                itemBean.sectionFirstPosition = sectionFirstPosition;
            }
        }

        return allEffect;
    }

    /**
     * True when the effect's pack is among the current headers and that pack's rows contain an
     * equal bean; a bean with no effectType gives false.
     */
    public boolean hasEffect(EffectSecondBean itemBean) {
        boolean result = false;
        EffectFirstBean openPack;
        if (itemBean.effectType != null) {
            List<EffectFirstBean> list = getFirstData();
            openPack = null;
            for (EffectFirstBean bean : list) {
                if (bean.effectType.packKey.equals(itemBean.effectType.packKey)) {
                    openPack = bean;
                    break;
                }
            }
            if (openPack != null) {
                List<ItemBean> secondList = getSecondDataForFirstType(openPack.effectType);
                if (secondList.indexOf(itemBean) != -1) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Null when the list is empty or does not start with a header.
     */
    public EffectFirstBean getFirstBean() {
        if (mData != null && !mData.isEmpty()) {
            if (mData.get(0) instanceof EffectFirstBean) {
                return (EffectFirstBean) mData.get(0);
            }
        }
        return null;
    }

    /**
     * Copies the new name from the argument onto the matching row's effect, matched by key and
     * pack, and rebinds it.
     */
    public void notifyRenameChanged(EffectSecondBean secondBean) {
        if (mData != null && !mData.isEmpty()) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i).equals(secondBean)) {
                    EffectSecondBean b = (EffectSecondBean) mData.get(i);
                    b.effect.name = secondBean.effect.name;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Moves the header with packKey move to the place of the header with packKey to. When moving
     * forward past an open pack, the insert point skips that pack's effect rows. For [A, B, b1,
     * b2, C] moving A to B, removal gives [B, b1, b2, C], toPosition steps from 1 to 3, and the
     * result is [B, b1, b2, A, C].
     */
    public void movePack(String move, String to) {
        if (mData != null && !mData.isEmpty()) {
            int fromPosition = -1;
            int toPosition = -1;
            EffectFirstBean fromPack = null;
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i).type == MENU_FIRST) {
                    EffectFirstBean itemBean = (EffectFirstBean) mData.get(i);
                    if (itemBean.effectType.packKey.equals(move)) {
                        fromPosition = i;
                        fromPack = itemBean;
                    } else if (itemBean.effectType.packKey.equals(to)) {
                        toPosition = i;
                    }
                }
            }

            if (fromPosition != -1 && toPosition != -1) {
                mData.remove(fromPosition);
                while (fromPosition < toPosition && toPosition < mData.size() && mData.get(toPosition).type == MENU_SECOND) {
                    toPosition++;
                }
                mData.add(toPosition, fromPack);
                notifyItemRemoved(fromPosition);
                notifyItemInserted(toPosition);
            }

            // When the moved pack is the open one, its effect rows are rebuilt after its new
            // position and the list scrolls to the end.
            if (mOpenType != null && mOpenType.equals(fromPack)) {
                makeRemoveData();
                makeAddData(fromPack);
                mLinearLayoutManager.scrollToPosition(mData.size() - 1);
            }
        }
    }

    /**
     * Reorders effect rows by key, only while the favorite pack is open; both keys must be found
     * among the effect rows.
     */
    public void moveFavorite(String move, String to) {
        if (null != mOpenType && "favorite".equals(mOpenType.effectType.packKey)) {
            if (mData != null && !mData.isEmpty()) {
                int fromPosition = -1;
                int toPosition = -1;
                ItemBean fromPack = null;
                int size = mData.size();
                for (int i = 0; i < size; i++) {
                    if (mData.get(i).type == MENU_SECOND) {
                        EffectSecondBean itemBean = (EffectSecondBean) mData.get(i);
                        if (itemBean.effect.key.equals(move)) {
                            fromPosition = i;
                            fromPack = itemBean;
                        } else if (itemBean.effect.key.equals(to)) {
                            toPosition = i;
                        }
                    }
                }

                if (fromPosition != -1 && toPosition != -1) {
                    mData.remove(fromPosition);
                    mData.add(toPosition, fromPack);
                    notifyItemRemoved(fromPosition);
                    notifyItemInserted(toPosition);
                }
            }
        }
    }

    /**
     * Same reordering as moveFavorite, but only while the "mine" pack is open.
     */
    public void moveEffect(String move, String to) {
        if (null != mOpenType && "mine".equals(mOpenType.effectType.packKey)) {
            if (mData != null && !mData.isEmpty()) {
                int fromPosition = -1;
                int toPosition = -1;
                ItemBean fromPack = null;
                int size = mData.size();
                for (int i = 0; i < size; i++) {
                    if (mData.get(i).type == MENU_SECOND) {
                        EffectSecondBean itemBean = (EffectSecondBean) mData.get(i);
                        if (itemBean.effect.key.equals(move)) {
                            fromPosition = i;
                            fromPack = itemBean;
                        } else if (itemBean.effect.key.equals(to)) {
                            toPosition = i;
                        }
                    }
                }

                if (fromPosition != -1 && toPosition != -1) {
                    mData.remove(fromPosition);
                    mData.add(toPosition, fromPack);
                    notifyItemRemoved(fromPosition);
                    notifyItemInserted(toPosition);
                }
            }
        }
    }

    /**
     * Removes the effect row with this key (the last match if several), then the favorite and
     * "mine" headers when the presenter no longer has effects for them. It clears the selection if
     * it named this key and, when no pack is open, rebinds the recorded header.
     */
    public void deleteEffect(String key) {
        if (mData != null && !mData.isEmpty()) {
            ItemBean deleteType = null;
            ItemBean favoriteType = null;
            ItemBean mineType = null;
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i).type == MENU_SECOND) {
                    EffectSecondBean itemBean = (EffectSecondBean) mData.get(i);
                    if (itemBean.effect.key.equals(key)) {
                        deleteType = itemBean;
                    }
                } else if (mData.get(i).type == MENU_FIRST) {
                    EffectFirstBean itemBean = (EffectFirstBean) mData.get(i);
                    if ("favorite".equals(itemBean.effectType.packKey)) {
                        favoriteType = itemBean;
                    } else if ("mine".equals(itemBean.effectType.packKey)) {
                        mineType = itemBean;
                    }
                }
            }
            if (deleteType != null) {
                notifyItemRemoved(deleteType);
                mData.remove(deleteType);
            }
            if (!BeautyPresenter.hasFavoriteEffect(mContext)) {
                notifyItemRemoved(favoriteType);
                mData.remove(favoriteType);
            }
            if (!checkHasMineEffectData()) {
                notifyItemRemoved(mineType);
                mData.remove(mineType);
            }
            if (null != mSelectEffectBean && mSelectEffectBean.effect.key.equals(key)) {
                mSelectEffectBean = null;
            }
            if (mOpenType == null) {
                notifyItemChanged(mFirstTypeSelected);
            }
        }
    }

    /**
     * Removes several favorites at once by key. For each key it clears the flag in EffectModel, in
     * the presenter list and on the first matching row. It removes matching rows when the favorite
     * pack is open, drops the favorite header if none remain, and then refreshes the whole list.
     */
    public void removeFavorites(String[] values) {
        List<CompositeEffect> list = BeautyPresenter.getCompositeEffectList(mContext);
        for (String key : values) {
            EffectModel.getInstance().removeFavoriteEffect(key);
            for (CompositeEffect effect : list) {
                if (effect.key.equals(key)) {
                    effect.isFavorite = false;
                    break;
                }
            }
            for (ItemBean bean : mData) {
                if (bean.type == MENU_SECOND) {
                    EffectSecondBean secondBean = (EffectSecondBean) bean;
                    if (secondBean.effect.key.equals(key)) {
                        secondBean.effect.isFavorite = false;
                        break;
                    }
                }
            }
        }

        if (null != mOpenType && "favorite".equals(mOpenType.effectType.packKey)) {
            Iterator<ItemBean> iterator = mData.iterator();
            while (iterator.hasNext()) {
                ItemBean itemBean = iterator.next();
                if (itemBean.type == MENU_SECOND) {
                    EffectSecondBean bean = (EffectSecondBean) itemBean;
                    // Rows are removed through the iterator; only the favorite pack's rows are in
                    // the list here, since it is the open pack.
                    for (String key : values) {
                        if (bean.effect.key.equals(key)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        BeautyPresenter.notifyUpdateEffectFavorite(mContext);
        if (!BeautyPresenter.hasFavoriteEffect(mContext)) {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (mData.get(i) instanceof EffectFirstBean && "favorite".equals(((EffectFirstBean) mData.get(i)).effectType.packKey)) {
                    mData.remove(i);
                    break;
                }
            }

            if (null != mOpenType && "favorite".equals(mOpenType.effectType.packKey)) {
                mOpenType = null;
            }
        }
        saveToSyncTask();
        notifyDataSetChanged();
    }

    /**
     * Renames the first effect row whose key matches, in whatever pack it is listed, and rebinds
     * only that row.
     */
    public void rename(String key, String name) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            ItemBean bean = mData.get(i);
            if (bean.type == MENU_SECOND) {
                EffectSecondBean secondBean = (EffectSecondBean) bean;
                if (key.equals(secondBean.effect.key)) {
                    secondBean.effect.name = name;
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
