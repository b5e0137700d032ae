/*
 * Positions the floating value label of a parameter slider above its bar so that it follows the
 * bar's current value. The child views are looked up once after XML inflation, and each layout
 * pass that changes the bounds moves the label and picks which way its background points. The
 * value runs from 0 to 200, with a fixed-width nail in the middle of the track standing for 100.
 */
package us.renbenix.mix.modules.filterstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import us.renbenix.mix.R;
import us.renbenix.mix.widget.NoThumbSeekBar;

public class ParamSeekBarGroupView extends RelativeLayout {
    private View mTitle;
    private View mValue;

    private NoThumbSeekBar mSeekBar;

    /**
     * Read from resources while the view is being built; the shown code only logs it.
     */
    private int mEditHeight = (int) getResources().getDimension(R.dimen.pg_login_input_height);

    public ParamSeekBarGroupView(Context context) {
        super(context);
    }

    public ParamSeekBarGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamSeekBarGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.i("test","mEditHeight:"+mEditHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs only when the bounds changed, and needs onFinishInflate to have found all three
        // children by their ids, or the fields are still null here.
        if(changed){
            float value = mSeekBar.getValue();
            ViewGroup.LayoutParams layoutParamsText = mValue.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParamsText;
            // The nail is left out of the scaled width so that values on each side map onto the
            // track beside it.
            float wNoNail = mSeekBar.getMeasuredWidth() - mSeekBar.getNailWidth();
            float wHasNail = mSeekBar.getMeasuredWidth();
            // Example with a 400 px bar and a 20 px nail: wNoNail is 380, so value 150 gives 380 *
            // 0.75 = 285, then 305 once the nail is added.
            int x = (int) (wNoNail * (value / 200));
            if(value > 100){
                x += mSeekBar.getNailWidth();
            }
            // Near the right end (170 to 200) and in (30, 100] the label sits left of x, shifted
            // by its own width, and uses the right-pointing background. At 180 on the same bar, x
            // = 342 + 20 - label width.
            if(value>=170 && value<=200 || (value>30 && value<=100)){
                x -= mValue.getMeasuredWidth();
                mValue.setBackgroundResource(R.drawable.filter_details_pram_right);
            }
            // At the left end (0 to 30) and in (100, 170) the label starts at x and uses the
            // left-pointing background, so the 150 example stays at 305.
            if(value>=0 && value<=30 || (value>100 && value<170)){
                mValue.setBackgroundResource(R.drawable.filter_details_pram_left);
            }
            marginLayoutParams.leftMargin = x;
            mValue.setLayoutParams(marginLayoutParams);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitle = findViewById(R.id.title_tv);
        mValue = findViewById(R.id.value_tv);
        mSeekBar = (NoThumbSeekBar)findViewById(R.id.value_seek_bar);
    }

}
