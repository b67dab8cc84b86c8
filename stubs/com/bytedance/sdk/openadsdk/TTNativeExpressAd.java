// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

/**
 * A banner, feed or draw ad drawn by the SDK ("express"): render() makes its view, a solid block
 * of the asked size, and reports it; the view reports itself shown once it is on screen, a tap
 * on it is a click, and its × corner opens the dislike choices.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** 2: a tap opens a page (the stand-in's ads never download an app, which would be 4). */
    private static final int INTERACTION_PAGE = 2;

    private final Context context;
    private final AdSlot slot;
    private final int color;
    /**
     * Fixed choices here; the SDK's come with each ad.
     */
    private final DislikeInfo dislikeInfo = new DislikeInfo(Arrays.asList(
            new FilterWord("不感兴趣"), new FilterWord("看过了"), new FilterWord("内容质量差")),
            new PersonalizationPrompt());
    private FrameLayout view;
    private boolean shown;
    private ExpressAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;
    private int slideIntervalMillis;

    TTNativeExpressAd(Context context, AdSlot slot, int color) {
        this.context = context;
        this.slot = slot;
        this.color = color;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        View adView = getExpressAdView();
        StubAds.post(() -> {
            if (listener != null) {
                // Reports the asked dp size, 0 included; the SDK reports the rendered size.
                listener.onRenderSuccess(adView, slot.expressWidthDp, slot.expressHeightDp);
            }
        });
    }

    public View getExpressAdView() {
        if (view != null) return view;
        view = StubAds.adView(context, color, StubAds.px(context, slot.expressWidthDp),
                StubAds.px(context, slot.expressHeightDp));
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, INTERACTION_PAGE);
        });
        StubAds.cornerButton(view, "×").setOnClickListener(v -> showDislike());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Counts as shown on attach; the SDK waits until it is visible.
                if (shown) return;
                shown = true;
                StubAds.post(() -> {
                    if (listener != null) listener.onAdShow(v, INTERACTION_PAGE);
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public int getInteractionType() {
        return INTERACTION_PAGE;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    /** The app's own dislike dialog, shown instead of the SDK's popup. */
    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    /** The stand-in serves one creative per ad, so a banner has nothing to rotate to. */
    public void setSlideIntervalTime(int millis) {
        slideIntervalMillis = millis;
    }

    private void showDislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        if (dislikeActivity == null || dislikeCallback == null) return;
        String[] words = new String[dislikeInfo.getFilterWords().size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = dislikeInfo.getFilterWords().get(i).getName();
        }
        new AlertDialog.Builder(dislikeActivity)
                .setItems(words, (d, which) -> dislikeCallback.onSelected(which, words[which], false))
                .setOnCancelListener(d -> dislikeCallback.onCancel())
                .show();
        dislikeCallback.onShow();
    }
}
