// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and the WeChat app behind it, which no
// registry here serves. A sign-in service: plain stand-in written from what wxapi/WXEntryActivity needs.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** The app's handle on WeChat, from WXAPIFactory.createWXAPI. */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when WeChat is missing or the app is not registered. */
    boolean sendReq(BaseReq req);

    /** Delivers WeChat's answer carried by the intent to the handler; false if the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
