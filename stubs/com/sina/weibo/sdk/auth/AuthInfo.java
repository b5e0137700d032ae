/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the app's key, redirect page and scope for a
 * sign-in, which never starts here.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
