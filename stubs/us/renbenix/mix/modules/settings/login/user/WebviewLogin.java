/*
 * Stand-in for the web sign-in (a third-party sign-in page in a WebView), which is a sign-in
 * service that is not rebuilt here: a sign-in started through it never completes.
 */
package us.renbenix.mix.modules.settings.login.user;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncResult;

public class WebviewLogin {
    protected final Context mContext;

    public WebviewLogin(Context context) {
        mContext = context;
    }

    public void get(AsyncResult result) {
    }

    protected void startWebViewLogin(String source) {
        GLogger.i("WebviewLogin", "web sign-in is not available: " + source);
    }
}
