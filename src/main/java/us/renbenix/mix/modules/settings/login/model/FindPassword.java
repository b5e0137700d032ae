/*
 * Sends the email password-recovery request and maps its reply to success or a Fault; no local
 * user data is read or changed.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiFindPassword;

public class FindPassword extends AsyncFutureAdapter<Void, ApiFindPassword.Response> {
    public FindPassword(Context context, String email) {
        super(new ApiFindPassword(context, email));
    }

    @Override
    public Void adapte(ApiFindPassword.Response response) throws Exception {
        // Only status 200 counts as success; anything else throws with the server's status and
        // message.
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}
