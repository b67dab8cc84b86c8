// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and the WeChat app behind it, which no
// registry here serves. A sign-in service: plain stand-in written from what wxapi/WXEntryActivity needs.
package com.tencent.mm.opensdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {
}
