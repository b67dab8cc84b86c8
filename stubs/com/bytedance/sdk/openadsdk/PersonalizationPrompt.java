// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

/** The "why am I seeing this ad" entry of an ad's dislike choices. */
public class PersonalizationPrompt {
}
