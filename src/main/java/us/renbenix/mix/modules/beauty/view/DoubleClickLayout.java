/*
 * RelativeLayout that splits its clicks into single and double taps by holding the first tap in a
 * delayed runnable. The listener setter installs the click handler that drives this.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout that tells a single tap from a double tap. A tap is held for the double-tap timeout: a
 * second tap within it reports onDoubleClick only, otherwise onSingleClick follows.
 */
public class DoubleClickLayout extends RelativeLayout {

    public interface OnDoubleClickListner {
        void onSingleClick(View view);

        void onDoubleClick(View view);
    }

    private OnDoubleClickListner mListener;
    /**
     * True from a first tap until that tap is reported as a single tap or turned into a double
     * tap.
     */
    private boolean mWaiting;

    private final Runnable mSingleClick = new Runnable() {
        @Override
        public void run() {
            mWaiting = false;
            if (mListener != null) {
                mListener.onSingleClick(DoubleClickLayout.this);
            }
        }
    };

    public DoubleClickLayout(Context context) {
        this(context, null);
    }

    public DoubleClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs this layout's own OnClickListener, replacing any listener set before. Without this
     * call, taps report nothing.
     */
    public void setOnDoubleClickListner(OnDoubleClickListner listener) {
        mListener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWaiting) {
                    // The pending single tap is cancelled so that the pair of taps yields only one
                    // double tap.
                    removeCallbacks(mSingleClick);
                    mWaiting = false;
                    if (mListener != null) {
                        mListener.onDoubleClick(DoubleClickLayout.this);
                    }
                } else {
                    mWaiting = true;
                    postDelayed(mSingleClick, ViewConfiguration.getDoubleTapTimeout());
                }
            }
        });
    }
}
