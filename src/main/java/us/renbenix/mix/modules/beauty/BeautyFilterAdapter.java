/*
 * Builds one horizontal RecyclerView list with two kinds of rows: effect groups, and the effects
 * of one open group spliced in right after that group. The constructor loads the group rows from
 * BeautyPresenter. A click on a group goes through start, which calls makeAddData and then
 * makeRemoveData, inserting that group's effects and dropping another group's effects. A second
 * click on the open group, or makeBack, removes them and restores the group's earlier scroll
 * offset. mData, mOpenType, currentFmenuIndex, currentOffset and currentSelectEffect are the state
 * all these paths share. setLinearLayoutManager must be called before any click, scroll or open
 * method, because they call the layout manager directly.
 */
package us.renbenix.mix.modules.beauty;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.view.DoubleClickLayout;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

/**
 * Beauty滤镜列表一级、二级菜单适配器
 */
public class BeautyFilterAdapter extends RecyclerView.Adapter<BeautyFilterAdapter.BeautyHolder> implements DoubleClickLayout.OnDoubleClickListner {

    /**
     * View-type values kept in ItemBean.type and returned by getItemViewType; MENU_FIRST marks a
     * group row and MENU_SECOND an effect row, and the casts in bind and click code rely on this
     * matching the bean's class.
     */
    public static final int MENU_FIRST = 0;
    public static final int MENU_SECOND = 1;
    //需要显示 New Tag 的滤镜组
    private static final String LOCK_FILTER_TYPE = "C360_STORM";
    /**
     * Group keys that, together with LOCK_FILTER_TYPE, have a New tag flag stored through
     * SharedPreferencesUtils; every other key never shows the tag.
     */
    private static final String GRADIENT = "Lighting_Swatches";
    private static final String GRAIN = "Lighting_Grain";
    /**
     * Gets effect-row clicks; when it is null an effect-row click does nothing, because the scroll
     * adjustment also sits inside the null check.
     */
    private OnSMenuItemClickListener mOnSMenuItemClickListner;

    /**
     * Gets group-row single clicks only; onDoubleClick toggles groups without calling it.
     */
    private OnFMenuItemClickListener mOnFMenuItemClickListner;

    //当前选中的第二个栏目的长度
    private int currentSmenuSize = -1;

    //标记当前开启的第一个菜单项位置
    private int currentFmenuIndex = -1;

    //标记当前开启菜单的每个子类按钮的偏移位置
    private int currentOffset = 0;
    /**
     * Layout inputs are read once here, so mScreenWidth and the item widths keep their
     * construction-time values.
     */
    private Context mContext;
    /**
     * Flat row list: group rows in group order, with at most one group's effect rows placed
     * directly after their group.
     */
    private LinkedList<ItemBean> mData;
    //list滚动的辅助类，结合辅助类实现点击微触偏移事件，打开关闭菜单
    private LinearLayoutManager mLinearLayoutManager;
    //记录当前选中的效果
    private Effect currentSelectEffect = null;

    /**
     * Passed to BeautyPresenter to choose the groups, and forwarded unchanged to the effect-row
     * listener.
     */
    private Effect.Type mType;
    private int mScreenWidth = 0;
    /**
     * Width of a group row; makeBack uses it to pull a partly hidden group back on screen.
     */
    private int mItemWidth = 0;
    /**
     * Width of an effect row; with mMargin it sets the scroll limits for a clicked effect row and
     * the centring offset in scrollToSelect.
     */
    private int mSecondItemWidth;
    private int mMargin;
    /**
     * Group whose effect rows are currently in mData, or null when none is open; open/close checks
     * compare it by effectType.key.
     */
    private EffectTypeBean mOpenType;
    /**
     * Only used by isRecyclerViewAniming; if it is never set, clicks are not blocked during
     * animations.
     */
    private RecyclerView mRecyclerView;

    public BeautyFilterAdapter(Context context, Effect.Type type) {
        mContext = context;
        mType = type;
        mData = new LinkedList<>();
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mItemWidth = context.getResources().getDimensionPixelSize(R.dimen.filter_menu_item_width);
        mSecondItemWidth = context.getResources().getDimensionPixelSize(R.dimen.filter_menu_second_item_width);
        mMargin = context.getResources().getDimensionPixelSize(R.dimen.filter_menu_second_item_margin);
        // Only group rows are loaded, so the list starts with no group open.
        initData();
    }

    /**
     * Inflates the layout for the view type. The root of both layouts must be a DoubleClickLayout,
     * because of the cast below. The holder is stored as the view's tag so the click callbacks,
     * which receive only the view, can reach the holder and its current ItemBean.
     */
    @Override
    public BeautyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        BeautyHolder holder;
        switch (i) {
            case MENU_SECOND:
                view = LayoutInflater.from(mContext).inflate(R.layout.edit_bottom_menu_filter_second_item, viewGroup, false);
                holder = new BeautySecondHolder(view);
                break;
            case MENU_FIRST:
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.edit_bottom_menu_filter_item, viewGroup, false);
                holder = new BeautyFirstHolder(view);
                break;
        }
        DoubleClickLayout doubleClickLayout = (DoubleClickLayout) view;
        doubleClickLayout.setOnDoubleClickListner(this);
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds a group row (icon, name, New tag, selection mark) or an effect row (lock icon,
     * selection mark and title colour, icon, name), depending on the row's type.
     */
    @Override
    public void onBindViewHolder(BeautyHolder holder, int i) {
        int type = getItemViewType(i);
        ItemBean obj = mData.get(i);
        switch (type) {
            case MENU_FIRST:
                BeautyFirstHolder beautyFilterHolder = (BeautyFirstHolder) holder;
                EffectTypeBean bean = (EffectTypeBean) obj;
                EffectType item = bean.effectType;
                // updateNewIconView first hides the tag, so a recycled holder never keeps another
                // group's tag.
                updateNewIconView(beautyFilterHolder.mNewIconView, item.key);
                // Reassigned on every bind because holders are recycled; the click callbacks read
                // it to find the row the view now shows.
                beautyFilterHolder.itemBean = obj;
                Glide.with(mContext).load(item.icon).asBitmap().centerCrop().into(beautyFilterHolder.mImageLoaderView);
                beautyFilterHolder.mTtileView.setText(item.name);
                if (currentSelectEffect != null) {
                    // The group's mark shows only while the selected effect belongs to this group
                    // and the group is closed; when it is open, the mark moves to the effect row
                    // instead. Example: selected typeKey "A", group "A" closed → visible; group
                    // "A" open → gone.
                    if (currentSelectEffect.typeKey.equals(item.key) && (mOpenType == null || !mOpenType.effectType.key.equals(item.key))) {
                        beautyFilterHolder.mSelectView.setVisibility(View.VISIBLE);
                    } else {
                        beautyFilterHolder.mSelectView.setVisibility(View.GONE);
                    }
                } else {
                    beautyFilterHolder.mSelectView.setVisibility(View.GONE);
                }
				break;
            case MENU_SECOND:
                BeautySecondHolder beautySecondHolder = (BeautySecondHolder) holder;
                EffectBean effectBean = (EffectBean) obj;
                Effect effect = effectBean.effect;
                // Also writes isLock into the bean, so that flag is only current once the row has
                // been bound.
                updateLockView(effectBean, beautySecondHolder.mLockView, effect.key);
                // Selection is matched by effect key, not by object identity, so a freshly built
                // EffectBean for the same effect still shows as selected.
                if (currentSelectEffect != null && currentSelectEffect.key.equals(effect.key)) {
                    beautySecondHolder.mSelectView.setVisibility(View.VISIBLE);
                    beautySecondHolder.mTtileView.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    beautySecondHolder.mSelectView.setVisibility(View.GONE);
                    beautySecondHolder.mTtileView.setTextColor(Color.parseColor("#ACACAC"));
                }
                beautySecondHolder.itemBean = obj;
                // Effects of this one group key are drawn FIT_XY with fitCenter; all others use
                // centerCrop.
                if (effectBean.effectType.key.equals("Lighting_Blend_Screen_Leak")) {
                    beautySecondHolder.mImageLoaderView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(mContext).load(effect.icon).asBitmap().fitCenter().into(beautySecondHolder.mImageLoaderView);
                } else {
                    Glide.with(mContext).load(effect.icon).asBitmap().centerCrop().into(beautySecondHolder.mImageLoaderView);
                }
                beautySecondHolder.mTtileView.setText(effect.name);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int i) {
        ItemBean itemBean = mData.get(i);
        return itemBean.type;
    }

    /**
     * Listener for group-row clicks; passing null turns those callbacks off.
     */
    public void setOnFmenuItemclickListner(OnFMenuItemClickListener onFMenuItemClickListner) {
        mOnFMenuItemClickListner = onFMenuItemClickListner;
    }

    public void setOnSmenuItemclickListner(OnSMenuItemClickListener onSMenuItemClickListner) {
        mOnSMenuItemClickListner = onSMenuItemClickListner;
    }

    /**
     * Wraps each group from BeautyPresenter in an EffectTypeBean, keeping the presenter's order.
     */
    private List<ItemBean> getFirstData() {
        List<ItemBean> list = new ArrayList<>();
        //获取第一菜单
        List<EffectType> effectTypeList = BeautyPresenter.getEffectGroupList(mContext, mType);
        int lenth = effectTypeList.size();
        for (int i = 0; i < lenth; i++) {
            EffectTypeBean bean = new EffectTypeBean();
            bean.type = MENU_FIRST;
            EffectType protocal = effectTypeList.get(i);
            bean.effectType = protocal;
            list.add(bean);
        }
        return list;
    }

    /**
     * Builds new EffectBeans for a group's effects on each call, skipping any effect whose name is
     * "NONE". Each bean keeps the group's EffectType, which makeRemoveData compares by reference,
     * and the owning row bean that is passed to the listener.
     */
    private List<ItemBean> getEffectParamList(EffectTypeBean effectTypeBean) {
        List<ItemBean> list = new ArrayList<>();
        //获取第二菜单
        List<Effect> effectList = BeautyPresenter.getEffectsUnderEffectGroup(mContext, effectTypeBean.effectType);
        int lenth = effectList.size();
        for (int i = 0; i < lenth; i++) {
            Effect e = effectList.get(i);
            if ("NONE".equals(e.name)) {
                continue;
            }
            EffectBean bean = new EffectBean();
            bean.type = MENU_SECOND;
            bean.effect = e;
            bean.effectType = effectTypeBean.effectType;
            bean.effectTypeBean = effectTypeBean;
            list.add(bean);
        }
        return list;
    }

    private void initData() {
        // Clears first so a repeated call does not duplicate the group rows.
        mData.clear();
        List<ItemBean> list = getFirstData();
        mData.addAll(list);
    }

    /**
     * 打开或调整EffectBean到指定的offset位置
     */
    private void startOffsetByValue(EffectTypeBean bean, int value) {
        // With no view, start uses value as the offset and scrolls to the selected effect's row
        // instead of the group.
        start(bean, null, value);
    }

    /**
     * 打开或调整EffectBean到指定的offset位置
     */
    private void startOffsetByView(EffectTypeBean bean, View view) {
        // With a view, the view's current left edge becomes the offset that makeBack later
        // restores.
        start(bean, view, 0);
    }

    /**
     * Does nothing while an item animation runs. New rows are inserted before old rows are
     * removed; makeRemoveData then moves currentFmenuIndex down for each removed row that lay
     * before the group, so the later scroll still targets the right group.
     */
    private void start(EffectTypeBean bean, View view, int value) {
        boolean isItemAniming = isRecyclerViewAniming();
        if (!isItemAniming) {
            int cuOffset = value;
            if (view != null) {
                cuOffset = mLinearLayoutManager.getDecoratedLeft(view);
            }
            makeAddData(bean, cuOffset);//插入新的二级菜单
            makeRemoveData(bean);//去除旧有数据

            if (view != null) {
                // 移动到偏移坐标
                mLinearLayoutManager.scrollToPositionWithOffset(currentFmenuIndex, 0);
            } else {
                // Found after the insert, so the selected effect's row exists here if it belongs
                // to the group just opened.
                int index = getSelectSecondIndex();
                mLinearLayoutManager.scrollToPositionWithOffset(index, value);
            }
        }
    }

    /**
     * bean must already be a row of mData. Example: group at index 3 with 4 effects → rows go in
     * at 4, 5, 6 and 7, each with its own insert notification. The group row is then rebound so
     * its selection mark can hide now that it is open.
     */
    private void makeAddData(EffectTypeBean bean, int offset) {
        currentFmenuIndex = mData.indexOf(bean);
        currentOffset = offset;
        List<ItemBean> beanList = getEffectParamList(bean);
        currentSmenuSize = beanList.size();
        for (int i = 0; i < currentSmenuSize; i++) {
            mData.add(currentFmenuIndex + i + 1, beanList.get(i));
            notifyItemInserted(currentFmenuIndex + i + 1);
        }
        notifyItemChanged(currentFmenuIndex);
    }

    /**
     * Removes every effect row whose group object differs from bean's. idx counts only kept rows,
     * so it equals the current position of each removed row; with one open group those rows are
     * contiguous and all get the same idx, so a single range notification starts there. Example:
     * G0,G1,e,e,e,G2,G3 with G3 opened at 6 → three rows removed at 2 and currentFmenuIndex goes
     * from 6 to 3.
     */
    private void makeRemoveData(EffectTypeBean bean) {
        Iterator<ItemBean> iterator = mData.iterator();
        int idx = 0;
        int cnt = 0;
        int idxtoadd = -1;
        while (iterator.hasNext()) {
            ItemBean bean1 = iterator.next();
            if (bean1.type == MENU_SECOND) {
                EffectBean effectBean = (EffectBean) bean1;
                if (effectBean.effectType != bean.effectType) {//同一个模式支持多种样式,只有EffectType不同了，才需要去掉
                    iterator.remove();
                    //移除位于前面的项时，修正当前一级菜单位置
                    if (idx < currentFmenuIndex) {
                        --currentFmenuIndex;
                    }
                    idxtoadd = idx;
                    ++cnt;
                    continue;
                }
            }
            ++idx;
        }
        if (idxtoadd != -1) {
            notifyItemRangeRemoved(idxtoadd, cnt);
        }
    }

    /**
     * Removes all effect rows; moveEffect passes false because it refreshes the whole list itself
     * afterwards.
     */
    private void makeRemoveAllSecondData(boolean isNotify) {
        Iterator<ItemBean> iterator = mData.iterator();
        int start = -1;
        int length = 0;
        while (iterator.hasNext()) {
            //去除掉所有MENU_SECOND
            ItemBean bean1 = iterator.next();
            if (bean1.type == MENU_SECOND) {
                iterator.remove();
                if (start == -1) {
                    start = mData.indexOf(bean1);
                }
                ++length;
            }
        }
        if (start != -1 && isNotify) {
            notifyItemRangeRemoved(start, length);
        }
    }

    /**
     * Removes all effect rows, notifying each at idx, which counts only kept rows and so stays the
     * row's current adapter position. The group row is then marked changed so it is rebound on the
     * next layout pass, after makeBack has cleared mOpenType.
     */
    private void makeBackData() {
        Iterator<ItemBean> iterator = mData.iterator();
        int idx = 0;
        while (iterator.hasNext()) {
            ItemBean bean1 = iterator.next();
            if (bean1.type == MENU_SECOND) {
                iterator.remove();
                notifyItemRemoved(idx);
                continue;
            }
            ++idx;
        }
        //更新
        notifyItemChanged(currentFmenuIndex);
    }

    /**
     * set当前选中的效果
     */
    public void setCurrentSelectEffect(Effect effect) {
        // Only stores the effect; callers must refresh the rows themselves for the marks to move.
        currentSelectEffect = effect;
    }

    /**
     * 获取当前选中的效果
     */
    public Effect getCurrentSelectEffect() {
        // Returns whatever was last passed to setCurrentSelectEffect, or null.
        return currentSelectEffect;
    }

    /**
     * Ignored while an item animation runs or when the holder's bean has left mData. A group click
     * clears its New tag and opens or closes the group; the listener then gets currentFmenuIndex,
     * which is -1 after a close. An effect click reports the selected group and effect positions
     * as they stand before the listener acts, plus the clicked row's position.
     */
    @Override
    public void onSingleClick(View view) {
        BeautyHolder holder = (BeautyHolder) view.getTag();
        ItemBean itemBean = holder.itemBean;
        boolean isItemAniming = isRecyclerViewAniming();
        int index = mData.indexOf(itemBean);
        if (!isItemAniming && index != -1) {
            switch (itemBean.type) {
                case MENU_FIRST:
                    BeautyFirstHolder beautyFirstHolder = (BeautyFirstHolder) holder;
                    EffectTypeBean effectTypeBean = (EffectTypeBean) itemBean;
                    hideNewIconView(beautyFirstHolder.mNewIconView, effectTypeBean.effectType.key);
                    if (mOpenType != null && mOpenType.effectType.key.equals(effectTypeBean.effectType.key)) {
                        makeBack();
                    } else {
                        startOffsetByView(effectTypeBean, view);
                        mOpenType = effectTypeBean;
                    }
                    if (mOnFMenuItemClickListner != null) {
                        mOnFMenuItemClickListner.onItemClick(currentFmenuIndex);
                    }
                    break;
                case MENU_SECOND:
                    EffectBean effectBean = (EffectBean) itemBean;
                    int secondIndex = mData.indexOf(effectBean);
                    if (mOnSMenuItemClickListner != null) {
                        mOnSMenuItemClickListner.onItemClick(getSelectFirstIndex(), getSelectSecondIndex(), secondIndex, mType, effectBean.effectTypeBean, effectBean);
                        int curOffset = mLinearLayoutManager.getDecoratedLeft(view);
                        // Keeps the clicked row clear of the edges. Example: screen 1080, width
                        // 150, margin 10 → limit 340; left edge 800 leaves 280 < 340, so the row
                        // is scrolled to offset 740; a left edge of 100 < 150 is scrolled to 150.
                        if (mScreenWidth - curOffset < mSecondItemWidth * 2 + mMargin * 4) {
                            //直接显示最后一个
                            mLinearLayoutManager.scrollToPositionWithOffset(secondIndex, mScreenWidth - mSecondItemWidth * 2 - mMargin * 4);
                        } else if (curOffset < mSecondItemWidth) {
                            mLinearLayoutManager.scrollToPositionWithOffset(secondIndex, mSecondItemWidth);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Same group handling as a single click, but no group listener call. An effect row acts like a
     * single click only when it is the selected effect; otherwise, or when nothing is selected,
     * the open group closes.
     */
    @Override
    public void onDoubleClick(View view) {
        boolean isItemAniming = isRecyclerViewAniming();
        if (!isItemAniming) {
            BeautyHolder holder = (BeautyHolder) view.getTag();
            ItemBean itemBean = holder.itemBean;
            int index = mData.indexOf(itemBean);
            if (index != -1) {
                //Beauty双击时的处理逻辑与单机类似
                switch (itemBean.type) {
                    case MENU_FIRST:
                        BeautyFirstHolder beautyFirstHolder = (BeautyFirstHolder) holder;
                        EffectTypeBean effectTypeBean = (EffectTypeBean) itemBean;
                        hideNewIconView(beautyFirstHolder.mNewIconView, effectTypeBean.effectType.key);
                        if (mOpenType != null && mOpenType.effectType.key.equals(effectTypeBean.effectType.key)) {
                            makeBack();
                        } else {
                            startOffsetByView(effectTypeBean, view);
                            mOpenType = effectTypeBean;
                        }
                        break;
                    case MENU_SECOND:
                        Effect selectedEffect = getCurrentSelectEffect();
                        if (selectedEffect != null) {
                            EffectBean effectBean = (EffectBean) itemBean;
                            if (effectBean.effect.key.equals(selectedEffect.key)) {
                                //目标EffectBean和当前选中的effect相同时，等同于单机操作
                                int secondIndex = mData.indexOf(effectBean);
                                if (mOnSMenuItemClickListner != null) {
                                    mOnSMenuItemClickListner.onItemClick(getSelectFirstIndex(), getSelectSecondIndex(), secondIndex, mType, effectBean.effectTypeBean, effectBean);
                                    int curOffset = mLinearLayoutManager.getDecoratedLeft(view);
                                    if (mScreenWidth - curOffset < mSecondItemWidth * 2 + mMargin * 4) {
                                        //直接显示最后一个
                                        mLinearLayoutManager.scrollToPositionWithOffset(secondIndex, mScreenWidth - mSecondItemWidth * 2 - mMargin * 4);
                                    } else if (curOffset < mSecondItemWidth) {
                                        mLinearLayoutManager.scrollToPositionWithOffset(secondIndex, mSecondItemWidth);
                                    }
                                }
                            } else {
                                makeBack();
                            }
                        } else {
                            makeBack();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Closes the open group; with none open it just refreshes every row. It then scrolls back to
     * the group's saved offset, clamping a group that was partly off screen. Example: screen 1080,
     * item width 200: 950 becomes 880, -50 becomes 0, and 1200 stays as is. currentFmenuIndex is
     * reset to -1 afterwards.
     */
    public void makeBack() {
        if (mOpenType != null) {
            makeBackData();
            mOpenType = null;
        } else {
            notifyDataSetChanged();
        }
        int lastoffset = mScreenWidth - mItemWidth;
        //按钮是否超出边界
        if (currentOffset < 0 && currentOffset > -mItemWidth) {
            currentOffset = 0;
        } else if (currentOffset > lastoffset && currentOffset < mScreenWidth) {
            currentOffset = lastoffset;
        }
        mLinearLayoutManager.scrollToPositionWithOffset(currentFmenuIndex, currentOffset);
        currentFmenuIndex = -1;
    }

    /**
     * Reads the lock state from FilterLockManager on every bind and shows the lock icon only for
     * locked effects.
     */
    private void updateLockView(EffectBean bean, View view, String key) {
        boolean isLocked = FilterLockManager.instance().isFilterLocked(key);
        bean.isLock = isLocked;
        if (!isLocked) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示 New Tag 标签
     *
     * @param view       --
     * @param effectType 对应需要显示的滤镜组
     */
    private void updateNewIconView(View view, String effectType) {
        // Hidden by default; only the three listed group keys can turn it visible, based on their
        // stored flag.
        view.setVisibility(View.GONE);
        switch (effectType) {
            case LOCK_FILTER_TYPE:
                if (SharedPreferencesUtils.getGroupHDRNewTag(mContext.getApplicationContext())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case GRADIENT:
                if (SharedPreferencesUtils.getGroupGRADIENTNewTag(mContext.getApplicationContext())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
            case GRAIN:
                if (SharedPreferencesUtils.getGroupGRAINNewTag(mContext.getApplicationContext())) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 隐藏 New Tag 标签
     *
     * @param view       --
     * @param effectType 对应需要隐藏的滤镜组
     */
    private void hideNewIconView(View view, String effectType) {
        // Stores false for the group's flag, so the tag stays hidden on later binds; other keys
        // are left alone.
        switch (effectType) {
            case LOCK_FILTER_TYPE:
                SharedPreferencesUtils.setGroupHDRNewTag(mContext.getApplicationContext(), false);
                view.setVisibility(View.GONE);
                break;
            case GRADIENT:
                SharedPreferencesUtils.setGroupGRADIENTNewTag(mContext.getApplicationContext(), false);
                view.setVisibility(View.GONE);
                break;
            case GRAIN:
                SharedPreferencesUtils.setGroupGRAINNewTag(mContext.getApplicationContext(), false);
                view.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Required before any click, makeBack, moveEffect-free scroll or open call, since those use it
     * without a null check.
     */
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * Optional; only used to detect running item animations.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Returns false when there is no RecyclerView or no animator, so the animation guards never
     * block in that case.
     */
    private boolean isRecyclerViewAniming() {
        boolean isItemAniming = false;
        if (mRecyclerView != null && mRecyclerView.getItemAnimator() != null) {
            RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
            isItemAniming = itemAnimator.isRunning();
        }
        return isItemAniming;
    }

    /**
     * Linear scan for the first group row whose key matches the selected effect's typeKey; -1 when
     * nothing is selected or no group matches.
     */
    public int getSelectFirstIndex() {
        if (currentSelectEffect != null) {
            int length = mData.size();
            for (int i = 0; i < length; i++) {
                ItemBean itemBean = mData.get(i);
                if (itemBean.type == MENU_FIRST) {
                    EffectTypeBean effectTypeBean = (EffectTypeBean) itemBean;
                    if (effectTypeBean.effectType.key.equals(currentSelectEffect.typeKey)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Finds the selected effect's row only while its group is open, since only the open group's
     * rows are in mData; otherwise -1.
     */
    public int getSelectSecondIndex() {
        if (currentSelectEffect != null) {
            int length = mData.size();
            for (int i = 0; i < length; i++) {
                ItemBean itemBean = mData.get(i);
                if (itemBean.type == MENU_SECOND) {
                    EffectBean effectBean = (EffectBean) itemBean;
                    if (effectBean.effect.key.equals(currentSelectEffect.key)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Base for row data; type says which subclass it is.
     */
    class ItemBean {
        // 菜单分组
        public int type;
    }

    public class EffectTypeBean extends ItemBean {
        public EffectType effectType;
    }

    /**
     * Effect-row data; isLock is filled in during bind by updateLockView.
     */
    public class EffectBean extends ItemBean {
        //是否被锁
        public boolean isLock;
        //Effect详情信息
        public Effect effect;
        //任意一个Effect对应的EffectType对象
        public EffectType effectType;
        /**
         * The group row this effect row was built for, handed to the effect-row listener.
         */
        public EffectTypeBean effectTypeBean;
    }

    /**
     * Shared holder type, so click code can read itemBean before it knows the row kind.
     */
    abstract class BeautyHolder extends RecyclerView.ViewHolder {
        public ItemBean itemBean;

        public BeautyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the group row's icon, title, New tag and selection frame views.
     */
    public class BeautyFirstHolder extends BeautyHolder {
        public View mainLayout;
        public ImageView mImageLoaderView;
        public TextView mTtileView;
        public ImageView mNewIconView;
        public FrameLayout mSelectView;

        public BeautyFirstHolder(View itemView) {
            super(itemView);
            mainLayout = itemView;
            mImageLoaderView = (ImageView) itemView.findViewById(R.id.icon);
            mTtileView = (TextView) itemView.findViewById(R.id.title);
            mNewIconView = (ImageView) itemView.findViewById(R.id.new_tag_icon);
            mSelectView = (FrameLayout) itemView.findViewById(R.id.select_fram);
        }
    }

    /**
     * Holds the effect row's icon, title, selection frame and lock icon views.
     */
    public class BeautySecondHolder extends BeautyHolder {
        public View mainLayout;
        public ImageView mImageLoaderView;
        public TextView mTtileView;
        public FrameLayout mSelectView;
        public ImageView mLockView;

        public BeautySecondHolder(View itemView) {
            super(itemView);
            mainLayout = itemView;
            mImageLoaderView = (ImageView) itemView.findViewById(R.id.icon);
            mTtileView = (TextView) itemView.findViewById(R.id.title);
            mSelectView = (FrameLayout) itemView.findViewById(R.id.select_fram);
            mLockView = (ImageView) itemView.findViewById(R.id.lock_icon);
        }
    }

    /**
     * Callback for effect-row clicks.
     */
    public interface OnSMenuItemClickListener {
        /**
         * Item click
         *
         * @param fIndex        -- 一级菜单跳转位置
         * @param sIndex        -- 二级菜单跳转位置
         * @param newSIndex     -- 本次点击的二级菜单位置
         * @param type          --
         * @param effectTypeBean
         * @param effectBean
         */
        void onItemClick(int fIndex, int sIndex, int newSIndex, Effect.Type type, EffectTypeBean effectTypeBean, EffectBean effectBean);
    }

    /**
     * Callback for group-row single clicks; index is -1 when the click closed the group.
     */
    public interface OnFMenuItemClickListener {
        /**
         * Item click
         *
         * @param index -- 本次点击的一级菜单位置
         */
        void onItemClick(int index);
    }

    /**
     * Moves the group row keyed moveEffect to the position of the group keyed toEffectType, if
     * both exist. targetIndex is taken before the removal, so moving forward lands after the
     * target and moving backward lands before it. Example: A,B,C,D: A to C gives B,C,A,D; D to B
     * gives A,D,B,C. The list is always fully refreshed at the end.
     */
    public void moveEffect(String moveEffect, String toEffectType) {
        if (mData != null && !mData.isEmpty()) {
            int removeIndex = -1;
            int targetIndex = -1;
            int length = mData.size();
            EffectTypeBean effectTypeBean1 = null;
            for (int i = 0; i < length; i++) {
                if (mData.get(i).type == BeautyFilterAdapter.MENU_FIRST) {
                    EffectTypeBean effectTypeBean = (EffectTypeBean) mData.get(i);
                    if (effectTypeBean.effectType.key.equals(moveEffect)) {
                        removeIndex = i;
                        effectTypeBean1 = effectTypeBean;
                    } else if (effectTypeBean.effectType.key.equals(toEffectType)) {
                        targetIndex = i;
                    }
                }
            }
            if (removeIndex != -1 && targetIndex != -1) {
                mData.remove(removeIndex);
                mData.add(targetIndex, effectTypeBean1);
            }
            // Whichever group is open, its second-level rows are reinserted right after it, so a
            // group moved onto it never sits between it and its rows.
            if (mOpenType != null) {
                //如果有Item已经打开了，重新插入其二级菜单
                makeRemoveAllSecondData(false);
                // Group positions may have shifted, so the open group's index is looked up again;
                // currentOffset is kept.
                currentFmenuIndex = mData.indexOf(mOpenType);
                List<ItemBean> beanList = getEffectParamList(mOpenType);
                currentSmenuSize = beanList.size();
                for (int i = 0; i < currentSmenuSize; i++) {
                    mData.add(currentFmenuIndex + i + 1, beanList.get(i));
                }
            }
            // Covers both the move and the silent removal above with a single full refresh.
            notifyDataSetChanged();
        }
    }

    /**
     * Scrolls so the selected effect sits centred: e.g. screen 1080, width 150 → offset 465. If
     * its group is closed, the group is opened first, and start then scrolls to the newly inserted
     * row with that offset.
     */
    public void scrollToSelect() {
        if (getCurrentSelectEffect() != null) {
            int itemPadding = (mScreenWidth - mSecondItemWidth) / 2;
            int secondIndex = getSelectSecondIndex();
            if (-1 != secondIndex) {
                mLinearLayoutManager.scrollToPositionWithOffset(secondIndex, itemPadding);
                // Rebinds the row so its selection mark and title colour match the current
                // selection.
                notifyItemChanged(secondIndex);
            } else {
                int firstIndex = getSelectFirstIndex();
                if (-1 != firstIndex) {
                    EffectTypeBean effectTypeBean = (EffectTypeBean) mData.get(firstIndex);
                    // Set before start, so the bind triggered by the insert already treats this
                    // group as open.
                    mOpenType = effectTypeBean;
                    startOffsetByValue(effectTypeBean, itemPadding);
                }
            }
        }
    }

    /**
     * Opens the group in position 0; mData must not be empty, or get(0) throws. With no selected
     * effect row in that group, start scrolls with an index of -1.
     */
    public void openFistEffectTypeBean() {
        EffectTypeBean effectTypeBean = (EffectTypeBean) mData.get(0);
        startOffsetByValue(effectTypeBean, 0);
        mOpenType = effectTypeBean;
    }

}
