// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and the WeChat app behind it, which no
// registry here serves. A sign-in service: plain stand-in written from what wxapi/WXEntryActivity needs.
// Setting: system property stub.wechat.account = the WeChat account signed in on this phone.
// Unset, WeChat is not installed. Set, an auth request is answered as WeChat does: it starts the
// app's <package>.wxapi.WXEntryActivity with a SendAuth answer whose code comes from
// backend.WeChat.issueCode(account), which the back-end stand-in trades for that account's login.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static final String ACCOUNT_PROPERTY = "stub.wechat.account";

    private static final String EXTRA_CODE = "stub_wechat_code";
    private static final String EXTRA_STATE = "stub_wechat_state";

    /**
     * The appId is ignored here and in registerApp, unlike the WeChat SDK, which registers the app
     * under that id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WechatApi(context.getApplicationContext());
    }

    private static String account() {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        return account == null || account.trim().isEmpty() ? null : account.trim();
    }

    private static class WechatApi implements IWXAPI {
        private final Context context;
        private boolean registered;

        WechatApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = isWXAppInstalled();
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            return account() != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String account = account();
            if (account == null || !registered || !(req instanceof SendAuth.Req)) return false;
            // WeChat answers by opening the requesting app's entry screen.
            Intent answer = new Intent()
                    .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_CODE, backend.WeChat.issueCode(account))
                    .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_CODE)) return false;
            SendAuth.Resp resp = new SendAuth.Resp();
            // Every answer here is a grant, while WeChat also reports a cancel or a denial through
            // other errCode values.
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
