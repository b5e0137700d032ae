/*
 * Drives an account sign-up screen: onCreate picks email or phone mode, initView binds the inputs
 * and buttons, and a click on the register button runs regist, which checks the account, password
 * and confirmation fields and shows each failure under its field. Valid email input goes straight
 * to an EmailRegister request; valid phone input first asks for confirmation in a dialog, then
 * sends a PhoneRegister request. Both requests report back through static callback classes that
 * hold the activity only weakly, dismiss the progress dialog, and either move on or route the
 * server status to a dialog, a field message or a generic failure message. A successful email
 * sign-up, or RESULT_OK from a screen opened with REQUEST_CODE, ends in returnResultFinish, which
 * broadcasts success, reopens the main screen and starts the first sync.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.landingpage.MixMainActivity;
import us.renbenix.mix.modules.settings.login.AbstractTextChanged;
import us.renbenix.mix.modules.settings.login.CheckInfo;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.EmailRegister;
import us.renbenix.mix.modules.settings.login.model.PhoneRegister;
import us.renbenix.mix.modules.settings.login.view.CheckEmailViewGroup;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.KeyboardManager;

public class PGRegisterActivity extends PGLoginBaseActivity implements
        View.OnClickListener, Rotate3dAnimation.InterpolatedTimeListener,
        EditTextWithPrompt.IRegisterWay{
    /**
     * Request code for every screen this activity starts for a result; onActivityResult treats
     * only RESULT_OK under this code as a finished registration.
     */
    private static final int REQUEST_CODE = 1000;
    private TitleView mHeadView;
    private CheckEmailViewGroup mCheckAccountViewGroup;
    private EditTextWithPrompt mAccountInput;
    private CheckEmailViewGroup mCheckPasswordViewGroup;
    private EditTextWithPrompt mPasswordInput;
    private CheckEmailViewGroup mCheckConfirmViewGroup;
    private EditTextWithPrompt mConfirmPasswordInput;
    private View mRegisterButton;
    /**
     * Pending email request; registerEmail cancels it before replacing it and onDestroy cancels
     * it, so a new attempt or closing the screen cancels the earlier request.
     */
    private EmailRegister mEmailRegisterFuture;
    private PhoneRegister mPhoneREgisterFuture;

    private View mLogo;
    private View mRegisterContent;
    /**
     * Only when true does interpolatedTime clear the form, and it is set back to false right
     * after, so one animation clears the form at most once.
     */
    private boolean mCanChangeText = false;
    private boolean mIsEmail = true;
    /**
     * Hint resource for the account field; onCreate switches it to the phone hint before initView
     * applies it, so it must be set before initView runs.
     */
    private int mAccountHint = R.string.id_pg_login_register_email_hint_text;

    /** 1 = email, 2 = phone */
    private int mRegisterWay = 1;
    /**
     * -999 marks that no "context_data" value arrived; it is carried across recreation through the
     * saved state under the same key.
     */
    private int mEffectPosition = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_login_register);
        // On a fresh start the value comes from the launch intent, defaulting to -999 when the
        // extra is absent; on recreation it comes from the bundle written in onSaveInstanceState.
        if(savedInstanceState == null){
            Intent intent = getIntent();
            if(intent != null){
                mEffectPosition = intent.getIntExtra("context_data", -999);
            }
        }else{
            mEffectPosition = savedInstanceState.getInt("context_data");
        }

        // isEmail returns true, so mIsEmail stays true, mRegisterWay stays 1 and the email hint is
        // kept; the phone settings below apply only when it returns false.
        mIsEmail = isEmail();
        if(!mIsEmail){
            mRegisterWay = 2;
            mAccountHint =  R.string.id_pg_login_register_phone_hint_text;
        }
        initView();
        prepareListener();
        // Built after initView and prepareListener because it takes the register button, account
        // input, content view and logo that initView looks up.
        KeyboardManager.LoginKeyboardListenerImpl loginKeyboardListener = new KeyboardManager.LoginKeyboardListenerImpl(mRegisterButton,
                mAccountInput, mRegisterContent, mLogo);
        loginKeyboardListener.setFocusView(mHeadView);
        KeyboardManager.Instance().setKeyboardListener(this, loginKeyboardListener);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("context_data",  mEffectPosition);
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.login_root_layout);
        mHeadView = (TitleView) findViewById(R.id.pg_login_head);
        mHeadView.setTiTleText(R.string.composite_sdk_login_register);
        mHeadView.setOnTitleViewClickListener(this);

        mCheckAccountViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);
        mAccountInput = (EditTextWithPrompt) findViewById(R.id.id_email_edittext);
        mAccountInput.setHint(mAccountHint);
        mAccountInput.setRegisterWayListener(this);

        mCheckPasswordViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_password_parent);
        mPasswordInput = (EditTextWithPrompt) findViewById(R.id.id_password_edittext);
        mCheckConfirmViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_confirm_parent);
        mConfirmPasswordInput = (EditTextWithPrompt) findViewById(R.id.confirm_password_edittext);

        mRegisterButton = findViewById(R.id.id_pg_register_button);
        mRegisterButton.setOnClickListener(this);

        findViewById(R.id.privacy_terms).setOnClickListener(this);


        mLogo = findViewById(R.id.logo);
        mRegisterContent = findViewById(R.id.register_content);
        // Runs last in initView because it writes to all three inputs, which must already be
        // found; it applies the hint for the current mode and empties every field.
        resetRegisterData();

    }

    private void prepareListener() {
        // Each watcher hides the error shown under its own field as the user edits; editing the
        // password also hides the confirmation error, since that check compares against the
        // password.
        mAccountInput.addTextChangedListener(new AbstractTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                mCheckAccountViewGroup.hideMessage();
            }
        });
        mPasswordInput.addTextChangedListener(new AbstractTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                mCheckPasswordViewGroup.hideMessage();
                mCheckConfirmViewGroup.hideMessage();
            }

        });
        mConfirmPasswordInput.addTextChangedListener(new AbstractTextChanged() {

            @Override
            public void afterTextChanged(Editable s) {
                mCheckConfirmViewGroup.hideMessage();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Called for every click before dispatch, for both the register button and the privacy
        // terms link.
        ViewUtils.setDelayedClickable(v);
        switch (v.getId()) {
            case R.id.id_pg_register_button:
                /** 注册按钮 */
                regist();
                break;

            case R.id.privacy_terms:
                startActivity(new Intent(this, PGLoginAuthorize.class));
                break;

            default:
                break;
        }
    }

    private void regist() {
        // Stays true only if every check passes; all checks run before it is read, so several
        // field errors can show at once.
        boolean state = true;

        // Account and password are trimmed before checking, and the trimmed values are what the
        // email request receives.
        String account = mAccountInput.getText().toString().trim();
        String accountMessage = CheckInfo.checkRegistAccount(account, mIsEmail);
        if (!TextUtils.isEmpty(accountMessage)) {
            state = false;
            mCheckAccountViewGroup.showMessage(accountMessage);
        }

        String password = mPasswordInput.getText().toString().trim();
        String passwordMessage = CheckInfo.checkRegistPassword(password);
        if (!TextUtils.isEmpty(passwordMessage)) {
            state = false;
            mCheckPasswordViewGroup.showMessage(passwordMessage);
        } else {
            // The confirmation is compared only once the password itself passes, so a bad password
            // shows one message under the password field and none under the confirmation.
            String confirmPassword = mConfirmPasswordInput.getText().toString()
                    .trim();
            String confirmPasswordMessage = CheckInfo
                    .checkRegistConfirmPassword(password, confirmPassword);
            if (!TextUtils.isEmpty(confirmPasswordMessage)) {
                state = false;
                mCheckConfirmViewGroup.showMessage(confirmPasswordMessage);
            }
        }

        if (state) {
            // With valid input but no network, a message is shown and no request starts.
            if (!SystemUtils.hasNet(this)) {
                String message = getString(R.string.pg_login_network_exception);
                showMessage(message);
            } else {
                // The format is checked again per mode; if that check fails, nothing further
                // happens and no message is shown.
                if (mIsEmail && SystemUtils.checkEmailFormat(account)) {
                    registerEmail(account, password);
                } else if (!mIsEmail && SystemUtils.checkPhoneNumber(account)) {
                    checkPhone();
                }
            }

        }

    }

    @Override
    public void interpolatedTime(float interpolatedTime) {
        // Called as the animation runs; once past the halfway point the form is cleared, and only
        // while the flag allows it.
        if (mCanChangeText && interpolatedTime > 0.5) {
            resetRegisterData();
            mCanChangeText = false;
        }
    }

    /**
     * 注册邮箱 EmailRegisterResult
     */
    private void registerEmail(String email, String password) {
        hideSoftwareKeyboard(mAccountInput);
        // The earlier request is cancelled before a new one is made, and the progress dialog is
        // shown before get so the callback's dismissDialog has a dialog to close.
        if (mEmailRegisterFuture != null) {
            mEmailRegisterFuture.cancel(true);
        }
        mEmailRegisterFuture = new EmailRegister(this, email, password);
        showDialog();
        // The callback holds the activity weakly, so the request does not keep a closed screen
        // alive, and the callback does nothing once the activity is gone.
        mEmailRegisterFuture.get(new EmailRegisterResult(this));
    }

    /**
     * 手机号检查
     */
    private void checkPhone() {
        hideSoftwareKeyboard(mAccountInput);
        // No request is sent yet; the dialog's confirm button calls registerPhone.
        createSmsVerifyDialog();
    }

    /**
     * 注册手机 PhoneRegisterResult
     */
    private void registerPhone() {
        // Fields are read again here rather than passed in, since this runs from the dialog's
        // confirm listener.
        String phoneNumber = mAccountInput.getText().toString().trim();
        String password = mPasswordInput.getText().toString();
        if (mPhoneREgisterFuture != null) {
            mPhoneREgisterFuture.cancel(true);
        }
        mPhoneREgisterFuture = new PhoneRegister(this, phoneNumber, password);
        showDialog();
        // The number and password go to the callback so success can hand them to the verification
        // screen.
        mPhoneREgisterFuture.get(new PhoneRegisterResult(this, phoneNumber,
                password));
    }

    /**
     * 返回登录
     */
    private void returnResultFinish() {
        // Broadcasts success, then opens the main screen with FLAG_ACTIVITY_CLEAR_TOP, which
        // closes activities above an existing main screen in this task, and finally starts the
        // first sync for a new user.
        sendBroadcast(new Intent("com.renbenix.intent.login.success"));
        final Intent intent = new Intent(getApplicationContext(), MixMainActivity.class);
        intent.putExtra("open_setting", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("open_setting", "open_setting");
        startActivity(intent);
        SynchronizationManager.getInstance(getApplicationContext()).startFirstSynchronizationForNewOrRegUser(true);
    }

    /**
     * EditTextWithPrompt.IRegisterWay getRegisterWay
     */
    @Override
    public int getRegisterWay() {
        // Lets the account input, which registered this activity in initView, ask which mode is
        // active.
        return mRegisterWay;
    }

    /**
     * 手机注册对话框 PGRegisterActivity.java createSmsVerifyDialog
     */
    private void createSmsVerifyDialog() {
        final String phoneNumber = mAccountInput.getText().toString();
        String standardPhone = getString(R.string.pg_login_sms_verification_code_prompt, phoneNumber);
        // The prompt resource is given the number as its argument; confirming starts
        // registerPhone, which reads the fields again at that moment.
        showLogicDialog(R.string.pg_login_sms_verification_code_prompt, phoneNumber, new DialogConfirmListener() {

            @Override
            public void onConfirm() {
                registerPhone();
            }
        });
    }

    /**
     * 手机号码已被注册,去登陆对话框 (status 10541)
     */
    private void createHasRegisterDialog() {
        // Number and password are read when the dialog is built and handed to the login screen
        // with loginDirect true; a RESULT_OK reply then finishes registration through
        // onActivityResult.
        final String phoneNumber = mAccountInput.getText().toString();
        final String passsword = mPasswordInput.getText().toString();
        showLogicDialog(R.string.pg_login_phone_number_exist_2, null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(PGRegisterActivity.this, PGNewLoginActivity.class);
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("phonePassword", passsword);
                intent.putExtra("loginDirect", true);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * 手机号码已被注册,去登陆对话框 (status 10542)
     */
    private void createRegisterDialogOther() {
        // Unlike the 10541 dialog, only the number is passed and loginDirect is false.
        final String phoneNumber = mAccountInput.getText().toString();
        showLogicDialog(R.string.pg_login_phone_number_exist_again, null, new DialogConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(PGRegisterActivity.this, PGNewLoginActivity.class);
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("loginDirect", false);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * 是否是邮箱 PGRegisterActivity.java isEmail
     */
    private boolean isEmail() {
        return  true;
    }

    /**
     * 注册界面数据重置 PGRegisterActivity.java resetRegisterData
     */
    private void resetRegisterData() {
        if (mIsEmail) {
            mAccountInput.setHint(R.string.id_pg_login_register_email_hint_text);
        } else {
            // Phone mode also switches the keyboard to a phone pad.
            mAccountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            mAccountInput.setHint(R.string.id_pg_login_register_phone_hint_text);
        }
        mAccountInput.setText("");
        mPasswordInput.setText("");
        mConfirmPasswordInput.setText("");
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the keyboard hidden before super.onDestroy.
        if (null != mEmailRegisterFuture) {
            mEmailRegisterFuture.cancel(true);
        }
        if(null != mPhoneREgisterFuture){
            mPhoneREgisterFuture.cancel(true);
        }
        hideSoftwareKeyboard(mAccountInput);

        super.onDestroy();
    }

    /**
     * PGLoginBaseActivity
     */
    @Override
    public void onBackClick() {
        hideSoftwareKeyboard(mAccountInput);
        // Back closes this screen only after hiding the keyboard for the account field.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the login and the phone-verification screens are started with REQUEST_CODE; any
        // other code or result only reaches super.
        if(requestCode == REQUEST_CODE &&  resultCode  == RESULT_OK){
            returnResultFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Records this class as the current activity on every resume.
        ActivityUtil.setCurrentActvivityName(getClass());

    }

    /**
     * 手机注册 PGRegisterActivity.java PhoneRegisterResult
     */
    static class PhoneRegisterResult extends AsyncResult<Void> {

        private WeakReference<PGRegisterActivity> mPGRegisterActivity;
        private String mPhoneNumber;
        private String mPassword;

        public PhoneRegisterResult(PGRegisterActivity pGRegisterActivity,
                                            String phoneNumber, String password) {
            // Weak reference so a pending request does not hold the activity; each callback
            // returns quietly once it has been collected.
            this.mPGRegisterActivity = new WeakReference<PGRegisterActivity>(pGRegisterActivity);
            this.mPhoneNumber = phoneNumber;
            this.mPassword = password;
        }

        @Override
        public void onSuccess(Void result) {
            // Success opens the verification screen for a result; this activity stays open so
            // onActivityResult can finish the flow.
            PGRegisterActivity pGRegisterActivity = mPGRegisterActivity.get();
            if (pGRegisterActivity != null) {
                pGRegisterActivity.dismissDialog();
                Intent intent = new Intent(pGRegisterActivity, PGPhoneVerifyActivity.class);
                intent.putExtra("phoneNumber", mPhoneNumber);
                intent.putExtra("phonePassword", mPassword);
                pGRegisterActivity.startActivityForResult(intent, REQUEST_CODE);
            }

        }

        @Override
        public void onError(Exception e) {
            PGRegisterActivity pGRegisterActivity = mPGRegisterActivity.get();
            if (pGRegisterActivity != null) {
                pGRegisterActivity.dismissDialog();
                // Non-Fault errors keep status 0 and a null message, so they reach the generic
                // failure message below.
                int status = 0;
                String errorMessage = null;
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    status = fault.getStatus();
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(
                            pGRegisterActivity, status);
                }

                // The four status checks come before the empty-message test, so those statuses get
                // their own handling even when no text is found for them. For example, 10543 opens
                // the verification screen just as success does, while a Fault with status 10518
                // and a known message shows it under the password field.
                if (status == 10541) {
                    pGRegisterActivity.createHasRegisterDialog();
                } else if (status == 10542) {
                    pGRegisterActivity.createRegisterDialogOther();
                } else if (status == 10543) {
                    Intent intent = new Intent(pGRegisterActivity, PGPhoneVerifyActivity.class);
                    intent.putExtra("phoneNumber", mPhoneNumber);
                    intent.putExtra("phonePassword", mPassword);
                    pGRegisterActivity.startActivityForResult(intent, REQUEST_CODE);
                } else if (status == 10540) {
                    pGRegisterActivity.showVerifyNumberLimitDialog();
                } else if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = pGRegisterActivity.getString(R.string.pg_register_fail);
                    pGRegisterActivity.showMessage(errorMessage);
                } else if (status == 10518) {
                    // This branch and the next both show the message under the password field.
                    pGRegisterActivity.mCheckPasswordViewGroup.showMessage(errorMessage);
                } else {
                    pGRegisterActivity.mCheckPasswordViewGroup.showMessage(errorMessage);
                }

            }

        }
    }

    /**
     * 邮箱注册 PGRegisterActivity.java EmailRegisterResult
     */
    static class EmailRegisterResult extends AsyncResult<Void> {

        private WeakReference<PGRegisterActivity> mPGRegisterActivity;

        public EmailRegisterResult(PGRegisterActivity pGRegisterActivity) {
            this.mPGRegisterActivity = new WeakReference<PGRegisterActivity>(pGRegisterActivity);
        }

        @Override
        public void onSuccess(Void result) {
            PGRegisterActivity pGRegisterActivity = mPGRegisterActivity.get();
            if (pGRegisterActivity != null) {
                pGRegisterActivity.dismissDialog();
                pGRegisterActivity.returnResultFinish();
            }
        }

        @Override
        public void onError(Exception e) {
            PGRegisterActivity pGRegisterActivity = mPGRegisterActivity.get();
            if (pGRegisterActivity != null) {
                pGRegisterActivity.dismissDialog();
                int status = 0;
                String errorMessage = null;
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    status = fault.getStatus();
                    // 10512 is looked up as 10004, so both statuses show the same text.
                    if (status == 10512) {
                       status =  10004;
                    }
                    errorMessage = StatusErrorCodeMessage.getServerStatusErrorMessage(
                            pGRegisterActivity, status);
                }

                // A missing message, which includes any non-Fault error, shows the generic
                // failure; otherwise the text goes under the account field whatever the status.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = pGRegisterActivity.getString(R.string.pg_register_fail);
                    pGRegisterActivity.showMessage(errorMessage);
                } else if (status == 10518) {
                    pGRegisterActivity.mCheckAccountViewGroup.showMessage(errorMessage);
                } else {
                    pGRegisterActivity.mCheckAccountViewGroup.showMessage(errorMessage);
                }

            }
        }
    }
}
