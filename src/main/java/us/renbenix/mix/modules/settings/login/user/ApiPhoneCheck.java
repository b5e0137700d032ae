/*
 * Checks a phone number by POSTing it with the common parameters and a signature to the check
 * endpoint. The anonymous HttpGsonRequest builds and signs its parameter map inside getParams, so
 * the map is made when the request asks for it rather than in get. The body arrives as a Response
 * holding status and message, and it is forwarded, or any failure, to the caller's AsyncResult.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiPhoneCheck extends ApiAsyncTaskBase<ApiPhoneCheck.Response> {

    private String mPhoneNumber;

    public ApiPhoneCheck(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + "/api/mobile/check";
        execute(new HttpGsonRequest<Response>(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("mobile", mPhoneNumber);
                final String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                // An exception thrown while delivering the response is routed through
                // onErrorResponse, so the caller receives it via postError instead of having it
                // escape the callback.
                try {
                    postResponse(result, response);
                } catch (Exception e) {
                    onErrorResponse(e);
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }
        });
    }

    /**
     * Plain holder with public status and message fields; unlike the verify-code response it has
     * no data field.
     */
    public static class Response {
        public int status;
        public String message;
    }
}
