// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and the WeChat app behind it, which no
// registry here serves. A sign-in service: plain stand-in written from what wxapi/WXEntryActivity needs.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request; errCode ErrCode.ERR_OK when it was granted. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
