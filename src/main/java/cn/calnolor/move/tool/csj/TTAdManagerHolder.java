package cn.calnolor.move.tool.csj;

import android.content.Context;
import android.util.Log;

import cn.calnolor.move.tool.SPUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    private static boolean sInit;
    private static final String TAG = "12345";

    /**
     * The app id is read from SPUtils under "csj_appid" in store "key_csj"; if it was never
     * stored, the SDK gets the empty default.
     */
    private static TTAdConfig buildConfig(Context context) {
        String csj_appid = SPUtils.Companion.getData("csj_appid", "", "key_csj");
        return new TTAdConfig.Builder()
                .appId(csj_appid)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //设置是否支持多进程，true支持
                .needClearTaskReset()
                .build();
    }

    private static void doInit(Context context) {
        // sInit is set once the SDK reports success, so later calls to init do not reach
        // TTAdSdk.init again; after a failure the next call tries again.
        if (!sInit) {
            // Initialisation result arrives only through this callback and is only logged; callers
            // get no signal of failure.
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                }

                @Override
                public void success() {
                    sInit = true;
                    Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                }
            });
        }
    }

    /**
     * 获取CSJSdk的管理类
     *
     * @return CSJSdk的管理类
     */
    public static TTAdManager get() {
        // Returns whatever the SDK manager is, whether or not init has succeeded.
        return TTAdSdk.getAdManager();
    }

    /**
     * 初始化CSJSdk
     * @param context 上下文
     */
    public static void init(Context context) {
        doInit(context);
    }
}
