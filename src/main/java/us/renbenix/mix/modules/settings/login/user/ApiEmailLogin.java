/*
 * Logs in with email and password by POSTing a signed request to the v2 mailLogin endpoint, then
 * delivers the resulting UserInfoResponse or an error to the caller. get() hashes the password,
 * fills the map with the V2 common params and signs it. It passes the map, with the result, to the
 * static EmailLoginRequest, which only returns the map and routes the reply. The constructor takes
 * the Context last, unlike the other calls in this package.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
import android.util.Log;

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

/**
 * 邮箱登录
 */
public class ApiEmailLogin extends ApiAsyncTaskBase<UserInfoResponse>{

    private String mEmail;
    private String mPassword;
    /**
     * Held weakly, so a pending login does not keep the Context alive; if the Context is gone when
     * get() runs, the call ends with no callback at all.
     */
    private WeakReference<Context> mContext;

    public ApiEmailLogin(String email, String password, Context context) {
        super(context);
        this.mEmail = email;
        this.mPassword = password;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI","ApiEmailLogin");
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        Context context = mContext.get();
        if(context == null){
            return;
        }
        // Only the MD5 hash of the password is put in the map and signed; the plain text is never
        // sent.
        final String md5_password = MD5.password_md5(mPassword);

        final String url = LoginConfig.HOST + "/api/v2/mailLogin";

        final Map<String, String> params = new HashMap<String, String>();// 请求参数

        // Uses prepareCommonParamsV2 for this v2 endpoint, instead of the prepareCommonParams used
        // by the profile-update calls.
        LoginConfig.prepareCommonParamsV2(context, params);
        params.put("email", mEmail);
        params.put("password", md5_password);

        String sig = NetworkUtils.getSigByParamMap(params);
        params.put("sig", sig);

        Log.i("test", "" + "request url:" + url);

        execute(new EmailLoginRequest(Request.Method.POST, url, params, result));

    }

    static class EmailLoginRequest extends HttpStringRequest{

        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public EmailLoginRequest(int method, String url, Map<String, String> params,AsyncResult<UserInfoResponse> result) {
            super(method, url);
            mParams = params;
            mResult = result;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        protected void onResponse(String s) {
            try {
                // Passes "email" as the second UserInfoResponse argument, where the update calls
                // pass ""; a JSONException while parsing goes to postError.
                postResponse(mResult, new UserInfoResponse(s, "email"));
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
