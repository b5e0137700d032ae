/*
 * Updates a user's nickname, avatar, or both through the updateInfo endpoint with one signed POST,
 * and delivers the parsed UserInfoResponse or an error to the caller. get() builds and signs the
 * full parameter map itself. It hands that map, with the result callback, to the static
 * ChangeNicknameRequest, which only returns the map and routes the reply. Neither value is
 * required; each non-empty one is included.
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
 * 修改用户信息，包括昵称和头像，任意其中之一
 */
public class ApiChangeUserInfo extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mNickname;
    private String mFace;
    private WeakReference<Context> mContext;

    /**
     * With this constructor mFace stays null, so only the nickname can be sent.
     */
    public ApiChangeUserInfo(Context context, String nickname) {
        super(context);
        this.mNickname = nickname;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiChangeNickname");
    }

    public ApiChangeUserInfo(Context context, String nickname, String face) {
        super(context);
        this.mFace = face;
        this.mNickname = nickname;
        mContext = new WeakReference<>(context);
        GLogger.d("KAI", "ApiChangeNickname");
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        Context context = mContext.get();
        // If the weakly held Context has been collected, the call ends silently and reaches
        // neither postResponse nor postError.
        if (context == null) {
            return;
        }
        String url = LoginConfig.HOST + "/api/user/updateInfo";
        // 生成请求的参数表
        Map<String, String> params = new HashMap<>();// 请求参数
        LoginConfig.prepareCommonParams(context, params);
        // Empty values are left out rather than sent blank. For example, nickname "abc" with a
        // null face sends nickname plus the common params and sig; if both are empty, only the
        // common params and sig are sent.
        if (!TextUtils.isEmpty(mFace)) {
            params.put("avatar", mFace);
        }

        if (!TextUtils.isEmpty(mNickname)) {
            params.put("nickname", mNickname);
        }

        // Computed after the optional fields are settled, so the sig matches exactly the set of
        // keys that gets sent.
        String sig = NetworkUtils.getSigByParamMap(params);
        params.put("sig", sig);

        execute(new ChangeNicknameRequest(Request.Method.POST, url, params, result));
    }

    static class ChangeNicknameRequest extends HttpStringRequest {

        private Map<String, String> mParams;
        private AsyncResult<UserInfoResponse> mResult;

        public ChangeNicknameRequest(int method, String url, Map<String, String> params, AsyncResult<UserInfoResponse> result) {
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
