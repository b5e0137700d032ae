/*
 * Sends a phone-binding request, with or without a verification code depending on the constructor,
 * and maps the reply to success or a Fault.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneBind;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

public class PhoneBind extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;
    public PhoneBind(Context context, String phoneNumber) {
        super(new ApiPhoneBind(context, phoneNumber));
        this.mContext = context;
    }

    public PhoneBind(Context context, String phoneNumber, String verifyCode) {
        super(new ApiPhoneBind(context, phoneNumber, verifyCode));
        this.mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        // Unlike the email flows, a successful reply is not written to the stored user; only the
        // status is checked.
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
         return null;
    }
}
