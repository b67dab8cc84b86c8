// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
// The stand-in's splash ads have no zoom-out ("click eye") window, so it never calls this.
package com.bytedance.sdk.openadsdk;

public interface ISplashClickEyeListener {
    boolean isSupportSplashClickEye(boolean isSupport);

    void onSplashClickEyeAnimationFinish();

    void onSplashClickEyeAnimationStart();
}
