/*
 * Asks the server whether an email is acceptable by POSTing it, signed, to the checkemail
 * endpoint. HttpGsonRequest deserializes the reply into the nested Response, which is passed to
 * the caller as is.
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
 * 检查邮箱
 */
public class ApiEmailCheck extends ApiAsyncTaskBase<ApiEmailCheck.Response> {
	/**
	 * Target type for the JSON reply; status and message are filled from the reply fields of the
	 * same name, and reading them is left to the caller.
	 */
	public static class Response{
		public int status;
		public String message;
	}
    private String mEmail;

    public ApiEmailCheck(Context context, String email) {
        super(context);
        mEmail = email;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + "/api/user/checkemail";

        execute(new HttpGsonRequest<Response>(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();// 请求参数

                LoginConfig.prepareCommonParams(mContext, params);
                // The email is put in before signing, so the sig covers it together with the
                // common params.
                params.put("email", mEmail);

                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                return params;
            }

            protected void onResponse(Response response) {
                // Any exception thrown while posting the result is turned into an error callback
                // through onErrorResponse, so the caller sees it via postError.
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

}
