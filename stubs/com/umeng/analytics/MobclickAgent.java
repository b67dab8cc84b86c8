// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry here
// serves. Analytics collection is outside this app's jobs: the page mode is accepted and nothing is sent.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode { AUTO }

    /**
     * Ignored in this stub, unlike Umeng, which sets its page collection mode from it.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }
}
