/*
 * Shows the user's profile page. initData reads the stored phone number, wires four menu rows and
 * an optional ad section, and sets up a WebView that hands non-web links to other apps.
 * refreshUserInfo fills the name and avatar from values stored under keys built from the phone
 * number. It runs from onResume and onHiddenChanged once phone is non-empty. The customer-service
 * dialog loads a stored URL into the same WebView, so its links go through the client set in
 * initData, which must therefore run first.
 */
package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.move.R
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadCircleImage2
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.DrawTool
import cn.calnolor.move.tool.csj.FeedTool

import app.ui.base.BaseFragment
import app.ui.dialog.SimpleCenterDialog

import kotlinx.android.synthetic.main.fragment_me.*

import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("SetTextI18n")
class MeFragment : BaseFragment() {

    /**
     * Stays empty until initData reads it. The lifecycle callbacks below skip refreshing while it
     * is empty, and refreshUserInfo reads it again each time.
     */
    var phone = ""

    override fun getLayoutId() = R.layout.fragment_me

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {
        phone = SPUtils.getData("phone", "")
        // The banner, the feed, the close button and the me_3 row are set up only when the stored
        // switch equals 1. Any other value hides me_3 and creates no ads.
        if ((SPUtils.getData("csj_switch", 1, "key")) as Int == 1) {
            BannerTool.setBanner(express_container33, activity, 0, 0)
            FeedTool.setFeedRecycler(express_container32, ll_ad, activity)
            // Closing hides the ad block only for this view. Nothing is stored, so the block can
            // appear again when initData next runs.
            tv_close.clickWithTrigger {
                ll_ad.visibility = View.GONE
            }
            me_3.visibility = View.VISIBLE
        } else {
            me_3.visibility = View.GONE
        }
        me_1.clickWithTrigger {
            AnkoInternals.internalStartActivity(baseActivity, DetailsActivity::class.java, arrayOf())
        }
        me_2.clickWithTrigger {
            showDialogKf()
        }
        me_3.clickWithTrigger {
            DrawTool.startDraw(activity)
        }
        me_4.clickWithTrigger {
            AnkoInternals.internalStartActivity(baseActivity, SettingActivity::class.java, arrayOf())
        }

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Both http and https pass this test and load inside the WebView. Any other scheme
                // becomes an ACTION_VIEW intent, and returning true stops the WebView from loading
                // it, even when no app can handle it and the exception is only printed.
                if (url.startsWith("http").not()) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        val quotCheckIn =
            SPUtils.getData("main_qiandao", "", "key")
        // The sign-in entry appears only when a non-empty value is stored. Beyond this check, the
        // value itself is not used.
        if (!quotCheckIn.isNullOrEmpty()) {
            tv_qd.visibility = View.VISIBLE
            tv_qd.clickWithTrigger {
                NetTool.postDailySign(baseActivity)
            }
        } else {
            tv_qd.visibility = View.GONE
        }
    }

    // 刷新用户信息
    fun refreshUserInfo() {
        phone = SPUtils.getData("phone", "")
        // Needs phone to have at least seven characters. For example, 12345678901 becomes
        // 123****8901.
        val newPhone = phone.replaceRange(3, 7, "****")
        // The name and avatar are stored per account, under keys made by adding a suffix to the
        // phone number.
        val newName =
            SPUtils.getData(phone + "new_name", "", "key")
        val head =
            SPUtils.getData(phone + "head", "", "key")

        // Without a stored name the masked number is shown.
        if (newName.isNullOrEmpty()) {
            tv_name.text = newPhone
        } else {
            tv_name.text = newName
        }
        iv_head.loadCircleImage2(head)
    }

    @SuppressLint("CutPasteId", "SetTextI18n")
    fun showDialogKf() {
        SimpleCenterDialog(baseActivity, R.layout.dialog_kf) { dialog ->
            val tvGoto = dialog.findViewById<TextView>(R.id.tv_goto)
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
            tvGoto.clickWithTrigger {
                // The URL loads into the page's WebView rather than a new screen, so any non-http
                // links in it open other apps through the client from initData. With no stored
                // URL, the dialog just closes.
                val customer_service =
                    SPUtils.getData("customer_service", "", "key")
                if (!customer_service.isNullOrEmpty()) {
                    webView.loadUrl(customer_service)
                }
                dialog.dismiss()
            }
            ivClose.clickWithTrigger {
                dialog.dismiss()
            }
        }.show()
    }

// 监听Fragment页面隐藏，还有现实的生命周期回调，通知是否显示和隐藏
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refreshes only when the fragment becomes visible and a phone number was read earlier.
        if (phone.isEmpty() || hidden) {
            return
        }
        refreshUserInfo()// 刷新用户信息
    }

// 监听Activity页面显示（用户可以看到）
    override fun onResume() {
        super.onResume()
        if (phone.isEmpty()) return
        refreshUserInfo()// 刷新用户信息
    }

}
