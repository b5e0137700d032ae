/*
 * Asks the server to issue a verification code for a phone number. get builds a POST parameter map
 * from the common parameters and the mobile number, signs it and executes a
 * PhoneGetVerifyCodeRequest. That request returns the prebuilt map from getParams and hands the
 * typed RealyResponse, or the failure, to the caller's AsyncResult. The envelope holds status,
 * message and a Data object carrying verifyCode. Nothing is sent if the weakly held Context is
 * gone.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiPhoneGetVerifyCode extends ApiAsyncTaskBase<ApiPhoneGetVerifyCode.RealyResponse> {

    private String mPhoneNumber;
    private WeakReference<Context> mContext;

    public ApiPhoneGetVerifyCode(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiPhoneGetVerifyCode");
    }

    @Override
    public void get(AsyncResult<RealyResponse> result) {
        Context context = mContext.get();
        // With a collected Context no request is made and result is never called.
        if (context != null) {
            String url = LoginConfig.HOST + "/api/mobile/getCode";
            final Map<String, String> params = new HashMap<>();
            LoginConfig.prepareCommonParams(context, params);
            params.put("mobile", mPhoneNumber);
            // Computed before sig is put in, so the signature covers only the common parameters
            // and mobile.
            final String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            execute(new PhoneGetVerifyCodeRequest(Request.Method.POST, url, params, result));
        }
    }

    static class PhoneGetVerifyCodeRequest extends HttpGsonRequest<RealyResponse> {

        private Map<String, String> mParams;
        private AsyncResult<RealyResponse> mResult;

        public PhoneGetVerifyCodeRequest(int method, String url, Map<String, String> params, AsyncResult<RealyResponse> result) {
            super(method, url);
            this.mParams = params;
            this.mResult = result;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return this.mParams;
        }

        @Override
        protected void onResponse(RealyResponse response) {
            postResponse(mResult, response);
        }

        @Override
        protected void onErrorResponse(Exception e) {
            postError(mResult, e);
        }
    }

    /**
     * Payload of the envelope; it carries the verifyCode string from the body.
     */
    public static class Data {
        public String verifyCode;
    }

    /**
     * Generic envelope shared by status, message and a payload whose type is fixed by a subclass.
     */
    public static class Response<T> {
        public int status;
        public String message;
        public T data;
    }

    /**
     * Concrete subclass that fixes T as Data; its generic superclass keeps that type argument
     * available through reflection despite erasure, and it gives the request and the task a
     * non-generic type to declare.
     */
    public static class RealyResponse extends Response<Data> {
    }

}
