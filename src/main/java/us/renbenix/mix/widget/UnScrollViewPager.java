/*
 * Lets a flag turn off the pager's touch handling; both touch overrides check it first.
 */
package us.renbenix.mix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off with setLimitScroll(true); pages can still be
 * changed with setCurrentItem.
 */
public class UnScrollViewPager extends ViewPager {

    private boolean mLimitScroll;

    public UnScrollViewPager(Context context) {
        super(context);
    }

    public UnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitScroll(boolean limit) {
        mLimitScroll = limit;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When limited, false is returned before super runs, so the pager never takes a gesture
        // from its child views.
        return !mLimitScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Refusing the event here stops any drag from starting on the pager itself.
        return !mLimitScroll && super.onTouchEvent(ev);
    }
}
