/*
 * Stand-in for superslim's LayoutManager (com.tonicartos.superslim): a RecyclerView GridLayoutManager
 * that reads the sections from the items' GridSLM.LayoutParams. The item at a section's first
 * position is its header and fills a row; the others fill the columns from the left.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class LayoutManager extends GridLayoutManager {
    /** Per position: {first position of its section, columns}, learned from bound items. */
    private final SparseArray<int[]> mSections = new SparseArray<>();
    private RecyclerView.Recycler mRecycler;

    public LayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return section(position)[0] == position ? getSpanCount() : 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                int first = section(position)[0];
                return first == position ? 0 : (position - first - 1) % spanCount;
            }
        });
    }

    /** The section of position; {-1, 0} for an item without section params. */
    private int[] section(int position) {
        int[] s = mSections.get(position);
        if (s == null) {
            s = new int[]{-1, 0};
            if (mRecycler != null) {
                // Binds the item to read its params, then hands it back for the layout to take.
                View view = mRecycler.getViewForPosition(position);
                if (view.getLayoutParams() instanceof GridSLM.LayoutParams) {
                    GridSLM.LayoutParams lp = (GridSLM.LayoutParams) view.getLayoutParams();
                    s = new int[]{lp.getFirstPosition(), lp.getNumColumns()};
                }
                mRecycler.recycleView(view);
            }
            mSections.put(position, s);
        }
        return s;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        mRecycler = recycler;
        if (state.getItemCount() > 0) {
            int columns = section(0)[1];
            if (columns > 0 && columns != getSpanCount()) {
                setSpanCount(columns);
            }
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mRecycler = recycler;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        mSections.clear();
        super.onItemsChanged(recyclerView);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSections.clear();
        super.onItemsAdded(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSections.clear();
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        mSections.clear();
        super.onItemsMoved(recyclerView, from, to, itemCount);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        mSections.clear();
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
    }

    /** An item's place in the sections: the first position of its section and its manager. */
    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        private int mFirstPosition;
        private int mSlm;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** Sets the section manager, e.g. GridSLM.ID. */
        public void setSlm(int id) {
            mSlm = id;
        }

        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return mFirstPosition;
        }
    }
}
