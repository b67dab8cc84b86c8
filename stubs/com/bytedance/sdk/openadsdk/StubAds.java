// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
// Shared by the stand-in: when a load is answered, the plain ad views, and the video "player".
// Setting: system property stub.ad.noad = "true" makes every load answer onError (no ad).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class StubAds {

    static final String NO_AD_PROPERTY = "stub.ad.noad";
    static final int NO_AD_CODE = -1;
    /** How long the stand-in's video ads "play" before they count as complete. */
    static final long VIDEO_MILLIS = 3000;

    private StubAds() {
    }

    /** Runs r on the main thread, later, as the SDK answers its listeners. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, millis);
    }

    /** Why a load gets no ad, or null when it gets one. */
    static String noAdReason(AdSlot slot) {
        if ("true".equals(System.getProperty(NO_AD_PROPERTY))) {
            return "no ad (" + NO_AD_PROPERTY + "=true)";
        }
        if (!TTAdSdk.isInitSuccess()) {
            return "sdk not initialised";
        }
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            return "empty code id";
        }
        return null;
    }

    static int px(Context context, float dp) {
        return dp > 0 ? (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f)
                : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** A plain ad: a solid block with the label 广告 in its middle. */
    static FrameLayout adView(Context context, int background, int widthPx, int heightPx) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        view.setBackgroundColor(background);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(16);
        label.setTextColor(Color.luminance(background) > 0.5f ? Color.BLACK : Color.WHITE);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    /** A small button in the ad's top-right corner. */
    static TextView cornerButton(FrameLayout ad, String text) {
        TextView button = new TextView(ad.getContext());
        button.setText(text);
        button.setTextSize(14);
        button.setPadding(24, 8, 24, 8);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x99000000);
        ad.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return button;
    }

    /** What a video ad reports while it plays. */
    interface Player {
        void onShow();

        void onBarClick();

        void onComplete();

        void onSkip();

        void onClose();
    }

    /**
     * Plays a video ad full screen over the activity: shown, then after VIDEO_MILLIS complete and
     * closed; its 跳过 button skips and closes it sooner; a tap on the ad is a bar click.
     */
    static void play(Activity activity, Player player) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout ad = adView(activity, 0xFF37474F, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView skip = cornerButton(ad, "跳过");
        dialog.setContentView(ad);
        dialog.setCancelable(false);
        boolean[] over = {false};
        Runnable complete = () -> {
            if (over[0]) return;
            over[0] = true;
            player.onComplete();
            dialog.dismiss();
            player.onClose();
        };
        skip.setOnClickListener(v -> {
            if (over[0]) return;
            over[0] = true;
            player.onSkip();
            dialog.dismiss();
            player.onClose();
        });
        ad.setOnClickListener(v -> player.onBarClick());
        dialog.show();
        post(player::onShow);
        postDelayed(complete, VIDEO_MILLIS);
    }
}
