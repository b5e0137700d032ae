/*
 * Sends the phone password-recovery request and reports only whether the server answered 200.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneFindPassword;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

public class PhoneFindPassword extends AsyncFutureAdapter<Void, UserInfoResponse> {
    public PhoneFindPassword(Context context, String phoneNumber) {
        super(new ApiPhoneFindPassword(context, phoneNumber));
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        // Although the reply type carries user info, it is neither read nor saved; non-200
        // statuses throw a Fault.
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
