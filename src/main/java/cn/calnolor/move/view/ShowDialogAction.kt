/*
 * Fills the first-use consent bottom dialog shown from MainFragment. The title is built from
 * appName, and the body is built from four spannable pieces, two of which open Web2Activity with
 * agreement URLs from SPUtils. Accepting initializes UMConfigure, stores first=1, prefetches the
 * mobile number to set MyApp's SDK-ready flag, and may load a banner once. Declining ends the
 * process.
 */
package cn.calnolor.move.view

import android.widget.FrameLayout
import android.widget.TextView

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.tool.csj.BannerTool

import app.ui.dialog.BottomDialog

import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.umeng.commonsdk.UMConfigure

import org.jetbrains.anko.startActivity

class ShowDialogAction(private val fragment: MainFragment, private val appName: String) : (BottomDialog) -> Unit {
        override fun invoke(dialog: BottomDialog) {
            val title=dialog.findViewById<TextView>(R.id.tv_suer_title)
            val content=dialog.findViewById<TextView>(R.id.tv_content)
            val ok=dialog.findViewById<TextView>(R.id.tv_ok)
            val no=dialog.findViewById<TextView>(R.id.tv_no)
            title.text="感谢您使用${appName}"
            // The URL is read inside the click lambda, so the value stored at click time is used,
            // not the one stored when the dialog was built.
            content.setSpannableString("《用户协议》", "#4F56D9") {
                fragment.baseActivity.startActivity<Web2Activity>(Pair(Web2Activity.urlKey, SPUtils.getData("user_agreement", "", "key")))
            }
            content.setSpannableString("和","#6E6E6E")
            content.setSpannableString("《隐私政策》", "#4F56D9") {



                fragment.baseActivity.startActivity<Web2Activity>(Pair(Web2Activity.urlKey, SPUtils.getData("privacy_agreement", "", "key")))

            }
            content.setSpannableString("，点击同意即表示你已阅读并同意条款。","#6E6E6E")

            ok.clickWithTrigger {
                val appKey = ""
                UMConfigure.init(fragment.activity, UMConfigure.DEVICE_TYPE_PHONE, appKey)
                // The consent is recorded as first=1 under "key".
                SPUtils.putData("first", 1, "key")
                // If initQuickLogin is null, no prefetch runs and the SDK-ready flag is left as it
                // was.
                val login: QuickLogin? = MyApp.instance.initQuickLogin
                login?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
                    // A successful prefetch marks the SDK ready; the error callback marks it not
                    // ready.
                    override fun onGetMobileNumberSuccess(YDToken: String, mobileNumber: String) {
                        MyApp.instance.setSdkReady(true)
                    }

                    override fun onGetMobileNumberError(YDToken: String, msg: String) {
                        MyApp.instance.setSdkReady(false)
                    }
                })

                // adShown is set to 1 before loading, so a later acceptance in the same fragment
                // does not load a second express banner.
                if (SPUtils.getData("csj_switch", 0, "key") == 1 && fragment.adShown==0) {
                    fragment.adShown = 1
                    BannerTool.setBanner(
                        fragment.requireView().findViewById<FrameLayout>(R.id.express_container),
                        fragment.activity,
                        0,0
                    )
                }
                dialog.dismiss()
            }
            no.clickWithTrigger {
                // System.exit ends the process, so the dismiss call after it does not take effect.
                System.exit(0);
                dialog.dismiss()
            }

        }
}
