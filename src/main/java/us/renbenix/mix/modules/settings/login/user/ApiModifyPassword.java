/*
 * Sends a change-password request and reports the outcome through the caller's AsyncResult. get
 * checks the password, then builds a signed POST parameter map from the common V2 parameters, the
 * MD5-hashed password and the URL-encoded user id and token. It passes that map to a
 * ModifyPasswordRequest through execute. The request returns the prebuilt map from getParams and
 * forwards the typed Response, or the failure, to postResponse or postError. The Context is held
 * only weakly, so get must run while the caller's Context is still alive.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.util.MD5;
import us.renbenix.mix.modules.settings.login.model.BaseResponse;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiModifyPassword extends ApiAsyncTaskBase<ApiModifyPassword.Response> {
    private String mPassword;
    private String mUserId;
    private String mToken;
    /**
     * Weak so that a pending task does not keep the caller's Context alive; once it has been
     * collected, get sends nothing.
     */
    private WeakReference<Context> mContext;

    public ApiModifyPassword(Context context, String password, String userId, String token) {
        super(context);
        this.mPassword = password;
        this.mUserId = userId;
        this.mToken = token;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiModifyPassword");
    }

    @Override
    public void get(AsyncResult<Response> result) {
        // A null or empty password fails at once through postError, without any network call.
        if(TextUtils.isEmpty(mPassword)){
            postError(result, new IllegalArgumentException("password illegal"));
        }else{
            Context context = mContext.get();
            // When the Context has already been collected, neither postResponse nor postError is
            // called, so the caller gets no callback at all.
            if(context != null) {
                String md5_password = MD5.password_md5(mPassword);
                String url = LoginConfig.HOST + "/api/v2/changePassword";
                final Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParamsV2(context, params);
                params.put("password", md5_password);
                params.put("userId", HttpUtils.encodeUrlInputParams(mUserId));
                params.put("token", HttpUtils.encodeUrlInputParams(mToken));
                // The signature is computed before sig itself is put in, so the sig entry is not
                // part of its own input; a parameter added after this line would be missing from
                // the signature.
                final String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                // Parameters carry the token and password hash, so only the endpoint is logged
                Log.i("test", "url:" + url);
                execute(new ModifyPasswordRequest(Request.Method.POST, url, params, result));
            }
        }
    }

    /**
     * Static nested class, so it holds no reference to the outer task; results reach the caller
     * only through the AsyncResult passed in.
     */
    static class ModifyPasswordRequest extends HttpGsonRequest<Response> {

        private Map<String, String> mParams;
        private AsyncResult<Response> mResult;

        public ModifyPasswordRequest(int method, String url, Map<String, String> params, AsyncResult<Response> result) {
            super(method, url);
            this.mParams = params;
            this.mResult = result;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return this.mParams;
        }

        @Override
        protected void onResponse(Response response) {
            postResponse(mResult, response);
        }

        @Override
        protected void onErrorResponse(Exception e) {
            postError(mResult, e);
        }
    }

	/**
	 * Typed body handed to onResponse; its Data carries a single token string.
	 */
	public static class Response extends BaseResponse<Response.Data> {
		public static class Data{
			public String token;
		}
	}
}
