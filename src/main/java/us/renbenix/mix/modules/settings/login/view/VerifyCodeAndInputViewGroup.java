/*
 * Places two inflated children side by side: the code input fills the left three quarters and the
 * resend button fills the rest. onFinishInflate must find both children before onLayout runs,
 * because onLayout uses the fields it sets.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import us.renbenix.mix.R;

public class VerifyCodeAndInputViewGroup extends LinearLayout {

    /**
     * Share of the width left for the resend button; the input gets the remaining 1 - 1/4.
     */
    private static final float WIDTH_RATIO = 1.f / 4;

    private Button mResendVerifyCode;

    private EditTextWithPrompt mVerifyCodeInput;

    public VerifyCodeAndInputViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If either id is absent, findViewById returns null and the later layout call on that
        // field throws.
        mVerifyCodeInput = (EditTextWithPrompt) findViewById(R.id.id_phone_verify_number);
        mResendVerifyCode = (Button) findViewById(R.id.id_phone_verify_number_resend);
    }

    public VerifyCodeAndInputViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeAndInputViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // For a 400-pixel width the input spans 0..300 and the button 299..400, so they overlap by
        // one pixel.
        int verifyCodeInputWidth = (int) ((1 - WIDTH_RATIO) * width);
        mVerifyCodeInput.layout(0, 0, verifyCodeInputWidth, height);
        mResendVerifyCode.layout(verifyCodeInputWidth - 1, 0, width, height);
    }
}
