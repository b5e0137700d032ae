/*
 * Performs email registration; a 200 reply saves the returned user info as the local user.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiEmailRegister;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

public class EmailRegister extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;
    public EmailRegister(Context context, String email, String psw) {
        super(new ApiEmailRegister(context, email, psw));
        this.mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        // Other statuses throw a Fault and leave the stored user untouched.
        if(response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        // The saved user is built from response data alone, with nothing carried over from the
        // previous local user.
        User.Info info = response.data;
        User user = new User(mContext, info);
        user.save();
        return null;
    }
}
