/*
 * Sends a request asking the server to text a verification code to a phone number, and turns its
 * JSON reply into a small status, data and message object. get builds the POST parameters from the
 * common login parameters plus the number, signs them, and hands an inner request to execute. The
 * inner request gives those parameters to the HTTP layer and parses the reply. Either the parsed
 * object or any parse failure goes back to the same AsyncResult through postResponse or postError.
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
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * 发送手机验证码
 */
public class ApiPhoneSendVerifyCode extends ApiAsyncTaskBase<ApiPhoneSendVerifyCode.Response> {

    private String mPhoneNumber;
    /**
     * Held weakly so this task does not keep the Context alive; get checks it before building
     * anything.
     */
    private WeakReference<Context> mContext;


    public ApiPhoneSendVerifyCode(Context context, String phone) {
        super(context);
        mPhoneNumber = phone;
        mContext = new WeakReference<Context>(context);
        GLogger.d("KAI","ApiPhoneSendVerifyCode");
    }

    @Override
    public void get(AsyncResult<ApiPhoneSendVerifyCode.Response> result) {
        Context context = mContext.get();
        // If the Context has been collected, no request is sent and result is never called back.
        if (null != context) {
            String url = LoginConfig.HOST + "/api/mobile/sendverifycode";
            Map<String, String> params = new HashMap<String, String>();
            LoginConfig.prepareCommonParams(context, params);
            params.put("mobile", mPhoneNumber);
            // The signature covers only what is in the map at this point, so mobile must be added
            // first; a parameter put after this line would be sent unsigned.
            String sig = NetworkUtils.getSigByParamMap(params);
            params.put("sig", sig);
            PhoneSendVerifyCodeRequest request = new PhoneSendVerifyCodeRequest(Request.Method.POST, url, params, result);
            execute(request);
        }
    }

    static class PhoneSendVerifyCodeRequest extends HttpStringRequest {
        private Map<String, String> mParams;
        private AsyncResult<Response> mResult;

        public PhoneSendVerifyCodeRequest(int method, String url, Map<String, String> params, AsyncResult<Response> result) {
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
                JSONObject object = new JSONObject(response);
                Iterator<String> s = object.keys();
                Response result = new Response();
                // Keys are handled in whatever order the object gives them and unknown keys are
                // ignored; a missing key leaves its field at 0, false or null.
                while (s.hasNext()) {
                    String key = s.next();
                    if (key.equals("status")) {
                        result.status = object.getInt(key);
                    } else if (key.equals("data")) {
                        try {
                            // If data is present but not a boolean, the exception is swallowed and
                            // data stays false, while status and message are still read.
                            result.data = object.getBoolean(key);
                        } catch (Exception e) {

                        }
                    } else if (key.equals("message")) {
                        result.message = object.getString(key);
                    }
                }

                ApiPhoneSendVerifyCode.postResponse(mResult, result);
            } catch (JSONException e) {
                // Malformed JSON or a non-integer status is reported to the caller as an error
                // instead of a response.
                onErrorResponse(e);
            }
        }

        @Override
        protected void onErrorResponse(Exception error) {
            ApiPhoneSendVerifyCode.postError(mResult, error);
        }
    }

    public static class Response {
        public int status;
        public boolean data;
        public String message;
    }
}
