/*
 * Builds the dialog from the composite_sdk_dialog layout once, in the constructor, and keeps its
 * views in fields that every setter uses. Each title, message or button text passes through
 * setText, which also decides visibility, and each button overload ends in setButton. Builder only
 * holds a title and message and applies them to a fresh dialog in create.
 */
package us.renbenix.mix.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import us.renbenix.mix.R;

/**
 * The app's common message dialog: a title, a message and up to two buttons (negative left,
 * positive right). Each part stays hidden until it is given a non-empty text. A gravity other
 * than Gravity.NO_GRAVITY (0) aligns the button's text.
 */
public class CompositeSDKDialog extends Dialog {

    /**
     * The box inside the full-screen dialog; setWidth and setBackground change this view, not the
     * window.
     */
    private View mInner;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;

    /**
     * The view lookups come after setContentView because they search the layout it installs.
     */
    public CompositeSDKDialog(Context context) {
        super(context, R.style.CompositeSDKFullScreenDialog);
        setContentView(R.layout.composite_sdk_dialog);
        mInner = findViewById(R.id.dialog_inner);
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mMessageView = (TextView) findViewById(R.id.dialog_tv);
        mPositiveBtn = (TextView) findViewById(R.id.positive_btn);
        mNegativeBtn = (TextView) findViewById(R.id.negative_btn);
    }

    /**
     * Replaces the window title: the text goes to the layout's own title view, and null or empty
     * hides it.
     */
    @Override
    public void setTitle(CharSequence title) {
        setText(mTitleView, title);
    }

    public void setMessage(CharSequence message) {
        setText(mMessageView, message);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }

    public void setPositiveBtn(int resId, View.OnClickListener listener) {
        setPositiveBtn(Gravity.NO_GRAVITY, resId, listener);
    }

    public void setPositiveBtn(int gravity, int resId, View.OnClickListener listener) {
        setButton(mPositiveBtn, gravity, getContext().getText(resId), listener);
    }

    public void setPositiveBtn(int gravity, String text, View.OnClickListener listener) {
        setButton(mPositiveBtn, gravity, text, listener);
    }

    public void setPositiveBtn(String text, View.OnClickListener listener) {
        setButton(mPositiveBtn, Gravity.NO_GRAVITY, text, listener);
    }

    public void setNegativeBtn(int resId, View.OnClickListener listener) {
        setNegativeBtn(Gravity.NO_GRAVITY, resId, listener);
    }

    public void setNegativeBtn(int gravity, int resId, View.OnClickListener listener) {
        setButton(mNegativeBtn, gravity, getContext().getText(resId), listener);
    }

    public void setNegativeBtn(int gravity, String text, View.OnClickListener listener) {
        setButton(mNegativeBtn, gravity, text, listener);
    }

    public void setNegativeBtn(String text, View.OnClickListener listener) {
        setButton(mNegativeBtn, Gravity.NO_GRAVITY, text, listener);
    }

    /**
     * Width of the dialog box in pixels.
     */
    public void setWidth(int width) {
        // The layout params are changed in place, so requestLayout is needed for the new width to
        // take effect.
        mInner.getLayoutParams().width = width;
        mInner.requestLayout();
    }

    public void setBackground(int resId) {
        mInner.setBackgroundResource(resId);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Example: setMessage("") or setMessage(null) leaves the message view GONE, so its space
        // collapses; any non-empty text shows it again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void setButton(TextView btn, int gravity, CharSequence text, View.OnClickListener listener) {
        // NO_GRAVITY keeps whatever gravity the button already has, from the layout or an earlier
        // call; setPositiveBtn(Gravity.CENTER, ...) would center it.
        if (gravity != Gravity.NO_GRAVITY) {
            btn.setGravity(gravity);
        }
        // Nothing here dismisses the dialog on a click, so the listener has to; a button with
        // empty text stays hidden even with a listener.
        btn.setOnClickListener(listener);
        setText(btn, text);
    }

    /**
     * Builds a dialog with a title and a message; buttons are set on the dialog afterwards.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Each call makes a new dialog; an unset title or message is null and so stays hidden.
         */
        public CompositeSDKDialog create() {
            CompositeSDKDialog dialog = new CompositeSDKDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            return dialog;
        }
    }
}
