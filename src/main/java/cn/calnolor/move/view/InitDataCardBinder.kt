/*
 * Binds one home-list card view to a MainFourBean.DataBean item. Based on the item's activity
 * name, it either shows a WebView with one of two bundled HTML pages, or hides the WebView and
 * loads the item's image. A click on the image then checks the stored token. With no token it
 * starts the phone login flow; otherwise it opens Web3Activity with the item's h5_url plus phone
 * and token query parameters, and reports the visit through NetTool.postUv.
 */
package cn.calnolor.move.view

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import cn.calnolor.move.R
import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadDefaultImage

import org.jetbrains.anko.startActivity

class InitDataCardBinder(private val fragment: MainFragment) : (View, Int, MainFourBean.DataBean) -> Unit {


        /**
         * The position argument is not read; only the view and item decide what is shown.
         */
        override fun invoke(view: View, position: Int, item: MainFourBean.DataBean) {
            val version = android.os.Build.VERSION.SDK_INT
            val img = view.findViewById<ImageView>(R.id.iv_home_item)
            val webView = view.findViewById<WebView>(R.id.wv_home_item)
            // The name checks run in order, so a name containing both markers gets the demo3 page.
            if (item.activity_name.contains("转盘")) {
                webView.visibility = View.VISIBLE
                val webSettings = webView.settings
                webSettings.setJavaScriptEnabled(true)
                webSettings.blockNetworkImage = false

                webView.settings.javaScriptEnabled = true
                // A transparent background lets the card behind the page show through.
                webView.setBackgroundColor(fragment.resources.getColor(R.color.transparent))


                // mixedContentMode only exists from API 21 (LOLLIPOP), so older devices skip this
                // setting.
                if (version >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                webView.loadUrl("file:///android_asset/demo3/data.html")
            } else if (item.activity_name.contains("刮刮")) {
                webView.visibility = View.VISIBLE
                val webSettings = webView.settings
                webSettings.setJavaScriptEnabled(true)
                webSettings.blockNetworkImage = false

                webView.settings.javaScriptEnabled = true
                webView.setBackgroundColor(fragment.resources.getColor(R.color.transparent))


                if (version >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                webView.loadUrl("file:///android_asset/demo4/data.html")
            } else {
                // For every other item the WebView is hidden and only the image is shown.
                webView.visibility = View.GONE
                img.loadDefaultImage(item.img_src)
            }
            img.clickWithTrigger {

                val token = SPUtils.getData("token", "")
                // A null or empty token sends the user to login instead of the page.
                if (token.isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(fragment.activity)
                } else {
                    val phone = SPUtils.getData("phone", "")
                    val token = SPUtils.getData("token", "")
                    // activity!! throws if the fragment is detached when the click arrives.
                    fragment.activity!!.startActivity<Web3Activity>(
                        Pair(Web3Activity.urlKey, item.h5_url+"?phone=$phone&token=$token")
                    )
                    // The visit is posted only on the logged-in path, after the activity start is
                    // requested.
                    NetTool.postUv(item.id)
                }
            }
        }
}
