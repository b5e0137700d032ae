/*
 * A grid layout manager that sizes its RecyclerView to fit every row. With auto-measure off,
 * onMeasure adds the height of the first item in each row, its vertical margins and the padding,
 * then keeps the parent's width spec.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * <br>类描述: 自定义分享GrideLayout 按照指定宽度来计算高度,匹配一行一行资源的高度,计算出正确的高度
 *
 */
public class ShareGridLayoutManager extends GridLayoutManager {

    public ShareGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ShareGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ShareGridLayoutManager(Context context, int spanCount, int orientation,
            boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * The height is worked out in onMeasure below, which RecyclerView calls with the item count
     * already set only when auto-measure is off.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        //计算高
        int height = getPaddingTop() + getPaddingBottom();
        View view;
        int spanCount = getSpanCount();
        // The loop steps to the first position of each row, and that item's height stands for the
        // whole row. For example, 5 items with span 3 visit positions 0 and 3, giving two rows.
        for (int i = 0; i < getItemCount(); i += spanCount) {
            view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The item is re-measured with unspecified specs, so it reports its natural height
            // rather than one clipped by the parent.
            int widthSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec1, heightSpec1);
            // The decorated height includes item-decoration insets, such as the top gap
            // SharePhotoFragment adds from position 3 onward.
            height += getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
        }
        //指定高和宽
        setMeasuredDimension(widthSpec, height);
    }

}
