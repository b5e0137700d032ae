/*
 * Shows a message and hides it about one second after the latest show: each setTextForShow stamps
 * the time and queues a delayed message, and the handler hides the view only if a full HIDE_TIME
 * has passed since the newest stamp.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for show message then auto hide after 1s
 *
 */
public class AutoHideTextView extends TextView {
    private static final long HIDE_TIME = 1000;
    private long mLastShowTime;
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Older queued messages arrive too early relative to a newer stamp and are ignored;
            // after hideForNow the stamp is -1, so the test always passes.
            if (System.currentTimeMillis() - mLastShowTime >= HIDE_TIME) {
                setVisibility(GONE);
            }
        }
    };

    public AutoHideTextView(Context context) {
        super(context);
    }

    public AutoHideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextForShow(String text) {
        mLastShowTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(1, HIDE_TIME + 1);
        setText(text);
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    public void hideForNow() {
        mLastShowTime = -1;
        mHandler.sendEmptyMessage(1);
    }
}
