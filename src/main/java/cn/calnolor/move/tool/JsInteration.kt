/*
 * Exposes methods to page scripts in the given WebView that act on the hosting activity: closing
 * it, clearing stored data before finishing, reporting the channel, opening another web page and
 * showing one of several ad kinds. finishActivity, loginActivity and startFullScreenAd post their
 * work to the main looper, since script-interface calls arrive on a WebView thread. The ad path
 * reports back by loading javascript:getStatus(...) into the same WebView, so the page must define
 * a global getStatus function. The stored callback_status value is zeroed when an ad starts and
 * again when an ad listener reports status 4.
 */
package cn.calnolor.move.tool

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.csj.AdFullScreenTool
import cn.calnolor.move.tool.csj.AdHalfScreenTool
import cn.calnolor.move.tool.csj.DrawTool
import cn.calnolor.move.tool.csj.RewardTool
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.Web3Activity
import com.umeng.analytics.AnalyticsConfig
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Holds the activity and WebView that script calls act on; both are kept for the object's
 * lifetime, including inside the ad listeners.
 */
class JsInteration(val activity: BaseActivity, val view: WebView) {

    /**
     * 关闭页面
     */
    @JavascriptInterface
    @SuppressLint("MissingPermission")
    fun finishActivity() {
        Handler(Looper.getMainLooper()).post {
            if (activity is MainActivity) {
                // MainActivity gets a synthetic back key with a null event, so its own back
                // handling decides the outcome instead of a plain finish.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
            } else {
                activity.finish()
            }
        }
    }

    @JavascriptInterface
    fun addStepNumber(num: String) {
        // 暂无处理
    }

    @SuppressLint("MissingPermission")
    @JavascriptInterface
    fun loginActivity() {

        // The three steps run in order on the main thread: GetPhoneTool is handed the activity
        // before stored data is cleared and the activity finishes.
        Handler(Looper.getMainLooper()).post {
                GetPhoneTool().initPhonePager(activity)

                SPUtils.clearData()

                activity.finish()
        }
    }

    @JavascriptInterface
    fun getChannel(): String {
        // Runs directly on the calling script thread and returns the channel name the analytics
        // library reports for this app.
        return AnalyticsConfig.getChannel(activity);
    }

    @JavascriptInterface
    fun goWalletActivity() {
        // 暂无处理
    }

    @JavascriptInterface
    fun startH5(url: String) {
        // Starts Web3Activity with the URL under Web3Activity.urlKey; unlike the other activity
        // calls, this one is not posted to the main looper.
        AnkoInternals.internalStartActivity(activity, Web3Activity::class.java, arrayOf(Web3Activity.urlKey to url))
    }

    @JavascriptInterface
    fun startFullScreenAd(type: String) {

        Handler(Looper.getMainLooper()).post {
            SPUtils.logE("============${type}")
            // With the switch at any value other than 1, no ad is shown and the page gets
            // getStatus('1') right away.
            if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                // 1 全屏 2 半屏 3 激励 4 Draw，其余默认全屏
                val adType = type.toInt()
                // Zeroed before any ad starts; each listener zeroes it again when status 4
                // arrives.
                SPUtils.putData("callback_status", 0)
                // Example: type "2" attaches the half-screen listener and then starts the ad,
                // while type "1" or any other unmatched number starts the ad first and attaches
                // the listener after.
                if (adType == 1) {
                    AdFullScreenTool.startFullScreen(activity)
                    AdFullScreenTool.setOnListener(object : AdFullScreenTool.OnListener {
                        override fun onClick(status: Int) {
                            if (status == 4) {
                                // Status 4 is the only one forwarded to the page; all other
                                // statuses are dropped.
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status", 0)

                            }
                        }

                    })
                } else if (adType == 2) {
                    AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener {
                        override fun onClick(status: Int) {
                            if (status == 4) {
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status", 0)

                            }
                        }

                    })
                    AdHalfScreenTool.startHalfScreen(activity)
                } else if (adType == 3) {
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onClick(status: Int) {
                            if (status == 4) {
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status", 0)

                            }
                        }

                    })
                    RewardTool.startReward(activity)
                } else if (adType == 4) {
                    // No listener is set for Draw, so this path never calls getStatus.
                    DrawTool.startDraw(activity)
                } else {
                    AdFullScreenTool.startFullScreen(activity)
                    AdFullScreenTool.setOnListener(object : AdFullScreenTool.OnListener {
                        override fun onClick(status: Int) {
                            if (status == 4) {
                                view.loadUrl("javascript:getStatus('4')")
                                SPUtils.putData("callback_status", 0)

                            }
                        }

                    })
                }
            } else {
                view.loadUrl("javascript:getStatus('1')")
            }

        }


    }

}
