/*
 * Sends one POST to the find-password URL. It carries the common login parameters and the email,
 * with a signature over all of them. The server's status and message reach the caller's
 * AsyncResult on the main thread through postResponse, and a transport failure arrives through
 * postError.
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

/**
 * Asks the server to mail a password reset to an email address.
 */
public class ApiFindPassword extends ApiAsyncTaskBase<ApiFindPassword.Response> {
    public static class Response {
        public int status;
        public String message;
    }

    private String mEmail;

    public ApiFindPassword(Context context, String email) {
        super(context);
        mEmail = email;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + LoginConfig.URL_FIND_PASSWORD;

        execute(new HttpGsonRequest<Response>(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The common parameters go in first, so the signature below covers them as well as
                // the email.
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("email", mEmail);
                // sig is computed before it is put, so the signed string holds every other
                // parameter but not sig itself.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                return params;
            }

            @Override
            protected void onResponse(Response response) {
                // The answer is passed on unchecked, so the caller must handle a status other than
                // 200.
                postResponse(result, response);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }
        });
    }
}
