/*
 * Wraps the email-check request and turns its reply into a pass or a Fault.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiEmailCheck;

/**
 * 邮箱验证的结果类
 */
public class EmailCheck extends AsyncFutureAdapter<Void, ApiEmailCheck.Response> {
    public EmailCheck(Context context, String eamil) {
        super(new ApiEmailCheck(context, eamil));
    }

    /**
     * Returns null on success since there is no payload; a rejected address surfaces as the thrown
     * Fault with the server's status and message.
     */
    @Override
    public Void adapte(ApiEmailCheck.Response response) throws Exception {
        //状态为200或10521时视为通过;否则，抛出错误
        if (response.status != 200 && response.status != 10521) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
