package us.renbenix.mix.modules.saveshare;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Holder of the touch-listener base that item-click handling on a RecyclerView builds on
 * (ShareRecyclerView).
 */
public final class OnItemClickListener {

    private OnItemClickListener() {
    }

    /**
     * RecyclerView.OnItemTouchListener that intercepts nothing and ignores every event; subclasses
     * override what they need.
     */
    public abstract static class AbstractOnItemTouchListener implements RecyclerView.OnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
