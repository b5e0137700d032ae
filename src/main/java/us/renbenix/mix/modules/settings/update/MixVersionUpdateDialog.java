/*
 * Full-screen dialog showing a version, an HTML title and HTML release notes, with update, later
 * and ignore buttons that it forwards to a registered IUpdateDialog without acting on them itself.
 * The text may be supplied before or after the views exist: setUpdateInfo writes straight to the
 * views once onCreate has run and otherwise caches the strings for onCreate to apply.
 */
package us.renbenix.mix.modules.settings.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import us.renbenix.mix.R;

public class MixVersionUpdateDialog extends Dialog implements View.OnClickListener {
    private IUpdateDialog mListener;
    private TextView mVersionTv;
    private String mVersion;
    private TextView mContentTv;
    private String mContent;
    private TextView mTitleTv;
    private String mTitleContent;

    public MixVersionUpdateDialog(Context context) {
        super(context, R.style.CompositeSDKFullScreenDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.composite_sdk_mix_version_update_dialog);
		
        // Values cached by an earlier setUpdateInfo call are applied here; a null value leaves the
        // layout's own text in place.
        mVersionTv = (TextView) findViewById(R.id.dialog_version);
        if (mVersion != null) {
            mVersionTv.setText(mVersion);
        }
        mTitleTv = (TextView) findViewById(R.id.dialog_title);
        if (mTitleContent != null) {
            mTitleTv.setText(Html.fromHtml(mTitleContent));
        }
        mContentTv = (TextView) findViewById(R.id.dialog_tv);
        if (mContent != null) {
            mContentTv.setText(Html.fromHtml(mContent));
        }
		
        View updateBtn = findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(this);
        View laterBtn = findViewById(R.id.later_btn);
        laterBtn.setOnClickListener(this);
        View ignoreBtn = findViewById(R.id.ignore_btn);
        ignoreBtn.setOnClickListener(this);
	}
	
	/**
	 * Before onCreate the views are still null, so the values are stored; afterwards they go
	 * directly to the views. Title and content are parsed as HTML, while the version is set as
	 * plain text.
	 */
	public void setUpdateInfo(String version, String title, String content) {
		if (mVersionTv != null) {
            mVersionTv.setText(version);
        } else {
            mVersion = version;
        }
		if (mContentTv != null) {
			mContentTv.setText(Html.fromHtml(content));
		} else {
			mContent = content;
		}
        if (mTitleTv != null) {
            mTitleTv.setText(Html.fromHtml(title));
        } else {
            mTitleContent = title;
        }
	}
	
	@Override
    public void onClick(View view) {
        // With no listener the buttons do nothing; the dialog never dismisses itself, so the
        // listener has to close it.
        if (mListener != null) {
			if (R.id.update_btn ==  view.getId()) {
				mListener.onUpdateBtnClick(this.getContext(), this);
			} else if (R.id.later_btn ==  view.getId()) {
				mListener.onLaterBtnClick(this.getContext(), this);
			} else if (R.id.ignore_btn ==  view.getId()) {
                mListener.onIgnoreBtnClick(this.getContext(), this);
            }
        }
    }

    public void setUpdateListener(IUpdateDialog l) {
		mListener = l;
    }

    public interface IUpdateDialog {
		public void onUpdateBtnClick(Context context, DialogInterface dialog);
		
		public void onLaterBtnClick(Context context, DialogInterface dialog);

        public void onIgnoreBtnClick(Context context, DialogInterface dialog);
    }
}
