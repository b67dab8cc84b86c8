/*
 * Loads a template banner ad into a caller-supplied FrameLayout. setBanner works out the requested
 * size in dp, reads the slot id from stored settings and starts an asynchronous load. The load
 * callback keeps the first returned ad in the static field, turns on carousel rotation and hands
 * the ad to bindAdListener. bindAdListener wires the interaction, dislike and download listeners
 * and then renders. The ad view reaches the layout only in onRenderSuccess, and a load error or a
 * chosen dislike reason empties the layout.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.calnolor.move.app.MyApp;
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

public class BannerTool {

    /**
     * Most recently loaded banner ad, shared by every call and overwritten on each successful
     * load. bindAdListener renders through this field, so the field must be assigned before that
     * method runs.
     */
    private static TTNativeExpressAd mTTAd;

    /**
     * 绑定listener
     */
    private static void bindAdListener(TTNativeExpressAd ad, FrameLayout ll, Activity activity) {

        // The listeners are set before render() below so the render callbacks are in place.
        // onRenderSuccess replaces whatever the container holds with the rendered view, while
        // clicks, shows and render failures are only logged.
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
                SPUtils.Companion.logE(msg + " code:" + code, "12345");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                SPUtils.Companion.logE("渲染成功", "12345");
                ll.removeAllViews();
                ll.addView(view);
            }
        });

        // Passing false selects the SDK's default dislike popup, so the custom DislikeDialog
        // branch of bindDislike is not reached from this class.
        bindDislike(ad, false, ll, activity);

        // Starts rendering; the result arrives through onRenderSuccess or onRenderFail above.
        mTTAd.render();

        // 4: 下载类广告
        if (ad.getInteractionType() != 4) {
            // Other interaction types get no download listener, and every download callback below
            // only writes a log entry.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SPUtils.Companion.logE("点击开始下载", "12345");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                SPUtils.Companion.logE("下载中，点击暂停", "12345");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                SPUtils.Companion.logE("下载暂停，点击继续", "12345");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                SPUtils.Companion.logE("下载失败，点击重新下载", "12345");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                SPUtils.Companion.logE("点击安装", "12345");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                SPUtils.Companion.logE("安装完成，点击图片打开", "12345");
            }
        });
    }

    /**
     * dislike 设置
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle, FrameLayout bannerLayout, Activity activity) {
        // With customStyle, the ad gets a DislikeDialog built from its dislike info, but only when
        // there is at least one filter word; otherwise it returns with no dislike handling
        // attached. Without customStyle, the default popup is used. In both styles, picking a
        // reason clears bannerLayout.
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
                    //用户选择不喜欢原因后，移除广告展示
                    bannerLayout.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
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
                //用户选择不喜欢原因后，移除广告展示
                bannerLayout.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * px转换为dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Adding 0.5 before the int cast truncates rounds non-negative input to the nearest dp.
        // For example, 300 px at density 2.0 gives 150.5, which becomes 150.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置banner
     */
    public static void setBanner(FrameLayout bannerLayout, Activity ac, int w, int h) {

        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:(可选，强烈建议在合适的时机调用):申请部分权限，如read_phone_state,防止获取不了imei时候，下载类广告没有填充的问题。
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstance());
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstance());
        // Clears any previous banner at once, so the container stays empty until a new ad renders.
        bannerLayout.removeAllViews();

        int realW, realH;//原始宽高
        // Stored screen width in pixels, or 0 when none is stored.
        Integer width = SPUtils.Companion.getData("screen_width", 0, "key");
        // A zero width means fit the screen: the stored pixel width is converted to dp the same
        // way as in px2dip, so 1080 px at density 3.0 gives 360 dp. Results under 100 dp,
        // including the 0 from an unset width, fall back to 400 dp.
        if (w == 0) {
            realW = width;
            float density = MyApp.Companion.getInstance().getResources().getDisplayMetrics().density;
            realW = (int) (realW / density + 0.5f);
            if (realW < 100) {
                realW = 400;
            }
        } else {
            realW = w;
        }
        // A zero height gives a 4:1 banner by integer division; for example, 360 dp wide becomes
        // 90 dp high.
        if (h == 0) {
            realH = realW / 4;
        } else {
            realH = h;
        }

        String id = SPUtils.Companion.getData("banner_codeid", "", "key_csj");

        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id) //广告位id
                .setAdCount(2) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(realW, realH)//期望模板广告view的size,单位dp
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                bannerLayout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container empty, since it was cleared above.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first of the requested ads is kept and shown.
                mTTAd = ads.get(0);
                mTTAd.setSlideIntervalTime(30 * 1000);//设置轮播间隔 ms,不调用则不进行轮播展示
                bindAdListener(mTTAd, bannerLayout, ac);
            }
        });

    }
}
