/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the share-a-message command.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    /** A message for a chat (WXSceneSession) or the timeline (WXSceneTimeline). */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    /** WeChat's answer to a share. */
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
