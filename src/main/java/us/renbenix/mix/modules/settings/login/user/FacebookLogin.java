/*
 * Signs in with Facebook and exchanges the resulting token for an app login. login starts the SDK
 * flow, and the activity must forward its onActivityResult here so the CallbackManager can deliver
 * the outcome to the callback registered in the constructor. On success, the user id and access
 * token are serialized to JSON and sent by AuthenticationLogin. Its ApiAuthenticationLogin posts
 * them to the SSO endpoint, and its adapte saves the returned user when the status is 200; the
 * outcome goes to the AsyncResult given at construction. Cancellation and SDK errors only show a
 * toast and never reach that AsyncResult.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.toolkit.utils.ToastUtils;

public class FacebookLogin {
    /**
     * Sent as siteCode to the SSO endpoint and passed as the source to UserInfoResponse.
     */
    public static String LOGIN_SOURCE = "facebook";

    private final LoginManager mLoginManager = LoginManager.getInstance();
    /**
     * 需要申请的权限
     */
    private List<String> mPermissions = new ArrayList<String>();

    /**
     * Receives the results forwarded through onActivityResult and dispatches them to the callback
     * registered below.
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();
    private AsyncResult mAsyncResult;
    /**
     * Optional view made visible once the SSO request has been started; nothing in this class
     * hides it again.
     */
    private View mProgress;

    public FacebookLogin(AsyncResult result) {
        mPermissions.add("user_friends");
        this.mAsyncResult = result;
        registerCallback();
    }

    public void login(Activity context) {
        // The result does not come back here; it arrives through the activity's onActivityResult,
        // which must call this class's onActivityResult.
        mLoginManager.logInWithReadPermissions(context, mPermissions);
    }

    public void registerCallback(){
        mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GLogger.i("Facebook Login onSuccess : ", "");

                // Serialized by Gson into a JSON object with keys uid and access_token, which
                // becomes the tokenData parameter.
                Map<String,String> objectMap = new HashMap<>();

                AccessToken accessToken = loginResult.getAccessToken();
                objectMap.put("uid", accessToken.getUserId());
                objectMap.put("access_token",accessToken.getToken());

                Gson gson = new Gson();
                String tokenData = gson.toJson(objectMap);
                // Uses the application context rather than an activity, so the request does not
                // depend on the login screen staying alive.
                AuthenticationLogin authenticationLogin = new AuthenticationLogin(MainApplication.getAppContext(),tokenData,LOGIN_SOURCE);
                // 登录结果回调给mAsyncResult
                authenticationLogin.get(mAsyncResult);

                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                String message = MainApplication.getAppContext().getString(R.string.facebook_auth_cancel);
                ToastUtils.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                GLogger.i("FacebookLogin onCancel : ", message+ " length : "+ message.length());
            }

            @Override
            public void onError(FacebookException e) {
                String message = e.getMessage();
                // Falls back to the localized failure text when the SDK gives a null or empty
                // message.
                if (TextUtils.isEmpty(message)) {
                    message = MainApplication.getAppContext().getString(R.string.facebook_auth_failed);
                }
                GLogger.i("FacebookLogin onError : ", message+ " length : "+ message.length());
                ToastUtils.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });

    }

    /**
     * The request code the SDK uses for its login flow, so the activity can tell which results to
     * forward.
     */
    public int getRequestCode(){
        return CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Without this call the registered FacebookCallback never fires.
        mCallbackManager.onActivityResult(requestCode,resultCode,data);
    }

    public View getProgress() {
        return mProgress;
    }

    public void setProgress(View progress) {
        this.mProgress = progress;
    }

    public static class ApiAuthenticationLogin extends ApiAsyncTaskBase<UserInfoResponse> {

        /**
         * mName carries the site code and mToken the JSON token data, as get sends them.
         */
        private String mName;
        private String mToken;
        private WeakReference<Context> mContext;

        public ApiAuthenticationLogin(Context context, String token, String name) {
            super(context);
            mContext = new WeakReference<Context>(context);
            mToken = token;
            mName = name;
        }

        @Override
        public void get(AsyncResult<UserInfoResponse> result) {
            Context context = mContext.get();

            // If the Context has been collected, no request is made and result is never called.
            if (null != context) {
                String url = LoginConfig.HOST + "/api/v2/ssoLogin";
                Map<String, String> params = new HashMap<String, String>();
                // 常用的请求参数
                LoginConfig.prepareCommonParamsV2(context, params);
                // 请求需要的一些参数
                params.put("siteCode", mName);
                params.put("tokenData", mToken);
                // 拿到计算完成的sig, 放入请求参数中
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                AuthenticationLoginRequest request = new AuthenticationLoginRequest(Request.Method.POST, url, params, result);
                execute(request);
            }
        }

        public static class AuthenticationLoginRequest extends HttpStringRequest {
            private Map<String, String> mParams;
            private AsyncResult<UserInfoResponse> mResult;

            public AuthenticationLoginRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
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
                    // Tags the parsed user with the "facebook" source; a parse failure is reported
                    // as an error.
                    postResponse(mResult, new UserInfoResponse(response, LOGIN_SOURCE));
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(mResult, e);
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(mResult, error);
            }
        }
    }

    /**
     * Wraps ApiAuthenticationLogin; adapte turns its UserInfoResponse into a stored User.
     */
    public static class AuthenticationLogin extends AsyncFutureAdapter<Void, UserInfoResponse> {

        private Context mContext;

        public AuthenticationLogin(Context context,String token,String name) {
            super(new ApiAuthenticationLogin(context,token,name));
            mContext = context;
        }

        @Override
        public Void adapte(UserInfoResponse v) throws Exception {
            // A non-200 status becomes a Fault carrying the server's status and message, and no
            // user is saved.
            if (v.status != 200) {
                throw new Fault(v.status, v.message);
            }

            User.Info info = v.data;
            User user = new User(mContext, info);
            // Persists the signed-in user; the adapter yields null because it has no value to
            // return.
            user.save();
            return null;
        }
    }
}
