// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which no registry here serves.
// Analytics collection is outside this app's jobs: set-up calls are accepted and nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * An empty body here, unlike Umeng's init, which starts its SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
