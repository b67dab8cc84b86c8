// Stand-in for the ad network's SDK (Pangle/穿山甲, com.bytedance.sdk.openadsdk), which no registry
// here serves. Plain stand-in written from this app's calls only.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A splash ad: a full-screen view that reports itself shown once on screen; unless the app runs
 * its own countdown (setNotAllowSdkCountdown), it has a 跳过 button and ends by itself after
 * COUNTDOWN_MILLIS.
 */
public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private static final int SPLASH_COLOR = 0xFFA5D6A7;
    private static final long COUNTDOWN_MILLIS = 5000;
    /** 2: a tap opens a page. */
    private static final int INTERACTION_PAGE = 2;

    private final Context context;
    private FrameLayout view;
    private TextView skip;
    private boolean sdkCountdown = true;
    private boolean shown;
    private boolean over;
    private AdInteractionListener listener;
    private ISplashClickEyeListener clickEyeListener;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public View getSplashView() {
        if (view != null) return view;
        view = StubAds.adView(context, SPLASH_COLOR, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, INTERACTION_PAGE);
        });
        skip = StubAds.cornerButton(view, "跳过");
        skip.setOnClickListener(v -> end(false));
        skip.setVisibility(sdkCountdown ? View.VISIBLE : View.GONE);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) return;
                shown = true;
                StubAds.post(() -> {
                    if (listener != null) listener.onAdShow(v, INTERACTION_PAGE);
                    if (sdkCountdown) StubAds.postDelayed(() -> end(true), COUNTDOWN_MILLIS);
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    /** The app counts down and leaves by itself: no 跳过 button, no time-over. */
    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
        if (skip != null) skip.setVisibility(View.GONE);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setSplashClickEyeListener(ISplashClickEyeListener listener) {
        clickEyeListener = listener;
    }

    /** The app's zoom-out animation is over; the stand-in has nothing to play there: the view goes. */
    public void splashClickEyeAnimationFinish() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void end(boolean timeOver) {
        if (over) return;
        over = true;
        if (listener == null) return;
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }
}
