/*
 * Logs in with a phone number and password and returns the parsed user info or an error to the
 * caller. get hashes the password with MD5 and builds a POST map from the V2 common parameters,
 * the mobile number and the hash. It signs the map and executes a PhoneLoginRequest against
 * mobLogin. That request returns the prebuilt map from getParams and parses the string body into a
 * UserInfoResponse tagged mobile. Nothing is sent if the weakly held Context is gone.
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
import us.renbenix.mix.modules.settings.login.lib.util.MD5;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiPhoneLogin extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPassword;
    private WeakReference<Context> mContext;

    /**
     * Takes the Context last, unlike the other calls here, which take it first.
     */
    public ApiPhoneLogin(String phoneNumber, String password, Context context) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        this.mPassword = password;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiPhoneLogin");
    }

    @Override
    public void get(AsyncResult<UserInfoResponse> result) {
        Context context = mContext.get();
        if(context != null) {
            // There is no emptiness check as in ApiModifyPassword, so a null or empty password
            // goes straight to MD5.password_md5.
            String md5_password = MD5.password_md5(mPassword);

            String url = LoginConfig.HOST + "/api/v2/mobLogin";

            final Map<String, String> params = new HashMap<>();
            // Uses the V2 common parameters, as change-password and register do; bind, check,
            // find-password and verify-code use prepareCommonParams.
            LoginConfig.prepareCommonParamsV2(context, params);
            params.put("mobile", mPhoneNumber);
            params.put("password", md5_password);

            // Signed after both mobile and password are added, so the signature covers them; sig
            // is left out of its own input.
            final String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            execute(new PhoneLoginRequest(Request.Method.POST, url, params, result));
        }
    }

    static class PhoneLoginRequest extends HttpStringRequest {

        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public PhoneLoginRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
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
                // A body that fails to parse is reported through postError rather than
                // postResponse.
                postResponse(mResult, new UserInfoResponse(s, "mobile"));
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
