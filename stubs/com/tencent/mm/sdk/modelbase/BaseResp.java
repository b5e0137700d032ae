/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): a response WeChat sends back.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** Result codes of a response, WeChat's values. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The command this answers (1 sign-in, 2 message). */
    public abstract int getType();
}
