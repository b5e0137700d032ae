/*
 * HorizontalScrollView that forwards scroll changes to a listener and can be switched to ignore
 * touches through setDisableTouch.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the adjust menu items. It reports every scroll change to its listener
 * and ignores touches while disabled (a seek bar drag is running).
 */
public class EditHorizontalScrollAdjustView extends HorizontalScrollView {
    private OnScrollChangedListener mListener;
    /**
     * Set by the caller; while true, both touch methods return false.
     */
    private boolean mDisableTouch;

    public EditHorizontalScrollAdjustView(Context context) {
        super(context);
    }

    public EditHorizontalScrollAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public void setDisableTouch(boolean disableTouch) {
        mDisableTouch = disableTouch;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // Called after the super call, so the view has already scrolled to l, t.
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves events to the child views instead of starting a scroll.
        return !mDisableTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false does not consume the event, so the view neither scrolls nor flings.
        return !mDisableTouch && super.onTouchEvent(ev);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
