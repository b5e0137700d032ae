/*
 * Asks the server to send a verification code to the phone number and maps the reply to success or
 * a Fault.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneSendVerifyCode;

public class PhoneSendVerifyCode extends AsyncFutureAdapter<Void, ApiPhoneSendVerifyCode.Response> {
    public PhoneSendVerifyCode(Context context, String phoneNumber) {
        super(new ApiPhoneSendVerifyCode(context, phoneNumber));
    }

    @Override
    public Void adapte(ApiPhoneSendVerifyCode.Response response) throws Exception {
        // Only status 200 counts as sent; any other status throws with the server's status and
        // message.
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
