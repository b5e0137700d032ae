/*
 * Holds constants for the login, password-reset and registration flows. Fields declared in an
 * interface are implicitly public static final, so the modifiers here change nothing. Several
 * codes share values across groups, so compare a code only with others from its own group.
 */
package us.renbenix.mix.modules.settings.login;

public interface PGLoginConstants {

    public String KEY_EMAIL = "email";  //email
    public String KEY_LOGIN_REDIRECT = "loginDirect";
    public String KEY_PHONE_NUMBER = "phoneNumber"; //手机
    public String KEY_PHONE_PASSWORD="phonePassword";//密码
    public String KEY_REGET_VERIFY_CODE = "regetVerifyCode";//重新发送验证码
    public String CONTEXT_DATA = "context_data";
    /**
     * Sentinel that is not a valid list position.
     */
    public static final int EFFECT_POSITION_DEFAULT = -999;

    /** --------------- I.登录流程 --------------- */

    public final static String ACTION_LOGIN_SUCCESS = "com.renbenix.intent.login.success";//登录成功消息

    //******************************************************************************
    //*                                 登录默认值                                  *
    //******************************************************************************
    public final static int ERROR_NO = 0;   // 默认错误码
    public final static int ERROR_EMAIL = 1;
    public final static int ERROR_PASSWORD = 2;
    public final static int ERROR_SYSTEM = 3;
    /**
     * The only code not also defined in LoginCanstants.
     */
    public final static int ERROR_CONFIRM_PASSWORD = 4;
    public final static int ERROR_HIDE_NO = 0;//重置密码时用到的异常状态的值
    public final static int ERROR_HIDE_EMAIL = 1;
    public final static int ERROR_HIDE_PASSWORD = 2;
    /**
     * ERROR_HIDE_PHONE equals ERROR_HIDE_EMAIL and ERROR_PHONE equals ERROR_EMAIL, so these pairs
     * cannot be told apart by value.
     */
    public final static int ERROR_HIDE_PHONE = 1;
    public final static int ERROR_PHONE = 1;


    /** 注册 */
    //注册方式
    public final static int REGISTER_WAY_UNKOWN = 0;
    public final static int REGISTER_WAY_EMAIL = 1;
    public final static int REGISTER_WAY_PHONE = 2;
}
