/*
 * Holds shared request settings for the feedback and message services: base addresses, timeout and
 * retry defaults. It fills a parameter map with login, app, device and locale values for each
 * request, mostly URL-encoded. It also provides a key-mixed digest string, a user id that falls
 * back to the device IMEI, and a random numeric string.
 */
package us.renbenix.mix.modules.settings.option.feedback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.settings.login.lib.util.SystemUtils;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.utils.Utils;

public class Constant {
    private static final String TAG = Constant.class.getSimpleName();

    public static String HOST_PUSH_MSG = "https://push.service.example";

    /**
     * Built once when the class is initialized, so later changes to HOST_PUSH_MSG do not affect
     * it.
     */
    public static final String MSG_CENTER_URL = HOST_PUSH_MSG + "/messages/info";

    public static String HOST_FEEDBACK = "https://feedback.service.example/feedback";

    public static final String USER_ID_INVALID = "";

    /**
     * Request defaults: a 15-second timeout, no retries and no backoff growth.
     */
    public static final int DEFAULT_TIMEOUT_MS = 15000;
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final int DEFAULT_BACKOFF_MULT = 0;


    public static void prepareCommonParams(Context context, Map<String, String> parameters) {
        User user = User.create(context);
        User.Info info = user.getInfo();

        // Login fields are added only when both the user id and the token are present; each value
        // is sent under two keys.
        if (info != null && !TextUtils.isEmpty(info.userId) && (!TextUtils.isEmpty(info.token))) {
            parameters.put("uid", HttpUtils.encodeUrlInputParams(info.userId));
            parameters.put("userId", HttpUtils.encodeUrlInputParams(info.userId));
            parameters.put("userToken", HttpUtils.encodeUrlInputParams(info.token));
            parameters.put("token", HttpUtils.encodeUrlInputParams(info.token));
        }

        parameters.put("platform", HttpUtils.encodeUrlInputParams("android"));

        parameters.put("channel", HttpUtils.encodeUrlInputParams(MainApplication.getAppContext().getString(R.string.channel)));
        // appname
        parameters.put("appname", HttpUtils.encodeUrlInputParams("camera360"));
        // appversion
        String appversion = SystemUtils.getVersionName();
        if (!TextUtils.isEmpty(appversion)) {
            parameters.put("appversion", HttpUtils.encodeUrlInputParams(appversion));
        }
        // imei
        String imei = Utils.getIMEI(context);
        if (!TextUtils.isEmpty(imei)) {
            parameters.put("deviceId", HttpUtils.encodeUrlInputParams(imei));
            parameters.put("imei", HttpUtils.encodeUrlInputParams(imei));
        }
        if (!TextUtils.isEmpty(imei)) {
            parameters.put("deviceId", HttpUtils.encodeUrlInputParams(imei));
        }
        // device
        if (!TextUtils.isEmpty(imei)) {
            parameters.put("device", HttpUtils.encodeUrlInputParams(Build.MODEL));
        }
        // locale
        String locate = Locale.getDefault().toString();
        if (!TextUtils.isEmpty(locate)) {
            parameters.put("locale", HttpUtils.encodeUrlInputParams(locate));
        }
        // mcc
        String mcc = Utils.getMCC(context);
        if (!TextUtils.isEmpty(mcc)) {
            // The MCC and MNC values are put as they are, without URL encoding.
            parameters.put("", mcc);
        }
        // mnc
        String mnc = Utils.getMNC(context);
        if (!TextUtils.isEmpty(mnc)) {
            parameters.put("", mnc);
        }
    }


    /*
     * Digests src and XORs the digest with the bytes of secretKey,
     * repeating the key when it is shorter than the digest.
     */
    public static String md5(String src, String secretKey) {
        String ret = null;
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest digest;
            // Any lookup or encoding failure is caught and logged, and null is returned.
            digest = MessageDigest.getInstance("");
            digest.reset();
            byte[] buffer = digest.digest(src.getBytes("UTF-8"));
            byte[] key = secretKey.getBytes("UTF-8");
            int keyLen = key.length;
            for (int i = 0; i < buffer.length; i++) {
                // The key repeats over the digest: with a 6-byte key, digest byte 7 uses key byte
                // 1 (7 % 6). secretKey must be non-empty, because its length is the divisor.
                byte c = (byte) (buffer[i] ^ key[i % keyLen]);
                sb.append(String.format("", c));
            }
            ret = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getCloudUserId(Context context) {
        String cloudUserId = "";
        User user = User.create(context);
        User.Info info = user.getInfo();
        if (info != null) {
            cloudUserId = info.userId;
        }
        // When no usable user id is found, the IMEI from Utils is used instead.
        if (cloudUserId.equals(USER_ID_INVALID)) {
            cloudUserId = Utils.getIMEI(context);
        }
        return cloudUserId;
    }

    public static String getRandomString() {
        Random random = new Random();
        // Draws a value from 0 to 99,999,999; any spaces in the formatted text become '0'.
        int randomInt = random.nextInt(100000000);
        return String.format(Locale.ENGLISH, "", randomInt).replace(' ', '0');
    }
}
