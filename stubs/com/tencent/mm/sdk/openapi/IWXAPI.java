/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's link to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Registers the app id with WeChat; false when WeChat can't be reached. */
    boolean registerApp(String appId);

    /** Hands the request to WeChat; false when it wasn't delivered. */
    boolean sendReq(BaseReq req);

    /** Passes a response that WeChat put in intent to handler; false when intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
