/*
 * Sends a new gender value to the updateInfo endpoint as a signed POST and reports the parsed
 * UserInfoResponse or an error to the caller. get() rejects a null gender. The anonymous request
 * then assembles and signs its parameters when they are asked for, and its callbacks parse the
 * reply or forward failures.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * 修改性别
 */
public class ApiChangeGender extends ApiAsyncTaskBase<UserInfoResponse>{

    private String mGender;

    public ApiChangeGender(Context context, String gender) {
        super(context);
        this.mGender = gender;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        // Only null is refused; any other string, including an empty one, is sent.
        if(mGender == null){
            postError(result,new IllegalArgumentException("性别不合法"));
            return;
        }


        final String url = LoginConfig.HOST + "/api/user/updateInfo";

        execute(new HttpStringRequest(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();// 请求参数

                LoginConfig.prepareCommonParams(mContext, params);
                // The gender passes through HttpUtils.encodeUrlInputParams before signing, so the
                // sig is computed over the encoded form that is actually put in the map.
                params.put("gender", HttpUtils.encodeUrlInputParams(mGender));

                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                return params;
            }

            @Override
            protected void onResponse(String s) {
                try {
                    // If building UserInfoResponse from the reply throws JSONException, the
                    // failure is handed to postError instead.
                    postResponse(result, new UserInfoResponse(s, ""));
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
