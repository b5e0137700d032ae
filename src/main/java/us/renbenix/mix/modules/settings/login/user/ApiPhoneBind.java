/*
 * Binds a phone number to the account and reports the parsed user info or an error through the
 * caller's AsyncResult. get builds a POST parameter map from the common parameters and the mobile
 * number. It adds an MD5 hash of the password only when one was given, then signs the map and
 * executes a PhoneBindRequest. The request returns that prebuilt map from getParams and parses the
 * raw string body into a UserInfoResponse. Nothing is sent if the weakly held Context is gone when
 * get runs.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
import android.text.TextUtils;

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

public class ApiPhoneBind extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPassword;
    private WeakReference<Context> mContext;

    /**
     * Leaves mPassword null, so the request built by get carries no password field.
     */
    public ApiPhoneBind(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiPhoneBind");
    }

    public ApiPhoneBind(Context context, String phoneNumber, String password) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        this.mPassword = password;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiPhoneBind   phoneNumber");
    }

    @Override
    public void get(AsyncResult<UserInfoResponse> result) {
        Context context = mContext.get();
        // With a collected Context no request is made and result is never called.
        if(context != null) {
            final Map<String, String> params = new HashMap<>();
            LoginConfig.prepareCommonParams(context, params);
            // The number is put in as given, without the URL encoding that ApiModifyPassword
            // applies to userId and token.
            params.put("mobile", mPhoneNumber);
            // Null and empty both skip the field, so an empty password gives the same request as
            // the two-argument constructor.
            if (!TextUtils.isEmpty(mPassword)) {
                String md5_password = MD5.password_md5(mPassword);
                params.put("password", md5_password);
            }
            // Signing comes after the optional password, so the signature covers the password when
            // it is present; sig itself is left out of its own input.
            final String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            final String url = LoginConfig.HOST + "/api/mobile/binding";
            execute(new PhoneBindRequest(Request.Method.POST, url, params, result));
        }

    }

    static class PhoneBindRequest extends HttpStringRequest {

        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public PhoneBindRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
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
                // The UserInfoResponse constructor parses the body and can throw JSONException,
                // which is reported through postError instead of a response; the second argument
                // is empty here, while the phone login passes mobile.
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
