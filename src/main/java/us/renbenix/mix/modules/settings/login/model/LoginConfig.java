/*
 * Central configuration for the login module: request timeout and retry settings, server hosts,
 * endpoint paths, and a lazily created singleton holding the app key and channel. init fills
 * DeviceInfo. The two prepareCommonParams methods add the same shared request fields to a caller's
 * map, one with raw values and one with every value passed through HttpUtils.encodeUrlInputParams.
 * Both read the locally stored user, the device IMEI and the app version on each call.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.renbenix.Camera360Lib.utils.HttpUtils;
import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.util.Map;

import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.utils.Utils;

public class LoginConfig {
    /**
     * Volley policy settings: a 15000 ms timeout, zero retries and a zero backoff multiplier, so
     * each request gets one attempt.
     */
    public static final int DEFAULT_TIMEOUT_MS = 15 * 1000; //15s
    public static final int DEFAULT_MAX_RETRIES = 0; //最大0
    public static final int DEFAULT_BACKOFF_MULT = 0;
    /**
     * 服务器地址  --用户相关流程中使用
     */
    public static boolean DEBUG = false;
    /**
     * Both hosts are picked once when the class initializes, so changing DEBUG afterwards does not
     * switch them.
     */
    public static String HOST_CLOUD = DEBUG ? "https://cloudtest.service.example" : "https://cloud.service.example";
    public static String HOST        = DEBUG ? "https://itest.service.example" : "https://i.service.example";


    /**
     * Returns a new DefaultRetryPolicy on each call, built from the three constants above.
     */
    public static RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * The endpoint paths below start with a slash and carry no scheme or host.
     */
    public static final String URL_USER_INFO     = "/api/user/info";                                        //获得用户info信息
    public static final String URL_LOCATION_GET      = "/geo/info/";
    public static final String URL_PHONE_CHECK       = "/api/mobile/check";                     //检测手机号
    public static final String URL_EMAIL_CHECK       = "/api/user/checkemail";                  //检测邮箱
    public static final String URL_REFRESH_TOKEN     = "/api/v2/refreshToken";                  //刷新token
    public static final String URL_MODIFY_PASSWORD   = "/api/v2/changePassword";                //修改密码
    public static final String URL_UPDATE_USER       = "/api/user/updateInfo";                  //修改用户昵称或图片
    public static final String URL_EMAIL_BIND        = "/api/third/login/bindingEmail";         //邮箱绑定
    public static final String URL_FIND_PASSWORD     = "/api/user/forgetpassword";              //邮箱找回密码


    public static final String REGISTER_EMAIL_URL             = "/api/v2/mailRegister";            //邮件注册地址
    public static final String EMAIL_LOGIN_ADDR               = "/api/v2/mailLogin";               //用邮箱登入的地址

    public static final String PHONE_LOGIN_ADDR               = "/api/v2/mobLogin";                //登入地址
    public static final String PHONE_GET_VERIFY_CODE_URL      = "/api/mobile/getCode";             //获取验证码
    public static final String PHONE_VERIFY_URL               = "/api/v2/mobVerify";               //校验验证码
    public static final String PHONE_FIND_PASSWORD_URL        = "/api/mobile/forgetpassword";      //手机找回密码
    public static final String PHONE_DELETE_URL               = "/api/mobile/remove";              //清除密码
    public static final String PHONE_SEND_VERIFY_URL          = "/api/mobile/sendverifycode";      //发送验证码
    public static final String PHONE_BIND_URL                 = "/api/mobile/binding";             //手机绑定三方帐号
    public static final String PHONE_BIND_EMAIL_URL           = "/api/mobile/bindingEmail";        //绑定邮箱
    public static final String REGISTER_PHONE_URL             = "/api/v2/mobRegister";             //使用手机号注册

    public static final String SNS_LOGIN_ADDR                 = "/api/third/login/index";                       //第三方登入地址
    public static final String SNS_SSO_LOGIN_ADDR             = "/api/third/login/sso";                         //第三方sso登入地址
    public static final String SNS_SSO_BIND_ADDR              = "/api/third/login/bindingSso";                  //第三方sso绑定地址
    public static final String AUTHENTICATION_LOGIN_ADDR      = "/api/v2/ssoLogin";     //sso统一登入
    public static final String SNS_BIND_ADDR                  = "/api/third/login/binding";                     //绑定第三方
    public static final String SNS_CALL_RESULT                = "/api/third/login/callbackResult";              //第三方回掉结果


    private static volatile LoginConfig mInstance = null;
    /**
     * Locks on the class on every call and creates the single instance on first use; later calls
     * return that same object.
     */
    public static LoginConfig getInstance() {
        synchronized (LoginConfig.class) {
            if (mInstance == null) {
                mInstance = new LoginConfig();
            }
            return mInstance;
        }
    }

    /**
     * Fills the DeviceInfo statics from the given Context.
     */
    public void init(Context context) {
        DeviceInfo.initDevice(context);
    }

    /**
     * Both values keep their defaults until the setters replace them, and both are read on every
     * prepareCommonParams call.
     */
    private String channel = "";
    private String appKey = "YOUR_APP_KEY";

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppKey() {
        return appKey;
    }
    public String getChannel() {
        return channel;
    }


    /**
     * Writes shared request fields into params in place, overwriting any existing entries with the
     * same keys; values go in unencoded.
     */
    public static void prepareCommonParamsV2(Context mContext, Map<String, String> params) {
        params.put("appkey", getInstance().getAppKey());

        User user = User.create(mContext);
        User.Info info = user.getInfo();
        // The user id and token are each added under two key names, and only when the stored info
        // has both a non-empty userId and a non-empty token.
        if (info != null && !TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.token)) {
            params.put("uid", info.userId);
            params.put("userId", info.userId);
            params.put("userToken", info.token);
            params.put("token", info.token);
        }

        String deviceId = Utils.getIMEI(mContext);
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
            params.put("imei", deviceId);
        }

        // The device model is added only when an IMEI was found, because this check reuses
        // deviceId.
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device", Build.MODEL);
        }

        params.put("platform", "android");
        params.put("appname", "Pics Craft");

        // 将版本号数字拆成 x.y.z 格式
        String tmp = "";
        // Each character of sAppVersion becomes one part: 123 gives 1.2.3, 45 gives 0.4.5 and 7
        // gives 0.0.7; any other length, including zero, sends an empty appversion.
        final String sAppVersion = Constants.sAppVersion;
        final int size = sAppVersion.length();
        if(size == 3){
            tmp = sAppVersion.charAt(0) + "." + sAppVersion.charAt(1) + "." + sAppVersion.charAt(2);
        }else if(size == 2){
            tmp = "0." + sAppVersion.charAt(0) + "." + sAppVersion.charAt(1);
        }else if(size == 1){
            tmp = "0.0." + sAppVersion.charAt(0);
        }
        params.put("appversion", tmp);


        // channel and locale are always added, even when setChannel was never called.
        params.put("channel", getInstance().getChannel());
        params.put("locale", SystemUtils.getLocationInfo());
    }


    /**
     * Same fields and rules as prepareCommonParamsV2, but every value, including the fixed
     * platform and appname, is passed through HttpUtils.encodeUrlInputParams first.
     */
    public static void prepareCommonParams(Context mContext, Map<String, String> params) {
        params.put("appkey", HttpUtils.encodeUrlInputParams(getInstance().getAppKey()));

        User user = User.create(mContext);
        User.Info info = user.getInfo();
        if (info != null && !TextUtils.isEmpty(info.userId) && !TextUtils.isEmpty(info.token)) {
            params.put("uid", HttpUtils.encodeUrlInputParams(info.userId));
            params.put("userId", HttpUtils.encodeUrlInputParams(info.userId));
            params.put("userToken", HttpUtils.encodeUrlInputParams(info.token));
            params.put("token", HttpUtils.encodeUrlInputParams(info.token));
        }

        // The IMEI is looked up again through Utils on every call rather than read from
        // DeviceInfo.
        String deviceId = Utils.getIMEI(mContext);
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", HttpUtils.encodeUrlInputParams(deviceId));
            params.put("imei", HttpUtils.encodeUrlInputParams(deviceId));
        }

        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device", HttpUtils.encodeUrlInputParams(Build.MODEL));
        }

        params.put("platform", HttpUtils.encodeUrlInputParams("android"));
        params.put("appname", HttpUtils.encodeUrlInputParams("Pics Craft"));

        // 将版本号数字拆成 x.y.z 格式
        String tmp = "";
        // Builds the same x.y.z string as the V2 method, so 12 becomes 0.1.2 before encoding.
        final String sAppVersion = Constants.sAppVersion;
        final int size = sAppVersion.length();
        if(size == 3){
            tmp = sAppVersion.charAt(0) + "." + sAppVersion.charAt(1) + "." + sAppVersion.charAt(2);
        }else if(size == 2){
            tmp = "0." + sAppVersion.charAt(0) + "." + sAppVersion.charAt(1);
        }else if(size == 1){
            tmp = "0.0." + sAppVersion.charAt(0);
        }
        params.put("appversion", HttpUtils.encodeUrlInputParams(tmp));


        params.put("channel", HttpUtils.encodeUrlInputParams(getInstance().getChannel()));
        params.put("locale", HttpUtils.encodeUrlInputParams(SystemUtils.getLocationInfo()));
    }

}
