/*
 * Wraps a POST string request whose form parameters are the given map, and turns the reply's JSON
 * envelope into one callback call. A status of 200 gives onResponse with the "data" field as text,
 * or with the "message" when there is no data. Any other status gives onError with the message. A
 * nonzero "serverTime" in a 200 reply is stored in a static field that all instances share and
 * getServerTime reads. execute and cancel pass straight through to the wrapped request.
 */
package us.renbenix.mix.toolkit.api;

import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request http api.
 */
public class HttpRequest {

    private static final String TAG = HttpRequest.class.getName();

    private static double serverTime;

    // http request
    private HttpStringRequest mRequest;

    public HttpRequest(String url, final Map<String, String> params,
                       final ApiCallback callback) {
        mRequest = new HttpStringRequest(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() {
                // The map is returned as given, so the caller's entries, sig included, become the
                // form body.
                return params;
            }

            @Override
            protected void onResponse(String s) {
                GLogger.i("HttpRequest","test test HttpRequest1");
                Log.i(TAG, "Get server response for url:" + url);
                Log.i(TAG, "Get server response data:" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // getInt throws JSONException when "status" is missing or not numeric, which
                    // sends control to the catch block.
                    int status = json.getInt("status");
                    // message defaults to an empty string, so callbacks receive "" when the reply
                    // has no message.
                    String message = "";
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    if (200 == status) {
                        if (json.has("serverTime")) {
                            double time = json.getDouble("serverTime");
                            // A serverTime of 0 is ignored, which keeps the previously stored
                            // value.
                            if (0 != time) {
                                setServerTime(time);
                            }
                        }
                        if (json.has("data")) {
                            Object data = json.get("data");
                            if (callback != null) {
                                GLogger.i("HttpRequest","test test HttpRequest2");
                                // toString on a JSONObject or JSONArray gives its JSON text, for
                                // example {"id":1} arrives as the string {"id":1}, while a string
                                // value arrives as is.
                                callback.onResponse(data.toString());
                            }
                        } else if (callback != null) {
                            GLogger.i("HttpRequest","test test HttpRequest3");
                            callback.onResponse(message);
                        }
                    } else if (callback != null) {
                        Log.i(TAG, "Get server response error:" + message);
                        callback.onError(message);
                    }
                } catch (JSONException e) {
                    GLogger.i("HttpRequest","test test HttpRequest4");
                    callback.onError(Log.getStackTraceString(e));
                }
            }

            @Override
            protected void onErrorResponse(Exception volleyError) {
                if (callback != null) {
                    GLogger.i("HttpRequest","test test HttpRequest5");
                    callback.onError(volleyError.getMessage());
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the failed response has a body, the returned error carries that body,
                // decoded with the platform default charset, as its message; otherwise the
                // original error is returned.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }
        };
    }

    public void execute() {
        mRequest.execute();
    }

    public void cancel() {
        mRequest.cancel();
    }

    public static void setServerTime(double time) {
        // Each 200 reply with a nonzero serverTime overwrites this value, so it reflects the
        // latest such reply from any request.
        serverTime = time;
    }

    public static double getServerTime() {
        return serverTime;
    }

    public static final String getOSVersion() {
        // Joins model, device, display and release with "|", for example "M1|d1|B12|10".
        StringBuffer sb = new StringBuffer();
        sb.append(android.os.Build.MODEL).append("|");
        sb.append(android.os.Build.DEVICE).append("|");
        sb.append(android.os.Build.DISPLAY).append("|");
        sb.append(android.os.Build.VERSION.RELEASE);
        return sb.toString();
    }
}
