/*
 * Builds its two children in code rather than from a layout. A square back button sits vertically
 * centred at the left, and a single-line white title is centred in the bar. Only the back button
 * has a click handler, which forwards to the listener if one is set, so this view never calls
 * onRightBtnClick.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.renbenix.mix.R;

/**
 * Title bar of the account and detail screens: a back button on the left and the title in the
 * middle; taps go to the OnTitleViewClickListener.
 */
public class TitleView extends RelativeLayout {
    private final TextView mTitle;
    private OnTitleViewClickListener mListener;

    public interface OnTitleViewClickListener {
        void onBackClick();

        void onRightBtnClick();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView back = new ImageView(context);
        back.setId(R.id.title_back);
        back.setImageResource(R.drawable.pg_login_title_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });
        // One dimension gives both the width and the height, which keeps the back button square.
        int size = getResources().getDimensionPixelSize(R.dimen.pg_login_title_button);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_VERTICAL);
        addView(back, lp);

        mTitle = new TextView(context);
        mTitle.setId(R.id.title_text);
        // Opaque white. The size is in sp, so it follows the user's font scale.
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than beside the back button, so the title's position
        // does not shift with the button's width.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitle, lp);
    }

    public void setTiTleText(String title) {
        mTitle.setText(title);
    }

    public void setTiTleText(int resId) {
        mTitle.setText(resId);
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        mListener = listener;
    }
}
