/*
 * Two-button confirmation dialog. The setters store listeners and labels, and onCreate applies
 * them together with the DialogBase title, so everything must be set before the first show().
 */
package us.renbenix.mix.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import us.renbenix.mix.R;

public class LogicDialog extends DialogBase {

    private View.OnClickListener mPositiveBtnClickListener;
    private View.OnClickListener mNegativeBtnClickListener;
    private String mPositiveBtnMes;
    private String mNegativeBtnMes;

    public LogicDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_dialog_logic);
        TextView Positivebtn = (TextView) findViewById(R.id.confirm_btn);
        TextView Negativebtn = (TextView) findViewById(R.id.cancel_btn);
        // A button with no listener falls back to just dismissing the dialog.
        if (mNegativeBtnClickListener != null) {
            Negativebtn.setOnClickListener(mNegativeBtnClickListener);
        } else {
            Negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Labels are replaced only when non-empty, so null or "" keeps the text from the layout.
        if (!TextUtils.isEmpty(mNegativeBtnMes)) {
            Negativebtn.setText(mNegativeBtnMes);
        }

        if (mPositiveBtnClickListener != null) {
            Positivebtn.setOnClickListener(mPositiveBtnClickListener);
        } else {
            Positivebtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (!TextUtils.isEmpty(mPositiveBtnMes)) {
            Positivebtn.setText(mPositiveBtnMes);
        }
        // mTitle is already built at this point because super.onCreate ran first.
        TextView massage = (TextView) findViewById(R.id.dialog_tv);
        massage.setText(mTitle);
    }

    /**
     * The setters only store values. Calls made after the dialog was created do not reach the
     * shown buttons, since onCreate does not run again.
     */
    public void setPositiveBtn(View.OnClickListener listener) {
        this.mPositiveBtnClickListener = listener;
    }

    public void setPositiveBtnMessage(String mes) {
        this.mPositiveBtnMes = mes;
    }

    public void setNegativeBtn(View.OnClickListener listener) {
        this.mNegativeBtnClickListener = listener;
    }

    public void setNegativeBtnMessage(String mes) {
        this.mNegativeBtnMes = mes;
    }

}
