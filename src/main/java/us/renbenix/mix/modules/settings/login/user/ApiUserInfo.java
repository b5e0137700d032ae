/*
 * Fetches the current user's profile with a signed GET. get signs the V1 common parameters and
 * encodes them into the query string with HttpUtils.getUrl. It then executes a request that parses
 * the body into a UserInfoResponse with an empty source. Encoding and parse failures both reach
 * the caller through postError.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.Request;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiUserInfo extends ApiAsyncTaskBase<UserInfoResponse> {

    public ApiUserInfo(Context context) {
        super(context);
        GLogger.d("KAI","ApiUserInfo");
    }

    @Override
    public void get(AsyncResult<UserInfoResponse> result) {
        String url = LoginConfig.HOST + "/api/user/info";
        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the V1 common parameters, unlike the login calls that use prepareCommonParamsV2.
        LoginConfig.prepareCommonParams(mContext, params);
        String sig = NetworkUtils.getSigByParamMap(params);
        params.put("sig", sig);

        try {
            // The parameters travel in the URL because this is a GET; the request class has no
            // getParams override.
            String request_url = HttpUtils.getUrl(url, params);
            execute(new UserInfoHttpStringRequest(Request.Method.GET, request_url, result));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postError(result, e);
        }
    }

    static class UserInfoHttpStringRequest extends HttpStringRequest {
        private AsyncResult<UserInfoResponse> mResult;

        public UserInfoHttpStringRequest(int method, String url, AsyncResult<UserInfoResponse> result) {
            super(method, url);
            mResult = result;
        }

        @Override
        protected void onResponse(String response) {
            try {
                // An empty source string is passed, unlike the login calls, which pass "mobile" or
                // "facebook".
                postResponse(mResult, new UserInfoResponse(response, ""));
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
