package us.renbenix.mix.widget.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import us.renbenix.mix.R;

/**
 * ListView whose rows are reordered by dragging their R.id.drag_handle view. While a row is
 * dragged, a floating copy from the FloatViewManager (a SimpleFloatViewManager by default)
 * follows the finger and the list scrolls near its edges. Positions given to the
 * DragSortListener are adapter positions without headers; the listener moves the data on drop.
 */
public class DragSortListView extends ListView {

    private final FloatViewManager mFloatViewManager = new SimpleFloatViewManager(this);
    private DragSortListener mDragSortListener;
    private boolean mDragEnabled = true;
    private View mFloatView;
    private View mSrcView;
    private Drawable mSrcBackground;
    private int mSrcPos;
    private int mDstPos;
    private int mTouchOffsetY;
    private final Point mFloatLoc = new Point();
    private final Point mTouchLoc = new Point();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragEnabled && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return mFloatView != null || super.onInterceptTouchEvent(ev);
    }

    /**
     * Starts a drag when (x, y) falls on a visible drag handle of a data row.
     */
    private boolean startDrag(int x, int y) {
        int pos = pointToPosition(x, y);
        int item = pos - getHeaderViewsCount();
        if (pos == INVALID_POSITION || item < 0 || item >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return false;
        }
        View row = getChildAt(pos - getFirstVisiblePosition());
        View handle = row.findViewById(R.id.drag_handle);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        offsetDescendantRectToMyCoords(handle, r);
        if (!r.contains(x, y)) {
            return false;
        }
        mSrcBackground = row.getBackground();
        View floatView = mFloatViewManager.onCreateFloatView(item);
        if (floatView == null) {
            return false;
        }
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        mFloatView = floatView;
        mSrcView = row;
        mSrcPos = mDstPos = item;
        mTouchOffsetY = y - row.getTop();
        getParent().requestDisallowInterceptTouchEvent(true);
        moveFloat(x, y);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFloatView == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat(x, y);
                break;
            case MotionEvent.ACTION_UP:
                moveFloat(x, y);
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the floating row to the finger, scrolls when it nears an edge and reports a new
     * target position through drag(from, to).
     */
    private void moveFloat(int x, int y) {
        int edge = getHeight() / 8;
        if (y < edge) {
            smoothScrollBy(-(edge - y) / 2, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy((y - getHeight() + edge) / 2, 0);
        }
        int top = Math.max(0, Math.min(getHeight() - mFloatView.getHeight(), y - mTouchOffsetY));
        mFloatLoc.set(0, top);
        mTouchLoc.set(x, y);
        mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
        int dst = targetPosition(top + mFloatView.getHeight() / 2);
        if (dst != mDstPos) {
            mDstPos = dst;
            if (mDragSortListener != null) {
                mDragSortListener.drag(mSrcPos, mDstPos);
            }
        }
        invalidate();
    }

    /**
     * Data position under y, held to the first and last data rows.
     */
    private int targetPosition(int y) {
        int pos = pointToPosition(getWidth() / 2, y);
        if (pos == INVALID_POSITION) {
            if (y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop()) {
                pos = getFirstVisiblePosition();
            } else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
                pos = getLastVisiblePosition();
            } else {
                return mDstPos;
            }
        }
        int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        return Math.max(0, Math.min(last, pos - getHeaderViewsCount()));
    }

    private void stopDrag(boolean drop) {
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        mSrcView.setBackground(mSrcBackground);
        mSrcView = null;
        mSrcBackground = null;
        invalidate();
        if (drop && mDragSortListener != null) {
            mDragSortListener.drop(mSrcPos, mDstPos);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLoc.x, mFloatLoc.y);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Makes the floating copy of a row and is told about its moves and its end.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }

    /**
     * drag: the target position changed while dragging; drop: the row was let go over "to".
     * This list has no remove gesture, so remove is never called by it.
     */
    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }
}
