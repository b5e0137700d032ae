/*
 * Sends a user's new signature text to the server's updateInfo endpoint as a signed POST, then
 * reports the parsed user info or an error through the given AsyncResult. get() checks the input
 * and hands an anonymous request to execute(). That request builds its parameters when they are
 * asked for, and its callbacks turn the reply into a UserInfoResponse or forward failures to
 * postError.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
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
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * 修改个性签名
 */
public class ApiChangeDescription extends ApiAsyncTaskBase<UserInfoResponse> {

    /**
     * Only null is rejected in get(); an empty string passes and is sent as an empty description.
     */
    private String mDescription;

    public ApiChangeDescription(Context context, String description) {
        super(context);
        this.mDescription = description;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        if (mDescription == null) {
            postError(result, new IllegalArgumentException("个性签名不合法"));
            return;
        }

        final String url = LoginConfig.HOST + "/api/user/updateInfo";

        execute(new HttpStringRequest(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();// 请求参数

                // Common params go in first and sig is added last, so the signature covers every
                // other field but not itself; a field added after the sig would be sent unsigned.
                LoginConfig.prepareCommonParams(mContext, params);
                params.put("description", mDescription);

                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                return params;
            }

            @Override
            protected void onResponse(String s) {
                try {
                    Log.i("test", "onresponse=" + s);
                    // UserInfoResponse parsing can throw JSONException; it is routed through
                    // onErrorResponse, so the caller gets the same postError path as for a network
                    // failure.
                    postResponse(result, new UserInfoResponse(s, ""));
                } catch (JSONException e) {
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
