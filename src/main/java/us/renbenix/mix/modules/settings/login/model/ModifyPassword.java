/*
 * Runs the password-change request and yields the new token from the reply as its result.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiModifyPassword;

public class ModifyPassword extends AsyncFutureAdapter<String, ApiModifyPassword.Response> {
    public ModifyPassword(Context context, String password, String uid, String oldToken) {
        super(new ApiModifyPassword(context, password, uid, oldToken));
    }

    @Override
    public String adapte(ApiModifyPassword.Response response) throws Exception {
        if (response.status != 200){
            throw new Fault(response.status, response.message);
        }
        // On a 200 reply the new token is returned but not written to the stored user; the reply
        // must include data.
        return response.data.token;
    }
}
