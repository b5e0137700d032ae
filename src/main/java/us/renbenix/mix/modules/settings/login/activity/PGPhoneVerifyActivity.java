/*
 * Takes an SMS verification code for a phone number, submits it via PhoneVerify, and can request a
 * new code via PhoneSendVerifyCode. The resend button shows a one-minute countdown. CountThread
 * posts tick messages from a background thread to mHandler, which alone changes mCountDown and the
 * button on the main thread. After a successful verification, a stored user flag forgetPass of 1
 * sends the user to PGNewModifyPasswordActivity. That screen's RESULT_OK, like a direct success,
 * is passed back to the caller. Each network call is held in a field so a repeat or onDestroy
 * cancels it, and the result callbacks hold the activity weakly.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.PhoneSendVerifyCode;
import us.renbenix.mix.modules.settings.login.model.PhoneVerify;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

/**
 * 手机验证码输入界面
 */
public class PGPhoneVerifyActivity extends PGLoginBaseActivity implements
        View.OnClickListener {
    /**
     * Countdown length in seconds, and the starting and reset value of mCountDown.
     */
    private static final int ONE_MINUTE = 60;
    private static final int REQUEST_CODE_MODIFY_PASSWORD = 1088;
    /**
     * Handler message codes: one tick of the countdown, and the end of the countdown.
     */
    private final static int MESSAGE_PROGRESS = 0;
    private final static int MESSAGE_PROGRESS_OVER = 1;

    private String mPhoneNumber;
    private String mPhonePassword;
    private TextView mVerifyPromptText;
    private EditTextWithPrompt mVerifyNumber;
    private Button mVerifyCodeResendText;

    private PhoneVerify mPhoneVerifyFuture;
    private PhoneSendVerifyCode mPhoneSendVerifyCodeFuture;
    /**
     * When true, the next onResume starts a countdown. The extra "regetVerifyCode" can turn it
     * off, but it is not saved, so a recreated screen starts a new countdown.
     */
    private boolean mStartProgress = true;
    private int mCountDown = ONE_MINUTE;
    private CountThread mCountDownThread;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_PROGRESS: {
                    // The first tick disables the resend button for the rest of the countdown.
                    if (mVerifyCodeResendText.isEnabled()) {
                        mVerifyCodeResendText.setEnabled(false);
                    }
                    // The tick posted as the thread starts turns 60 into "59s"; later ticks come
                    // about once per second.
                    mCountDown--;
                    mVerifyCodeResendText.setText(mCountDown + "s");
                    break;
                }
                case MESSAGE_PROGRESS_OVER: {
                    // Reset so the next countdown again starts from ONE_MINUTE.
                    mCountDown = ONE_MINUTE;
                    mVerifyCodeResendText.setEnabled(true);
                    mVerifyCodeResendText.setText(R.string.pg_login_phone_resend_verify_code);
                    break;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_login_phone_veryfy);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mPhoneNumber = intent.getStringExtra("phoneNumber");
                mPhonePassword = intent.getStringExtra("phonePassword");
                mStartProgress = intent.getBooleanExtra("regetVerifyCode", true);
            }
        } else {
            mPhoneNumber = savedInstanceState.getString("phoneNumber");
            mPhonePassword = savedInstanceState.getString("phonePassword");
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityUtil.setCurrentActvivityName(this.getClass());

        // The flag is cleared so later resumes do not restart the countdown. Any running thread is
        // stopped first so only one thread posts ticks.
        if (mStartProgress) {
            mStartProgress = false;
            if (mCountDownThread != null) {
                mCountDownThread.setRunning(false);
            }
            mCountDownThread = new CountThread();
            mCountDownThread.start();
        }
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
        TitleView headView = (TitleView) findViewById(R.id.pg_login_head);
        headView.setTiTleText(getString(R.string.input_verify_code_title));
        headView.setOnTitleViewClickListener(this);

        mVerifyPromptText = (TextView) findViewById(R.id.id_phone_number_verify_prompt);
        // Inserts the phone number into the formatted prompt string.
        String promptTxt = getString(R.string.pg_login_sms_verification_code_has_send, mPhoneNumber);
        mVerifyPromptText.setText(promptTxt);

        mVerifyNumber = (EditTextWithPrompt) findViewById(R.id.id_phone_verify_number);
        findViewById(R.id.id_phone_number_verify_btn).setOnClickListener(this);
        mVerifyCodeResendText = (Button) findViewById(R.id.id_phone_verify_number_resend);
        mVerifyCodeResendText.setOnClickListener(this);

        mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);
        hideErrorMessage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("phoneNumber", mPhoneNumber);
        outState.putString("phonePassword", mPhonePassword);
    }

    @Override
    protected void onDestroy() {
        // Stops the tick thread and then clears queued messages, so pending ticks do not reach the
        // views after destruction.
        if (mCountDownThread != null) {
            mCountDownThread.setRunning(false);
        }

        hideSoftwareKeyboard(mVerifyNumber);

        if (mPhoneVerifyFuture != null) {
            mPhoneVerifyFuture.cancel(true);
        }

        if (mPhoneSendVerifyCodeFuture != null) {
            mPhoneSendVerifyCodeFuture.cancel(true);
        }

        mHandler.removeMessages(MESSAGE_PROGRESS);
        mHandler.removeMessages(MESSAGE_PROGRESS_OVER);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Disables the tapped view for 500 ms to drop double taps.
        v.setClickable(false);
        ViewUtils.setDelayedClickable(v, true, 500);
        int id = v.getId();
        if (id == R.id.id_phone_number_verify_btn) {
            hideSoftwareKeyboard(mVerifyNumber);
            // The code is not trimmed; an empty field shows a message and sends nothing.
            String verifyCode = mVerifyNumber.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                showMessage(getString(R.string.pg_login_phone_verify_code_empty));
            } else {
                submitVerify(verifyCode);
            }
        } else if (id == R.id.id_phone_verify_number_resend) {
            reGetVerifyCode();
        }
    }

    private void createVerifyErrorDialog() {
        showAlertDialog(R.string.pg_login_phone_verify_error, null);
    }

    private void createVerifyCodeExpiredDialog() {
        showAlertDialog(R.string.pg_login_phone_verify_code_expired, null);
    }

    private void createVerifyFrequentDialog() {
        showAlertDialog(R.string.status_errorcode10543, null);
    }

    /**
     * Cancels any earlier verification, shows the progress dialog, then starts the new request;
     * PhoneVerifyResult dismisses the dialog.
     */
    private void submitVerify(String verifyCode) {
        if (mPhoneVerifyFuture != null) {
            mPhoneVerifyFuture.cancel(true);
        }
        showDialog();

        mPhoneVerifyFuture = new PhoneVerify(this, mPhoneNumber, verifyCode);
        mPhoneVerifyFuture.get(new PhoneVerifyResult(this));
    }

    /**
     * Does not touch the countdown itself; PhoneSendVerifyCodeResult restarts it only when the new
     * code is sent successfully.
     */
    private void reGetVerifyCode() {
        if (mPhoneSendVerifyCodeFuture != null) {
            mPhoneSendVerifyCodeFuture.cancel(true);
        }

        mPhoneSendVerifyCodeFuture = new PhoneSendVerifyCode(this, mPhoneNumber);
        showDialog();

        mPhoneSendVerifyCodeFuture.get(new PhoneSendVerifyCodeResult(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the modify-password screen is forwarded upward, with its data.
        if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The thread busy-polls the clock and posts a tick each time more than 1000 ms have passed
     * since the last tick. It leaves the loop when setRunning(false) is called or more than 60000
     * ms have passed since it began. It then always posts MESSAGE_PROGRESS_OVER, including when a
     * newer thread replaces it.
     */
    private class CountThread extends Thread {
        /**
         * Volatile so that setRunning(false) from the main thread is seen by the polling loop.
         */
        private volatile boolean mRunning = false;

        public CountThread() {
            mRunning = true;
        }

        public void setRunning(boolean running) {
            mRunning = running;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long startPoint = start;

            mHandler.sendEmptyMessage(MESSAGE_PROGRESS);
            while (mRunning) {
                long end = System.currentTimeMillis();
                if ((end - start) > 1000) {
                    start = end;
                    mHandler.sendEmptyMessage(MESSAGE_PROGRESS);
                }
                if ((end - startPoint) > 60000) {
                    break;
                }
            }
            mHandler.sendEmptyMessage(MESSAGE_PROGRESS_OVER);
        }
    }

    /**
     * On a successful send, stops any running countdown thread and starts a new one, which resets
     * the visible count through its first tick.
     */
    static class PhoneSendVerifyCodeResult extends AsyncResult<Void> {
        private WeakReference<PGPhoneVerifyActivity> mPGPhoneVerifyActivity;

        public PhoneSendVerifyCodeResult(PGPhoneVerifyActivity activity) {
            this.mPGPhoneVerifyActivity = new WeakReference<PGPhoneVerifyActivity>(activity);
        }

        @Override
        public void onSuccess(Void value) {
            PGPhoneVerifyActivity activity = mPGPhoneVerifyActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                if (activity.mCountDownThread != null) {
                    activity.mCountDownThread.setRunning(false);
                }
                activity.mCountDownThread = activity.new CountThread();
                activity.mCountDownThread.start();
            }
        }

        @Override
        public void onError(Exception fault) {
            PGPhoneVerifyActivity activity = mPGPhoneVerifyActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                final String errorMsg;
                // Status 10543 shows the status_errorcode10543 alert and 10540 shows the base
                // class limit dialog. Other statuses are mapped to text. Unlike in
                // PhoneVerifyResult, every remaining error goes through showMessage, falling back
                // to the network-exception text when the mapping is empty.
                if (fault instanceof Fault) {
                    Fault f = (Fault) fault;
                    int status = f.getStatus();
                    if (status == 10543) {
                        activity.createVerifyFrequentDialog();
                        return;
                    } else if (status == 10540) {
                        activity.showVerifyNumberLimitDialog();
                        return;
                    } else {
                        errorMsg = StatusErrorCodeMessage.getServerStatusErrorMessage(activity, status);
                    }
                } else {
                    errorMsg = null;
                }

                String message = TextUtils.isEmpty(errorMsg)
                        ? activity.getString(R.string.pg_login_network_exception)
                        : errorMsg;
                activity.showMessage(message);
            }
        }
    }

    static class PhoneVerifyResult extends AsyncResult<Void> {
        private WeakReference<PGPhoneVerifyActivity> mPGPhoneVerifyActivity;

        public PhoneVerifyResult(PGPhoneVerifyActivity activity) {
            this.mPGPhoneVerifyActivity = new WeakReference<PGPhoneVerifyActivity>(activity);
        }

        @Override
        public void onSuccess(Void value) {
            PGPhoneVerifyActivity activity = mPGPhoneVerifyActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                // Reads user info through User.create. A forgetPass of 1 opens the modify-password
                // screen, whose RESULT_OK is forwarded in onActivityResult; any other value ends
                // this screen with RESULT_OK and no data.
                User user = User.create(activity);
                User.Info userInfo = user.getInfo();
                if (userInfo.forgetPass == 1) {
                    Intent intent = new Intent(activity, PGNewModifyPasswordActivity.class);
                    activity.startActivityForResult(intent, REQUEST_CODE_MODIFY_PASSWORD);
                } else {
                    activity.setResult(RESULT_OK, null);
                    activity.finish();
                }
            }
        }

        @Override
        public void onError(Exception fault) {
            PGPhoneVerifyActivity activity = mPGPhoneVerifyActivity.get();
            if (activity != null) {
                activity.dismissDialog();
                final String errorMsg;
                if (fault instanceof Fault) {
                    Fault f = (Fault) fault;
                    int status = f.getStatus();
                    // Computed before the checks, but only used when the status is none of 10537,
                    // 10539, 10543 or 10540, each of which shows its own dialog.
                    errorMsg = StatusErrorCodeMessage.getServerStatusErrorMessage(activity, status);
                    if (status == 10537) {
                        activity.createVerifyErrorDialog();
                        return;
                    } else if (status == 10539) {
                        activity.createVerifyCodeExpiredDialog();
                        return;
                    } else if (status == 10543) {
                        activity.createVerifyFrequentDialog();
                        return;
                    } else if (status == 10540) {
                        activity.showVerifyNumberLimitDialog();
                        return;
                    }

                } else {
                    errorMsg = null;
                }
                // An empty mapping or a non-Fault exception shows the network-exception message; a
                // mapped text goes to the inline error.
                if (TextUtils.isEmpty(errorMsg)) {
                    activity.showMessage(activity.getString(R.string.pg_login_network_exception));
                } else {
                    activity.showErrorMessage(errorMsg);
                }
            }
        }
    }
}
