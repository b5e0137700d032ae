/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): single sign-on through the Weibo app. No
 * sign-in is ever started here, so a result handed on finds nothing to answer.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Takes the activity result of a sign-in. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
