/*
 * Checks an SMS code to log the user in by phone. The phone number, verification key and SMS
 * message arrive as intent extras; entering four digits sends them with the code to codeLogin.
 * Success stores the token and phone, rebuilds the shared Retrofit service and sets MyApp's
 * counter to 1. The resend button asks sendCode for a new key and restarts a 60-second countdown
 * that disables the button and repeats the SMS message toast.
 */
package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.os.CountDownTimer
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.net.Constant
import cn.calnolor.move.net.NetworkObserver
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.PhoneCodeView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import com.umeng.analytics.AnalyticsConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.ac_login_p2.*
import unnamed.LoginApiService

//登录页面 输入验证码

class LoginPhone2Activity : BaseActivity() {
    /**
     * Names of the intent extras read in initData; the starting screen must put the key, phone and
     * message under these names.
     */
    companion object {
        var keyExtra = "key"
        var phoneExtra = "phone"
        var smsExtra = "sms"
    }
    internal var phoneNumber = ""
    internal var inputCode = ""
    internal var smsMessage = ""
    internal var verificationKey = ""
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId() = R.layout.ac_login_p2

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        // A missing extra gives null, which toString turns into the text "null".
        phoneNumber = intent.getStringExtra(phoneExtra).toString()
        verificationKey = intent.getStringExtra(keyExtra).toString()
        smsMessage = intent.getStringExtra(smsExtra).toString()
        SPUtils.toastLongCenter(smsMessage)

        tv_ph.setText("验证码将发送至你的手机 $phoneNumber")

        pcv_code.setOnInputListener(object : PhoneCodeView.OnInputListener {
            override fun onInput(code: String) {
                inputCode = code
                //输入满四位就直接校验验证码
                if (inputCode.isNotEmpty())
                    // Only a code of exactly four characters triggers the login request; shorter
                    // input is just stored in inputCode.
                    if (inputCode.length == 4) {
                        //请求登录接口
                        checkCode()
                    }
            }

        })

        // Starts the countdown on entry, so resend stays disabled for the first 60 seconds.
        startCountdown()

        tv_send.clickWithTrigger {
            senCode()
        }

    }


    override fun onResume() {
        super.onResume()
        pcv_code.showSoftInputFromWindow(this)
    }

    //请求验证码登录
    internal fun checkCode() {
//        app 登录 接口
//        参数:
//        verification_key: 请求验证码接口获取的key
//        code: 验证码
//        phone: 手机号
//        package_name: 应用的包名
//        channel_code: 渠道名(调用友盟获取的渠道名)
        //获取渠道
        val channel =
            AnalyticsConfig.getChannel(MyApp.instance)
        // Sends the stored key, entered code, phone, saved unionid, package name and channel;
        // success is judged by the msg text, not by the callback alone.
        RetrofitUtil.retrofitService.codeLogin(
            verificationKey,
            inputCode,
            phoneNumber,
            SPUtils.getData("unionid", ""),
            "com.example.app", channel
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetworkObserver({
                if (it.msg == "登录成功") {
                    SPUtils.toastShort(it.msg)
                    SPUtils.putData("token", it.token)
                    SPUtils.putData("phone", phoneNumber)

                    // Replaces the shared service after the token is saved; later calls through
                    // RetrofitUtil.retrofitService use the new instance.
                    RetrofitUtil.retrofitService = RetrofitUtil.getService(
                        Constant.base_url,
                        LoginApiService::class.java
                    )
                    // A nonzero counter makes LoginAllActivity finish when it resumes after this
                    // screen closes.
                    MyApp.instance.setCounter(1)
                    finish()
                } else {
                    SPUtils.toastLongCenter("验证码错误，请重新输入")
                }
            }, {
                SPUtils.logE(it)
                SPUtils.toastLongCenter("验证码错误，请重新输入")
            }))
    }


    //请求验证码
    internal fun senCode() {
        //检查手机号
        if (phoneNumber.isNotEmpty() && phoneNumber.length == 11 && phoneNumber.startsWith("1")) {
            val data = SPUtils.getData("unionid", "")
            // Reached only for an 11-character number starting with 1; any other number gets the
            // toast below instead.
            RetrofitUtil.retrofitService.sendCode(phoneNumber, data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetworkObserver({
                    if (it.msg == "ok") {
                        // The new key replaces the old one, so the next checkCode sends the key
                        // for the latest code.
                        verificationKey = it.data.verification_key
                        smsMessage = it.data.smsMsg
                        SPUtils.toastLongCenter(smsMessage)
                        startCountdown()
                    } else
                        SPUtils.toastShort("获取失败")
                }, {
                    SPUtils.logE(it)
                }))
        } else
            SPUtils.toastLong("请输入正确的手机号")
    }

    //获取验证码 倒计时
    fun startCountdown() {
        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onFinish() {
                tv_send.setEnabled(true)
                tv_send.setText("重新获取")
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, truncated: 45500 ms gives 45.
                val s = millisUntilFinished / 1000
                tv_send.setEnabled(false)
                tv_send.setText("$s 秒后重新获取验证码")
                // Repeats the SMS message toast when the seconds left are a multiple of 20, such
                // as 40 and 20.
                if (s.toInt() % 20 == 0)
                    SPUtils.toastLongCenter(smsMessage)
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancels before teardown so ticks stop changing tv_send after the screen is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
