// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

/** One reason a user may give for not wanting an ad. */
public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
