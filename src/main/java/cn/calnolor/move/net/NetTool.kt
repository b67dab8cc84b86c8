/*
 * Helpers for phone login, daily check-in, timed drink-water pages and small stat posts, all built
 * on the Retrofit service held in RetrofitUtil. Login is a chain: goLogin2 collects the phone
 * number, senCode checks it and asks for an SMS code, goLogin3 shows the code entry for sent-code
 * data, and checkCode saves the token and phone and rebuilds the shared service. Every request
 * here runs on the io scheduler and reports on the Android main thread, so its callbacks may touch
 * views. State is shared through SPUtils keys such as token, phone, unionid and is_drink_water.
 */
package cn.calnolor.move.net

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.BottomDialog
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.bean.PhoneCodeBean
import cn.calnolor.move.tool.PhoneCodeView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeTool
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setChangeListener
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.view.Web2Activity
import cn.calnolor.move.view.Web3Activity
import com.umeng.analytics.AnalyticsConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import unnamed.LoginApiService
import java.util.concurrent.atomic.AtomicReference

object NetTool {
    /**
     * 提交验证码
     */
    private fun checkCode(code: String?, phone: String, verificationKey: String, dialog: BottomDialog) {
        // Only an exact four-character code is sent; null, empty or any other length stops here
        // with a toast.
        if (code.isNullOrEmpty() || code.length != 4) {
            SPUtils.toastLong("请输入正确的验证码")
            return
        }
        val unionId = SPUtils.getData("unionid", "")
        val packageName = "cn.calnolor.move"
        val channel = AnalyticsConfig.getChannel(MyApp.instance)
        // The package name and the analytics channel go along with the code, key and phone, so the
        // backend sees which build and channel logged in.
        RetrofitUtil.retrofitService
            .codeLogin(
                verificationKey,
                code,
                phone,
                unionId,
                packageName,
                channel
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetworkObserver({ beans ->
                if (!beans.token.isNullOrEmpty()) {
                    // An empty token leaves the dialog open and stores nothing, so the user can
                    // try again.
                    SPUtils.toastShort(beans.msg)
                    SPUtils.putData("token", beans.token)
                    SPUtils.putData("phone", phone)
                    // The shared service is rebuilt after the token and phone are saved, so later
                    // calls through RetrofitUtil.retrofitService use the new instance.
                    RetrofitUtil.retrofitService = RetrofitUtil.getService(Constant.base_url, LoginApiService::class.java)
                    dialog.dismiss()
                }
            }, { t -> SPUtils.logE(t) }))
    }

    /**
     * 登录
     */
    fun goLogin(activity: Activity) {
        val phone = SPUtils.getData("phone", "")
        val token = SPUtils.getData("token", "")
        // The phone dialog opens only when a token is stored and no phone is; any other mix
        // returns without UI.
        if (!token.isNullOrEmpty() && phone.isNullOrEmpty()) {
            goLogin2(activity)
        }
    }

    fun goLogin2(activity: Activity) {
        BottomDialog(activity, R.layout.dialog_login_phone) { dialog ->
            val edPhone: EditText = dialog.findViewById(R.id.edPhone)
            val tvLogin: TextView = dialog.findViewById(R.id.tvLogin)
            val tvCheck: TextView = dialog.findViewById(R.id.tvCheck)
            val ivCheck: ImageView = dialog.findViewById(R.id.ivCheck)
            // The consent line is set in four parts; both agreement links open Web2Activity with a
            // URL read from the "key" store, which may be empty.
            tvCheck.setSpannableString("《用户协议》", "#FE5485", {
                activity.startActivity<Web2Activity>(
                    Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key")
                )
            })
            tvCheck.setSpannableString("和", "#474747")
            tvCheck.setSpannableString("《隐私政策》", "#FE5485", {
                activity.startActivity<Web2Activity>(
                    Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key")
                )
            })
            tvCheck.setSpannableString(
                "，并授权示例应用使用该账号信息进行统一管理。",
                "#474747"
            )

            // Filled by the text listener below, so the login tap sends whatever the field last
            // held.
            var phone = ""
            ivCheck.clickWithTrigger {
                ivCheck.isSelected = !ivCheck.isSelected
            }
            edPhone.setChangeListener {
                phone = it
            }
            // The SMS request is sent only after the agreement box was toggled on; otherwise a tip
            // dialog is shown over the box.
            tvLogin.clickWithTrigger {
                if (!ivCheck.isSelected) {
                    showTip(activity, ivCheck)
                } else {
                    senCode(phone, dialog, activity)
                }
            }
        }.show()
    }

    fun goLogin3(activity: Activity, data: PhoneCodeBean.DataBean, phone: String) {
        // Kept as a var because a resend swaps in fresh data, and checkCode must get the newest
        // verification_key.
        var bean = data
        BottomDialog(activity, R.layout.dialog_login_code) { dialog ->
            val tvTip: TextView = dialog.findViewById(R.id.tvTip)
            val phoneCodeView: PhoneCodeView = dialog.findViewById(R.id.phoneCodeView)
            val tvLogin: TextView = dialog.findViewById(R.id.tvLogin)
            tvTip.text = "验证码将发送至你的手机 $phone"
            var code = ""
            // Input is submitted automatically as soon as it reaches four characters, with no
            // extra tap.
            phoneCodeView.setOnInputListener {
                code = it
                if (!code.isNullOrEmpty() && code.length == 4) {
                    checkCode(code, phone, bean.verification_key, dialog)
                }
            }

            // The countdown starts right away, since opening this dialog means a code was just
            // sent.
            startTime(tvLogin, bean.smsMsg)
            tvLogin.clickWithTrigger {
                val unionId = SPUtils.getData("unionid", "")
                RetrofitUtil
                    .retrofitService
                    .sendCode(phone, unionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetworkObserver({ beans ->
                        if (beans.msg == "ok") {
                            // A reply with msg "ok" replaces the data and restarts the countdown;
                            // any other reply only shows a failure toast.
                            bean = beans.data
                            startTime(tvLogin, bean.smsMsg)
                        } else {
                            SPUtils.toastShort("获取失败")
                        }
                    }, { t -> SPUtils.logE(t) }))
            }
        }.show()
    }

    /**
     * 获取验证码
     */
    private fun senCode(phone: String?, dialog: BottomDialog, activity: Activity) {
        // Requires 11 characters starting with "1": "13800000000" passes, while "0138000000" or a
        // 12-digit number shows the toast and sends nothing.
        if (phone.isNullOrEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            SPUtils.toastLong("请输入正确的手机号")
            return
        }
        val unionId = SPUtils.getData("unionid", "")
        RetrofitUtil
            .retrofitService
            .sendCode(phone, unionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetworkObserver(NetToolSenCodeClosure(activity, phone, dialog), NetToolSenCodeErrorClosure))
    }

    fun startTime(tv_code: TextView, sms: String) {
        SPUtils.toastLongCenter(sms)
        // Each call builds and starts a new timer object over the same view, so a resend starts
        // another one.
        val timer = NetToolStartTimeClosure(tv_code, sms, 60000L, 1000L)
        timer.start()
    }

    /**
     * 是否网络能用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // A missing active network gives null here and so false.
        if (info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED) {
            return true
        }
        return false
    }

    /**
     * 显示提示
     */
    fun showTip(activity: Activity, iv: ImageView) {
        SimpleCenterDialog(
            activity,
            R.layout.dialog_tip,
            NetToolShowTipClosure(activity, iv)
        ).show()
    }

    /**
     * 每日签到
     */
    fun postDailySign(activity: Activity) {
        // Wrapped in an AtomicReference so the success closure gets the same holder; an empty or
        // missing value skips check-in entirely.
        val qiandao = AtomicReference<String?>(SPUtils.getData("main_qiandao", "", "key"))
        if (qiandao.get().isNullOrEmpty()) return
        val token = SPUtils.getData("token", "")
        // The switch defaults to 1, so a device with no stored value counts as on.
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") == 1
        if (!token.isNullOrEmpty() && csjSwitch) {
            RetrofitUtil.retrofitService
                .dailySign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetworkObserver(NetToolPostDailySignClosure(qiandao, activity), NetToolPostDailySignErrorClosure))
        }
    }

    /**
     * 喝水
     */
    fun startDrinkWater(activity: Activity) {
        val water = SPUtils.getData("main_hsdk", "", "key")
        if (water.isNullOrEmpty()) return
        // Time is in seconds; diffTime is whole minutes since the last opened page, and a stored 0
        // gives a huge gap, so a first run always passes.
        val timeStamp = System.currentTimeMillis() / 1000
        val hour = TimeTool().timestampToTime2(timeStamp.toString(), "HH")!!.toInt()
        val oldTime = SPUtils.getData("is_drink_water", 0L)
        val diffTime = (timeStamp - oldTime) / 60
        val url = "$water?phone=${SPUtils.getData("phone", "")}&token=${SPUtils.getData("token", "1")}"
        // The hour picks a slot and a minimum gap: at 09 with the last page 70 minutes ago, 70 >
        // 60 gives url + "&number=2"; at 09 with a 30-minute gap, or at 10, the method returns
        // with no page.
        var url2 = when {
            hour == 7 || hour == 9 || hour == 11 ->
                if (diffTime > 60) {
                    if (hour == 7) url + "&number=1"
                    else if (hour == 9) url + "&number=2"
                    else if (hour == 11) url + "&number=3"
                    else url
                } else return
            hour == 12 ->
                if (diffTime > 5) {
                    url + "&number=4"
                } else return
            hour == 15 || hour == 18 ->
                if (diffTime > 180) {
                    if (hour == 15) url + "&number=5"
                    else if (hour == 18) url + "&number=6"
                    else url
                } else return
            hour == 20 || hour == 22 ->
                if (diffTime > 120) {
                    if (hour == 20) url + "&number=7"
                    else if (hour == 22) url + "&number=8"
                    else url
                } else return
            else -> return
        }

        // The time is saved only after a page was started, so skipped hours never reset the gap.
        startWebView2(activity, url2)
        SPUtils.putData("is_drink_water", timeStamp)
    }

    /**
     * 跳转webView2
     */
    fun startWebView2(activity: Activity, url: String) {
        // Web3Activity handles this path; startWebView below opens the same kind of URL in
        // Web2Activity.
        activity.startActivity<Web3Activity>(Web3Activity.urlKey to url)
    }

    fun startWebView(activity: Activity, url: String) {
        activity.startActivity<Web2Activity>(Web2Activity.urlKey to url)
    }

    /**
     * The count is sent as text, and the result is handled by the two fixed closures.
     */
    fun postUv(uv: Int) {
        RetrofitUtil.retrofitService
            .postUv(uv.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetworkObserver(NetToolPostUvClosure, NetToolPostUvErrorClosure))
    }
}
