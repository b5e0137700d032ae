/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): receivers of what Weibo hands back.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    /** Gets Weibo's answer to a share. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
