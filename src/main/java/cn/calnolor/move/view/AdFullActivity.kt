/*
 * Requests a full-screen video ad using the stored slot id when the screen initializes, and plays
 * it once the SDK reports the media cached. Each final result takes the same path:
 * saveCallbackStatus stores the code, then AdFullScreenTool.mListener is called with it. Code 4
 * means the load failed, 1 means the video finished and 2 means it was skipped. initViews must
 * create adNative before loadFullScreenAd runs, because the load asserts it is non-null.
 */
package cn.calnolor.move.view

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.csj.AdFullScreenTool
import cn.calnolor.move.tool.csj.TTAdManagerHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/**
 * Loads one full-screen video ad on start, shows it once cached, and reports its outcome through
 * AdFullScreenTool.mListener, also persisting the same code under "callback_status".
 */
class AdFullActivity : BaseActivity() {
    /**
     * Holds the loaded ad so its interaction listener can be attached; it stays null if loading
     * fails.
     */
    var fullScreenVideoAd: TTFullScreenVideoAd? = null
    private var adNative: TTAdNative?=null
    override fun initViews() {
        super.initViews()
        adNative = TTAdManagerHolder.get().createAdNative(MyApp.instance)
        loadFullScreenAd()
    }

    /**
     * Called before each listener notification, so the stored code always matches the one passed
     * to onClick.
     */
    fun saveCallbackStatus(status:Int){
        SPUtils.putData("callback_status", status)
    }

    fun loadFullScreenAd() {
        // Reads the slot id from the "key_csj" store, with an empty string as the fallback when
        // nothing was saved.
        val codeid: String = SPUtils.getData(
            "full_screen_codeid",  "","key_csj"
        )
        //创建全屏广告请求
        val adSlot = AdSlot.Builder()
            .setCodeId(codeid)
            .setAdLoadType(TTAdLoadType.LOAD)
            .setExpressViewAcceptedSize(500f, 500f)
            .build()
        SPUtils.logE("$codeid---------2","12345")
        //加载全屏视频广告
        adNative!!.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            // On a load failure no ad object exists, so code 4 is stored and reported and nothing
            // is shown.
            override fun onError(code: Int, message: String) {
                SPUtils.logE("$code$message","12345")
                saveCallbackStatus(4)
                AdFullScreenTool.mListener?.onClick( 4 )
            }

            // 视频广告加载后，视频资源缓存到本地的回调，在这个回调后，表示广告资源已经缓存到本地，可以直接播放
            override fun onFullScreenVideoCached() {

            }
            // Only attaches the interaction callbacks here; showing the ad waits for the cached
            // overload below.
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                fullScreenVideoAd = ad
                //设置全屏视频广告交互
                fullScreenVideoAd!!.setFullScreenVideoAdInteractionListener(object :
                    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    // Show, bar click and close are only logged and report no code.
                    override fun onAdShow() {
                        SPUtils.logE("FullVideoAd 显示","12345")
                    }

                    override fun onAdVideoBarClick() {
                        SPUtils.logE("FullVideoAd bar click","12345")
                    }

                    override fun onAdClose() {
                        SPUtils.logE("FullVideoAd 关闭","12345")
                    }

                    //视频播放完成回调
                    override fun onVideoComplete() {
                        SPUtils.logE("FullVideoAd 完成","12345")
                        saveCallbackStatus(1)
                        AdFullScreenTool.mListener?.onClick( 1 )
                    }

                    override fun onSkippedVideo() {
                        SPUtils.logE("FullVideoAd 跳过","12345")
                        saveCallbackStatus(2)
                        AdFullScreenTool.mListener?.onClick( 2 )
                    }
                })
            }

            // Showing the ad in this overload means playback starts from cached media; the
            // overload without arguments above does nothing.
            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
                SPUtils.logE("---------onFullScreenVideoCached","12345")
                ad.showFullScreenVideoAd(this@AdFullActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, null)
            }
        })
    }



    override fun getLayoutId(): Int {
        return R.layout.activity_ad_full
    }
}
