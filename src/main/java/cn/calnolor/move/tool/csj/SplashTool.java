/*
 * Shows an open-screen ad on a launch activity and moves on to MainActivity once the ad fails,
 * times out, counts down or is skipped through the custom button. loadSplashAd sizes the slot to
 * the full screen width and four fifths of its height, then loads with a 5000 ms timeout.
 * onSplashAdLoad starts an 8000 ms fallback timer, puts the splash view into the container, and
 * replaces the SDK countdown with a "跳过" label driven by a 5000 ms timer. The load error, the load
 * timeout, the button and both timers all call goToMainActivity, which does nothing once the
 * activity is finishing, so these paths leave the page at most once. The click-eye listener hands
 * the ad, its container and the decor view to SplashClickEyeManager, which runs the shrinking
 * animation and keeps its state until cleared.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnolor.move.R;
import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.tool.SPUtils;
import cn.calnolor.move.view.MainActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class SplashTool {
    public static boolean isGo = false;
    /**
     * Passed as the from-click-eye flag to both listener classes.
     */
    private static boolean mIsSplashClickEye = false;
    /**
     * Used as the SDK load timeout, as the length of the custom countdown, and as the base of the
     * fallback timer (5000 + 3000 = 8000 ms).
     */
    private static final  int AD_TIME_OUT = 5000;

    /**
     * 跳转到主页面
     */
    private static void goToMainActivity(Activity activity) {
        // Navigation happens only when isConsentGiven() returns false, and only once: skip, the
        // countdown and the fallback timer all end here, and after the first the page is finishing.
        if (!MyApp.Companion.getInstance().getConsentGiven() && !activity.isFinishing()) {
            // Finishing after the start takes the splash page off the back stack.
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    /**
     * 开屏广告的交互回调，记录点击、展示、跳过和倒计时结束
     */
    public static class SplashAdInteractionListener implements TTSplashAd.AdInteractionListener {
        private Activity activity;
        public WeakReference<Activity> mContextRef;
        private boolean mIsSplashClickEye = false;
        private ViewGroup mSplashContainer;

        public SplashAdInteractionListener(Activity activity, boolean isFromSplashClickEye, ViewGroup splashContainer) {
            this.activity = activity;
            mContextRef = new WeakReference<Activity>(activity);
            this.mIsSplashClickEye = isFromSplashClickEye;
            mSplashContainer = splashContainer;
        }

        @Override
        public void onAdClicked(View view, int type) {
            SPUtils.Companion.logE("开屏广告点击","12345");
        }

        @Override
        public void onAdShow(View view, int type) {
            SPUtils.Companion.logE("开屏广告展示","12345");
        }

        @Override
        public void onAdSkip() {
            SPUtils.Companion.logE("开屏广告跳过","12345");
            // This resolves to the nested no-op goToMainActivity, so SDK skip and time-over events
            // only log; the timers and the custom button are what leave the page.
            goToMainActivity(activity);
        }

        @Override
        public void onAdTimeOver() {
            SPUtils.Companion.logE("开屏广告倒计时结束","12345");
            goToMainActivity(activity);
        }

        private void showToast(Context context, String msg) {
            if (context != null && TextUtils.isEmpty(msg)) {
                return;
            }
        }

        // 不做任何处理；遮蔽外部的 SplashTool.goToMainActivity
        private void goToMainActivity(Activity activity) {
        }
    }


    /**
     * 初始化热启动需要的数据，若不需要使用热启动功能可以不调用此方法
     */
    private static void initSplashClickEyeData(TTSplashAd ad, View splashContainer, FrameLayout ll_ad, Activity activity) {
        // Without an ad or a container there is nothing to animate, so no listener is set.
        if (ad == null || splashContainer == null) {
            return;
        }
        ad.setSplashClickEyeListener(new SplashClickEyeListener(activity, ad, ll_ad, mIsSplashClickEye));
        // The manager keeps the ad, its container and the decor view until
        // onSplashClickEyeAnimationFinish clears them.
        SplashClickEyeManager.getInstance().setSplashInfo(ad, splashContainer, activity.getWindow().getDecorView());
    }

    /**
     * 点睛开屏的回调监听
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {

        private SoftReference<Activity> mActivity;
        private TTSplashAd mSplashAd;
        private View mSplashContainer;
        private boolean mIsFromSplashClickEye = false;

        public SplashClickEyeListener(Activity activity, TTSplashAd splashAd, View splashContainer, boolean isFromSplashClickEye) {
            mActivity = new SoftReference<>(activity);
            mSplashAd = splashAd;
            mSplashContainer = splashContainer;
            mIsFromSplashClickEye = isFromSplashClickEye;
        }

        /**
         * 判断开屏是否是热启动开屏
         */
        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            // Records the SDK's answer in the manager, where onSplashClickEyeAnimationFinish reads
            // it back.
            SplashClickEyeManager.getInstance().setSupportSplashClickEye(isSupport);
            //此处不做页面跳转，在onSplashClickEyeAnimationFinish再做跳转
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            SplashClickEyeManager instance = SplashClickEyeManager.getInstance();
            boolean mIsSupportSplashClickEye = instance.isSupportSplashClickEye();
            // The activity is finished only when the splash came from click-eye and the SDK
            // supports it; the manager's static data is cleared in every case.
            if (mIsFromSplashClickEye && mIsSupportSplashClickEye) {
                finishActivity();
            }
            instance.clearSplashStaticData();
        }

        /**
         * 点睛动画开始前调用
         */
        @Override
        public void onSplashClickEyeAnimationStart() {
            if (mIsFromSplashClickEye) {
                startSplashAnimationStart();
            }
        }

        private void finishActivity() {
            if (mActivity.get() == null) return;
            mActivity.get().finish();
        }

        private void startSplashAnimationStart() {
            // Any reference that is gone ends the animation before it starts.
            if (mActivity.get() == null || mSplashAd == null || mSplashContainer == null) {
                return;
            }
            SplashClickEyeManager instance = SplashClickEyeManager.getInstance();
            // The activity's content view is passed as both the second and the third argument.
            ViewGroup content = mActivity.get().findViewById(android.R.id.content);
            instance.startSplashClickEyeAnimation(mSplashContainer, content,
                    content, new SplashClickEyeManager.AnimationCallBack() {
                        @Override
                        public void animationStart(int animationTime) {

                        }

                        @Override
                        public void animationEnd() {
                            if (mSplashAd != null) {
                                // When the animation ends, its end is reported back to the ad.
                                mSplashAd.splashClickEyeAnimationFinish();
                            }
                        }
                    });
        }
    }


    /**
     * 加载开屏广告
     *
     * @param mSplashContainer 开屏广告的容器
     */
    public static void loadSplashAd(Activity activity, LinearLayout ll_ad, FrameLayout mSplashContainer, FrameLayout ll_jump, View ll_skip) {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstance());
        MyApp app = MyApp.Companion.getInstance();
        // Reset before each load so support reported for an earlier splash does not carry over.
        SplashClickEyeManager.getInstance().setSupportSplashClickEye(false);
        float width;
        float height;
        int realWidth;
        int realHeight;
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        // Dp sizes go to the express view and pixel sizes to the image; for a 2400 px screen at
        // density 3, height is 800 dp * 4/5 = 640 dp and realHeight is (int)(2400 * 4 / 5f) =
        // 1920.
        width = UIUtils.getScreenWidthDp(app);
        realWidth = UIUtils.getScreenWidthInPx(app);
        int h = UIUtils.getScreenHeight(app);
        height = UIUtils.px2dip(app, h) * 4.0F / 5.0F;
        realHeight = (int) (h * 4 / 5f);

        //创建广告请求参数AdSlot

        AdSlot adSlot = null;
        // An empty default is used when no splash code id is stored.
        String codeId = SPUtils.Companion.getData("splash_codeid", "", "key_csj");
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setExpressViewAcceptedSize(width, height)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(realWidth, realHeight)
                .build();
        // ll_jump is passed as the listener's container.
        TTSplashAd.AdInteractionListener interactionListener = new SplashAdInteractionListener(activity, mIsSplashClickEye, ll_jump);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("================onError","12345");
                goToMainActivity(activity);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                SPUtils.Companion.logE("================onSplashAdLoad","12345");
                // A null ad returns without starting any timer or navigating.
                if (splashAd == null) {
                    return;
                }
                // The fallback timer runs 3000 ms past the custom countdown and navigates if
                // nothing has already finished the page.
                startTime(activity, AD_TIME_OUT + 3000);
                //获取SplashView
                View splashView = splashAd.getSplashView();
                if (splashView != null && mSplashContainer != null && !activity.isFinishing()) {
                    ll_ad.setVisibility(View.VISIBLE);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // ll_skip is hidden only inside this check, so it must be non-null whenever
                    // ll_jump is.
                    if (ll_jump != null) {
                        ll_jump.setVisibility(View.GONE);
                        ll_skip.setVisibility(View.GONE);
                    }
                    // Clearing first leaves exactly one splash view in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(splashView);
                } else {
                    // A missing view, a missing container or a finishing activity sends the user
                    // straight on.
                    goToMainActivity(activity);
                }

                //可选：使用自定义倒计时布局并关闭SDK自带的倒计时逻辑
                if (splashAd != null) {
                    useCustomCountdownButton(activity, splashAd, mSplashContainer);
                }

                // Attached last, after the view is in place and the countdown is set up.
                splashAd.setSplashInteractionListener(interactionListener);
            }

            @Override
            public void onTimeout() {
                SPUtils.Companion.logE("================onTimeout","12345");
                goToMainActivity(activity);
            }
        }, AD_TIME_OUT);

    }


    /**
     * 自定义开屏广告的倒计时跳过按钮
     */
    private static void useCustomCountdownButton(Activity activity, TTSplashAd splashAd, FrameLayout mSplashContainer) {
        //关闭sdk自带的倒计时逻辑
        splashAd.setNotAllowSdkCountdown();
        TextView view = new TextView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Top-right placement, with margins and padding in scaled pixels from sp2px.
        params.gravity = Gravity.END | Gravity.TOP;//右上角
        params.topMargin = sp2px(45, activity);
        params.rightMargin = sp2px(20, activity);
        int paddingH = sp2px(20, activity);
        int paddingV = sp2px(4, activity);
        view.setPadding(paddingH, paddingV, paddingH, paddingV);
        view.setTextColor(activity.getResources().getColor(R.color.color_ffffff));
        view.setTextSize(14);
        view.setText("跳过");
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.splash_bker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label leaves at once, without waiting for the countdown.
                goToMainActivity(activity);
            }
        });
        if (mSplashContainer != null) {
            mSplashContainer.addView(view);
        }
        // Starts the 5000 ms countdown that rewrites this label every second.
        startTime(activity, view);
    }

    public static int sp2px(int dp, Activity activity) {
        // Scales by scaledDensity and rounds to nearest; at 3.0, sp2px(45) is (int)(135 + 0.5) =
        // 135.
        return (int) (activity.getResources().getDisplayMetrics().scaledDensity * dp + 0.5F);
    }

    public static void startTime(Activity activity, TextView view) {
        CountDownTimer timer = new CountDownTimer(AD_TIME_OUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int millisLeft = (int) millisUntilFinished;
                int th = millisLeft / 1000;
                // Integer division gives 0 only on a tick with less than one second left; when the
                // ticks come exactly on time there is none, and onFinish leaves the page instead.
                if (th == 0) {
                    goToMainActivity(activity);
                } else {

                    // A tick with 4998 ms left gives th = 4 and shows "跳过(4s)".
                    view.setText("跳过" + "(" + th + "s" + ")");
                }
            }

            @Override
            public void onFinish() {
                goToMainActivity(activity);
            }
        };
        timer.start();
    }

    /**
     * Private overload with no label; it only navigates on the last tick or at the end, with no
     * view to update.
     */
    private static void startTime(Activity activity, int millisInFuture) {
        // Called with 8000 ms from onSplashAdLoad, so it fires after the 5000 ms label countdown
        // unless the page is already finishing.
        CountDownTimer time = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int millisLeft = (int) millisUntilFinished;
                int th = millisLeft / 1000;
                if (th == 0) {
                    goToMainActivity(activity);
                }
            }

            @Override
            public void onFinish() {
                // At the end of the fallback period this navigates, unless an earlier path already
                // finished the activity.
                goToMainActivity(activity);
            }
        };
        time.start();
    }
}
