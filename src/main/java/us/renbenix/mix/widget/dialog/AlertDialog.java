package us.renbenix.mix.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import us.renbenix.mix.R;

/**
 * One-button notice: the message built by DialogBase and an OK button that closes it. It uses the
 * logic dialog's layout with the cancel button hidden.
 */
public class AlertDialog extends DialogBase {

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_dialog_logic);
        ((TextView) findViewById(R.id.dialog_tv)).setText(mTitle);
        findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
