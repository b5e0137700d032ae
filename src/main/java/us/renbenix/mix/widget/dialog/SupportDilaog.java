/*
 * Shows the DialogBase title, a string resource set through setInfo and a cancel button whose
 * click is reported to an OnSupportListener.
 */
package us.renbenix.mix.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import us.renbenix.mix.R;

public class SupportDilaog extends DialogBase{
	
	private DialogManager.OnSupportListener mOnSupportListener;
	private int mInfoId;

	public SupportDilaog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.composite_sdk_dialog_check_support);
		findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click only notifies the listener when one is set. Nothing here dismisses the
				// dialog.
				if (mOnSupportListener != null) {
					mOnSupportListener.onDismis();
				}
			}
		});
		TextView massage = (TextView) findViewById(R.id.dialog_tv);
		massage.setText(mTitle);
		
		TextView infoTextView = (TextView) findViewById(R.id.dialog_intro);
		infoTextView.setVisibility(View.VISIBLE);
		// setText(int) treats mInfoId as a string resource ID, so setInfo must receive a valid ID
		// before show(); the default 0 is not one.
		infoTextView.setText(mInfoId);
	}

	public void setInfo(int infoId) {
        this.mInfoId = infoId;
    }
	
	public void setOnSupportListener(DialogManager.OnSupportListener listener) {
		this.mOnSupportListener = listener;
	}
	
}
