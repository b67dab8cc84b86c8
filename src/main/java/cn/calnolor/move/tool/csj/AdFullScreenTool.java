/*
 * Loads one full-screen video ad for the full_screen_codeid slot, read from the key_csj preference
 * store, and keeps it in static fields until startFullScreen plays it. The load callback stores
 * the ad and attaches an interaction listener that turns finish, skip and close into 1, 2 and 5
 * for the single OnListener. Codes 1 and 2 are also written as callback_status in the preference
 * store named after the package. startFullScreen resets that value to 0 before each attempt and
 * then starts the next load.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class AdFullScreenTool {
    private static TTAdNative mTTAdNative;
    private static AdSlot adSlot;

    //是否已经显示下载进度条
    private static boolean mHasShowDownloadActive = false;

    public interface OnListener {
        public void onClick(int status);//1播放完毕，2跳过广告，5广告关闭
    }

    private static boolean mIsLoaded = false;
    /**
     * There is one listener slot for all callers, and setOnListener replaces it. While it is null,
     * outcomes are only logged and saved.
     */
    public static OnListener mListener;

    private static TTFullScreenVideoAd mttFullVideoAd;

    /**
     * Each call builds a new TTAdNative and AdSlot and starts a request. The method returns the
     * field as it stands at that moment, while the requested ad is stored later by
     * onFullScreenVideoAdLoad.
     */
    public static TTFullScreenVideoAd setFullScreen() {
        //step2:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstance());

        //step4:创建广告请求参数AdSlot
        String codeid = SPUtils.Companion.getData("full_screen_codeid", "", "key_csj");
        adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500, 500)
                .build();

        SPUtils.Companion.logE(codeid + "---------2", "12345");
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load is only logged. The listener hears nothing and mttFullVideoAd is
                // left as it was, so with no stored ad the next startFullScreen takes its else
                // branch.
                SPUtils.Companion.logE(code + message, "12345");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("FullVideoAd loaded  广告类型：", "12345");
                mttFullVideoAd = ad;
                mIsLoaded = false;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("FullVideoAd 显示", "12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("FullVideoAd bar click", "12345");
                    }

                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("FullVideoAd 关闭", "12345");
                        // Closing reports 5 but writes no callback_status, so the saved value
                        // stays at 1 or 2 from earlier, or at 0.
                        if (mListener != null) {
                            mListener.onClick(5);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成", "12345");
                        // The status is saved before the listener runs, so a listener that reads
                        // callback_status already sees 1.
                        setSp(1);
                        if (mListener != null) {
                            mListener.onClick(1);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("FullVideoAd 跳过", "12345");
                        setSp(2);
                        if (mListener != null) {
                            mListener.onClick(2);
                        }
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                mIsLoaded = true;
                SPUtils.Companion.logE("---------onFullScreenVideoCached", "12345");
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
        return mttFullVideoAd;
    }

    public static void setOnListener(OnListener l) {
        mListener = l;
    }

    private static void setSp(int status) {
        SPUtils.Companion.putData("callback_status", status, MyApp.Companion.getInstance().getPackageName());
    }

    public static void startFullScreen(Activity context) {
        // The stored outcome is reset so that a value left by an earlier show is not read as this
        // one's.
        SPUtils.Companion.putData("callback_status", 0, MyApp.Companion.getInstance().getPackageName());
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // The ad is dropped once shown so it cannot be shown twice, and setFullScreen rebuilds
            // the request objects for the next ad.
            mttFullVideoAd = null;
            mTTAdNative = null;
            adSlot = null;
            setFullScreen();
        } else {
            // With nothing loaded, nothing is shown and the listener is not called; only a new
            // load is started.
            SPUtils.Companion.logE("请先加载广告", "12345");
            setFullScreen();
        }
    }
}
