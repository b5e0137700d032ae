/*
 * Binds a phone number to the signed-in account and sets a password at the same time when the
 * account has none. onCreate reads the stored user, keeping its login mode and whether a password
 * is set, and throws if nobody is logged in. The screen can request an SMS code, and the bind
 * button checks the input before starting a PhoneBind request. Success, or status 10543, opens
 * PGPhoneVerifyActivity; its RESULT_OK restores the saved login mode and closes this screen. The
 * mError field records which input the shown error belongs to, so each text watcher clears only
 * the errors that concern it.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.PhoneBind;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneGetVerifyCode;
import us.renbenix.mix.modules.settings.login.view.CheckEmailViewGroup;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.widget.dialog.DialogManager;

public class PGPhoneBindActivity extends PGLoginBaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for PGPhoneVerifyActivity; onActivityResult acts only on this code combined
	 * with RESULT_OK.
	 */
	private static final int REQUEST_CODE = 1000;

	private EditTextWithPrompt mPhoneInput;
	private ImageView mEyeImageView;
	private EditTextWithPrompt mPasswordInput;
	private Button mBindBtn;
	private PhoneBind mPhoneBindFuture;
	/**
	 * True when the stored user has setPass == 1. In that case the password row is hidden and not
	 * checked, and PhoneBind is built without a password.
	 */
	private boolean mHasSetPassword = true;
	private CheckEmailViewGroup mPhoneParent;
	/**
	 * Set by the eye toggle so that the next password afterTextChanged is treated as coming from
	 * the toggle and skips validation once.
	 */
	private boolean mClickEye = false;
	private boolean mShowPassword = false;
	/**
	 * Login mode as stored at creation, compared with the stored value again after verification.
	 */
	private String mLoginMode;
	/**
	 * Which error is shown: 0 none, 1 phone input, 2 password input, 3 server response. It is read
	 * by hideErrorPromptTextView and the password watcher.
	 */
	private int mError = 0;
	private DialogManager mDialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_bind);

		User user = User.create(getApplicationContext());
		if (!user.isLogin()) {
			// Binding needs the signed-in user's info, so the screen fails at once rather than run
			// with empty data.
			throw new RuntimeException("用户没有登录，不能够进行绑定操作");
		}

		User.Info info = user.getInfo();
		mLoginMode = info.loginmode;
		mHasSetPassword = info.setPass == 1;
		initView();
	}

	@Override
	protected void onDestroy() {
		hideSoftwareKeyboard(mPhoneInput);
		if (mPhoneBindFuture != null) {
			mPhoneBindFuture.cancel(true);
		}
		super.onDestroy();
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
		titleView.setTiTleText(R.string.bind_phone_number);
		titleView.setOnTitleViewClickListener(this);

		mBindBtn = (Button) findViewById(R.id.id_other_account_bind_phone_bind_btn);
		mBindBtn.setOnClickListener(this);

		mPhoneParent = (CheckEmailViewGroup) findViewById(R.id.id_other_account_bind_phone_input_parent);

		mPhoneInput = (EditTextWithPrompt) findViewById(R.id.id_email_edittext);

		mPasswordInput = (EditTextWithPrompt) findViewById(R.id.id_password_edittext);
		mPasswordInput.setTypeface(Typeface.DEFAULT);

		prepareInputListener();

		mErrorTipText = (TextView) findViewById(R.id.id_other_account_bind_phone_error_prompt_text);
		mEyeImageView = (ImageView) findViewById(R.id.id_password_eye);
		mEyeImageView.setOnClickListener(this);

		// The password row appears only for accounts that have no password yet.
		int visible = mHasSetPassword ? View.GONE : View.VISIBLE;
		findViewById(R.id.id_other_account_bind_phone_password_parent)
				.setVisibility(visible);

		findViewById(R.id.get_phone_verify_code).setOnClickListener(this);	
	}

	private void prepareInputListener() {
		mPhoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the phone field clears any error except a password one and resets the
				// phone prompt icon to state 1.
				hideErrorPromptTextView(1);
				showPhoneCheckStatus(1);

				String phoneNumber = s.toString();
				SystemUtils.checkPhoneNumber(phoneNumber);
			}
		});

		mPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the phone field validates its content, so a bad number is flagged before
				// the user reaches the button.
				if (!hasFocus) {
					String text = mPhoneInput.getText().toString();
					checkInputTextAndPrompt(text);
				}
			}
		});

		mPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mClickEye) {
					mClickEye = false;
				} else {
					// The phone number is re-checked first. Only when it is valid is a password or
					// server error (mError 2 or 3) cleared, so a phone error keeps priority.
					String text = mPhoneInput.getText().toString();
					boolean isEmail = checkInputTextAndPrompt(text);

					if (isEmail) {
						if (mError == 2 || mError == 3) {
							hideErrorPromptTextView(2);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns true only for non-empty text that SystemUtils.checkPhoneNumber accepts; empty or
	 * rejected text also shows the matching error under code 1.
	 */
	private boolean checkInputTextAndPrompt(String text) {
		boolean valid = false;
		if (TextUtils.isEmpty(text)) {
			showErrorPromptTextView(getString(R.string.pg_login_email_empty), 1);
		} else {
			boolean isEmail = SystemUtils.checkPhoneNumber(text);

			if (!isEmail) {
				showErrorPromptTextView(getResources().getString(
						R.string.pg_login_email_format_error), 1);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	private void showErrorPromptTextView(String text, int error) {
		mError = error;

		// A phone error also switches the phone prompt icon to state 4, which the next phone edit
		// resets with state 1.
		if (mError == 1) {
			showPhoneCheckStatus(4);
		}
		showErrorMessage(text);
	}

	private void hideErrorPromptTextView(int hide) {
		// Hides the error unless it belongs to the other field. With mError 1, a call with hide 2
		// keeps it; with mError 2, a call with hide 1 keeps it; server errors (3) and the no-error
		// state are cleared by either call. For example, a password error stays visible while the
		// user edits the phone field.
		if ((mError != 1 || hide != 2) && (mError != 2 || hide != 1)) {
			hideErrorMessage();
		}
	}

	private void showPhoneCheckStatus(int state) {
		mPhoneParent.changePromptIconState(state);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Unclickable at once and handed to ViewUtils.setDelayedClickable with 500 ms, so a double
		// tap cannot start two binds or two code requests.
		v.setClickable(false);
		ViewUtils.setDelayedClickable(v, true, 500);

		if (id == R.id.id_other_account_bind_phone_bind_btn) {
			hideErrorMessage();
			bindPhone();
		} else if (id == R.id.id_password_eye) {
			// Flips visibility by switching between visible and hidden password input types.
			// Cursor position and typeface are applied again after the type change.
			mClickEye = true;
			mShowPassword = !mShowPassword;
			mEyeImageView.setSelected(mShowPassword);

			CharSequence password = mPasswordInput.getText();
			mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| (mShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_TEXT_VARIATION_PASSWORD));
			mPasswordInput.setSelection(password.length());
			mPasswordInput.setTypeface(Typeface.DEFAULT);
		}else if(id == R.id.get_phone_verify_code)
		{
			// Requests an SMS code after the same phone checks used for binding, but without the
			// network check. The result only shows a message and leaves mError alone.
			String phoneNumber = mPhoneInput.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				showErrorPromptTextView(
						getString(R.string.pg_login_phone_number_empty), 1);
				return;
			} else if (!SystemUtils.checkPhoneNumber(phoneNumber)) {
				showErrorPromptTextView(
						getString(R.string.pg_login_phone_number_format_error),
						1);
				return;
			}
			ApiPhoneGetVerifyCode apiPhoneGetVerifyCode=new ApiPhoneGetVerifyCode(this, phoneNumber);
			apiPhoneGetVerifyCode.get(new PhoneGetVerifyCodeResult(this));	
		}
	}

	private void bindPhone() {
		hideSoftwareKeyboard(mPhoneInput);

		// Checks run network, phone, then password, and stop at the first failure. The password is
		// checked only when none is set yet, and must be 6 to 20 characters; phone errors use code
		// 1 and password errors code 2.
		if (!SystemUtils.hasNet(this)) {
			showMessage(getString(R.string.pg_login_network_exception));
		} else {
			String phoneNumber = mPhoneInput.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				showErrorPromptTextView(
						getString(R.string.pg_login_phone_number_empty), 1);
				return;
			} else if (!SystemUtils.checkPhoneNumber(phoneNumber)) {
				showErrorPromptTextView(
						getString(R.string.pg_login_phone_number_format_error),
						1);
				return;
			}

			String password = mPasswordInput.getText().toString();
			if (!mHasSetPassword) {
				if (TextUtils.isEmpty(password)) {
					showErrorPromptTextView(
							getString(R.string.pg_login_password_empty), 2);
					return;
				} else if (password.length() < 6 || password.length() > 20) {
					showErrorPromptTextView(
							getString(R.string.pg_login_password_prompt), 2);
					return;
				}
			}

			// Any earlier bind is cancelled so only the latest request's result is kept.
			if (mPhoneBindFuture != null) {
				mPhoneBindFuture.cancel(true);
			}

			if (!mHasSetPassword) {
				mPhoneBindFuture = new PhoneBind(this, phoneNumber, password);
			} else {
				mPhoneBindFuture = new PhoneBind(this, phoneNumber);
			}
			showDialog();
			mPhoneBindFuture.get(new PhoneBindResult(this));
		}
	}

	/**
	 * The number is read from the field again here and passed as the phoneNumber extra.
	 */
	private void gotoVerifyPage() {
		String phoneNumber = mPhoneInput.getText().toString();

		Intent intent = new Intent(this, PGPhoneVerifyActivity.class);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Holds the activity only weakly, so a pending request does not keep it alive; results for a
	 * collected activity are dropped.
	 */
	static class PhoneBindResult extends AsyncResult<Void> {
		private WeakReference<PGPhoneBindActivity> mPGPhoneBindActivity;

		public PhoneBindResult(PGPhoneBindActivity pgPhoneBindActivity) {
			mPGPhoneBindActivity = new WeakReference<PGPhoneBindActivity>(
					pgPhoneBindActivity);
		}

		@Override
		public void onSuccess(Void result) {
			PGPhoneBindActivity pGPhoneBindActivity = mPGPhoneBindActivity
					.get();
			if (pGPhoneBindActivity != null) {
				pGPhoneBindActivity.dismissDialog();
				pGPhoneBindActivity.gotoVerifyPage();
			}
		}

		@Override
		public void onError(Exception e) {
			PGPhoneBindActivity pGPhoneBindActivity = mPGPhoneBindActivity
					.get();
			if (pGPhoneBindActivity != null) {
				pGPhoneBindActivity.dismissDialog();

				// mError becomes 3 before branching, so a later edit in either field may clear the
				// server message.
				pGPhoneBindActivity.mError = 3;
				String errorMessage = null;
				int status = 0;
				if (e instanceof Fault) {
					Fault fault = (Fault) e;
					status = fault.getStatus();
					errorMessage = StatusErrorCodeMessage
							.getServerStatusErrorMessage(pGPhoneBindActivity,
									status);
				}

				// Some statuses get dedicated handling: 10541 and 10542 show the
				// already-registered dialog, 10540 the limit dialog, and 10543 goes straight to
				// the verify page as on success. Other statuses show their mapped message, or the
				// network message when none is mapped.
				if (status == 10541 || status == 10542) {
					pGPhoneBindActivity.createHasRegisterDialog();
				} else if (status == 10540) {
					pGPhoneBindActivity.showVerifyNumberLimitDialog();
				} else if (status == 10543) {
					pGPhoneBindActivity.gotoVerifyPage();
				} else {
					if (TextUtils.isEmpty(errorMessage)) {
						errorMessage = pGPhoneBindActivity
								.getString(R.string.pg_login_network_exception);
						pGPhoneBindActivity.showMessage(errorMessage);
					} else {
						pGPhoneBindActivity.showErrorPromptTextView(
								errorMessage, 3);
					}

				}
			}
		}
	}

	static class PhoneGetVerifyCodeResult extends
			AsyncResult<ApiPhoneGetVerifyCode.RealyResponse> {
		private WeakReference<PGPhoneBindActivity> mPGPhoneBindActivity;
		public PhoneGetVerifyCodeResult(PGPhoneBindActivity pgPhoneBindActivity) {
			mPGPhoneBindActivity = new WeakReference<PGPhoneBindActivity>(
					pgPhoneBindActivity);
		}
		@Override
		public void onSuccess(ApiPhoneGetVerifyCode.RealyResponse realyResponse) {
			PGPhoneBindActivity pGPhoneBindActivity = mPGPhoneBindActivity
					.get();
			if (pGPhoneBindActivity != null) {
				// The message includes the number in the field as read when this callback runs.
				pGPhoneBindActivity.showMessage(pGPhoneBindActivity.getString(R.string.pg_login_sms_verification_code_has_send,
						pGPhoneBindActivity.mPhoneInput.getText().toString()));
			}
		}

		@Override
		public void onError(Exception exception) {
			PGPhoneBindActivity pGPhoneBindActivity = mPGPhoneBindActivity
					.get();
			if (pGPhoneBindActivity != null) {
				Log.i("test", "exception:" + exception.toString());
				// Every failure shows the same fixed message; the exception itself is only logged.
				pGPhoneBindActivity.showMessage("获取手机验证码失败");
			}

		}
	}
	
	private void createHasRegisterDialog() {
		showAlertDialog(R.string.pg_login_phone_number_exist_other, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After verification succeeds, the stored login mode is set back to the value read in
		// onCreate if it changed, and the screen closes. Other results leave it open.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			User user = User.create(this);
			User.Info info = user.getInfo();
			if (!mLoginMode.equals(info.loginmode)) {
				info.loginmode = mLoginMode;
				user.save();
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityUtil.setCurrentActvivityName(getClass());
	}


}
