package us.renbenix.mix.modules.settings.login.user;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.modules.settings.login.model.BaseResponse;
import us.renbenix.mix.modules.settings.login.model.User;

/**
 * A user answer of the account server: {"status", "message", "data": {userId, token, ...}}. data
 * stays null when it is not an object; a non-empty loginSource ("email", "mobile", "facebook")
 * becomes data.loginmode.
 */
public class UserInfoResponse extends BaseResponse<User.Info> {

    public UserInfoResponse(String json, String loginSource) throws JSONException {
        JSONObject object = new JSONObject(json);
        status = object.getInt("status");
        message = object.optString("message", null);
        JSONObject info = object.optJSONObject("data");
        if (info != null) {
            data = new Gson().fromJson(info.toString(), User.Info.class);
            if (!TextUtils.isEmpty(loginSource)) {
                data.loginmode = loginSource;
            }
        }
    }
}
