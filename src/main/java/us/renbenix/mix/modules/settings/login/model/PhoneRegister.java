/*
 * Sends the phone registration request and maps the reply to success or a Fault.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneRegister;

public class PhoneRegister extends AsyncFutureAdapter<Void, ApiPhoneRegister.Response> {
    public PhoneRegister(Context context, String phoneNumber, String password) {
        super(new ApiPhoneRegister(context, phoneNumber, password));
    }

    @Override
    public Void adapte(ApiPhoneRegister.Response response) throws Exception {
        // Unlike email registration, a 200 reply stores no user info, so this call saves no local
        // user.
        if (response.status != 200){
            throw new Fault(response.status, response.message);

        }
        return null;
    }
}
