/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the outcome of a sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** values holds access_token, uid, expires_in... */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
