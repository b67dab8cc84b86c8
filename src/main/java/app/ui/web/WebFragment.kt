/*
 * Hosts a WebView page. On the first start, initData configures the WebView, registers the
 * "android" JS interface and sizes the top bar to the status bar height. It then loads a stored
 * home URL with phone and token appended. Only that exact URL loads in place: other http links
 * open in Web3Activity, and other schemes go to an ACTION_VIEW intent. The top bar fades in over
 * the first 200 px of scroll. onKey steps back through WebView history before handing back to the
 * activity. onResume passes a stored callback status to the page and resets it.
 */
package app.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.ui.base.BaseFragment
import cn.calnolor.move.R
import cn.calnolor.move.tool.JsInteration
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.Web3Activity
import org.jetbrains.anko.startActivity

/**
 * 浏览器业务页面
 */
class WebFragment : BaseFragment() {

    /**
     * Holds the full loaded URL, query included; shouldOverrideUrlLoading compares links against
     * it as an exact string.
     */
    private  var  homeUrl: String ?= null
    private  var progressDialog: Dialog? = null

    @SuppressLint("JavascriptInterface", "NewApi")
    override fun initData() {


        // requireView works here because initData runs from onStart, after onCreateView has
        // returned the view.
        val settings = requireView().findViewById<WebView>(R.id.webView).settings

        //支持js
        settings.javaScriptEnabled = true
        //设置自适应屏幕，两者合用
        settings.setSupportZoom(false)//缩放
        requireView().findViewById<WebView>(R.id.webView).setVerticalScrollbarOverlay(false)//滚动
        //将图片调整到适合webView的大小
        settings.useWideViewPort = true
        //禁止 file URL 中的 JS 访问其他文件
        settings.setAllowFileAccessFromFileURLs(false)
        //启用或禁用缓存访问
        settings.setAppCacheEnabled(true)
        //设置缓存路径
        settings.setAppCachePath(baseActivity.cacheDir.path)
                //将图片调整到适合webView的大小
        settings.setUseWideViewPort(true)
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true)
        //启用 DOM 存储
        settings.setDomStorageEnabled(true)
        //设置默认编码
        settings.setDefaultTextEncodingName("UTF-8")

        //设置缩放按钮
        settings.builtInZoomControls = false
        settings.displayZoomControls  = false


        //隐藏滚动条 垂直
        requireView().findViewById<WebView>(R.id.webView).setVerticalScrollBarEnabled(false)

        //注册 JS 接口
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(JsInteration(baseActivity,requireView().findViewById<WebView>(R.id.webView)), "android")



        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            /**
             * 读取进度
             */
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                requireView().findViewById<ProgressBar>(R.id.pb_p2).progress = newProgress
                // At 100 the progress bar is hidden and any progress dialog is dismissed.
                if (newProgress == 100) {
                    requireView().findViewById<ProgressBar>(R.id.pb_p2).visibility = View.GONE
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                }

            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

            }

        }
        //为Webview 设置下载链接监听
        requireView().findViewById<WebView>(R.id.webView).setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            var uri = Uri.parse(url)
            // Download links are handed to another app through ACTION_VIEW. If no app can handle
            // them, the exception is printed and the download is dropped.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        })
        // 设置状态栏高度占位置
        val layoutParams = (requireView().findViewById<RelativeLayout>(R.id.rl_top).layoutParams as RelativeLayout.LayoutParams)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Status bar height plus 5 px; for example, a 72 px status bar gives a 77 px top bar.
        layoutParams.height =  getStatusBarHeight(baseActivity) + 5
        requireView().findViewById<RelativeLayout>(R.id.rl_top).layoutParams = layoutParams


         // 设置标题栏渐显
        requireView().findViewById<WebView>(R.id.webView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

            if (scrollY <= 200){
                requireView().findViewById<RelativeLayout>(R.id.rl_top).visibility = View.VISIBLE
                // Alpha is scrollY/200: scrollY 50 gives 0.25 and 200 gives 1. Past 200 the alpha
                // stays at 1.
                requireView().findViewById<RelativeLayout>(R.id.rl_top).alpha = scrollY * 1.0f/200
            }else{
                requireView().findViewById<RelativeLayout>(R.id.rl_top).alpha = 1f
            }

        }



        // 读取配置中的主页
        homeUrl = SPUtils.getData("main_flzx","","key")
        var phone = SPUtils.getData("phone","")
        var token = SPUtils.getData("token","")
        homeUrl += (if (homeUrl!!.contains('?')) "&" else "?") + "phone=${Uri.encode(phone)}&token=${Uri.encode(token)}"
        // 加载主页
        requireView().findViewById<WebView>(R.id.webView).loadUrl(homeUrl!!)


       // 视图加载
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            /**
             * 异常http，https加载
             */
            @SuppressLint("NewApi")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Load errors are only logged; the page is left as the WebView shows it.
                SPUtils.logE("${description.toString()}")

            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The default handling cancels the load. Only the URL before '?' is logged, so the
                // phone and token parameters stay out of the log.
                super.onReceivedSslError(view, handler, error)
            // 获取异常链接（不含参数）
                SPUtils.logE(error.url.substringBefore('?'))


            }

            // 只有主页在当前页面加载，其他 http 链接在新页面打开
            override fun shouldOverrideUrlLoading(view: WebView, url: String) :Boolean{
                // "https" also starts with "http", so both count as web links. Any other scheme
                // goes to the system, and the WebView does not load it.
                if (!url.startsWith("http")){
                    var uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        baseActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return  true
                }
                // The match is exact, query included, so the same page with different parameters
                // opens in Web3Activity. Returning false lets the WebView load the home URL
                // itself.
                if(url != homeUrl){
                    baseActivity.startActivity<Web3Activity>(Web3Activity.urlKey to url)
                    return true
                }

                // 加载url
                return  false
            }

        }


    }


    /**
     * 控制返回键
     */
    override fun onKey(keyCode: Int, event: KeyEvent?): Boolean {

        // 回退模式
        if (keyCode == KeyEvent.KEYCODE_BACK && requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
            // Back with WebView history goes back one page; in every other case the activity's
            // onBackPressed runs. Both paths report the key as handled.
            requireView().findViewById<WebView>(R.id.webView).goBack()//返回上个页面
            return true
        }
        //退出当前浏览器
        baseActivity.onBackPressed()
        return true
    }


    /**
     * 获取顶部状态栏高度
     */
    fun getStatusBarHeight(activity:Activity): Int {
        //获取status_bar_height资源的ID
        val identifier = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, so the height falls back to 0.
        return if (identifier > 0) {
            activity.resources.getDimensionPixelSize(identifier)
        } else 0
    }

    /**
     * 自定义布局
     */
    override fun getLayoutId() = R.layout.fragment_web


    /**
     * 界面回归
     */
    override fun onResume() {
        super.onResume()
        // 回调状态更新
        val callbackStatus =  SPUtils.getData("callback_status", 0)
        // A 0 means nothing is pending. Otherwise the value is passed as text, for example 2
        // becomes javascript:getStatus('2'). It is then reset to 0 so it is delivered only once.
        if (callbackStatus != 0){
            requireView().findViewById<WebView>(R.id.webView).loadUrl(
                    "javascript:getStatus('"+callbackStatus+"')")
            // 状态归为默认值
            SPUtils.putData("callback_status",0)


        }

    }



    override fun onDestroyView() {
        super.onDestroyView()

    }

}
