/*
 * Sends a new avatar value to the updateInfo endpoint as a signed POST and delivers a parsed
 * UserInfoResponse or an error to the caller's AsyncResult. get() builds and signs the whole
 * parameter map up front. It then passes that map, with the result, into the static
 * ChangeFaceRequest, which only returns the map and routes replies. Because the class is static,
 * the request holds no reference to this task object.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
import android.text.TextUtils;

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
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * 修改头像，接口和昵称一致
 */
public class ApiChangeFace extends ApiAsyncTaskBase<UserInfoResponse>{

    private String mFace;
    /**
     * Held weakly; once the Context is collected, get() returns without posting a result or an
     * error, so the caller's AsyncResult is never called.
     */
    private WeakReference<Context> mContext;

    public ApiChangeFace(Context context, String face) {
        super(context);
        this.mFace = face;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI","ApiChangeFace");
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        // TextUtils.isEmpty rejects both null and "", so an empty avatar never reaches the
        // network.
        if(TextUtils.isEmpty(mFace)){
            postError(result,new IllegalArgumentException("头像不合法"));
            return;
        }
        Context context = mContext.get();
        if(context == null){
            return;
        }
        String url = LoginConfig.HOST + "/api/user/updateInfo";
        // 生成请求的参数表
        Map<String, String> params = new HashMap<>();// 请求参数
        LoginConfig.prepareCommonParams(context, params);
        params.put("avatar", mFace);

        // Signed after every other field is in the map, so sig covers avatar and the common params
        // but not itself.
        String sig = NetworkUtils.getSigByParamMap(params);
        params.put("sig", sig);

        execute(new ChangeFaceRequest(Request.Method.POST, url, params, result));

    }

    static class ChangeFaceRequest extends HttpStringRequest {

        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public ChangeFaceRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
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
                // A JSONException from parsing the reply goes to postError, the same as a
                // transport failure.
                postResponse(mResult, new UserInfoResponse(s, ""));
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
