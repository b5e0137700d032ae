package us.renbenix.mix.modules.settings.login.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.widget.MixToast;
import us.renbenix.mix.widget.dialog.DialogManager;

/**
 * Base of the account screens (and FilterDetails): the title bar's back closes the screen, and it
 * offers the waiting dialog, toasts, the inline error line mErrorTipText, hiding the keyboard, the
 * root view's background while visible, and confirm and notice dialogs.
 */
public abstract class PGLoginBaseActivity extends Activity implements TitleView.OnTitleViewClickListener {
    protected View mRootView;
    protected View mProgressView;
    protected TextView mErrorTipText;
    private final DialogManager mDialogManager = new DialogManager(this);

    /**
     * Called on confirming a showLogicDialog.
     */
    public interface DialogConfirmListener {
        void onConfirm();
    }

    /**
     * Finds the views; subclasses call it from onCreate.
     */
    public abstract void initView();

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    public void showDialog() {
        mDialogManager.showProcessDialog();
    }

    public void dismissDialog() {
        mDialogManager.dismissProcessDialog();
    }

    public void showMessage(String message) {
        MixToast.makeToast(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessage(String message) {
        mErrorTipText.setText(message);
        mErrorTipText.setVisibility(View.VISIBLE);
    }

    public void hideErrorMessage() {
        mErrorTipText.setVisibility(View.INVISIBLE);
    }

    public void hideSoftwareKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Gives rootView the account screens' background; onStop takes it away again.
     */
    public void setRootViewBackground(View rootView) {
        rootView.setBackgroundResource(R.color.pg_login_background);
    }

    public void removeRootViewBackground(View rootView) {
        rootView.setBackgroundDrawable(null);
    }

    /**
     * A confirm/cancel dialog with the message msgRes formatted with arg; confirming calls
     * listener.
     */
    public void showLogicDialog(int msgRes, String arg, final DialogConfirmListener listener) {
        mDialogManager.showLogicDialog(msgRes, arg, new DialogManager.OnLogicListener() {
            @Override
            public void onConfirm(Activity activity) {
                listener.onConfirm();
            }
        }, null);
    }

    /**
     * A notice with one OK button: msgRes formatted with arg.
     */
    public void showAlertDialog(int msgRes, String arg) {
        mDialogManager.showAlertDialog(msgRes, arg);
    }

    /**
     * The notice for status 10540: no more codes for this number today.
     */
    public void showVerifyNumberLimitDialog() {
        showAlertDialog(R.string.pg_login_phone_verify_number_limit, null);
    }
}
