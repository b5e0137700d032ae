/*
 * Binds an email and password to the current account by POSTing them, signed, to the third-party
 * login bindingEmail endpoint, and reports the parsed UserInfoResponse or an error. get() checks
 * both inputs, hashes the password once and hands an anonymous request to execute(). That request
 * assembles and signs its parameters when asked, and its callbacks parse the reply or pass
 * failures to postError.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.util.MD5;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * 绑定邮箱
 */
public class ApiEmailBind extends ApiAsyncTaskBase<UserInfoResponse>{

    private String mEmail;
    private String mPassword;

    public ApiEmailBind(Context context, String email, String password) {
        super(context);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {

        // Both values must be non-empty; a null or "" in either one fails at once, and no request
        // is sent.
        if(TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)){
            postError(result,new IllegalArgumentException("email or password illegal"));
            return;
        }

        final String url = LoginConfig.HOST + "/api/third/login/bindingEmail";
        // Hashed here with MD5.password_md5 and captured as a final local, so the plain password
        // never enters the parameter map and the hash is computed once however often getParams is
        // called.
        final String md5_password = MD5.password_md5(mPassword);

        execute(new HttpStringRequest(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();// 请求参数

                LoginConfig.prepareCommonParams(mContext, params);
                params.put("email", mEmail);
                params.put("password",md5_password);

                // The sig is computed over the hashed password, because the hash is what sits in
                // the map.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                Log.i("test", "" + url);
                return params;
            }

            @Override
            protected void onResponse(String s) {
                try {
                    postResponse(result, new UserInfoResponse(s, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(result, e);
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                Log.i("test", "修改性别返回 error:" + e.toString());
                postError(result, e);
            }
        });
    }

}
