/*
 * Loads one template feed ad into a FrameLayout and shows or hides a companion view next to it.
 * Each setFeedRecycler overload creates a native loader for the activity and calls loadListAd,
 * which hides the companion view, sizes the request and loads asynchronously. On load, the
 * companion view is shown, the first ad is stored, listeners are bound and rendering starts, with
 * startTime recording when. A render success puts the ad view in the container, while a render
 * failure or load error hides the companion view again. The static fields are shared by every
 * call.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.calnolor.move.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class FeedTool {

    /**
     * Nothing in this class clears the flag once it is set. The downloading log is therefore
     * written only for the first active-download callback while the class stays loaded.
     */
    private static boolean mHasShowDownloadActive = false;

    private static TTNativeExpressAd mTTAd;
    /**
     * Milliseconds at which render() was last called; onRenderFail logs the time elapsed since
     * then.
     */
    private static long startTime = 0;

    /**
     * 绑定listener
     */
    private static void bindAdListener(TTNativeExpressAd ad, FrameLayout ll, Activity activity, View splashLayout) {

        // This method does not render. The caller starts render() after it returns, so these
        // listeners are already in place when render callbacks arrive.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                SPUtils.Companion.logE("广告被点击", "12345");
            }

            @Override
            public void onAdShow(View view, int type) {
                SPUtils.Companion.logE("广告展示", "12345");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                long renderFailTime = System.currentTimeMillis();
                // Elapsed render time in ms; for example, a failure 850 ms after startTime logs
                // 850.
                SPUtils.Companion.logE("render fail:" + (renderFailTime - startTime), "12345");
                // No ad to show, so the companion view is hidden again.
                splashLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                SPUtils.Companion.logE("渲染成功", "12345");

                // Replaces any earlier feed view, so the container holds just this ad.
                ll.removeAllViews();
                ll.addView(view);
            }
        });

        // Passing false selects the SDK's default dislike popup, so the custom DislikeDialog
        // branch is not reached from this class.
        bindDislike(ad, false, ll, activity);

        //可选，下载监听设置（4: 下载类广告）
        if (ad.getInteractionType() != 4) {
            // Only download-type ads get the listener below, and its finish and install callbacks
            // do nothing.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SPUtils.Companion.logE("点击开始下载", "12345");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    SPUtils.Companion.logE("下载中，点击暂停", "12345");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载暂停，点击继续", "12345");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载失败，点击重新下载", "12345");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * dislike 设置
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle, FrameLayout bannerLayout, Activity activity) {
        // Two dislike styles, both with logging. The custom dialog needs at least one filter word;
        // otherwise nothing is attached and the method returns. In either style, a chosen reason
        // clears the container.
        if (customStyle) {
            //使用自定义样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    SPUtils.Companion.logE("点击 " + filterWord.getName(), "12345");
                    //用户选择不喜欢原因后，移除广告展示
                    bannerLayout.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                    SPUtils.Companion.logE("点击了为什么看到此广告", "12345");
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }

        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                SPUtils.Companion.logE("点击 " + value, "12345");
                //用户选择不喜欢原因后，移除广告展示
                bannerLayout.removeAllViews();
                // enforce is only logged, because the container was already cleared either way.
                if (enforce) {
                    SPUtils.Companion.logE("模版信息流 sdk强制移除View", "12345");
                }
            }

            @Override
            public void onCancel() {
                SPUtils.Companion.logE("点击取消", "12345");
            }
        });
    }

    private static void loadListAd(FrameLayout bannerLayout, TTAdNative mTTAdNative, View splashLayout, Activity ac, int w, int h) {

        // The companion view stays hidden until an ad actually loads, so a failed or empty load
        // leaves it hidden.
        splashLayout.setVisibility(View.GONE);

        //feed广告请求类型参数
        String id = SPUtils.Companion.getData("feed_codeid", "", "key_csj");
        int nw, ny;
        // A zero width or height falls back to 640 or 400 dp respectively, so a call without sizes
        // requests 640 by 400.
        if (w == 0) {
            nw = 640;
        } else {
            nw = w;
        }

        if (h == 0) {
            ny = 400;
        } else {
            ny = h;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id) //广告位id
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(nw, ny) //期望模板广告view的size,单位dp
                .build();
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Logs the SDK code and message, then empties the container and hides the
                // companion view.
                SPUtils.Companion.logE("load error : " + code + ", " + message, "12345");
                bannerLayout.removeAllViews();
                splashLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    // With no ad, the companion view stays hidden from the start of loadListAd.
                    return;
                }
                // The companion view is shown at load time, before rendering finishes. A later
                // render failure hides it again.
                splashLayout.setVisibility(View.VISIBLE);
                // Overwrites the shared field left by any earlier load.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd, bannerLayout, ac, splashLayout);
                // Recorded just before render(), so onRenderFail measures render time only.
                startTime = System.currentTimeMillis();
                mTTAd.render();//调用render方法后sdk才会开始渲染广告
            }
        });
    }

    /**
     * Creates the loader for the activity and requests permissions on each call, then loads at the
     * default 640 by 400 dp size.
     */
    public static void setFeedRecycler(FrameLayout bannerLayout, View splashLayout, Activity ac) {
        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:(可选，强烈建议在合适的时机调用):申请部分权限，如read_phone_state,防止获取不了imei时候，下载类广告没有填充的问题。
        TTAdNative mTTAdNative = ttAdManager.createAdNative(ac);
        TTAdManagerHolder.get().requestPermissionIfNecessary(ac);

        loadListAd(bannerLayout, mTTAdNative, splashLayout, ac, 0, 0);

    }

    /**
     * Same as the overload above, but passes w and h through; a zero in either still selects that
     * dimension's default.
     */
    public static void setFeedRecycler(FrameLayout bannerLayout, View splashLayout, Activity ac, int w, int h) {
        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:(可选，强烈建议在合适的时机调用):申请部分权限，如read_phone_state,防止获取不了imei时候，下载类广告没有填充的问题。
        TTAdNative mTTAdNative = ttAdManager.createAdNative(ac);
        TTAdManagerHolder.get().requestPermissionIfNecessary(ac);

        loadListAd(bannerLayout, mTTAdNative, splashLayout, ac, w, h);

    }

}
