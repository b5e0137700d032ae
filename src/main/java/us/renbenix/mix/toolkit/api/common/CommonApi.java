/*
 * Collects app, device and carrier details for an update check into a Bundle and runs a new
 * GetAppUpdate request with the update URL and the caller's callback. GetAppUpdate then renames
 * and signs the parameters before they are sent.
 */
package us.renbenix.mix.toolkit.api.common;

import android.os.Build;
import android.os.Bundle;

import com.renbenix.Camera360Lib.utils.SystemUtils;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;

public class CommonApi {

    /**
     * OS release, device model and locale are read from the platform at call time; the
     * identifiers, mcc, mnc, channel and version strings come from the caller.
     */
    public static void getAppUpdate(
            String deviceId,
            String mcc,
            String mnc,
            String channel,
            String versionName,
            String versionCode,
            ApiCallback callback) {
        Bundle param = new Bundle();
        param.putString("versionCode", versionCode);
        param.putString("appId", "YOUR_APP_ID");
        // Sent under the lowercase key appname, which GetAppUpdate.buildParam removes and replaces
        // with appName before signing.
        param.putString("appname", "Pics Craft");
        param.putString("appVersion",versionName);
        param.putString("platform", "android");
        param.putString("locale", SystemUtils.getLocationInfo());
        param.putString("systemVersion", Build.VERSION.RELEASE);
        param.putString("device", Build.MODEL);
        param.putString("deviceId", deviceId);
        // The same deviceId value is sent under both the deviceId and imei keys.
        param.putString("imei", deviceId);
        param.putString("mcc", mcc);
        param.putString("mnc", mnc);
        param.putString("channel", channel);
        param.putString("geoinfo", "");
        new GetAppUpdate().execute(ApiConstants.API_URL_GET_APP_UPDATE, param, callback);
    }
}
