/*
 * Shows product-promotion dialogs in exit or cancel-account flows and fills a product list from
 * the server. The reply to each request picks what happens by type: type 1 only refreshes the list
 * and adapter, types 2 to 6 open the step dialog in displayExit2, and any other type opens the
 * displayExit3 dialog, both only when products came back. The shared list field carries the
 * fetched products into the dialogs. Buttons hand control back through init with the same type, or
 * post a "uv" statistic and open the product's web page.
 */
package cn.calnolor.move.tool

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import app.ui.base.ItemAdapter
import app.ui.dialog.CenterDialog

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.ProductsActivity
import cn.calnolor.move.view.Web3Activity

import com.umeng.analytics.AnalyticsConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

/**
 * init receives the dialog's type when the user chooses to continue or close without opening a
 * product.
 */
class ProductTool(val init: (Int) -> Unit) {
    /**
     * When null, replies still replace list but no view is refreshed.
     */
    var adapter: ItemAdapter<ProductBean.DataBean>? = null
    /**
     * Most replies assign a new list object, so anything still holding the old reference will not
     * see fresh data.
     */
    var list = mutableListOf<ProductBean.DataBean>()



    @SuppressLint("CheckResult")
    fun displayExit(type: Int, activity: Activity) {
        // Only fetches; the dialog is chosen inside getData when the reply arrives, so nothing
        // appears on failure or with no products.
        getData(type, activity)
    }

    @SuppressLint("CheckResult")
    fun displayExit2(type: Int, activity: Activity) {
        CenterDialog(activity, R.layout.activity_dialog_product_close2) {
            var logo = findViewById<ImageView>(R.id.iv_tubiao)
            var title = findViewById<TextView>(R.id.tv_title)
            var des = findViewById<TextView>(R.id.tv_des)
            var pos = findViewById<TextView>(R.id.tv_pos)
            var close = findViewById<TextView>(R.id.tv_close)
            var again = findViewById<TextView>(R.id.tv_again)
            var time = findViewById<TextView>(R.id.tv_sss)
            var pro = findViewById<ProgressBar>(R.id.pb_p)
            var ll = findViewById<LinearLayout>(R.id.ll_ll)
            var ad_view = findViewById<FrameLayout>(R.id.ad_view)
            var adbg = findViewById<ImageView>(R.id.iv_ad_bg)
            // 用户点击后置为 1，倒计时结束时不再自动跳转
            var clicked = 0
            // Types 2 and 3 use a two-step bar and 4 to 6 a three-step bar; for example type 5
            // gives max 3, progress 1 and label "1/3". Other types keep the layout defaults.
            when (type) {
                2 -> {
                    pro.max = 2
                    pro.progress = 0
                    pos.text = "0/2"
                    again.text = "继续退出"
                }
                3 -> {
                    pro.max = 2
                    pro.progress = 1
                    pos.text = "1/2"
                    again.text = "继续退出"
                }
                4 -> {
                    pro.max = 3
                    pro.progress = 0
                    pos.text = "0/3"
                    again.text = "继续注销"
                }
                5 -> {
                    pro.max = 3
                    pro.progress = 1
                    pos.text = "1/3"
                    again.text = "继续注销"
                }
                6 -> {
                    pro.max = 3
                    pro.progress = 2
                    pos.text = "2/3"
                    again.text = "继续注销"
                }
            }
            // Dismisses without calling init or opening anything; setting clicked stops the
            // countdown from opening the product later.
            adbg.clickWithTrigger {
                clicked = 1
                dismiss()
            }
            // The banner loads at 300 by 60 only when the stored switch equals 1, which is also
            // the default when nothing is stored.
            val csj = SPUtils.getData("csj_switch", 1, "key")
            if (csj == 1) {
                ad_view.visibility = View.VISIBLE
                BannerTool.setBanner(ad_view, activity, 300, 60)
            }
            // With an empty list an empty DataBean is used, and title, text and logo stay as laid
            // out; getData never opens this dialog in that case.
            var bean = ProductBean.DataBean()
            if (list.size > 0) {
                bean = list[0]
                title.text = bean.title
                des.text = bean.introduce
                logo.loadRoundCornerImage2(bean.img)
            }
            // Once the countdown ends, the product opens by itself unless a click has already set
            // clicked.
            startTime(time) {
                if (clicked == 0) {
                    postUV(bean.id)
                    val urla = bean.url
                    // The products page starts first, so the web page opens on top of it.
                    activity.startActivity<ProductsActivity>()
                    activity.startActivity<Web3Activity>(
                        Web3Activity.urlKey to urla, Web3Activity.titleKey to bean.title
                    )
                    dismiss()
                }
            }
            ll.clickWithTrigger {
                clicked = 1
                postUV(bean.id)
                val urla = bean.url
                activity.startActivity<ProductsActivity>()
                activity.startActivity<Web3Activity>(
                    Web3Activity.urlKey to urla, Web3Activity.titleKey to bean.title
                )
                dismiss()
            }
            close.clickWithTrigger {
                clicked = 1
                // With no main_flzx value stored, the flow goes on through init; otherwise it
                // jumps to MainActivity at item 0 and finishes this activity.
                val main = SPUtils.getData("main_flzx", "", "key")
                if (main == null || main.isEmpty()) {
                    dismiss()
                    init(type)
                } else {
                    dismiss()
                    activity.startActivity<MainActivity>(MainActivity.itemKey() to 0)
                    activity.finish()
                }
            }
            again.clickWithTrigger {
                clicked = 1
                dismiss()
                init(type)
            }
        }.show()
    }

    @SuppressLint("CheckResult")
    fun displayExit3(type: Int, activity: Activity) {
        // Button handling lives in the closure object, which is given this tool, the activity and
        // type so it can reach init and postUV.
        CenterDialog(
            activity, R.layout.activity_dialog_product_close3, ProductToolDisplayExit3Closure(this, activity, type)
        ).show()
    }

    @SuppressLint("CheckResult")
    fun displayProduct(activity: Activity) {
        CenterDialog(
            activity, R.layout.activity_dialog_product_close4, ProductToolDisplayProductClosure(this, activity)
        ).show()
    }

    @SuppressLint("CheckResult")
    fun displayProduct4(activity: Activity) {
        CenterDialog(
            activity, R.layout.activity_dialog_product_close5, ProductToolDisplayProduct4Closure(this, activity)
        ).show()
        // Data is requested only after the dialog is shown, so list and adapter change when the
        // reply comes back.
        getData4()
    }

    /**
     * Reply handling runs on the main thread; replies whose msg is not "ok" and all errors are
     * ignored.
     */
    fun getData(type: Int, activity: Activity) {
        val channel = AnalyticsConfig.getChannel(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList(
            "cn.calnolor.move", channel, MyApp.instance.getVersionCode(MyApp.instance)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<ProductBean> { bean ->
            if (bean.msg == "ok") {
                // With 5 or more items the list becomes the first four. Otherwise the list is
                // replaced by bean.data, or by an empty list when the reply has no data.
                if (type == 1) {
                    if (bean.data != null && bean.data.size >= 5) {
                        list.clear()
                        list.add(bean.data[0])
                        list.add(bean.data[1])
                        list.add(bean.data[2])
                        list.add(bean.data[3])
                    } else {
                        list = bean.data ?: mutableListOf()
                    }
                    adapter?.setItems(list)
                } else if (type > 1 && type < 7) {
                    list = bean.data ?: mutableListOf()
                    if (list.size > 0) {
                        displayExit2(type, activity)
                    }
                } else {
                    // Type 0, negative types and 7 or above end up here.
                    list = bean.data ?: mutableListOf()
                    if (list.size > 0) {
                        displayExit3(type, activity)
                    }
                }
            }
        }, NoOpErrorConsumer)
    }

    /**
     * Same request and list rule as the type 1 branch of getData, without opening a dialog; errors
     * are dropped.
     */
    fun getData4() {
        val channel = AnalyticsConfig.getChannel(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList(
            "cn.calnolor.move", channel, MyApp.instance.getVersionCode(MyApp.instance)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<ProductBean> { bean ->
            if (bean.msg == "ok") {
                // Example: 7 products leave items 0 to 3, while exactly 4 keep all four through
                // the else branch.
                if (bean.data != null && bean.data.size >= 5) {
                    list.clear()
                    list.add(bean.data[0])
                    list.add(bean.data[1])
                    list.add(bean.data[2])
                    list.add(bean.data[3])
                } else {
                    list = bean.data ?: mutableListOf()
                }
                adapter?.setItems(list)

            }
        }, SilentErrorConsumer)
    }

    /**
     * Sends the product id as text under "uv"; callers open the web page without waiting for it.
     */
    fun postUV(id: Int) {
        RetrofitUtil.retrofitService.postStatistics("uv", id.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(BeanConsumer.instance, ThrowableConsumer.instance)
    }

    /**
     * Each call builds and starts a new timer object from the label, the callback, 6000 and 1000;
     * no reference to it is kept.
     */
    fun startTime(tv: TextView, init: () -> Unit) {
        val countDownTimer = ProductToolStartTimeClosure(tv, init, 6000, 1000)
        countDownTimer.start()
    }
}
