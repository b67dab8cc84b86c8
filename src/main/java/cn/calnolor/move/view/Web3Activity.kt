/*
 * Shows a web page whose address and title arrive as intent extras, with a loading dialog that
 * plays a local asset page until the main page reports full progress. After that first full load,
 * the progress-tracking chrome client is replaced by one that sends the page's file-chooser
 * requests to an album/camera picker. The chosen image comes back through onActivityResult to
 * whichever ValueCallback field was stored. Back handling first walks the WebView history, then
 * finishes directly or, when the product list fetched at start is non-empty and the title lacks
 * "协议", runs ProductTool first. A non-zero "callback_status" value stored through SPUtils is
 * passed to the page's getStatus script on resume and then reset to 0.
 */
package cn.calnolor.move.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.ImgGetTool
import cn.calnolor.move.tool.JsInteration
import cn.calnolor.move.tool.MyWebChomeClient
import cn.calnolor.move.tool.PermissionsUtils
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.csj.AdHalfScreenTool2
import com.umeng.analytics.AnalyticsConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_web.*

class Web3Activity : BaseActivity() {
    // Keys for the intent extras that initViews reads to get the page address and the title.
    companion object {
        var urlKey = "url"
        var titleKey = "title"
    }

    // Request codes for startActivityForResult, with the album on 0 and the camera on 1;
    // onActivityResult accepts either one as an image result.
    private var albumRequestCode = 0
    private val cameraRequestCode = 1
    // The pre-Lollipop chooser path uses the single-Uri callback and the newer path uses the array
    // one; a stored callback must be answered once and then cleared so the page stops waiting.
    private var fileUploadCallback: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var loadingDialog: Dialog? = null
    // Kept so that ImgGetTool.retrievePath can read the launching intent together with the result
    // intent.
    private var pickImageIntent: Intent? = null
    private var url: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    // Starts empty and is replaced only when loadProducts succeeds; onBackPressed uses it to
    // choose the exit path.
    var products: MutableList<ProductBean.DataBean> = ArrayList()

    @SuppressLint("JavascriptInterface", "NewApi")
    override fun initViews() {
        super.initViews()
        showLoadingDialog()
        loadProducts()

        webView.settings.apply {
            this.javaScriptEnabled = true
            this.setSupportZoom(false)
            webView.setVerticalScrollbarOverlay(false)
            this.useWideViewPort = true //将图片调整到适合WebView的大小
            this.allowFileAccessFromFileURLs = false
            setAppCacheEnabled(true)
            setAppCachePath(cacheDir.path)
            this.useWideViewPort = true //将图片调整到适合webview的大小
            this.loadWithOverviewMode = true // 缩放至屏幕的大小
            this.domStorageEnabled = true
            this.defaultTextEncodingName = "UTF-8" //设置编码格式
            this.builtInZoomControls = false
            this.displayZoomControls = false
        }
        webView.isVerticalScrollBarEnabled = false
        webView.setBackgroundColor(0)
        // Page scripts can call JsInteration through the name "android".
        webView.addJavascriptInterface(JsInteration(this, webView), "android")


        // This first client only drives the progress bar and the end-of-load work.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pb_p.progress = newProgress
                // Once this branch swaps the chrome client, this override is no longer called, so
                // the swap and the ad check run at most once per activity.
                if (newProgress == 100) {
                    pb_p.visibility = View.GONE
                    loadingDialog?.dismiss()
                    // 页面加载完成后换成支持文件选择的 WebChromeClient
                    webView.webChromeClient = MyWebChomeClient(object : MyWebChomeClient.OpenFileChooserCallBack {
                        override fun openFileChooserCallBack(
                            uploadMsg: ValueCallback<Uri>, acceptType: String?
                        ) {
                            // The callback is stored before the picker opens;
                            // showImagePickerDialog then either answers it with null or leaves it
                            // for onActivityResult.
                            fileUploadCallback = uploadMsg
                            showImagePickerDialog()
                        }

                        override fun openFileChooserCallBackAndroid5(
                            view: WebView?, filePathCallback: ValueCallback<Array<Uri>>,
                            fileChooserParams: WebChromeClient.FileChooserParams?
                        ): Boolean {
                            this@Web3Activity.filePathCallback = filePathCallback
                            showImagePickerDialog()
                            // Returning true tells the WebView that the chooser is handled here,
                            // so filePathCallback has to receive a value later, even if that value
                            // is null.
                            return true
                        }
                    })

                    // SPUtils.getData defaults to 1, so the ad shows unless the switch is stored
                    // as another value; pages whose title contains "协议" are skipped, and the ad
                    // listener resets callback_status to 0.
                    val csjSwitch = (SPUtils.getData("csj_switch", 1, "key")) as Int
                    if (csjSwitch == 1 && !tv_title.text.toString().trim().contains("协议")) {
                        AdHalfScreenTool2.startHalfScreen(activity)
                        AdHalfScreenTool2.setOnListener { SPUtils.putData("callback_status", 0) }
                    }
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }

        // Sends the toolbar back button through onKeyDown, so it steps back in page history before
        // leaving.
        iv_back111.clickWithTrigger {
            onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }
        // Downloads are handed to an external ACTION_VIEW activity; if no app can handle the link,
        // the exception is only printed.
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        })
        url = intent.getStringExtra(urlKey)
        val title = intent.getStringExtra(titleKey)
        tv_title.text = title
        rl_top.visibility = View.VISIBLE
        // A null or empty url closes the activity at once, and the loading dialog is dismissed
        // first.
        if (url.isNullOrEmpty()) {
            loadingDialog?.dismiss()
            finish()
        } else {
            webView.loadUrl(url!!)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                SPUtils.logE(description.toString())
                // The error is matched on its description text; only the unknown-scheme error
                // closes the activity, and other errors are only logged.
                if (description == "net::ERR_UNKNOWN_URL_SCHEME") {
                    loadingDialog?.dismiss()
                    finish()
                }
            }

            override fun onReceivedSslError(
                view: WebView, handler: SslErrorHandler, error: SslError
            ) {
                super.onReceivedSslError(view, handler, error)
                val errorUrl = error.url
                SPUtils.logE(errorUrl)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

        }
    }

    // Releases a pending chooser by answering null. Only one callback is answered per call, and
    // the single-Uri one is checked first.
    private fun resetFileCallbacks() {
        if (fileUploadCallback != null) {
            fileUploadCallback!!.onReceiveValue(null)
            fileUploadCallback = null
        } else if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(null)
            filePathCallback = null
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {


        // A cancelled or failed result answers both callbacks with null and skips path lookup.
        if (Activity.RESULT_OK != resultCode) {
            if (fileUploadCallback != null) {
                fileUploadCallback!!.onReceiveValue(null)
                fileUploadCallback = null
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
            return
        }

        // For example, an album pick returns requestCode 0 and a photo returns 1, and both take
        // this branch; other request codes are ignored.
        if (requestCode == cameraRequestCode || requestCode == albumRequestCode) {
            try {
                // Below API 21 the page supplied a single-Uri callback, so that field is the one
                // answered here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (fileUploadCallback == null) return
                    val imgGetTool = ImgGetTool()
                    // If the path is null or empty, or the file does not exist, nothing is sent
                    // here, and resetFileCallbacks below answers with null instead.
                    val imgPath = imgGetTool.retrievePath(this, pickImageIntent, intent)
                    if (!imgPath.isNullOrEmpty()) {
                        val imgFile = File(imgPath)
                        if (imgFile.exists()) {
                            val imageUri = Uri.fromFile(imgFile)
                            fileUploadCallback!!.onReceiveValue(imageUri)
                            fileUploadCallback = null
                        }
                    }
                } else {
                    if (filePathCallback == null) return
                    val imgGetTool = ImgGetTool()
                    val imgPath = imgGetTool.retrievePath(this, pickImageIntent, intent)
                    if (!imgPath.isNullOrEmpty()) {
                        val imgFile = File(imgPath)
                        if (imgFile.exists()) {
                            val imageUri = Uri.fromFile(imgFile)
                            filePathCallback!!.onReceiveValue(arrayOf(imageUri))
                            filePathCallback = null
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // 没有取到图片时也要回传，否则网页的文件选择一直等待
            resetFileCallbacks()
        }
    }

    /**
     * 网页请求选择文件时调用：检查权限后让用户选择相册或拍照，
     * 选中的图片在 onActivityResult 中回传给 fileUploadCallback 或 filePathCallback。
     */
    private fun showImagePickerDialog() {
        // 先检查权限
        if (!PermissionsUtils.checkPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // 请求权限，requestCode可以自定义，这里是2
            PermissionsUtils.requestPermissions(
                this, 2,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Without the permissions, the pending callback is answered with null at once, so
            // after granting them the user has to start the file selection again on the page.
            resetFileCallbacks()
        } else {
            // 权限已授予，执行你的操作
            val builder = AlertDialog.Builder(this)
            // Closing the dialog without choosing an item releases the page's chooser.
            builder.setOnCancelListener(DialogInterface.OnCancelListener {
                resetFileCallbacks()
            })
            builder.setTitle("请选择操作")
            // Item 0 opens the album and any other item opens the camera; each stores
            // pickImageIntent for the later path lookup.
            builder.setItems(
                arrayOf("相册", "拍照")
            ) { dialog, which ->
                if (which == 0) {
                    try {
                        val imgGetTool = ImgGetTool()
                        pickImageIntent = imgGetTool.getImg(this)
                        startActivityForResult(pickImageIntent, albumRequestCode)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        // If the picker cannot be launched, the callback is released so the page
                        // does not keep waiting.
                        resetFileCallbacks()
                    }
                } else {
                    try {
                        val imgGetTool = ImgGetTool()
                        pickImageIntent = imgGetTool.getCamera(this)
                        startActivityForResult(pickImageIntent, cameraRequestCode)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        resetFileCallbacks()
                    }
                }
            }
            builder.show()
        }
    }

    // For example, with products loaded and the title "用户协议", the activity finishes at once; with
    // another title, ProductTool.getData(7, this) runs and finishes the activity through its
    // lambda; with no products, it always finishes.
    override fun onBackPressed() {
        if (products.isNotEmpty()) {
            if (tv_title.text.toString().trim().contains("协议")) {
                finish()
            } else {
                ProductTool { finish() }.getData(7, this)
            }
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Steps back through page history first, so leaving the activity happens only at the first
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack() // 返回上个页面
            return true  // 已处理
        }
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        val webSettings = webView.settings
        // Before leaving, the cache mode is set to LOAD_NO_CACHE.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE


        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Defaults to 0 when nothing is stored, and a 0 value sends nothing to the page.
        val callbackStatus = SPUtils.getData("callback_status", 0)
        // 将回调状态传给 Web 端
        if (callbackStatus != 0) {
            // The stored value is placed between single quotes in the script call, then cleared so
            // it is sent only once.
            webView.loadUrl("javascript:getStatus('$callbackStatus')")
            SPUtils.putData("callback_status", 0)
        }

    }

    // Requests the product list with the package name, the analytics channel and the version code,
    // runs it on the io scheduler and delivers the result on the main thread; only the msg "ok"
    // replaces products, and errors are ignored, so the list stays empty.
    fun loadProducts() {
        val context = MyApp.instance
        val channel = AnalyticsConfig.getChannel(context)
        val versionCode = context.getVersionCode(context)
        RetrofitUtil.retrofitService.getProductList("cn.calnolor.move", channel, versionCode).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.msg == "ok") {
                    this@Web3Activity.products = it.data
                }
            }, { })
    }

    // The dialog hosts its own WebView that loads a local asset page with a transparent
    // background; it is shown at once and kept in loadingDialog so that later steps can dismiss
    // it.
    fun showLoadingDialog() {
        loadingDialog = SimpleCenterDialog(this, R.layout.dialog_loading) { dialog ->
            dialog.findViewById<WebView>(R.id.wv_loading).apply {
                settings.javaScriptEnabled = true
                settings.blockNetworkImage = false
                settings.javaScriptEnabled = true
                //设置背景
                setBackgroundColor(this@Web3Activity.resources.getColor(R.color.trans))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                loadUrl("file:///android_asset/demo2/data.html")
            }
        }
        loadingDialog!!.show()
    }
}
