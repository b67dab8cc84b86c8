package cn.calnolor.move.tool

import android.app.Activity
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.tool.wangyi.WangYiTool
import cn.calnolor.move.view.LoginAllActivity
import cn.calnolor.move.view.LoginPhoneActivity
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import org.jetbrains.anko.startActivity

/**
 * Entry to login. initWY asks the one-tap SDK for this phone's number in advance; while that has
 * succeeded (MyApp's sdkReady) a login request opens the one-tap page, otherwise the login chooser
 * or the phone login screen.
 */
class GetPhoneTool {

    /** Prefetches the carrier number; the answer sets MyApp's sdkReady. */
    fun initWY(activity: Activity?) {
        // Without the one-tap SDK nothing is fetched, and sdkReady keeps its last value.
        val login = MyApp.instance.initQuickLogin ?: return
        login.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberSuccess(YDToken: String, mobileNumber: String) {
                // The number itself is not kept; only readiness is recorded.
                MyApp.instance.setSdkReady(true)
            }

            override fun onGetMobileNumberError(YDToken: String, msg: String) {
                // After a failed prefetch, later login requests go to the chooser or the phone
                // screen.
                MyApp.instance.setSdkReady(false)
            }
        })
    }

    /** Login asked for by a screen: one-tap when ready, else the login chooser. */
    fun initPhonePager(activity: Activity?) {
        // A null activity opens nothing.
        if (activity == null) return
        if (MyApp.instance.isSdkReady()) {
            WangYiTool.openAuth(activity)
        } else {
            activity.startActivity<LoginAllActivity>()
        }
    }

    /** One-tap button of the chooser: one-tap when ready, else phone login. */
    fun initPhonePager2(activity: Activity?) {
        if (activity == null) return
        if (MyApp.instance.isSdkReady()) {
            WangYiTool.openAuth(activity)
        } else {
            activity.startActivity<LoginPhoneActivity>()
        }
    }

    /** Phone button of the chooser: phone number and SMS code. */
    fun initPhonePager3(activity: Activity?) {
        if (activity == null) return
        activity.startActivity<LoginPhoneActivity>()
    }
}
