/*
 * Fills a SimpleCenterDialog with a WebView that shows a bundled HTML page from the app's assets.
 * It is used as the dialog's setup function, so webFragment must be assigned before invoke runs,
 * or it throws UninitializedPropertyAccessException.
 */
package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

import cn.calnolor.move.R

import app.ui.dialog.SimpleCenterDialog
import app.ui.web.WebFragment

class MoneyFragmentShowDialogClosure protected constructor() :
    (SimpleCenterDialog) -> Unit {

    lateinit var webFragment: WebFragment

    @SuppressLint("SetJavaScriptEnabled")
    override fun invoke(dialog: SimpleCenterDialog) {
        dialog.findViewById<WebView>(R.id.wv_loading).apply {
            settings.apply {
                javaScriptEnabled = true
                blockNetworkImage = false
                javaScriptEnabled = true
            }
            setBackgroundColor(webFragment.resources.getColor(R.color.transparent))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.apply {
                    // Lets secure pages load insecure resources. The version check is needed
                    // because this setting exists only from Lollipop on.
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
            }
            loadUrl("file:///android_asset/demo/data.html")
        }
    }
}
