/*
 * Keeps at most one pending page step, mNextPage, and reschedules it from a single place,
 * scheduleNext. That method runs on every page change, a new adapter, a change of the auto scroll
 * flag, the end of a touch and attachment. The step itself selects the next page, which fires
 * onPageSelected and so schedules the following step. Touch-down and detachment remove the pending
 * step.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager. With auto scroll on and a BannerAdapter of more than one page, it moves to
 * the next page after the delay that the adapter gives for the current one
 * (BannerAdapter.getAutoScrollTime; a delay of 0 stops there). A touch holds it until released.
 */
public class ScrollGallery extends ViewPager {

    private boolean mAutoScroll;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    };

    public ScrollGallery(Context context) {
        this(context, null);
    }

    public ScrollGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change, whether automatic or by swipe, schedules the delay for the
                // new page.
                scheduleNext();
            }
        });
    }

    public void setAutoScroll(boolean autoScroll) {
        mAutoScroll = autoScroll;
        scheduleNext();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        scheduleNext();
    }

    private void scheduleNext() {
        // Any earlier step is removed first, so repeated calls never stack several steps.
        removeCallbacks(mNextPage);
        PagerAdapter adapter = getAdapter();
        if (mAutoScroll && adapter instanceof BannerAdapter && adapter.getCount() > 1) {
            int delay = ((BannerAdapter) adapter).getAutoScrollTime(getCurrentItem());
            if (delay > 0) {
                postDelayed(mNextPage, delay);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The pending step is dropped while a finger is down.
            removeCallbacks(mNextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release and cancel both restart the countdown for the current page.
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detachment so no step runs on a pager that is off screen.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
