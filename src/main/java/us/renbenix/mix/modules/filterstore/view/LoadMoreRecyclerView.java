package us.renbenix.mix.modules.filterstore.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that asks its listener for the next page once the user scrolls down to the last
 * row. One request runs at a time: no further call comes until notifyMoreFinish reports it done.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private LoadMoreListener mLoadMoreListener;
    private boolean mAutoLoadMore;
    private boolean mLoadingMore;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Turns paging on or off; a fresh first page also ends any request left pending.
     */
    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
        mLoadingMore = false;
    }

    /**
     * Ends the pending request, keeps paging only if hasMore, and redraws the rows appended.
     */
    public void notifyMoreFinish(boolean hasMore) {
        mLoadingMore = false;
        mAutoLoadMore = hasMore;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy <= 0 || !mAutoLoadMore || mLoadingMore || mLoadMoreListener == null || getAdapter() == null) {
            return;
        }
        View last = getChildAt(getChildCount() - 1);
        if (last != null && getChildAdapterPosition(last) == getAdapter().getItemCount() - 1) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Called when the last row comes into view and another page may exist.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
