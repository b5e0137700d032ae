/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the sign-in command.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    /** WeChat's answer to a sign-in; code is exchanged for a token by the app's server. */
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
