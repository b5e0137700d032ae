/*
 * Runs the email-binding request and, on success, records the bound email on the locally stored
 * user.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiEmailBind;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

public class EmailBind extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;
    public EmailBind(Context context, String email, String psw) {
        super(new ApiEmailBind(context, email, psw));
        this.mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        // Any status other than 200 becomes a Fault carrying the server's status and message, so
        // no local state changes.
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        // Only the email is copied into the loaded user; all other stored fields are saved back
        // unchanged.
        User user = User.create(mContext);
        User.Info info = user.getInfo();
        info.email = response.data.email;
        user.save();
        return null;
    }
}
