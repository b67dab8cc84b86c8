/*
 * Starts NetEase one-click login and exchanges the tokens it returns with the backend. openAuth
 * sends the user to LoginPhoneActivity when MyApp.instance.enable is false. Otherwise it installs
 * the UiConfigs page and calls onePass. On a successful token callback, loginShanyan sends the
 * token and access code to oneClickLogin on an IO thread and handles the reply on the main thread.
 * A success message stores the phone and token, rebuilds the shared Retrofit service and closes
 * the page. Other replies are toasted and leave the page open, while network errors close it.
 */
package cn.calnolor.move.tool.wangyi

import android.app.Activity
import android.util.Log
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.bean.ShanYanLoginBean
import cn.calnolor.move.net.Constant
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.LoginPhoneActivity
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.umeng.analytics.AnalyticsConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.LoginApiService
import cn.calnolor.move.net.NetworkObserver

object WangYiTool {

    fun loginShanyan(token: String, accessCode: String, login: QuickLogin?, activity: Activity) {
        // The Umeng channel name is sent with the login request.
        val channel = AnalyticsConfig.getChannel(MyApp.instance)

        RetrofitUtil.retrofitService.oneClickLogin(
            token,
            accessCode,
            "YOUR_BUSINESS_ID",
            "cn.calnolor.move",
            channel
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NetworkObserver<ShanYanLoginBean>({ t ->

                    if (t.msg=="登录成功"){
                        // These are saved only when the server's msg is exactly "登录成功". Any other
                        // text counts as failure.
                        SPUtils.putData("phone", t.phone)
                        SPUtils.putData("token", t.token)
                        MyApp.instance.setCounter(1)
                        // Swaps the shared service for one built from Constant.base_url with
                        // LoginApiService. Later callers reading RetrofitUtil.retrofitService get
                        // this new instance.
                        RetrofitUtil.retrofitService =
                            RetrofitUtil.getService(Constant.base_url, LoginApiService::class.java)
                        if (login != null) login?.quitActivity()
                    }else{
                        // On a server-side failure the message is toasted and the authorization
                        // page stays open for another try.
                        SPUtils.toastShort(t.msg)
                    }

                }, { error ->
                    SPUtils.logE(error)
                    // A request error is logged and the page is closed without any message to the
                    // user.
                    if (login != null) login?.quitActivity()

                }))
    }

    fun openAuth(activity: Activity) {
        // This is false while the authorization page is resumed, as set in the UiConfigs lifecycle
        // callbacks.
        if (!MyApp.instance.enable ) {
            AnkoInternals.internalStartActivity(
                activity,
                LoginPhoneActivity::class.java,
                arrayOf<Pair<String, Any>>()
            )
            return
        }
        // 设置过程前（这里即点击一键登录前） 将状态标识设为false
        MyApp.instance.setSdkReady(false)
        val quickLogin: QuickLogin? = MyApp.instance.initQuickLogin
        if (quickLogin!=null) quickLogin.sdkVersion

        //调用SDK的setUnifyUiConfig方法设置UI
        if (quickLogin!=null) quickLogin.setUnifyUiConfig(UiConfigs.getCConfig( activity,quickLogin))

        //调取授权页面函数  1、上下文本类，其余固定写法;2、实现QuickLoginTokenListener接口回调函数，在其内部实现接口的回调函数
        if (quickLogin!=null) quickLogin.onePass(object : QuickLoginTokenListener() {

            override fun onCancelGetToken() {
                // Back or cancel closes the SDK page without opening any other login screen.
                if (quickLogin!=null) quickLogin.quitActivity()
                Log.d("SelectorActivity", "用户取消登录/包括物理返回")
            }

            override fun onGetTokenError(token: String?, errorInfo: String?) {
                // When no token can be obtained, the user falls back to phone login and the SDK
                // page is closed behind it.
                AnkoInternals.internalStartActivity(
                    activity,
                    LoginPhoneActivity::class.java,
                    arrayOf<Pair<String, Any>>()
                )
                 if (quickLogin!=null) quickLogin.quitActivity()
                Log.e(
                    "SelectorActivity",
                    "易盾token" + token + "错误信息" + errorInfo
                )
            }

            override fun onGetTokenSuccess(token: String?, accessCode: String?) {
                // Both values are required by loginShanyan, which forwards them to the backend.
                loginShanyan(token!!, accessCode!!, quickLogin, activity)
                Log.d(
                    "SelectorActivity",
                    "易盾token" + token + "运营商token" + accessCode
                )
            }
        })
    }

}
