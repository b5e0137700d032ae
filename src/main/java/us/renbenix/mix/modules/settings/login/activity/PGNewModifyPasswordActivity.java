/*
 * Forces the signed-in user to set a new password. On creation it copies the stored user's id and
 * token, logs that user out and shows a single password field. The submit button checks the input
 * locally, then starts a ModifyPassword request with the copied credentials. Its static
 * ModifyPasswordResult callback either saves the user again with the new token and returns
 * RESULT_OK, or shows a server or network message. The back key is consumed while this screen is
 * shown.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.StatusErrorCodeMessage;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.lib.util.ViewUtils;
import us.renbenix.mix.modules.settings.login.model.ModifyPassword;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.modules.settings.login.view.EditTextWithPrompt;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

public class PGNewModifyPasswordActivity extends PGLoginBaseActivity implements
		View.OnClickListener {

	private EditTextWithPrompt mEmailPasswordInput = null;
	private boolean mShowPassword = false;
	/**
	 * Id and token are captured before logout, because they are the credentials ModifyPassword
	 * needs after onCreate has cleared the stored user.
	 */
	private String mUserId;
	private String mUserToken;
	/**
	 * Kept so onSuccess can update and re-save the same user record; stays null when the stored
	 * user was not valid.
	 */
	private User.Info mUserInfo;
	/**
	 * The request in flight, if any; it is cancelled before a new one starts and in onDestroy, so
	 * at most one is kept.
	 */
	private ModifyPassword mModifyPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.composite_sdk_login_change_password);

		User user = User.create(this);
		// The old session is dropped here and is saved again only after the server accepts the new
		// password.
		if (user.isValidate()) {
			mUserInfo = user.getInfo();
			mUserId = mUserInfo.userId;
			mUserToken = mUserInfo.token;
			user.logout();
		} else {
			// finish() does not end onCreate, so initView still runs and the credential fields
			// stay null.
			finish();
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		hideSoftwareKeyboard(mEmailPasswordInput);
		if (mModifyPassword != null) {
			mModifyPassword.cancel(true);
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
		mEmailPasswordInput = (EditTextWithPrompt) findViewById(R.id.id_password_edittext);
		mEmailPasswordInput.setTypeface(Typeface.DEFAULT);
		mEmailPasswordInput.addTextChangedListener(new TextWatcher() {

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
				// Any edit clears a previously shown error so it does not linger next to corrected
				// input.
				hideErrorMessage();
			}
		});

		findViewById(R.id.id_modify_password_btn).setOnClickListener(this);
		mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);
		hideErrorMessage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is swallowed so the new password has to be set
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The button becomes unclickable at once and is handed to ViewUtils.setDelayedClickable
		// with 500 ms, guarding against double taps that would start two requests.
		v.setClickable(false);
		ViewUtils.setDelayedClickable(v, true, 500);

		if (id == R.id.id_modify_password_btn) {
			setNewPassword();
		}
	}

	private void setNewPassword() {
		hideSoftwareKeyboard(mEmailPasswordInput);

		String password = mEmailPasswordInput.getText().toString();
		// Checks run in the order network, empty, then length. Length accepts 6 to 20 characters,
		// so "abcde" (5) gets the prompt and "abcdef" (6) passes. A network problem uses
		// showMessage, while input errors go to the error line.
		if (!SystemUtils.hasNet(this)) {
			showMessage(getString(R.string.pg_login_network_exception));
		} else if (TextUtils.isEmpty(password)) {
			showErrorMessage(getString(R.string.pg_login_password_empty));
		} else if (password.length() < 6 || password.length() > 20) {
			showErrorMessage(getString(R.string.pg_login_password_prompt));
		} else {
			if (mModifyPassword != null) {
				mModifyPassword.cancel(true);
			}
			mModifyPassword = new ModifyPassword(this, password, mUserId,
					mUserToken);
			showDialog();
			mModifyPassword.get(new ModifyPasswordResult(this));
		}
	}

	/**
	 * Static and holding only a WeakReference, so a pending request does not keep the activity
	 * alive; if the activity has been collected the result is dropped.
	 */
	static class ModifyPasswordResult extends AsyncResult<String> {
		private WeakReference<PGNewModifyPasswordActivity> mPGNewModifyPasswordActivity;

		public ModifyPasswordResult(
				PGNewModifyPasswordActivity pGNewModifyPasswordActivity) {
			mPGNewModifyPasswordActivity = new WeakReference<PGNewModifyPasswordActivity>(
					pGNewModifyPasswordActivity);
		}

		@Override
		public void onSuccess(String token) {
			PGNewModifyPasswordActivity pGNewModifyPasswordActivity = mPGNewModifyPasswordActivity
					.get();
			if (pGNewModifyPasswordActivity != null) {
				pGNewModifyPasswordActivity.dismissDialog();
				// Without captured user info there is nothing to save, so the screen closes
				// without RESULT_OK.
				if (pGNewModifyPasswordActivity.mUserInfo == null) {
					pGNewModifyPasswordActivity.finish();
				} else {
					// forgetPass is reset and the server's returned token replaces the old one
					// before saving, which restores the login that onCreate removed.
					pGNewModifyPasswordActivity.mUserInfo.forgetPass = 0;
					pGNewModifyPasswordActivity.mUserInfo.token = token;
					User user = new User(pGNewModifyPasswordActivity,
							pGNewModifyPasswordActivity.mUserInfo);
					user.save();
					pGNewModifyPasswordActivity.setResult(RESULT_OK);
					pGNewModifyPasswordActivity.finish();
				}
			}
		}

		@Override
		public void onError(Exception e) {
			PGNewModifyPasswordActivity pGNewModifyPasswordActivity = mPGNewModifyPasswordActivity
					.get();
			if (pGNewModifyPasswordActivity != null) {
				pGNewModifyPasswordActivity.dismissDialog();

				String errorMessage = null;
				if (e instanceof Fault) {
					Fault fault = (Fault) e;
					int status = fault.getStatus();
					errorMessage = StatusErrorCodeMessage
							.getServerStatusErrorMessage(
									pGNewModifyPasswordActivity, status);
				}

				// A Fault whose status has a mapped message shows it in the error line. Any other
				// case, including exceptions that are not a Fault, falls back to the generic
				// network message.
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = pGNewModifyPasswordActivity
							.getString(R.string.pg_login_network_exception);
					pGNewModifyPasswordActivity.showMessage(errorMessage);
				} else {
					pGNewModifyPasswordActivity.showErrorMessage(errorMessage);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityUtil.setCurrentActvivityName(getClass());
	}
}
