/*
 * Starts push registration. initPush is the entry point and calls init inside a try block, so any
 * exception is logged instead of reaching the caller. init asks checkPlayServices whether Google
 * Play services report SUCCESS, and only then starts RegistrationIntentService. On any other
 * result nothing is started and no resolution dialog is shown.
 */
package us.renbenix.mix.modules.settings.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * <p/>
 * push注册类.
 */
public class PushInit {
    /**
     * GCM标识
     */
    public static final String APP_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "demo-newPush";

    /**
     * public接口,init方法。
     */
    public static void initPush(Context c) {
        try {
            init(c);
        } catch (Exception e) {
            Log.e(TAG, "Fatal", e);
        }
    }

    /**
     * 初始化，判断是否支持GCM框架：
     * 如果不支持则返回
     * 否则开启RegistrationIntentService
     *
     * @param c
     */
    private static void init(Context c) {
        //检测Play Service
        if (checkPlayServices(c)) {   //支持GCM框架
            Intent intent = new Intent(c, RegistrationIntentService.class);
            c.startService(intent);
        }
    }

    /**
     * 是否支持GCM框架
     *
     * @param c
     * @return
     */
    private static boolean checkPlayServices(Context c) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(c);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-resolvable error is logged as supported, but the method still returns false,
            // so registration is skipped.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "This device is supported.");
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }else
            return true;
    }
}
