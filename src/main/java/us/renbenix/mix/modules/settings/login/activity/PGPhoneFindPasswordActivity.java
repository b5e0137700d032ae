/*
 * Collects a phone number to start password recovery, validates it, then sends a PhoneFindPassword
 * request whose outcome arrives in PhoneFindPasswordResult. On success, or on the server status
 * 10543, it opens PGPhoneVerifyActivity with the trimmed number. When that screen returns
 * RESULT_OK, this screen hands the same result and data to its own caller and finishes. At most
 * one request is held at a time: a new valid submit or onDestroy cancels the held one first.
 */
package us.renbenix.mix.modules.settings.login.activity;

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
import us.renbenix.mix.modules.settings.login.model.PhoneFindPassword;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

/**
 * 手机找回密码输入手机号码
 */
public class PGPhoneFindPasswordActivity extends PGLoginBaseActivity implements
        TitleView.OnTitleViewClickListener, View.OnClickListener {
    /**
     * Request code for PGPhoneVerifyActivity; onActivityResult reacts only to results carrying it.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Set only from the "phoneNumber" extra or saved state and used only to prefill the field, so
     * typing never changes it and onSaveInstanceState stores the original value.
     */
    private String mPhoneNumber;
    private EditTextWithPrompt mPhoneNumberInput;
    /**
     * The pending lookup request, replaced on each valid submit and cancelled before replacement
     * and in onDestroy.
     */
    private PhoneFindPassword mPhoneFindPasswordFuture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_login_phone_find_password);

        // A fresh launch reads the intent extra, while a recreation reads the key written by
        // onSaveInstanceState; both use "phoneNumber".
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mPhoneNumber = intent.getStringExtra("phoneNumber");
            }
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
        }

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The root background is set here and removed in onStop, so it is only present while the
        // screen is visible.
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
        TitleView headView = (TitleView) findViewById(R.id.pg_login_head);
        headView.setTiTleText(R.string.pg_login_phone_input_number);
        headView.setOnTitleViewClickListener(this);

        mPhoneNumberInput = (EditTextWithPrompt) findViewById(R.id.id_phone_findpassword_input_text);

        // Prefills the field and puts the cursor after the last character, e.g. index 11 for an
        // 11-character number.
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            mPhoneNumberInput.setText(mPhoneNumber);
            mPhoneNumberInput.setSelection(mPhoneNumber.length());
        }

        mErrorTipText = (TextView) findViewById(R.id.id_phone_find_password_error_prompt_text);

        hideErrorMessage();
        // Any edit clears the inline error, so a message about an earlier input does not stay on
        // screen.
        mPhoneNumberInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                hideErrorMessage();
            }
        });

        findViewById(R.id.id_phone_findpassword_btn).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("phoneNumber", mPhoneNumber);
    }

    @Override
    protected void onDestroy() {
        hideSoftwareKeyboard(mPhoneNumberInput);

        if (mPhoneFindPasswordFuture != null) {
            mPhoneFindPasswordFuture.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Disables the tapped view and re-enables it after 500 ms, so a double tap cannot start
        // two requests.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        if (id == R.id.id_phone_findpassword_btn) {
            phoneFindPassword();
        }
    }

    /**
     * Checks run in order: network, then empty input, then format. A missing network goes through
     * showMessage, while input problems go through the inline error text. The input is trimmed, so
     * a field of only spaces counts as empty.
     */
    private void phoneFindPassword() {
        hideSoftwareKeyboard(mPhoneNumberInput);

        if (!SystemUtils.hasNet(this)) {
            showMessage(getString(R.string.pg_login_network_exception));
        } else {
            String phoneNumber = mPhoneNumberInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                showErrorMessage(getString(R.string.pg_login_phone_number_empty));
            } else {
                boolean b = SystemUtils.checkPhoneNumber(phoneNumber);
                if (!b) {
                    showErrorMessage(getString(R.string.pg_login_phone_number_format_error));
                } else {
                    // Cancels any earlier request before it is replaced, so only the newest one
                    // stays referenced.
                    if (mPhoneFindPasswordFuture != null) {
                        mPhoneFindPasswordFuture.cancel(true);
                    }

                    mPhoneFindPasswordFuture = new PhoneFindPassword(this, phoneNumber);
                    // The progress dialog is shown before the request starts, and both result
                    // callbacks dismiss it first.
                    showDialog();
                    mPhoneFindPasswordFuture.get(new PhoneFindPasswordResult(this));
                }
            }
        }
    }

    /**
     * Rereads and trims the field rather than using mPhoneNumber; this is the number sent to the
     * verify screen as "phoneNumber".
     */
    private void gotoVerifyPage() {
        String phoneNumber = mPhoneNumberInput.getText().toString().trim();
        Intent intent = new Intent(this, PGPhoneVerifyActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the verify screen is passed upward; any other result leaves this
        // screen open to try again.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createPhoneUserNotExistDialog() {
        showAlertDialog(R.string.pg_login_phone_number_not_exist, null);
    }

    /**
     * Holds the activity weakly so a pending request does not keep a destroyed screen alive; once
     * it is collected, the callbacks do nothing.
     */
    static class PhoneFindPasswordResult extends AsyncResult<Void> {
        private WeakReference<PGPhoneFindPasswordActivity> mPGPhoneFindPasswordActivity;

        public PhoneFindPasswordResult(PGPhoneFindPasswordActivity activity) {
            this.mPGPhoneFindPasswordActivity = new WeakReference<PGPhoneFindPasswordActivity>(activity);
        }

        @Override
        public void onSuccess(Void value) {
            PGPhoneFindPasswordActivity activity = mPGPhoneFindPasswordActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                activity.gotoVerifyPage();
            }
        }

        @Override
        public void onError(Exception fault) {
            PGPhoneFindPasswordActivity activity = mPGPhoneFindPasswordActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                final String errorMsg;
                // Status 10536 shows an alert and 10543 goes on to verification like a success.
                // Other statuses are mapped to text; an empty mapping or a non-Fault exception
                // falls back to the network-exception message through showMessage.
                if (fault instanceof Fault) {
                    Fault f = (Fault) fault;
                    if (f.getStatus() == 10536) {
                        activity.createPhoneUserNotExistDialog();
                        return;
                    } else if (f.getStatus() == 10543) {
                        activity.gotoVerifyPage();
                        return;
                    } else {
                        errorMsg = StatusErrorCodeMessage.getServerStatusErrorMessage(activity, f.getStatus());
                    }
                } else {
                    errorMsg = null;
                }

                if (TextUtils.isEmpty(errorMsg)) {
                    String errorString = activity.getString(R.string.pg_login_network_exception);
                    activity.showMessage(errorString);
                } else {
                    activity.showErrorMessage(errorMsg);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this class as the current activity each time it resumes.
        ActivityUtil.setCurrentActvivityName(this.getClass());
    }
}
