/*
 * Registers a new account from a phone number and password. get hashes the password with MD5 and
 * builds a POST map from the V2 common parameters, the mobile number and the hash. It signs the
 * map and executes a PhoneRegisterRequest against mobRegister. Unlike the other calls, the request
 * parses the string body by hand into a Response of status, data and message, and reports it or a
 * failure through the caller's AsyncResult. Nothing is sent if the weakly held Context is gone.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.util.MD5;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiPhoneRegister extends ApiAsyncTaskBase<ApiPhoneRegister.Response> {

    private String mPhoneNumber;
    private String mPassword;
    private WeakReference<Context> mContext;

    public ApiPhoneRegister(Context context, String phoneNumber, String password) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        this.mPassword = password;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiPhoneRegister");
    }

    @Override
    public void get(AsyncResult<Response> result) {
        Context context = mContext.get();
        if (context != null) {
            // As in login, the password is hashed without an emptiness check.
            String md5_password = MD5.password_md5(mPassword);

            String url = LoginConfig.HOST + "/api/v2/mobRegister";

            final Map<String, String> params = new HashMap<>();
            LoginConfig.prepareCommonParamsV2(context, params);
            params.put("mobile", mPhoneNumber);
            params.put("password", md5_password);

            // The signature covers the common parameters, mobile and the hash, but not sig itself.
            final String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            execute(new PhoneRegisterRequest(Request.Method.POST, url, params, result));
        }
    }

    static class PhoneRegisterRequest extends HttpStringRequest {

        private Map<String, String> mParams;
        private AsyncResult<Response> mResult;

        public PhoneRegisterRequest(int method, String url, Map<String, String> params, AsyncResult<Response> result) {
            super(method, url);
            this.mParams = params;
            this.mResult = result;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return this.mParams;
        }

        @Override
        protected void onResponse(String s) {
            try {
                // A body that is not a JSON object throws JSONException here and ends in
                // postError.
                JSONObject responseObj = new JSONObject(s);
                Iterator<String> keys = responseObj.keys();
                Response response = new Response();
                // Only the status, data and message keys are read; other keys are skipped. A
                // missing key leaves the field at its default, so status stays 0, data false and
                // message null.
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("status")) {
                        // A status that cannot be read as an int throws JSONException, so the
                        // whole response becomes an error.
                        response.status = responseObj.getInt(key);
                    } else if (key.equals("data")) {
                        // A non-boolean "data" value is left at its default
                        try {
                            response.data = responseObj.getBoolean(key);
                        } catch (Exception ignored) {

                        }
                    } else if (key.equals("message")) {
                        // A message value that cannot be read as a string would throw
                        // JSONException and end in postError.
                        response.message = responseObj.getString(key);
                    }
                }
                // For example, {"status":200,"data":true,"message":"ok"} yields status 200, data
                // true and message ok, while {"status":200} yields status 200, data false and
                // message null.
                postResponse(mResult, response);
            } catch (JSONException e) {
                onErrorResponse(e);
            }
        }

        @Override
        protected void onErrorResponse(Exception e) {
            postError(mResult, e);
        }
    }

    /**
     * Filled field by field in onResponse; data holds the boolean read from the body.
     */
    public static class Response {
        public int status;
        public boolean data;
        public String message;
    }
}
