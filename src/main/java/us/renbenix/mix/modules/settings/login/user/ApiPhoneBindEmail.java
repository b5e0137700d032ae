/*
 * Binds an email address by POSTing it to the bindingEmail endpoint through an anonymous
 * HttpStringRequest. Unlike the other calls here, the signed parameter map is built lazily inside
 * getParams from the inherited mContext. It is therefore rebuilt and re-signed each time the
 * request asks for its parameters, and no check is made that a Context is present. The string body
 * is parsed into a UserInfoResponse tagged mobile, and a parse failure goes to postError.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiPhoneBindEmail extends ApiAsyncTaskBase<UserInfoResponse> {
    private String mEmail;

    public ApiPhoneBindEmail(Context context, String email) {
        super(context);
        this.mEmail = email;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/bindingEmail";
        // The anonymous request captures result and this task's fields, which is why result is
        // declared final.
        execute(new HttpStringRequest(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("email", mEmail);
                // Signed before sig is inserted, the same order the other calls use, so sig is not
                // part of its own input.
                final String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }

            @Override
            protected void onResponse(String s) {
                try {
                    postResponse(result, new UserInfoResponse(s, "mobile"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(result, e);
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                postError(result, e);
            }
        });
    }

}
