/*
 * Lays out item views in one horizontal row inside a scrolling container and keeps one selected
 * item in step with an OnItemClickListener. Every added child goes into mRootView and mViewList
 * and gets this class as its click handler, and each child must implement FrameItemInterface
 * because onClick and the select methods cast to it. A tap or a setSelectItem call marks one item
 * selected, unselects the rest, fires begin/click/end callbacks with the previous and new
 * positions, and animates the scroll so that neighbours stay visible. mLastPosition holds the last
 * clicked position, and mSelectedId holds the last selected item that is selectable.
 */
package us.renbenix.mix.modules.beauty.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 水平滚动菜单视图
 * 方法调用顺序:
 * 1.添加item          --> addView
 * 2.设置item点击事件  --> setOnItemClickListener
 * 3.设置默认项目      --> setSelectItem(int position)
 */
public class FrameMenuView extends HorizontalScrollView implements View.OnClickListener {

    //根视图
    private LinearLayout mRootView;
    //item点击事件
    private OnItemClickListener mItemListener;
    //item视图列表
    private ArrayList<View> mViewList;
    //最后选择的item项目
    private int mLastPosition = -1;
    //item宽度
    private int mItemWidth;
    //动画
    private ValueAnimator mAnimator;
    //屏幕数量
    private int mScreenCount = 5;

    /**
     * Index of the selectable item last selected, or -1; reset uses it to unselect that item.
     */
    private int mSelectedId = -1;


    /**
     * When false, onClick ignores every tap; it is set by setEnabled and restored by reset.
     */
    private boolean mIsEnabled = true;


    public FrameMenuView(Context context) {
        this(context, null);
    }

    public FrameMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //初始化视图
        init();

        // This is created after init, which only adds mRootView through super.addView and so
        // bypasses the list.
        mViewList = new ArrayList<View>();
    }

    /**
     * 初始化视图
     */
    private void init() {
        //创建根视图
        mRootView = new LinearLayout(getContext());
        //设置属性
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER);
        //添加根视图
        super.addView(mRootView);
    }

    @Override
    public void addView(View child) {
        if (child == null) {
            return;
        }
        // Each item is one mScreenCount-th of the screen width. For example, 1080 pixels / 5 gives
        // 216 pixels, so five items fill the screen. A later setScreenCount affects only items
        // added after it.
        int itemWidth = getResources().getDisplayMetrics().widthPixels / mScreenCount;
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // A child with no params is given the computed width and matches the parent's height;
            // existing params keep their height and only the width is overwritten.
            lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = itemWidth;
        }
        addView(child, lp);
    }

    @Override
    public void removeAllViews() {
        // Only the items inside mRootView are cleared; mRootView itself stays attached to the
        // scroll view.
        mViewList.clear();
        mRootView.removeAllViews();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child == null) {
            return;
        }
        //添加到item列表
        mViewList.add(child);
        //添加子项目到根布局
        mRootView.addView(child, params);
        //设置item点击事件
        child.setOnClickListener(this);
    }

    /**
     * 设置item点击监听事件
     *
     * @param listener 事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemListener = listener;
    }

    @Override
    public void onClick(View v) {

        // Checked first, so a disabled menu neither selects an item nor fires callbacks.
        if (!mIsEnabled) {
            return;
        }

        int count = mViewList.size();

        // An item whose getSelectedResId is -1 is clickable but never selectable: it gets no
        // onSelected call and leaves the other items unchanged.
        FrameItemInterface unSelectedView = (FrameItemInterface) v;

        //不可选中的项目只回调点击事件
        if (unSelectedView.getSelectedResId() == -1) {
            // In the non-selectable branch nothing happens without a listener, not even the scroll
            // or the mLastPosition update.
            if (mItemListener != null) {
                // This stays 0 if the tapped view is not found in mViewList.
                int position = 0;
                for (int i = 0; i < count; i++) {
                    if (unSelectedView == mViewList.get(i)) {
                        position = i;
                    }
                }

                scrollPosition(position, 300);
                mItemListener.onItemClickBegin(false);
                mItemListener.onItemClick((View) unSelectedView, mLastPosition, position, false);
                mLastPosition = position;
                mItemListener.onItemClickEnd(false);
            }
        } else {
            // A single pass selects the tapped item and unselects all the others, so only one item
            // shows as selected.
            for (int i = 0; i < count; i++) {
                FrameItemInterface view = (FrameItemInterface) mViewList.get(i);
                if (view == v) {
                    // The scroll and callbacks run before mLastPosition is updated, so onItemClick
                    // receives the previous position as lastPosition.
                    mSelectedId = i;
                    view.onSelected();

                    scrollPosition(i, 300);
                    if (mItemListener != null) {
                        mItemListener.onItemClickBegin(false);
                        mItemListener.onItemClick((View) view, mLastPosition, i, false);
                    }
                    mLastPosition = i;
                    if (mItemListener != null) {
                        mItemListener.onItemClickEnd(false);
                    }
                } else {
                    view.onUnSelected();
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // Child views are also disabled so that they show their disabled state, but onClick relies
        // on this flag.
        mIsEnabled = enabled;

        int count = mViewList.size();

        for (int i = 0; i < count; i++) {
            mViewList.get(i).setEnabled(enabled);
        }
    }

    /**
     * 选择默认项目
     *
     * @param position 位置
     */
    public void setSelectItem(int position) {
        // Unlike onClick, this selects the target even when it is non-selectable; mSelectedId is
        // updated only when the item is selectable.
        if (mViewList == null || mViewList.isEmpty()) {
            return;
        }

        if (position < 0 || position >= mViewList.size()) {
            return;
        }

        int count = mViewList.size();
        for (int i = 0; i < count; i++) {
            FrameItemInterface view = (FrameItemInterface) mViewList.get(i);
            if (i == position) {
                view.onSelected();
                if (view.getSelectedResId() != -1) {
                    mSelectedId = i;
                }
                if (mItemListener != null) {
                    mItemListener.onItemClickBegin(true);
                    // isChanged is true here, so listeners can tell a selection made in code from
                    // a tap, which passes false.
                    mItemListener.onItemClick((View) view, mLastPosition, i, true);
                    mItemListener.onItemClickEnd(true);
                }
                mLastPosition = i;
            } else {
                view.onUnSelected();
            }
        }

        // Jumps with zero duration. If the item widths are still 0 before layout, the computed
        // offsets are 0 and nothing scrolls.
        scrollPosition(mLastPosition, 0);
    }


    /**
     * Same selection as setSelectItem, but it fires no listener callbacks.
     */
    public void setSelectItemNoClick(int position) {
        if (mViewList == null || mViewList.isEmpty()) {
            return;
        }

        if (position < 0 || position >= mViewList.size()) {
            return;
        }

        int count = mViewList.size();
        for (int i = 0; i < count; i++) {
            FrameItemInterface view = (FrameItemInterface) mViewList.get(i);
            if (i == position) {
                view.onSelected();
                mLastPosition = i;
                if (view.getSelectedResId() != -1) {
                    mSelectedId = i;
                }
            } else {
                view.onUnSelected();
            }
        }

        // The scroll is posted so that it runs after pending layout, when the item widths are
        // known.
        post(new Runnable() {
            @Override
            public void run() {
                scrollPosition(mLastPosition, 0);
            }
        });
    }

    /**
     * 获得当前选中的项目
     *
     * @return 选中项目的位置
     */
    @SuppressWarnings("UnusedDeclaration")
    public int getSelectedItem() {
        return mLastPosition;
    }

    /**
     * 获得指定位置的子项视图
     *
     * @param position 子项在列表的位置
     * @return View 如果没有返回空
     */
    @SuppressWarnings("UnusedDeclaration")
    public View getChildView(int position) {
        if (mViewList == null || mViewList.isEmpty()) {
            return null;
        }
        // No bounds check; an out-of-range position throws from ArrayList.get.
        return mViewList.get(position);
    }

    /**
     * 获得子项数量
     *
     * @return 子项数量
     */
    @SuppressWarnings("UnusedDeclaration")
    public int getChildViewCount() {
        return mViewList.size();
    }

    /**
     * 滚动到指定位置(保证指定位置前后各一项可见)
     *
     * @param position 位置
     */
    public void scrollPosition(int position, long time) {

        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        // The width is cached from the first item once it is non-zero; while it is 0 it is read
        // again on each call.
        if (mItemWidth == 0) {
            mItemWidth = mViewList.get(0).getWidth();
        }

        int itemWidth = mItemWidth;

        final int nowX = getScrollX();
        int scrollX = nowX;
        // Each GONE item before the target adds one item width to the scroll position that left
        // and right are compared against.
        for (int i = 0; i < position; i++) {
            if(mViewList.get(i).getVisibility() == View.GONE) {
                scrollX += itemWidth;
            }
        }
        int moveX = 0;

        // Target window: one item before the position to one item after it. For example, with
        // width 200 and position 5 the window runs from 800 to 1400.
        int left = (position - 1) * itemWidth;
        if (left < scrollX) {
            moveX = left - scrollX;
        }

        int right = (position + 1 + 1) * itemWidth;

        // This check is made after the left check and overrides it, so when both edges fall
        // outside, the right edge wins. For example, with scrollX 0 and view width 1000, right
        // 1400 gives moveX 400.
        if (right > scrollX + getWidth()) {
            moveX = right - (scrollX + getWidth());
        }

        final int finalX = moveX;
        if (moveX != 0) {
            // Animates an offset from 0 to moveX added to the scroll position captured at the
            // start; a previous run is cancelled above, which triggers its cancel listener.
            mAnimator = ValueAnimator.ofFloat(0, finalX);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = Math.round((Float) animation.getAnimatedValue());
                    FrameMenuView.this.scrollTo(nowX + value, 0);
                }
            });

            mAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    // On cancel the view jumps to the end position, so an interrupted scroll still
                    // lands where it was aimed.
                    FrameMenuView.this.scrollTo(nowX + finalX, 0);
                }
            });

            mAnimator.setDuration(time);
            mAnimator.start();
        }
    }

    /**
     * item项目点击事件
     */
    public interface OnItemClickListener {
        /**
         * 项目点击事件
         *
         * @param view         所点击的子项
         * @param lastPosition 上一个的position
         * @param position     所点击的子项位置
         * @param isChanged    是否由代码设置选中
         */
        void onItemClick(View view, int lastPosition, int position, boolean isChanged);

        /**
         * Called before onItemClick, with the same isChanged value.
         */
        void onItemClickBegin(boolean isChanged);

        void onItemClickEnd(boolean isChanged);
    }


    public void reset() {
        // Only the remembered selectable item is unselected. The child views' enabled state is
        // left as it is; only the flag is set back to true.
        if (mSelectedId != -1 && mSelectedId < mViewList.size()) {
            FrameItemInterface view = (FrameItemInterface) mViewList.get(mSelectedId);
            view.onUnSelected();
        }
        mLastPosition = -1;
        mSelectedId = -1;
        mIsEnabled = true;
    }

    public int getLastItem() {
        return mLastPosition;
    }

    public void setScreenCount(int screenCount) {
        // Zero or negative counts are ignored, which keeps the division in addView from dividing
        // by zero.
        if (screenCount > 0) {
            mScreenCount = screenCount;
        }
    }
}
