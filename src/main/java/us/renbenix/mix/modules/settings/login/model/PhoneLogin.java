/*
 * Performs phone-number login and, on a 200 reply, saves the returned user info as the local user.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneLogin;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

/**
 * 登入请求返回的结果
 */
public class PhoneLogin extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;
    /**
     * Like ApiEmailLogin, this API object takes the Context last, after the phone number and
     * password.
     */
    public PhoneLogin(Context context, String phoneNumber, String password) {
        super(new ApiPhoneLogin(phoneNumber, password, context));
        this.mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if(response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        // The payload replaces the stored user wholesale; nothing from an earlier login is kept.
        User.Info info = response.data;
        User user = new User(mContext, info);
        user.save();
        return null;
    }
}
