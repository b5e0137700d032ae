/*
 * Asks the server for a fresh token and parses the reply into a NewTokenResponse holding token,
 * tokenExpire and tokenEnd. Unlike the other calls here, the parameters are built inside getParams
 * of an anonymous request. The timestamp and signature are therefore computed when the HTTP layer
 * asks for the body, not when get runs. Any exception while parsing, not only a JSON error, is
 * passed to postError.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.BaseResponse;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

public class ApiRefreshToken extends ApiAsyncTaskBase<ApiRefreshToken.NewTokenResponse> {
    public ApiRefreshToken(Context context) {
        super(context);
    }

    @Override
    public void get(final AsyncResult<NewTokenResponse> result) {
        execute(new HttpStringRequest(Request.Method.POST, LoginConfig.HOST + "/api/v2/refreshToken") {
            @Override
            protected void onResponse(String response) {
                try {
                    postResponse(result, new NewTokenResponse(response));
                } catch (Exception e) {
                    postError(result, e);
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParamsV2(mContext, params);
                // Seconds since the epoch, truncated by integer division: 1700000000999 ms becomes
                // "1700000000".
                params.put("time", String.valueOf(System.currentTimeMillis()/1000));
                // time is signed along with the common parameters, so each call produces a
                // different sig.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                return params;
            }
        });
    }

    /**
     * Each field stays 0 or null when the server omits it from data.
     */
    public static class NewToken {
        public long tokenExpire;
        public String token;
        public long tokenEnd;
    }

    public static class NewTokenResponse extends BaseResponse<NewToken> {
        public NewTokenResponse(String responseStr) throws JSONException {
            JSONObject object = new JSONObject(responseStr);
            // status is required: if it is missing or not an integer, the constructor throws and
            // the caller gets an error. message and data are optional.
            this.status = object.getInt("status");
            if (object.has("message")) {
                this.message = object.getString("message");
            }
            if (object.has("data")) {
                // When data is present it must be a JSON object; anything else throws and the
                // whole response is treated as failed.
                JSONObject data = object.getJSONObject("data");
                this.data = new NewToken();
                if (data.has("token")) {
                    this.data.token = data.getString("token");
                }
                if (data.has("tokenExpire")) {
                    this.data.tokenExpire = data.getLong("tokenExpire");
                }
                if (data.has("tokenEnd")) {
                    this.data.tokenEnd = data.getLong("tokenEnd");
                }
            }
        }
    }
}
