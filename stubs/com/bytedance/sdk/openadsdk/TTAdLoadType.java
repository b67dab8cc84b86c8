// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

/** Why an ad is loaded; the app loads each ad to show it. */
public enum TTAdLoadType {
    LOAD
}
