/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): the app's link to Weibo.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    /** API level of the installed Weibo app, -1 without one. */
    int getWeiboAppSupportAPI();

    boolean registerApp();

    /** Posts through the Weibo app; false when not sent. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Posts through the app or the web with token; failures reach listener. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                        String token, WeiboAuthListener listener);

    /** Passes Weibo's answer in intent to handler; false when intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
