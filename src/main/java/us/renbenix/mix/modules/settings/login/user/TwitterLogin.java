/*
 * Twitter sign-in that, when get is called, starts the inherited WebviewLogin web-view flow with
 * source "twitter"; the result argument is not used.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;

public class TwitterLogin extends WebviewLogin {
    public static String LOGIN_SOURCE = "twitter";

    public TwitterLogin(Context context) {
        super(context);
    }

    @Override
    public void get(AsyncResult result) {
        super.startWebViewLogin(LOGIN_SOURCE);
    }

}
