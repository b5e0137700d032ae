/*
 * RelativeLayout container that shows or hides an inline message in a prompt TextView found among
 * its children after inflation, and can block touches to those children. The showMessage overloads
 * and hideMessage act only once onFinishInflate has found that view. Calls made before inflation
 * finishes, or in layouts without the view, do nothing. Touch interception follows a flag set
 * through setRequestIntercept.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.mix.R;

public class CheckEmailViewGroup extends RelativeLayout {
    /**
     * Integer state codes accepted by changePromptIconState, which only stores them in mState.
     */
    public static final int STATE_BASE = 0;
    public static final int STATE_HIDE = 1;
    public static final int STATE_SHOW = 2;
    public static final int STATE_PROGRESS = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_EXCEPTION = 6;
    private int mState = STATE_BASE;
    private TextView mPromptView;
    /**
     * if you need to let onInterceptTouchEvent to true. You can call setRequestIntercept function
     */
    private boolean mRequestIntercept = false;

    public CheckEmailViewGroup(Context context) {
        super(context);
        init(context);
    }

    public CheckEmailViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckEmailViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The prompt lookup runs only with two or more children; with a single child mPromptView
        // stays null.
        if (getChildCount() > 1) {
            View v = findViewById(R.id.id_pg_login_error_prompt_text);
            if (v != null && v instanceof TextView) {
                mPromptView = (TextView) v;
            }
        }
    }

    public void showMessage(int stringResId) {
        showMessage(getResources().getString(stringResId));
    }

    public void showMessage(String msg) {
        if (mPromptView != null) {
            mPromptView.setText(msg);
            mPromptView.setVisibility(VISIBLE);
        }
    }

    public void showMessage(String msg, Drawable background) {
        if (mPromptView != null) {
            mPromptView.setText(msg);
            mPromptView.setVisibility(VISIBLE);
            // The new background stays after later showMessage(String) calls, since those leave
            // the background alone.
            mPromptView.setBackgroundDrawable(background);
        }
    }

    public void hideMessage() {
        if (mPromptView != null) {
            // INVISIBLE rather than GONE keeps the prompt's space in the layout, so sibling views
            // do not shift.
            mPromptView.setVisibility(INVISIBLE);
        }
    }

    private void init(Context context) {
    }

    public void changePromptIconState(int state) {
        mState = state;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When true, this group takes every touch gesture and its children stop receiving the
        // later events of that gesture.
        return mRequestIntercept;
    }

    public void setRequestIntercept(boolean requestIntercept) {
        mRequestIntercept = requestIntercept;
    }
}
