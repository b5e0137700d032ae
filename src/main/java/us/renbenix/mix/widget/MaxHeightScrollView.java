/*
 * A scroll view whose measured height never exceeds a cap read from a dimension resource, so long
 * content scrolls within that height.
 */
package us.renbenix.mix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import us.renbenix.mix.R;

public class MaxHeightScrollView extends ScrollView {
    /**
     * Field initializers run after the super constructor, so getResources is already available
     * here for every constructor.
     */
    private int mMaxHeight = getResources().getDimensionPixelOffset(R.dimen.update_version_message_maxheight);

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.d("dbg", "onMeasure heightSize is " + heightSize + " | mMaxHeight is " + mMaxHeight);
        // Whatever the mode, the size is clamped to mMaxHeight; an unspecified mode becomes AT_MOST.
        // Content taller than the cap then scrolls inside the cap instead of growing the view.
        if (heightMode == MeasureSpec.EXACTLY) {
            Log.d("dbg", "heightMode == View.MeasureSpec.EXACTLY");
            // With a 600 px cap, an exact 800 becomes an exact 600, while an exact 400 is kept.
            if (heightSize > mMaxHeight) {
                heightSize = mMaxHeight;
            }
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            Log.d("dbg", "heightMode == View.MeasureSpec.UNSPECIFIED");
            // Switching to AT_MOST lets the next block apply, so the content measures to at most
            // the cap, for example 600 px.
            heightSize = mMaxHeight;
            heightMode = MeasureSpec.AT_MOST;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            Log.d("dbg", "heightMode == View.MeasureSpec.AT_MOST");
            if (heightSize > mMaxHeight) {
                heightSize = mMaxHeight;
            }

        }

        // The original mode is kept unless it was UNSPECIFIED, so the parent's sizing rule still
        // holds below the cap.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
