/*
 * Starts password recovery for a phone number and returns the parsed user info or an error to the
 * caller. get builds a POST parameter map from the common parameters and the mobile number, signs
 * it and executes a PhoneFindPasswordRequest against the forgetpassword endpoint. That request
 * returns the prebuilt map from getParams and turns the string body into a UserInfoResponse. A
 * parse failure or a network failure goes to postError. Nothing is sent if the weakly held Context
 * is gone.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiPhoneFindPassword extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    /**
     * Weak so that the task does not keep the caller's Context alive; get reads it once, at the
     * start.
     */
    private WeakReference<Context> mContext;

    public ApiPhoneFindPassword(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiPhoneFindPassword");
    }

    @Override
    public void get(AsyncResult<UserInfoResponse> result) {
        Context context = mContext.get();
        // When the Context has been collected, no request is made and result receives neither a
        // response nor an error.
        if(context != null) {

            final String url = LoginConfig.HOST + "/api/mobile/forgetpassword";

            final Map<String, String> params = new HashMap<>();
            LoginConfig.prepareCommonParams(context, params);
            params.put("mobile", mPhoneNumber);
            // The signature covers the common parameters and mobile only, because sig is added
            // after it is computed.
            final String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            execute(new PhoneFindPasswordRequest(Request.Method.POST, url, params, result));
        }
    }

    static class PhoneFindPasswordRequest extends HttpStringRequest {

        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public PhoneFindPasswordRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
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
                // JSONException thrown while parsing the body is reported as an error; the empty
                // second argument matches the bind call, not the login call.
                postResponse(mResult, new UserInfoResponse(s, ""));
            } catch (JSONException e) {
                e.printStackTrace();
                postError(mResult, e);
            }
        }

        @Override
        protected void onErrorResponse(Exception e) {
            postError(mResult, e);
        }

    }
}
