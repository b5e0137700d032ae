/*
 * Holds shared constants for the login screens: a broadcast action, an intent key, status codes
 * and activity request codes.
 */
package us.renbenix.mix.modules.settings.login;

public class LoginCanstants {
    /**
     * Same action string as PGLoginConstants.ACTION_LOGIN_SUCCESS.
     */
    public static final String ACTION_LOGIN_SUCCESS = "com.renbenix.intent.login.success";

    public final static String KEY_TARGET = "key_target";
    public final static int TARGET_CLOUD = 1;

    //登录时用到的异常状态的值
    public static final int ERROR_NO = 0;
    public static final int ERROR_EMAIL = 1;
    public static final int ERROR_PASSWORD = 2;
    public static final int ERROR_SYSTEM = 3;

    //重置密码时用到的异常状态的值
    public static final int ERROR_HIDE_NO = 0;
    public static final int ERROR_HIDE_EMAIL = 1;
    public static final int ERROR_HIDE_PASSWORD = 2;

    //修改密码请求码
    public static final int REQUEST_CODE_MODIFY_PASSWORD = 0x440;
    public static final int REQUEST_CODE_FIND_PASSWORD = 0x441;

    //注册的时候发送邮件携带的email信息
    public static final String EXTRA_MESSAGE_FOR_EMAIL = "email_message";
}
