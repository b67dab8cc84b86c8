/*
 * Shows the consent screen for the user agreement and the privacy policy. tv_c's text is built by
 * three setSpannableString calls in order, and the first two get click handlers that open
 * Web3Activity with a stored agreement URL. Accepting initializes the Umeng SDK, stores the
 * "first" flag and closes this screen. Declining stores the same flag but clears every activity in
 * the stack instead.
 */
package cn.calnolor.move.view

import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.ActiivtyStack
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setSpannableString

import com.umeng.commonsdk.UMConfigure

import kotlinx.android.synthetic.main.activity_per.*

import org.jetbrains.anko.internals.AnkoInternals

class PerActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_per
    override fun initData() {
        super.initData()

        tv_c.setSpannableString("《用户注册协议》", "#908BE8") {
            AnkoInternals.internalStartActivity(
                this, Web3Activity::class.java,
                arrayOf(
                    Web3Activity.urlKey to SPUtils.getData(
                        "user_agreement", "", "key"
                    )
                )
            )
        }
        tv_c.setSpannableString("及《隐私政策》", "#908BE8") {
            AnkoInternals.internalStartActivity(
                this, Web3Activity::class.java,
                arrayOf(
                    Web3Activity.urlKey to SPUtils.getData(
                        "privacy_agreement", "", "key"
                    )
                )
            )
        }
        tv_c.setSpannableString(
            "。当您选择【同意并进入】即表示您已充分阅读、理解并接受前述全部内容。若不同意将无法使用我们的产品和服务。我们将严格按照前述政策，为您提供更好的服务。 ",
            "#303030"
        )

        tv_per_1.clickWithTrigger {
            // Analytics is initialized only on this accepting path, never on the declining path
            // below.
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
            SPUtils.putData("first", 1, "key")
            finish()
        }

        tv_per_2.clickWithTrigger {
            // The flag is written on decline too, so both choices store the same value.
            SPUtils.putData("first", 1, "key")
            ActiivtyStack.getScreenManager().clearAllActivity()
        }
    }
}
