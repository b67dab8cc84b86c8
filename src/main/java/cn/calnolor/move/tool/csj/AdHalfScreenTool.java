/*
 * Preloads one full-screen video ad for the half_screen_codeid slot in the key_csj store and shows
 * it on demand, reporting load failures as status 4. setHalfScreen requests the ad, and its
 * callback stores it in mttFullVideoAd and wires interaction and download listeners. Finish, skip
 * and close map to 1, 2 and 5 for the single OnListener, and 1, 2 and 4 are also saved as
 * callback_status. startHalfScreen resets that value to 0, then either shows the stored ad or
 * reports 4 at once, and in both cases starts the next load. The mIsReload flag carries from
 * startHalfScreen into that load so its failure is not reported a second time.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;
import android.util.Log;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Static holder for one preloaded ad, requested with the half_screen_codeid slot; it also reports
 * failures of the loads asked for through setHalfScreen as status 4.
 */
public class AdHalfScreenTool {

    public interface OnListener {
        public void onClick(int status);//1播放完毕，2跳过广告，4加载失败，5广告关闭
    }

    private static boolean mIsLoaded = false;
    public static OnListener mListener;

    private static TTFullScreenVideoAd mttFullVideoAd;

    /**
     * It becomes true at the first onDownloadActive and goes back to false on onIdle. It only
     * records whether progress has been seen.
     */
    private static boolean mHasShowDownloadActive = false;

    /** Set by startHalfScreen for the load it starts by itself, whose failure is not reported. */
    private static boolean mIsReload = false;

    /**
     * Turns the SDK's video type number into a label used only in the load log. Values outside 0
     * to 3 fall to the default branch and keep the number, so type 7 logs as the unknown label
     * followed by type=7.
     */
    private static String getAdType(int type) {

        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;
            case 1:
                return "Playable全屏视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }

    public static TTFullScreenVideoAd setHalfScreen() {
        //step1:获取TTAdManager
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //申请必要的权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstance());
        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstance());
        // The flag is copied into a final local for the callback and cleared at once, so only this
        // one request counts as a reload, and a later direct call reports its failures again. For
        // example, startHalfScreen with no ad sets the flag, this call reads true, and a failure
        // of the load stays silent because 4 was already sent.
        final boolean reload = mIsReload;
        mIsReload = false;
        //step3:创建全屏视频广告请求参数AdSlot
        String codeid = SPUtils.Companion.getData("half_screen_codeid", "", "key_csj");
        AdSlot adSlot = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(codeid)
                .build();

        //step4:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed request writes status 4 before telling the listener, matching the order
                // used for 1 and 2. A reload that startHalfScreen began stays silent: its caller
                // already has its answer (the ad being shown, or 4 at once).
                if (reload) {
                    return;
                }
                setSp(4);
                if (mListener != null) {
                    mListener.onClick(4);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                SPUtils.Companion.logE("FullVideoAd loaded  广告类型：" + getAdType(ad.getFullVideoAdType()), "12345");
                // Storing the ad here is what lets the next startHalfScreen take its show branch.
                // A newer load result replaces an ad that has not been shown.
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
                        // Closing reports 5 without writing callback_status, so the stored value
                        // stays at 1 or 2 from the earlier event, or at 0 if neither came.
                        if (mListener != null) {
                            mListener.onClick(5);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("FullVideoAd 完成", "12345");
                        // The value is saved first so that a listener reading callback_status sees
                        // the new status.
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
                // Download events for the ad are only logged under the DML tag. None of them reach
                // OnListener or callback_status.
                mttFullVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==,fileName=" + fileName + ",appName=" + appName);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                mIsLoaded = true;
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

    public static void startHalfScreen(Activity context) {
        // The stored outcome is cleared before each attempt so that a value left by an earlier ad
        // is not taken for this one.
        SPUtils.Companion.putData("callback_status", 0, MyApp.Companion.getInstance().getPackageName());
        // Marks the setHalfScreen call made in either branch below, so a failure of that follow-up
        // load adds no further 4.
        mIsReload = true;
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // The ad is dropped after showing so it cannot be shown twice. The interaction
            // listener already attached to it still reports this show.
            mttFullVideoAd = null;
            setHalfScreen();
        } else {
            SPUtils.Companion.logE("请先加载广告", "12345");
            setHalfScreen();
            // The listener hears 4 at once, but setSp is not called, so callback_status stays 0
            // for this attempt.
            if (mListener != null) {
                mListener.onClick(4);
            }
        }
    }
}
