package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.KeyEvent
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.JsInteration
import cn.calnolor.move.tool.SPUtils

class Web2Activity : BaseActivity() {

    var url: String? = null

    companion object {
        var urlKey = "url"
        var isHideKey = "is_hide"
    }

    override fun getLayoutId()= R.layout.activity_web2

    @SuppressLint("JavascriptInterface")
    override fun initViews() {
        super.initViews()
        //获取WebView的配置项
        val websetting = findViewById<WebView>(R.id.webView).settings
        //支持Js
        websetting.javaScriptEnabled = true
        //不支持缩放,控制WebView是否支持变焦。如果此设置为true，WebView将采用内置变焦机制和设置
        websetting.setSupportZoom(false)
        //滚动条不覆盖在内容上
        findViewById<WebView>(R.id.webView).setVerticalScrollbarOverlay(false)
        //控制WebView是否至少应将宽视口标记用于网页(引入viewport标签才会交给WebView处理) ,是否支持Viewport
        websetting.useWideViewPort = true
        //不允许file URL访问其他文件
        websetting.allowFileAccessFromFileURLs = false
        //是否允许缓存
        websetting.setAppCacheEnabled(true)
        //设置路径
        websetting.setAppCachePath(cacheDir.path)
        websetting.useWideViewPort = true
        websetting.loadWithOverviewMode = true
        // 设置支持DomStorage
        websetting.domStorageEnabled = true
        websetting.defaultTextEncodingName = "UTF-8"//设置文本编码格式
        //关闭内置缩放
        websetting.builtInZoomControls = false
        //去掉缩放按钮
        websetting.displayZoomControls = false
        //不显示webview滚动条
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).setBackgroundColor(0) // 设置背景色
        findViewById<WebView>(R.id.webView)
            .addJavascriptInterface(JsInteration(this, findViewById<WebView>(R.id.webView)),"android") //同Android app通信方法的实现
        findViewById<WebView>(R.id.webView).webChromeClient=object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                findViewById<TextView>(R.id.tv_title).text=title
            }
        }
        findViewById<WebView>(R.id.webView).setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?,
                                         mimetype: String?, contentLength: Long) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        })
        url = intent.getStringExtra(urlKey)
        val is_hide = intent.getBooleanExtra(isHideKey,false)
        findViewById<WebView>(R.id.webView).loadUrl(url!!)

        findViewById<WebView>(R.id.webView).webViewClient=(object :WebViewClient() {
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                SPUtils.logE(description.toString())
                if ("net::ERR_UNKNOWN_URL_SCHEME" == description) {
                    finish()
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(view, handler, error)
                SPUtils.logE(error.url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith("http")) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // 没有可打开该链接的应用
                    }
                    return false
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()// 返回前一个页面
            return true
        }
        findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        val status = SPUtils.getData("callback_status",0)as Int
        if (status != 0) {
            findViewById<WebView>(R.id.webView).loadUrl("javascript:getStatus('$status')")
            SPUtils.putData("callback_status", 0)
        }

    }

}
