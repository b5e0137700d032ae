/*
 * Runs the login screen: it validates the typed account and password, starts an email or phone
 * login request, or hands off to Facebook, Twitter, registration or password recovery screens.
 * Extras from the launching intent set the context position and can trigger one automatic phone
 * login in onResume. Login requests report back through static result classes that hold the
 * activity only weakly, and each success goes through loginSuccess, which may first force a
 * password change. Success ends in returnResultFinish, which broadcasts, returns RESULT_OK with
 * the context position, finishes and starts synchronization. Pending login requests are cancelled
 * before a new manual attempt and in onDestroy.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.AbstractTextChanged;
import us.renbenix.mix.modules.settings.login.CheckInfo;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.EmailLogin;
import us.renbenix.mix.modules.settings.login.model.PhoneLogin;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.model.UserHelper;
import us.renbenix.mix.modules.settings.login.user.FacebookLogin;
import us.renbenix.mix.modules.settings.login.user.TwitterLogin;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;
import us.renbenix.mix.modules.settings.login.view.CheckEmailViewGroup;
import us.renbenix.mix.modules.settings.login.view.DimFrameLayout;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.modules.settings.login.view.EyeWithEditTextGroupView;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.KeyboardManager;

public class PGNewLoginActivity extends PGLoginBaseActivity implements  View.OnClickListener, EditTextWithPrompt.IRegisterWay{
    /**
     * Request code for the forced password change and for the SMS recovery screen; an OK result
     * for it finishes this screen with success.
     */
    private static final int REQUEST_CODE_MODIFY_PASSWORD = 1088;
    /**
     * Request code for the email recovery screen; an OK result only shows a success message and
     * keeps the user here.
     */
    private static final int REQUEST_CODE_FIND_PASSWORD = 1089;
    public static final int REQUEST_CODE = 1000;

    //上个界面传递的数据
    public int mEffectPosition = -999;
    //登录框,密码框
    private EditTextWithPrompt mEmailInput, mEmailPasswordInput;
    //验证信息的提示
    private CheckEmailViewGroup mCheckEmailViewGroup;
    /**
     * Shows validation messages for the password field, hidden again as soon as the password text
     * changes.
     */
    private EyeWithEditTextGroupView mCheckPasswordViewGroup;

    /**
     * Phone number and password from the launching intent, used only for the automatic login in
     * onResume.
     */
    private String mPhoneNumber;
    private String mPassword;
    //遇到问题的布局
    private DimFrameLayout mFindPasswordParent;

    /**
     * Set from the "loginDirect" extra on a fresh start only; it is not saved in
     * onSaveInstanceState, so a recreated activity never repeats the automatic login.
     */
    private boolean mDirectLogin;

    /**
     * Current login requests; kept so they can be cancelled before a new attempt and in onDestroy.
     */
    private EmailLogin mEmailLoginFuture;
    private PhoneLogin mPhoneLoginFuture;
    private TitleView mHeadView;

    //Facebook登录授权类
    private FacebookLogin mFacebookLogin;

    /**
     * Value reported by getRegisterWay: 1 for email-only input, set to 0 in onCreate when phone
     * numbers are also accepted.
     */
    private int mLoginMode = 1;
    /**
     * Hint for the account field; switched to the phone-or-email hint together with mLoginMode.
     */
    private int mEmailInputHint = R.string.login_email_empty_hint;
    private View mContentView, mAnchorView, mLogoView;
    /**
     * Cached result of isOnlyEmail; decides the allowed account format and whether "encounter
     * problem" opens the email recovery screen directly or shows the recovery choice panel.
     */
    private boolean mOnlyEmail;


    /**
     * 启动模式
     *
     * @param activity    启动上下文
     * @param requestCode 请求码
     */
    public static void launchLogin(Activity activity, int requestCode) {
        // Callers receive the outcome in onActivityResult under their own requestCode; on success
        // the result intent carries "context_data" and "open_setting".
        Intent intent = new Intent(activity, PGNewLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_login_login);
        // Intent extras are read only on a fresh start; after recreation only the context position
        // is restored from the saved bundle.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent  != null) {
                mEffectPosition = intent.getIntExtra("context_data", -999);
                mDirectLogin = intent.getBooleanExtra("loginDirect", false);
                mPhoneNumber = intent.getStringExtra("phoneNumber");
                mPassword = intent.getStringExtra("phonePassword");
            }
        } else {
            mEffectPosition = savedInstanceState.getInt("context_data");
        }

        // isOnlyEmail always returns true, so this branch is skipped and the screen stays in email
        // mode with mLoginMode 1 and the email hint.
        mOnlyEmail = isOnlyEmail();
        if (!mOnlyEmail) {
            mLoginMode = 0;
            mEmailInputHint = R.string.pg_login_phone_or_email_empty_hint;
        }
        // Views must exist before the text listeners are attached to them.
        initView();
        prepareInputListener();
    }

    @Override
    protected void onResume() {
        ActivityUtil.setCurrentActvivityName(getClass());
        super.onResume();
        hideSoftwareKeyboard(mEmailInput);
        // The flag is cleared before the login starts so that a later onResume, for example after
        // returning from another screen, does not send the request again.
        if (mDirectLogin) {
            mDirectLogin = false;
            loginFromPhone(mPhoneNumber, mPassword);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("context_data", mEffectPosition);
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.login_root_layout);
        mEmailInput = (EditTextWithPrompt) findViewById(R.id.id_email_edittext);
        mEmailInput.setHint(mEmailInputHint);
        mEmailInput.setRegisterWayListener(this);
        mEmailPasswordInput = (EditTextWithPrompt) findViewById(R.id.id_password_edittext);
        mCheckEmailViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);
        mCheckPasswordViewGroup = (EyeWithEditTextGroupView) findViewById(R.id.id_login_check_password_parent);

        mErrorTipText = (TextView) findViewById(R.id.server_error_prompt_text);
        // Requires the error text background to be a LayerDrawable whose layer at index 1 is a
        // BitmapDrawable; only that layer is kept as the new background.
        BitmapDrawable bitmapDrawable = (BitmapDrawable)((LayerDrawable)mErrorTipText.getBackground()).getDrawable(1);
        mErrorTipText.setBackgroundDrawable(bitmapDrawable);

        //遇到的问题，找回密码，第三方登录，登录，注册
        findViewById(R.id.id_show_pg_login_encounter_problem).setOnClickListener(this);
        mFindPasswordParent = (DimFrameLayout) findViewById(R.id.id_pg_login_find_password_parent);
        findViewById(R.id.hide_counter_problem_controller).setOnClickListener(this);
        findViewById(R.id.id_pg_login_find_password_dismiss).setOnClickListener(this);
        findViewById(R.id.id_pg_login_find_password_from_email).setOnClickListener(this);
        findViewById(R.id.id_pg_login_find_password_from_sms).setOnClickListener(this);
        findViewById(R.id.third_login_facebook).setOnClickListener(this);
        findViewById(R.id.third_login_twiiter).setOnClickListener(this);
        findViewById(R.id.id_pg_login_button).setOnClickListener(this);
        findViewById(R.id.id_pg_login_register_button).setOnClickListener(this);
        mHeadView = (TitleView) findViewById(R.id.pg_login_head);
        mHeadView.setTiTleText(getString(R.string.id_photo_login));
        mHeadView.setOnTitleViewClickListener(this);

        //预填上次登录的账号
        String preAccount = UserHelper.getProperties(PGNewLoginActivity.this, "currentAccount");
        // The last account read through UserHelper is prefilled only if it passes the email or
        // phone format check, so a malformed or empty value leaves the field blank.
        if (SystemUtils.checkEmailFormat(preAccount) || SystemUtils.checkPhoneNumber(preAccount)) {
            mEmailInput.setText(preAccount);
        }

        mContentView = findViewById(R.id.login_content);
        mAnchorView = findViewById(R.id.anchor);
        mLogoView = findViewById(R.id.logo);
        // Registers the content, anchor, logo and account views with the KeyboardManager singleton
        // for keyboard show and hide handling, with the title view as the focus view.
        KeyboardManager.LoginKeyboardListenerImpl listener = new KeyboardManager.LoginKeyboardListenerImpl(mAnchorView, mEmailInput, mContentView, mLogoView);
        listener.setFocusView(mHeadView);
        KeyboardManager.Instance().setKeyboardListener(this, listener);

    }

    /**
     * Any edit clears both the server error text and that field's own validation message, so stale
     * errors do not stay on screen while the user retypes.
     */
    private void prepareInputListener() {
        mEmailInput.addTextChangedListener(new AbstractTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                hideErrorMessage();
                mCheckEmailViewGroup.hideMessage();
            }
        });
        mEmailPasswordInput.addTextChangedListener(new AbstractTextChanged() {
            @Override
            public void afterTextChanged(Editable s) {
                hideErrorMessage();
                mCheckPasswordViewGroup.hideMessage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click disables the view and re-enables it after 500 ms, so quick repeated taps
        // cannot start two logins or open a screen twice.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        switch (v.getId()) {
        //遇到问题，显示遇到的视图
            case R.id.id_show_pg_login_encounter_problem:
                hideSoftwareKeyboard(mEmailInput);
                if (mOnlyEmail) {
                    gotoFindPasswordForEmail();
                } else {
                    mFindPasswordParent.show(true);
                }
                break;
            case R.id.id_pg_login_button:
                login(this);
                break;
            case R.id.id_pg_login_register_button:
                hideSoftwareKeyboard(mEmailInput);
                Intent intent = new Intent(this, PGRegisterActivity.class);
                intent.putExtra("context_data", mEffectPosition);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.third_login_facebook:
                // A new FacebookLogin is created on each tap and kept in the field so
                // onActivityResult can forward its sign-in result to it.
                mFacebookLogin = new FacebookLogin(new ThirdLoginResult(PGNewLoginActivity.this));
                // The progress layout is looked up once and reused for later Facebook attempts.
                if (mProgressView == null) {
                    mProgressView = findViewById(R.id.progress_layout);
                }
                mFacebookLogin.setProgress(mProgressView);
                mFacebookLogin.login(PGNewLoginActivity.this);
                break;
            case R.id.third_login_twiiter:
                // The application context is passed here, while the result callback keeps only a
                // weak reference to this activity.
                TwitterLogin twitterLogin = new TwitterLogin(getApplicationContext());
                twitterLogin.get(new ThirdLoginResult(PGNewLoginActivity.this));
                break;
            case R.id.hide_counter_problem_controller:
                mFindPasswordParent.hide(true);
                break;
            //遇到问题之从短信找回密码
            case R.id.id_pg_login_find_password_from_sms:
                // The panel is hidden with false here and with true on dismissal.
                gotoFindPasswordForSMS();
                mFindPasswordParent.hide(false);
                break;
            //遇到问题之从邮箱找回密码
            case R.id.id_pg_login_find_password_from_email:
                gotoFindPasswordForEmail();
                mFindPasswordParent.hide(false);
                break;
            //遇到问题之取消
            case R.id.id_pg_login_find_password_dismiss:
                mFindPasswordParent.hide(true);
                break;
            default:
                break;
        }
    }

    /***
     * 修改密码成功后返回结果并关闭，找回密码成功后提示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the forced password change and SMS recovery (both 1088), email recovery (1089),
        // then Facebook's own request code; super is always called afterwards.
        if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
            if (resultCode == RESULT_OK) {
                returnResultFinish();
            }
        } else if(requestCode == REQUEST_CODE_FIND_PASSWORD) {
            if (resultCode == RESULT_OK) {
                showMessage(getString(R.string.find_password_success));
            }
        } else if (mFacebookLogin != null && requestCode == mFacebookLogin.getRequestCode()) {
            mFacebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //校验账号和密码，按邮箱或手机号登录
    private void login(Context context) {
        // Both fields are checked before returning so that account and password errors can be
        // shown together; an empty string from CheckInfo means the value is valid.
        boolean isCheck = true;
        String accountTxt = mEmailInput.getText().toString().trim();
        String errorTip = CheckInfo.checkLoginAccount(accountTxt, mOnlyEmail);
        if (!TextUtils.isEmpty(errorTip)) {
            mCheckEmailViewGroup.showMessage(errorTip);
            isCheck = false;
        }

        String passTxt = mEmailPasswordInput.getText().toString();
        String passTip = CheckInfo.checkLoginPassword(passTxt);
        if (!TextUtils.isEmpty(passTip)) {
            mCheckPasswordViewGroup.showMessage(passTip);
            isCheck = false;
        }

        //---------------------------------------------取消已经存在的进度
        if (mEmailLoginFuture != null) {
            mEmailLoginFuture.cancel(true);
        }
        if (mPhoneLoginFuture != null) {
            mPhoneLoginFuture.cancel(true);
        }

        if (isCheck) {
            hideSoftwareKeyboard(mEmailInput);
            if (!SystemUtils.hasNet(context)) {
                showMessage(getString(R.string.pg_login_network_exception));
            } else {
                // Email is tried first; an account matching neither the email nor the phone format
                // starts no request and shows no message here.
                if (SystemUtils.checkEmailFormat(accountTxt)) {
                    loginFromEmail(accountTxt, passTxt);
                } else if (SystemUtils.checkPhoneNumber(accountTxt)) {
                    loginFromPhone(accountTxt, passTxt);
                }
            }
        }
    }

    /**
     * Fixed to true, which keeps the screen in email-only mode everywhere mOnlyEmail is read.
     */
    private boolean isOnlyEmail() {
        return true;
    }

    //登录成功 是否强制修改密码
    private void loginSuccess() {
        User localUser = User.create(this);
        User.Info local = localUser.getInfo();
        // forgetPass equal to 1 sends the user to the modify password screen; its OK result later
        // reaches returnResultFinish through onActivityResult.
        if (local.forgetPass == 1) {//强制修改密码
            Intent intent = new Intent(this, PGNewModifyPasswordActivity.class);
            startActivityForResult(intent, REQUEST_CODE_MODIFY_PASSWORD);
        } else {
            returnResultFinish();
        }
    }

    private void returnResultFinish() {
        // finish() only schedules the close, so the synchronization call below still runs; it uses
        // the application context because this activity is finishing.
        sendBroadcast(new Intent("com.renbenix.intent.login.success"));
        //结束界面
        Intent intent = new Intent();
        intent.putExtra("context_data", mEffectPosition);
        intent.putExtra("open_setting", "open_setting");
        setResult(Activity.RESULT_OK, intent);
        finish();
        SynchronizationManager.getInstance(getApplicationContext()).startFirstSynchronizationForNewOrRegUser(false);
    }

    private void gotoFindPasswordForEmail() {
        Intent intent = new Intent(this, PGEmailFindPasswordActivity.class);
        // The typed text is passed as "email" only if it has a valid email format; otherwise the
        // recovery screen opens without a prefilled address.
        String emailTxt = mEmailInput.getText().toString().trim();
        boolean isFormat = SystemUtils.checkEmailFormat(emailTxt);
        if (isFormat) {
            intent.putExtra("email", emailTxt);
        }
        startActivityForResult(intent, REQUEST_CODE_FIND_PASSWORD);
    }

    private void gotoFindPasswordForSMS() {
        Intent intent = new Intent(this, PGPhoneFindPasswordActivity.class);
        String account = mEmailInput.getText().toString().trim();
        boolean isFormat = SystemUtils.checkPhoneNumber(account);
        if (isFormat) {
            intent.putExtra("phoneNumber", account);
        }
        // Uses the modify password request code, so an OK result from the SMS recovery screen ends
        // this screen with success instead of showing the recovery message.
        startActivityForResult(intent, REQUEST_CODE_MODIFY_PASSWORD);
    }

    private void loginFromEmail(String username, String password) {
        // No cancel here because login() has already cancelled any pending request before calling
        // this.
        mEmailLoginFuture = new EmailLogin(this, username, password);
        showDialog();
        mEmailLoginFuture.get(new EmailLoginResult(PGNewLoginActivity.this));
    }

    private void loginFromPhone(String username, String password) {
        // Cancels itself because onResume calls this method directly, bypassing the cancellation
        // in login().
        if (mPhoneLoginFuture != null) {
            mPhoneLoginFuture.cancel(true);
        }
        mPhoneLoginFuture = new PhoneLogin(this, username, password);
        showDialog();
        mPhoneLoginFuture.get(new PhoneLoginResult(PGNewLoginActivity.this));
    }

    /**
     * Static with a weak reference so a pending request does not keep a destroyed activity alive;
     * if the activity is gone the result is dropped.
     */
    static class PhoneLoginResult extends AsyncResult<Void> {
        private WeakReference<PGNewLoginActivity> mPGNewLoginActivity;

        public PhoneLoginResult(PGNewLoginActivity activity) {
            mPGNewLoginActivity = new WeakReference<PGNewLoginActivity>(activity);
        }

        @Override
        public void onSuccess(Void aVoid) {
            PGNewLoginActivity activity = mPGNewLoginActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                activity.loginSuccess();
            }
        }

        @Override
        public void onError(Exception e) {
            PGNewLoginActivity activity = mPGNewLoginActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                String errorTip = null;
                int status = 0;
                // Only a Fault carries a server status; any other exception leaves status 0 and
                // errorTip null, which falls through to the generic failure message.
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    status = fault.getStatus();
                    errorTip = StatusErrorCodeMessage.getServerStatusErrorMessage(activity, ((Fault) e).getStatus());
                }

                //分析错误
                if (TextUtils.isEmpty(errorTip)) {
                    errorTip = activity.getString(R.string.pg_login_fail);
                    activity.showMessage(errorTip);
                } else {
                    if (status == 10511) {
                        activity.showErrorPromptTextView(errorTip, 1);
                    } else if(status == 10510) {
                        activity.showErrorPromptTextView(errorTip, 2);
                    } else {
                        activity.showErrorPromptTextView(errorTip, 3);
                    }
                }
            }
        }
    }

    //邮箱登录后的返回函数
    static class EmailLoginResult extends AsyncResult<Void> {
        private WeakReference<PGNewLoginActivity> mPGNewLoginActivity;

        public EmailLoginResult(PGNewLoginActivity activity) {
            mPGNewLoginActivity = new WeakReference<PGNewLoginActivity>(activity);
        }

        @Override
        public void onSuccess(Void aVoid) {
            PGNewLoginActivity activity = mPGNewLoginActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                activity.loginSuccess();
            }
        }

        @Override
        public void onError(Exception e) {
            PGNewLoginActivity activity = mPGNewLoginActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                String errorTip = null;
                int status = 0;
                if (e instanceof Fault) {
                    Fault fault = (Fault) e;
                    status = fault.getStatus();
                    errorTip = StatusErrorCodeMessage.getServerStatusErrorMessage(activity, ((Fault) e).getStatus());
                }

                //分析错误
                if (TextUtils.isEmpty(errorTip)) {
                    errorTip = activity.getString(R.string.pg_login_fail);
                    activity.showMessage(errorTip);
                } else {
                    if (status == 10511) {
                        activity.showErrorPromptTextView(errorTip, 1);
                    } else if(status == 10510) {
                        activity.showErrorPromptTextView(errorTip, 2);
                    } else {
                        activity.showErrorPromptTextView(errorTip, 3);
                    }
                }
            }
        }
    }

    /**
     * Shows the message through showErrorMessage; the type value does not change what is
     * displayed.
     */
    public void showErrorPromptTextView(String errorMessage, int type) {
        showErrorMessage(errorMessage);
    }

    /**
     * Shared by the Facebook and Twitter flows; on success the response object is not read, and
     * loginSuccess reads the user through User.create.
     */
    public static class ThirdLoginResult extends AsyncResult<UserInfoResponse> {
        private WeakReference<PGNewLoginActivity> mPGNewLoginActivity;

        public ThirdLoginResult(PGNewLoginActivity activity) {
            mPGNewLoginActivity = new WeakReference<PGNewLoginActivity>(activity);
        }

        @Override
        public void onSuccess(UserInfoResponse userInfoResponse) {
            PGNewLoginActivity activity = mPGNewLoginActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                activity.loginSuccess();
            }
        }

        @Override
        public void onError(Exception e) {
            PGNewLoginActivity activity = mPGNewLoginActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                // Shows the exception's own message text, with no status mapping as in the email
                // and phone results.
                activity.showMessage(e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests so their callbacks do not act on a destroyed activity; the weak
        // references cover callbacks that still arrive.
        if (mPhoneLoginFuture != null) {
            mPhoneLoginFuture.cancel(true);
        }
        if (mEmailLoginFuture != null) {
            mEmailLoginFuture.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public int getRegisterWay() {
        return mLoginMode;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open recovery panel, and only leaves the screen when the panel is
        // not visible.
        if (mFindPasswordParent.getVisibility() == View.VISIBLE) {
            mFindPasswordParent.hide(true);
        } else {
            super.onBackPressed();
        }
    }
}
