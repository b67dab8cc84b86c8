// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

/** What a load asks for: the slot's code id, how many ads, and their size. */
public class AdSlot {

    String codeId;
    int adCount = 1;
    /** Size of express ad views in dp; 0 = as large as their parent. */
    float expressWidthDp;
    float expressHeightDp;
    int imageWidthPx;
    int imageHeightPx;
    TTAdLoadType loadType;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidthDp = widthDp;
            slot.expressHeightDp = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            slot.imageWidthPx = widthPx;
            slot.imageHeightPx = heightPx;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            slot.loadType = type;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
