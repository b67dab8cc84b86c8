/*
 * Binds one result list item. Activity names containing 转盘 or 刮刮 make the WebView visible and load
 * a bundled asset page (demo3 or demo4) with JavaScript enabled and a transparent background. Any
 * other item hides the WebView and loads the bean's image instead. In every case the image gets a
 * click listener that hands off to ResultItemClickHandler, which reaches the screen through
 * resultActivity.
 */
package cn.calnolor.move.view

import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import cn.calnolor.move.R
import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadDefaultImage

class ResultItemRenderer(val resultActivity: ResultActivity) :  Function3<View,Int,MainFourBean.DataBean,Unit> {
    override fun invoke(itemView: View,position: Int,bean: MainFourBean.DataBean) {
        val sdk = Build.VERSION.SDK_INT
        val imgItem = itemView.findViewById<View>(R.id.img_round) as ImageView
        val wbAd = itemView.findViewById<View>(R.id.wb_round) as WebView
        // The 转盘 check runs first, so a name containing both keywords loads demo3.
        if (bean.activity_name.contains("转盘")){
            wbAd.visibility = View.VISIBLE
            wbAd.settings.javaScriptEnabled = true
            wbAd.settings.blockNetworkImage = false
            wbAd.settings.javaScriptEnabled = true
            wbAd.setBackgroundColor(resultActivity.resources.getColor(R.color.transparent))
            // mixedContentMode exists only from API 21 (Lollipop), so older devices skip this
            // setting.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP){
                wbAd.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            wbAd.loadUrl("file:///android_asset/demo3/data.html")
        }else if (bean.activity_name.contains("刮刮")) {
            wbAd.visibility = View.VISIBLE
            wbAd.settings.javaScriptEnabled = true
            wbAd.settings.blockNetworkImage = false
            wbAd.settings.javaScriptEnabled = true
            wbAd.setBackgroundColor(resultActivity.resources.getColor(R.color.transparent))
            if (sdk >= Build.VERSION_CODES.LOLLIPOP){
                wbAd.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            wbAd.loadUrl("file:///android_asset/demo4/data.html")
        } else{
            wbAd.visibility = View.GONE
            imgItem.loadDefaultImage(bean.img_src)

        }
        // Each click builds a new handler that captures this renderer and the bean bound for this
        // position.
        imgItem.clickWithTrigger { ResultItemClickHandler(this@ResultItemRenderer, bean).invoke(it) }
    }
}
