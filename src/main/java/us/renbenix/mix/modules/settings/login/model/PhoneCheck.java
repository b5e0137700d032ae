/*
 * Wraps the phone-number check request; the reply either passes or becomes a Fault with the
 * server's status and message.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneCheck;

public class PhoneCheck extends AsyncFutureAdapter<Void, ApiPhoneCheck.Response> {
    public PhoneCheck(Context context, String phoneNumber) {
        super(new ApiPhoneCheck(context, phoneNumber));
    }

    /**
     * Returns null on success because the check yields no payload, and it stores nothing locally.
     */
    @Override
    public Void adapte(ApiPhoneCheck.Response response) throws Exception {
        //状态为200或10536时视为通过;否则，抛出错误
        if (response.status != 200 && response.status != 10536) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
