/*
 * Asks the server to remove the link between a phone number and the account by POSTing a signed
 * request to the mobile remove endpoint. It extends ApiAsyncTaskBase without a type argument and
 * posts the server's reply string to the result unparsed. Callers therefore receive a String and
 * must read it themselves.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.modules.settings.login.lib.network.ApiAsyncTaskBase;
import us.renbenix.mix.modules.settings.login.lib.network.NetworkUtils;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;

/**
 * 删除手机关联
 */
public class ApiDeletePhoneUser extends ApiAsyncTaskBase {

    private String mPhoneNumber;

    public ApiDeletePhoneUser(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public void get(final AsyncResult result) {


        final String url = LoginConfig.HOST + "/api/mobile/remove";

        execute(new HttpStringRequest(Request.Method.POST, url) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();// 请求参数

                LoginConfig.prepareCommonParams(mContext, params);
                // Added before the sig is computed, so the signature covers the number along with
                // the common params.
                params.put("mobile", mPhoneNumber);

                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);

                return params;
            }

            @Override
            protected void onResponse(String s) {
                Log.i("test", "删除用户信息:" + s);
                // Nothing is parsed here, so no reply is ever turned into an error, however
                // malformed; only transport failures reach postError.
                postResponse(result, s);
            }

            @Override
            protected void onErrorResponse(Exception e) {
                Log.i("test", "删除用户信息:" + e.toString());
                postError(result, e);
            }
        });
    }
}
