/*
 * Logs in with a phone number and the verification code sent to it. get adds mobile and verifyCode
 * to the V2 common parameters, signs them and posts them. The inner request supplies those
 * parameters to the HTTP layer and builds a UserInfoResponse from the reply with "mobile" as its
 * second argument. A parse failure goes to the same AsyncResult as an error.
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

/**
 * 手机号验证码登录
 */
public class ApiPhoneVerify extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPhoneVerifyCode;
    /**
     * Held weakly; get does nothing when it has been collected.
     */
    private WeakReference<Context> mContext;


    public ApiPhoneVerify(Context context, String phone, String code) {
        super(context);
        mPhoneNumber = phone;
        mPhoneVerifyCode = code;
        mContext = new WeakReference<Context>(context);
        GLogger.d("KAI","ApiPhoneVerify");
    }

    @Override
    public void get(AsyncResult<UserInfoResponse> result) {
        Context context = mContext.get();
        // No Context means no request and no callback at all.
        if (null != context) {
            String url = LoginConfig.HOST + "/api/v2/mobVerify";
            Map<String, String> params = new HashMap<String, String>();
            LoginConfig.prepareCommonParamsV2(context, params);
            params.put("mobile", mPhoneNumber);
            params.put("verifyCode", mPhoneVerifyCode);
            // Both mobile and verifyCode must already be in the map here, since the signature is
            // computed over the map's current contents.
            String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            PhoneVerifyRequest request = new PhoneVerifyRequest(Request.Method.POST, url, params, result);
            execute(request);
        }
    }

    static class PhoneVerifyRequest extends HttpStringRequest {
        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public PhoneVerifyRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
            super(method, url);
            mParams = params;
            mResult = result;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        protected void onResponse(String response) {
            try {
                // The UserInfoResponse constructor can throw JSONException; routing it through
                // onErrorResponse gives the caller a single error path for network and parse
                // failures.
                ApiPhoneVerify.postResponse(mResult, new UserInfoResponse(response, "mobile"));
            } catch (JSONException e) {
                onErrorResponse(e);
            }
        }

        @Override
        protected void onErrorResponse(Exception error) {
            ApiPhoneVerify.postError(mResult, error);
        }
    }
}
