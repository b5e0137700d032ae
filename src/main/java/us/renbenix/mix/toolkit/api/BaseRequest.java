/*
 * Sends a POST to a url with the bundle's string values plus app and device parameters and a
 * signature, then turns the reply into a result for the caller's callback. execute runs
 * paramValidCheck, then buildParam, then hands the map to an HttpRequest. On success that request
 * passes a data string to the subclass's parse, and the single bean it returns feeds both
 * getResultData and getResultParam before the caller's callback runs. mRequest holds the request
 * from the latest execute, which is the one cancel acts on.
 */
package us.renbenix.mix.toolkit.api;

import android.os.Build;
import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.HttpUtils;
import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.toolkit.utils.EncryptUtils;
import us.renbenix.mix.toolkit.utils.Utils;

/**
 * HTTP request.
 */
public abstract class BaseRequest<T> {
    private static final String TAG = "BaseRequest";

    private HttpRequest mRequest;

    protected abstract void paramValidCheck(Bundle paramBundle) throws IllegalArgumentException;

    protected abstract BaseBean parse(String data);

    protected abstract T getResultData(BaseBean bean);

    protected abstract Bundle getResultParam(BaseBean bean);

    public void execute(String url, Bundle params, final ApiCallback callback) {
        // The subclass check runs first and may throw IllegalArgumentException before any map is
        // built or any request is sent.
        paramValidCheck(params);
        Map<String, String> request = buildParam(params);
        GLogger.i(TAG, "Get server execute:" + url);
        GLogger.i(TAG, "Get server execute param:" + request.toString());
        mRequest = new HttpRequest(url, request, new ApiCallback<String>() {
            @Override
            public void onResponse(String data, Object... params) {
                GLogger.i(TAG, "data:" + data);
                // data is what HttpRequest extracted: the reply's "data" field as text, or its
                // "message" when there is no data.
                BaseBean bean = parse(data);
                if (callback != null)
                    callback.onResponse(getResultData(bean), getResultParam(bean));
            }

            @Override
            public void onError(String error) {
                if (callback != null)
                    callback.onError(error);
            }
        });
        // Each execute replaces mRequest, so cancel reaches only the most recent request.
        mRequest.execute();
    }

    public void cancel() {
        mRequest.cancel();
    }

    /**
     * 创建通用请求参数 ，
     *
     * @param bundle 请求参数
     */
    protected Map<String, String> buildParam(Bundle bundle) {
        Map<String, String> params = new HashMap<String, String>();
        if (bundle != null) {
            // Values are read with getString, so the map holds whatever string the bundle returns
            // for each key.
            for (Object key : bundle.keySet()) {
                String value = bundle.getString((String) key);
                params.put((String) key, value);
                GLogger.i("", "11111 put param:" + key + "/" + value);
            }

            // Base parameters and the signature are added only for a non-null bundle, so a null
            // bundle yields an empty map.
            addBaseParams(params);
        }

        return params;
    }

    /**
     * 添加通用参数
     *
     * @param params 参数
     */
    private void addBaseParams(Map<String, String> params) {
        String locale = SystemUtils.getLocationInfo();
        // Every base value except "system" goes through HttpUtils.encodeUrlInputParams before it
        // is stored.
        params.put("locale", HttpUtils.encodeUrlInputParams(locale));
        params.put("appname", HttpUtils.encodeUrlInputParams("Pics Craft"));
        params.put("appVersion", HttpUtils.encodeUrlInputParams(Constants.sAppVersionForNet));
        params.put("platform", HttpUtils.encodeUrlInputParams("android"));
        params.put("appId", HttpUtils.encodeUrlInputParams("YOUR_APP_ID"));
        params.put("device", HttpUtils.encodeUrlInputParams(Build.MODEL));
        String imei = Utils.getIMEI(MainApplication.getAppContext());
        // When no IMEI is available, an encoded empty string is stored, so the deviceId key is
        // always present.
        if (imei != null) {
            params.put("deviceId", HttpUtils.encodeUrlInputParams(imei));
        } else {
            params.put("deviceId", HttpUtils.encodeUrlInputParams(""));
        }

        params.put("channel", HttpUtils.encodeUrlInputParams(Constants.sChannel));
        params.put("systemVersion", HttpUtils.encodeUrlInputParams(Build.VERSION.RELEASE));
        params.put("mcc", HttpUtils.encodeUrlInputParams(Utils.getMCC(MainApplication.getAppContext())));
        params.put("mnc", HttpUtils.encodeUrlInputParams(Utils.getMNC(MainApplication.getAppContext())));
        params.put("system", "2");
        // The signature is computed last, over every entry already in the map, both the caller's
        // and the base ones, so any parameter added after this point is not covered by it.
        params.put("sig", EncryptUtils.getSig(params, "YOUR_SIGN_KEY"));
    }
}
