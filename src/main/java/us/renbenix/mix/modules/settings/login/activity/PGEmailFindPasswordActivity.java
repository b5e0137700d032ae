/*
 * Screen for requesting a password-reset email. The address is prefilled from saved state or the
 * launching intent's "email" extra. Pressing the button checks that it is present and well formed,
 * cancels any earlier FindPassword request, shows a progress dialog and starts a new request with
 * a FindPasswordResult callback. On success the screen finishes with RESULT_OK. On failure it
 * shows either the server status message or a generic network message. onDestroy cancels a request
 * still pending.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.FindPassword;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.KeyboardManager;

/**
 * Email修改密码
 */
public class PGEmailFindPasswordActivity extends PGLoginBaseActivity implements View.OnClickListener {

    private EditTextWithPrompt mEmailInputText = null;

    private FindPassword mFindPassword;

    /**
     * Starting email, taken from saved state or the intent, and the fallback saved when the input
     * field is empty.
     */
    private String mEmail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_login_email_find_password);
        // Saved state is checked first, so after recreation the text last saved in
        // onSaveInstanceState wins over the intent extra.
        if (savedInstanceState != null) {
            mEmail = savedInstanceState.getString("email");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                mEmail = intent.getStringExtra("email");
            }
        }
        initView();
    }

    @Override
    public void onBackClick() {
        hideSoftwareKeyboard(mEmailInputText);
        finish();
    }

    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard(mEmailInputText);
        // Cancels the request still running so it does not keep working after the screen is gone.
        if (mFindPassword != null) {
            mFindPassword.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String email = mEmailInputText.getText().toString();
        // An empty field falls back to the starting email, so a recreated screen gets that address
        // back instead of an empty one.
        if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(mEmail)) {
            email = mEmail;
        }
        outState.putString("email", email);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setRootViewBackground(mRootView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeRootViewBackground(mRootView);
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.login_root_layout);
        TitleView titleView = (TitleView) findViewById(R.id.pg_login_head);
        titleView.setTiTleText(R.string.cloud_native_find_password);
        titleView.setOnTitleViewClickListener(this);
        //error Tip
        mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);
        // The screen opens with the error prompt hidden; it only appears after a failed check or
        // request.
        hideErrorMessage();

        mEmailInputText = (EditTextWithPrompt) findViewById(R.id.id_find_password_input_text);
        mEmailInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a shown error, so a message about the old input is not left
                // beside new text.
                hideErrorMessage();
            }
        });
        View anchor = findViewById(R.id.id_find_password_btn);
        View content = findViewById(R.id.find_password_content);
        anchor.setOnClickListener(this);

        //显示键盘收起
        KeyboardManager.Instance().setKeyboardListener(this, anchor, content);
        if (!TextUtils.isEmpty(mEmail)) {
            mEmailInputText.setText(mEmail);
            // Puts the cursor after the prefilled address so the user can keep typing at its end.
            mEmailInputText.setSelection(mEmail.length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button is disabled at once and made clickable again after 500 ms, so quick repeated
        // taps within that window do not each start a request.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        if (id == R.id.id_find_password_btn) {
            //隐藏软键盘
            hideSoftwareKeyboard(mEmailInputText);
            sendResetEmail(this);
        }
    }

    /**
     * 发送重新设置密码邮件
     *
     * @param context Context
     */
    private void sendResetEmail(Context context) {
        // Trimmed so leading or trailing spaces do not make the empty and format checks fail.
        String email = mEmailInputText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showErrorMessage(getString(R.string.email_register_empty));
        } else if (!SystemUtils.checkEmailFormat(email)) {
            showErrorMessage(getString(R.string.pg_login_email_format_error));
        } else {
            // Only the newest request is kept in mFindPassword, so the earlier one is cancelled
            // before its reference is replaced.
            if (mFindPassword != null) {
                mFindPassword.cancel(true);
            }
            mFindPassword = new FindPassword(context, email);
            // The dialog is shown before the request starts, and both onSuccess and onError
            // dismiss it.
            showDialog();
            mFindPassword.get(new FindPasswordResult(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(getClass());
    }

    /**
     * Holds the screen only through a WeakReference, so a pending request does not keep a finished
     * screen alive. If the screen has already been collected, the result is ignored.
     */
    static class FindPasswordResult extends AsyncResult<Void> {

        private WeakReference<PGEmailFindPasswordActivity> mPGEmailFindPasswordActivity;

        public FindPasswordResult(PGEmailFindPasswordActivity pGEmailFindPasswordActivity) {
            mPGEmailFindPasswordActivity = new WeakReference<>(pGEmailFindPasswordActivity);
        }

        @Override
        public void onSuccess(Void aVoid) {
            PGEmailFindPasswordActivity pGEmailFindPasswordActivity = mPGEmailFindPasswordActivity.get();
            if (pGEmailFindPasswordActivity != null) {
                pGEmailFindPasswordActivity.dismissDialog();
                pGEmailFindPasswordActivity.setResult(RESULT_OK);
                pGEmailFindPasswordActivity.finish();
            }
        }

        @Override
        public void onError(Exception e) {
            PGEmailFindPasswordActivity pGEmailFindPasswordActivity = mPGEmailFindPasswordActivity.get();
            if (pGEmailFindPasswordActivity != null) {
                pGEmailFindPasswordActivity.dismissDialog();
                String errorMessage = null;
                // Only a Fault carries a server status to map to text; any other exception leaves
                // errorMessage null.
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(pGEmailFindPasswordActivity, fault.getStatus());
                }
                // When no mapped text exists, the generic network message goes through
                // showMessage. Mapped server text goes to the inline error prompt through
                // showErrorMessage.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = pGEmailFindPasswordActivity.getString(R.string.pg_login_network_exception);
                    pGEmailFindPasswordActivity.showMessage(errorMessage);
                } else {
                    pGEmailFindPasswordActivity.showErrorMessage(errorMessage);
                }
            }
        }
    }
}
