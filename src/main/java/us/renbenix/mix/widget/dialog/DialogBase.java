/*
 * Base for the package's dialogs. It applies one full-screen style and, in onCreate, builds mTitle
 * for subclasses from an optional string resource and extra text, so setters must run before the
 * first show().
 */
package us.renbenix.mix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import us.renbenix.mix.R;

public class DialogBase extends Dialog {

    protected String mTitle;
    protected String mExtraMessage;
    protected int mMessage = 0;

    public DialogBase(Context context) {
        super(context, R.style.CompositeSDKFullScreenDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = "";
        // A nonzero resource is formatted with the extra text as its argument. With 0, the extra
        // text alone becomes the title: setMessage(0) plus "Retry?" gives "Retry?".
        if (mMessage != 0) {
			mTitle = getContext().getString(mMessage, mExtraMessage);
		} else {
			mTitle = mExtraMessage;
		}
    }

    public void setExtraMessage(String mes) {
        this.mExtraMessage = mes;
    }

    public void setMessage(int text) {
        this.mMessage = text;
    }

}
