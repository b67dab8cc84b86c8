// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and the WeChat app behind it, which no
// registry here serves. A sign-in service: plain stand-in written from what wxapi/WXEntryActivity needs.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Sign-in with WeChat: the request names scope and state; the answer carries a one-time code and the state. */
public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
