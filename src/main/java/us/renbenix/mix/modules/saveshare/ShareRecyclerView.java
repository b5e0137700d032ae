/*
 * A RecyclerView that reports clicks on the innermost view touched inside an item. The touch
 * listener added in onFinishInflate records the item and the deepest view under the finger on
 * down, and cancels once movement passes the touch slop. On up it reports a click only if the same
 * deepest view is still under the finger, passing that view, the item's holder and mRequestCode.
 * Only instances inflated from XML attach this listener, since the constructors do not. Disabled
 * items, or disabled groups inside them, stop the click.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ShareRecyclerView extends RecyclerView {

    /**
     * 分享请求码
     */
    private int mRequestCode;
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, ViewHolder holder, int code);
    }

    private OnItemClickListener mOnItemClickListener;

    public ShareRecyclerView(Context context) {
        super(context);
    }

    public ShareRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addOnItemTouchListener(new OnItemTouchListenerImpl());
    }

    /**
     * 查找ChildView
     * @param view  查找的父类view
     * @param x     x坐标
     * @param y     y坐标
     */
    public View findChildView(View view, float x, float y) {
        // x and y are in the coordinates of view's parent. Each step subtracts the group's left
        // and top to move into child coordinates, then looks for the child under that point. For
        // example, an item at left 100 touched at x=130 gives x=30 inside it. The walk returns
        // null at a disabled group, the deepest hit child, or the last group when no child was
        // hit. Only groups are checked for enabled state.
        View targetView = view;
        while (view != null && view instanceof ViewGroup) {
            if (!view.isEnabled()) {
                return null;
            }
            targetView = view;
            x -= view.getLeft();
            y -= view.getTop();
            view = findChildView0((ViewGroup) view, x, y);
        }
        return view == null ? targetView : view;
    }


    private View findChildView0(ViewGroup viewGroup, float x, float y) {
        int count = viewGroup.getChildCount();
        View targetView = null;
        // Children are scanned back to front, so the child drawn on top wins where they overlap.
        // Edges count as inside, and each child's translation is added to its bounds.
        for (int i = count - 1; i >= 0; i--) {
            targetView = viewGroup.getChildAt(i);
            float translationX = ViewCompat.getTranslationX(targetView);
            float translationY = ViewCompat.getTranslationY(targetView);
            if (x >= targetView.getLeft() + translationX
                    && x <= targetView.getRight() + translationX
                    && y >= targetView.getTop() + translationY
                    && y <= targetView.getBottom() + translationY) {
                return targetView;
            }
        }
        return null;
    }

    /**
     *
     * <br>依赖当前点击的View,照顾Item的事件分发</>
     */
    private class OnItemTouchListenerImpl
            extends us.renbenix.mix.modules.saveshare.OnItemClickListener.AbstractOnItemTouchListener {

        View mDownLastView;
        View mDownFirstView;
        float mDownX;
        float mDownY;
        /**
         * Distance in pixels the finger may drift before the press stops counting as a click.
         */
        final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Finds the item root under the finger, in RecyclerView coordinates.
                    mDownFirstView = findChildViewUnder(x , y);
                    mDownLastView = null;
                    mDownX = x;
                    mDownY = y;
                    // A disabled item root leaves mDownLastView null, so the later up reports no
                    // click.
                    if (mDownFirstView != null && mDownFirstView.isEnabled()) {
                        mDownLastView = findChildView(mDownFirstView, x, y);
                        // Falls back to the item root when the search inside it returns null.
                        mDownLastView = mDownLastView == null ? mDownFirstView : mDownLastView;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Drift beyond the slop on either axis cancels the pending click.
                    if (mDownLastView != null && (Math.abs(x - mDownX) > mTouchSlop
                            || Math.abs(y - mDownY) > mTouchSlop)) {
                        mDownLastView = null;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    if (mDownLastView == null) {
                        // No click is reported when the press had no target.
                        return false;
                    }
                    // The target is resolved again at the up position, searching the same item
                    // that got the down.
                    View childView = findChildView(mDownFirstView, x , y);
                    // A click counts only when both searches return the very same view object, so
                    // moving onto a sibling cancels it.
                    if (mDownLastView == childView && mOnItemClickListener != null) {
                        ViewHolder holder = null;
                        int position = getChildAdapterPosition(mDownFirstView);
                        // Can be null when the item has no current adapter position.
                        holder = findViewHolderForAdapterPosition(position);
                        mOnItemClickListener.onItemClick(ShareRecyclerView.this, childView, holder, mRequestCode);
                    }
                    // The listener always returns false, so the RecyclerView still scrolls and
                    // children still get their events.
                    return false;
            }
            return false;
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
    }
}
