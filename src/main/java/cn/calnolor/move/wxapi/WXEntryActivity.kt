package cn.calnolor.move.wxapi

import android.app.Activity
import android.os.Bundle
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.net.Constant
import cn.calnolor.move.net.NetworkObserver
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.SPUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.LoginApiService

//微信登录: started by the app, it sends WeChat's auth request; WeChat answers by opening this
//screen again with a code, which the back-end trades for a token and the unionid.
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    companion object {
        const val appId = "YOUR_WECHAT_APP_ID"
    }

    internal lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, appId)
        api.registerApp(appId)
        // WeChat's reply arrives as this screen's intent. handleIntent passes it to onResp, and no
        // new auth request is sent.
        if (api.handleIntent(intent, this)) return
        if (!api.isWXAppInstalled) {
            SPUtils.toastShort("您还未安装微信客户端")
            finish()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_login"
        api.sendReq(req)
        // The screen closes right away. WeChat's answer opens a new instance, which takes it
        // through handleIntent.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // A cancel, a denial or any other response type just closes the screen, with no message.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        RetrofitUtil.retrofitService.wxLogin(resp.code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetworkObserver({
                // Success is judged by the message text, which must match the back-end's reply
                // exactly.
                if (it.msg == "登录成功") {
                    SPUtils.putData("token", it.token)
                    SPUtils.putData("unionid", it.unionid)
                    // An account already bound to a phone brings it along; otherwise MainActivity asks.
                    if (it.phone.isNotEmpty()) SPUtils.putData("phone", it.phone)
                    // As after phone login: a fresh service for the new token, and the login chooser closes.
                    RetrofitUtil.retrofitService = RetrofitUtil.getService(
                        Constant.base_url,
                        LoginApiService::class.java
                    )
                    MyApp.instance.setCounter(1)
                } else {
                    SPUtils.toastShort(it.msg)
                }
                // The screen closes after both success and a failure message.
                finish()
            }, {
                SPUtils.logE(it)
                SPUtils.toastShort("微信登录失败")
                finish()
            }))
    }
}
