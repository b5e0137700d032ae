/*
 * Validates login and registration form fields, turning each result into text shown to the user.
 * Each public method returns a localized message, or "" when the input passes, while the private
 * helpers ending in 0 return a string resource id where 0 means valid. Account checks accept an
 * email, or either an email or a phone number, depending on isEmail. Only the first failing rule
 * is reported.
 */
package us.renbenix.mix.modules.settings.login;

import android.text.TextUtils;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;

public class CheckInfo {

    //******************************************************************************
    //*                                   登录                                     *
    //******************************************************************************

    /** 返回提示信息,如果为"",说明账号正确 */
    public static String checkLoginAccount(String account, boolean isEmail) {
        int msgId = checkLoginAccount0(account, isEmail);
        // Id 0 is turned into "" so callers can test for an empty string instead of handling
        // resource ids.
        return msgId == 0 ? "" : MainApplication.getAppContext().getString(msgId);
    }

    /** 返回提示信息string id */
    private static int checkLoginAccount0(String account, boolean isEmail) {
        int msgId = 0;
        // TextUtils.isEmpty treats null and "" alike, so a null account gets the empty-field
        // message.
        if (TextUtils.isEmpty(account)) {
            msgId = isEmail ? R.string.pg_login_email_empty : R.string.pg_login_phone_or_email_empty_hint;
        } else {
            boolean result;
            if (isEmail) {
                result = SystemUtils.checkEmailFormat(account);
            } else {
                // Without isEmail, an account passes if it is either an email or a phone number.
                result = SystemUtils.checkEmailFormat(account) || SystemUtils.checkPhoneNumber(account);
            }
            if (!result) {
                msgId = isEmail ? R.string.pg_login_email_format_error : R.string.pg_login_phone_or_email_format_error;
            }
        }
        return msgId;
    }

    /** 返回提示信息,如果为"",说明密码正确 */
    public static String checkLoginPassword(String password) {
        int msgId = 0;
        // Login only checks that a password was entered; length and space rules apply at
        // registration.
        if (TextUtils.isEmpty(password)) {
            msgId = R.string.pg_login_password_empty;
        }
        return msgId == 0 ? "" : MainApplication.getAppContext().getString(msgId);
    }

    //******************************************************************************
    //*                                   注册                                     *
    //******************************************************************************

    /** 返回提示信息,如果为"",说明账号正确 */
    public static String checkRegistAccount(String account, boolean isEmail) {
        int msgId = checkRegistAccount0(account, isEmail);
        return msgId == 0 ? "" : MainApplication.getAppContext().getString(msgId);
    }

    /** 返回提示信息string id */
    private static int checkRegistAccount0(String account, boolean isEmail) {
        int msgId = 0;
        if (TextUtils.isEmpty(account)) {
            // Only the empty-email message differs from login; format errors use the same strings.
            msgId = isEmail ? R.string.email_register_empty : R.string.pg_login_phone_or_email_empty_hint;
        } else {
            boolean result;
            if (isEmail) {
                result = SystemUtils.checkEmailFormat(account);
            } else {
                result = SystemUtils.checkEmailFormat(account) || SystemUtils.checkPhoneNumber(account);
            }
            if (!result) {
                msgId = isEmail ? R.string.pg_login_email_format_error : R.string.pg_login_phone_or_email_format_error;
            }
        }
        return msgId;
    }


    /** 返回提示信息,如果为"",说明密码填写正确 */
    public static String checkRegistPassword(String password) {
        int id = checkRegistPassword0(password);
        return id == 0 ? "" : MainApplication.getAppContext().getString(id);
    }

    private static int checkRegistPassword0(String password) {
        int id = 0;
        if (TextUtils.isEmpty(password)) {
            id = R.string.pg_login_password_empty;
        } else {
            // Lengths 6 to 20 inclusive pass: "abc12" (5) and any 21-character password get the
            // length prompt.
            if (password.length() < 6 || password.length() > 20) {
                id = R.string.pg_login_password_prompt;
            } else {
                // The space check runs only once the length is valid, so a short password with a
                // space reports the length problem.
                if (password.contains(" ")) {
                    id = R.string.pg_login_password_has_space_prompt;
                }
            }
        }
        return id;
    }

    /**
     * @param password 密码
     * @param passwordConfirm 验证密码
     * @return 提示信息,如果为"",说明两次密码一致
     */
    public static String checkRegistConfirmPassword(String password, String passwordConfirm) {
        int id = 0;
        // TextUtils.equals accepts nulls. An empty confirmation fails even if the password is also
        // empty, so this check does not depend on password validation having run first.
        id = TextUtils.isEmpty(passwordConfirm) || !TextUtils.equals(password, passwordConfirm) ? R.string.pg_login_confirm_password_prompt : id;
        return id == 0 ? "" : MainApplication.getAppContext().getString(id);
    }
}
