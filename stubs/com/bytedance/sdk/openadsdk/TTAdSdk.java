// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
// init succeeds for any non-empty app id; until it has, every load answers onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean initSuccess;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        StubAds.post(() -> {
            if (config.appId == null || config.appId.isEmpty()) {
                initSuccess = false;
                callback.fail(StubAds.NO_AD_CODE, "empty app id");
                return;
            }
            initSuccess = true;
            if (config.debug) {
                Log.d("TTAdSdk", "init app id " + config.appId);
            }
            callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
