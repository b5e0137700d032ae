/*
 * CheckEmailViewGroup subclass whose constructors pass straight to the parent, so it keeps the
 * prompt message and touch interception behavior unchanged.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EyeWithEditTextGroupView extends CheckEmailViewGroup {
    public static final int EYE_CLICK_RANGE_MODIFY = 8;
    private ImageView mEyeImageView;
    private EditTextWithPrompt mEditTextView;
    private int mEditHeight;

    public EyeWithEditTextGroupView(Context context) {
        super(context);
    }

    public EyeWithEditTextGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EyeWithEditTextGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
