/*
 * Collects a phone number and the user's agreement consent, requests an SMS verification code, and
 * passes the result to the second login screen. initViews wires the views: the agreement text gets
 * clickable spans that open web pages, the check image's selected state acts as the consent flag,
 * and the edit text copies its input into phone. requestCode validates the phone and the consent,
 * calls sendCode off the main thread, then forwards the verification key, SMS message and phone to
 * LoginPhone2Activity and finishes. showTip is shown whenever consent is missing, and its confirm
 * button sets the same check flag.
 */
package cn.calnolor.move.view

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.net.NetworkObserver
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setChangeListener
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.wxapi.WXEntryActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class LoginPhoneActivity : BaseActivity() {

    private var phone = ""
    private var verificationKey = ""

    override fun getLayoutId() = R.layout.ac_login_p1

    override fun initViews() {
        super.initViews()
        // Each setSpannableString call appends one segment to tv_check in order, so reordering the
        // calls reorders the sentence; the two agreement segments read their URL from the "key"
        // store only when clicked.
        findViewById<TextView>(R.id.tv_check).setSpannableString("《用户协议》", "#FE5485") {
            startActivity<Web2Activity>(
                Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key")
            )
        }
        findViewById<TextView>(R.id.tv_check).setSpannableString("和", "#474747")
        findViewById<TextView>(R.id.tv_check).setSpannableString("《隐私政策》", "#FE5485") {
            startActivity<Web2Activity>(
                Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key")
            )
        }
        findViewById<TextView>(R.id.tv_check).setSpannableString(
            "，并授权示例应用使用该账号信息进行统一管理。",
            "#474747"
        )
        // WeChat login proceeds only after consent, and this activity finishes so that back does
        // not return here.
        findViewById<ImageView>(R.id.iv_wx).clickWithTrigger {
            if (findViewById<ImageView>(R.id.iv_check).isSelected) {
                startActivity<WXEntryActivity>()
                finish()
            } else {
                showTip()
            }
        }
        // The selected state of iv_check is the only record of consent; requestCode, the WeChat
        // button and the dialog all read or set it.
        findViewById<ImageView>(R.id.iv_check).clickWithTrigger {
            findViewById<ImageView>(R.id.iv_check).isSelected =
                !findViewById<ImageView>(R.id.iv_check).isSelected
        }
        // phone mirrors the field on every change, so requestCode sees the latest text without
        // reading the view.
        findViewById<EditText>(R.id.ed_phone).setChangeListener {
            phone = it
        }
        findViewById<TextView>(R.id.tv_login).clickWithTrigger {
            requestCode()
        }
    }

    private fun requestCode() {
        // Accepts exactly 11 characters beginning with "1": "13800000000" passes, while
        // "23800000000" or a 10-character number fails; the characters are not checked to be
        // digits.
        if (phone.isEmpty() || phone.length != 11 || !phone.startsWith("1")) {
            SPUtils.toastLong("请输入正确的手机号")
            return
        }
        if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
            showTip()
            return
        }
        // unionid falls back to an empty string when none is stored and is sent as is.
        val unionid = SPUtils.getData("unionid", "")
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callback may start activities and show toasts.
        RetrofitUtil.retrofitService.sendCode(phone, unionid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(NetworkObserver({ response ->
                if (response.msg == "ok") {
                    verificationKey = response.data.verification_key
                    val smsMsg = response.data.smsMsg
                    startActivity<LoginPhone2Activity>(
                        LoginPhone2Activity.keyExtra to verificationKey,
                        LoginPhone2Activity.smsExtra to smsMsg,
                        LoginPhone2Activity.phoneExtra to phone
                    )

                    finish()

                } else {
                    SPUtils.toastShort("获取失败")
                }
            }, {
                SPUtils.logE(it)
            }))
    }

    private fun showTip() {
        if (getActivity() == null) {
            return
        }
        // The dialog builds its own agreement text; tv2 only closes it, while tv3 marks consent
        // and closes it without resending the request, so the user must tap login again.
        SimpleCenterDialog(this, R.layout.dia_tip1) { dialog ->
            val tv1 = dialog.findViewById<TextView>(R.id.tv1)
            val tv2 = dialog.findViewById<TextView>(R.id.tv2)
            val tv3 = dialog.findViewById<TextView>(R.id.tv3)
            tv1.setSpannableString("请阅读并同意", "#5D5D5D")
            tv1.setSpannableString("《用户协议》", "#4F56D9") {
                startActivity<Web2Activity>(
                    Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key")
                )
            }
            tv1.setSpannableString("和", "#5D5D5D")
            tv1.setSpannableString("《隐私政策》", "#4F56D9") {
                startActivity<Web2Activity>(
                    Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key")
                )
            }
            tv2.clickWithTrigger {
                dialog.dismiss()
            }
            tv3.clickWithTrigger {
                findViewById<ImageView>(R.id.iv_check).isSelected = true
                dialog.dismiss()
            }
        }.show()
    }
}
