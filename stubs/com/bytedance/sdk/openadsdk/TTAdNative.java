// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
// Each load answers its listener later on the main thread: an ad, or onError when
// StubAds.noAdReason gives a reason (system property stub.ad.noad=true, SDK not initialised,
// empty code id).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    private static final int BANNER_COLOR = 0xFFFFCC80;
    private static final int FEED_COLOR = 0xFF90CAF9;
    private static final int DRAW_COLOR = 0xFF263238;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        StubAds.post(() -> {
            String noAd = StubAds.noAdReason(slot);
            if (noAd != null) {
                // Every failure gives -1 here; the SDK reports a distinct code for each cause.
                listener.onError(StubAds.NO_AD_CODE, noAd);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        StubAds.post(() -> {
            String noAd = StubAds.noAdReason(slot);
            if (noAd != null) {
                listener.onError(StubAds.NO_AD_CODE, noAd);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, BANNER_COLOR);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, FEED_COLOR);
    }

    /** Draw ads: full-page video ads, one per page of a vertical feed. */
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, DRAW_COLOR);
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, int color) {
        StubAds.post(() -> {
            String noAd = StubAds.noAdReason(slot);
            if (noAd != null) {
                listener.onError(StubAds.NO_AD_CODE, noAd);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, slot, color));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** Answers at once, so well within timeoutMillis: onTimeout is never needed. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        StubAds.post(() -> {
            String noAd = StubAds.noAdReason(slot);
            if (noAd != null) {
                listener.onError(StubAds.NO_AD_CODE, noAd);
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }
}
