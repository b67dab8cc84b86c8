/*
 * Sets up a settings screen. When the ad switch is on, it shows banner and feed ads and preloads
 * an interstitial and a reward video. It requests the product list twice: once to keep in products
 * and once to fill a recommended grid. The agreement links open a web page whose URL comes from
 * stored preferences, and the logout and cancellation taps run staged flows. Logout is a small
 * state machine on exitStep, advanced by ad callbacks that call exitUser again. Both flows read
 * products, so the path they take depends on whether loadProducts has answered yet.
 */
package cn.calnolor.move.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.base.ItemAdapter

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.ActiivtyStack
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.RecyclerViewTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadRoundCornerImage
import cn.calnolor.move.tool.csj.AdHalfScreenTool
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool
import cn.calnolor.move.tool.csj.RewardTool

import com.umeng.analytics.AnalyticsConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {

    private var exitStep = 0 // 退出登录流程的阶段：0 时先展示插屏广告，之后展示激励视频，到 4 时直接退出
    private var cancelStage = 0 // 注销的时候点几次
    private var exitTapCount = 0 // 未开广告时退出登录的点击次数，0 时只提示再次点击
    /**
     * Starts empty and is replaced only by a successful loadProducts response. exitUser and
     * cancelAccount branch on whether it is empty, so before that response arrives both act as if
     * there are no products.
     */
    var products: List<ProductBean.DataBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        super.initData()

        //显示广告
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            // Ads are set up only when the stored csj_switch under "key" equals 1. The default is
            // 1, so a missing value counts as on.
            BannerTool.setBanner(
                findViewById<View>(R.id.express_container31) as FrameLayout,
                this,
                0,
                0
            )
            FeedTool.setFeedRecycler(
                findViewById<View>(R.id.express_container) as FrameLayout,
                findViewById<View>(R.id.ll_ad) as LinearLayout,
                getActivity()
            )
            // The close button hides the whole ad block, not just the feed container.
            findViewById<TextView>(R.id.tv_close).clickWithTrigger {
                val ll_ad = findViewById<LinearLayout>(R.id.ll_ad)
                ll_ad.visibility = View.GONE
            }
            // 预加载退出登录和注销用的插屏、激励视频
            AdHalfScreenTool.setHalfScreen()
            // Preloading here lets the later startHalfScreen and startReward calls in exitUser
            // show ads that are already prepared.
            RewardTool.setReward()
        }

        //商品数据
        loadProducts()
        //推荐
        loadRecommendedProducts()

        //用户协议
        findViewById<TextView>(R.id.tv_user_agreement).clickWithTrigger {
            // The empty default means a missing stored URL still opens Web2Activity, just with an
            // empty address.
            val url = SPUtils.getData("user_agreement", "", "key").toString()
            startActivity<Web2Activity>(Web2Activity.urlKey to url)
        }
        //隐私协议
        findViewById<TextView>(R.id.tv_privacy_agreement).clickWithTrigger {
            val url =
                SPUtils.getData("privacy_agreement", "", "key").toString()
            startActivity<Web2Activity>(Web2Activity.urlKey to url)
        }
        //退出登录
        val token = SPUtils.getData("token", "")
        // Without a token the logout entry is hidden, so exitUser can only be reached when a token
        // existed at the time the screen was set up.
        if (token.isNullOrEmpty())
            findViewById<TextView>(R.id.tv_exit).visibility = View.GONE
        else
            findViewById<TextView>(R.id.tv_exit).clickWithTrigger {
                exitUser()
            }

        //注销
        findViewById<TextView>(R.id.tv_cancellation).clickWithTrigger {
            cancelAccount()
        }

    }

    /** 退出登录流程 */
    private fun exitUser() {
        // With ads on, step 0 shows the interstitial. A callback status of 4 or 5 jumps exitStep
        // to 2 and re-enters. The guard exitStep == 0 stops a repeated callback from restarting
        // the flow once it has moved on.
        if (exitStep == 0) {
            if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                AdHalfScreenTool.setOnListener(object : AdHalfScreenTool.OnListener {
                    override fun onClick(callbackStatus: Int) {
                        if ((callbackStatus == 5 || callbackStatus == 4)
                            && exitStep == 0
                        ) {
                            exitStep = 2
                            exitUser()
                        }
                        // Every callback resets the stored callback_status to 0, whether or not it
                        // advanced the flow.
                        SPUtils.putData("callback_status", 0)
                    }
                })
                AdHalfScreenTool.startHalfScreen(getActivity())
            } else {
                // With ads off, exitStep stays 0, so the count alone decides. The first tap only
                // shows the prompt, and the second tap logs out.
                if (exitTapCount == 0) {
                    exitTapCount++
                    SPUtils.toastShort("再次点击退出登录")
                    return
                }
                // Logging out clears all stored data, calls clearAllActivity on the screen
                // manager, and reopens MainActivity with the login flag set to true.
                SPUtils.clearData()
                ActiivtyStack.getScreenManager().clearAllActivity()
                startActivity<MainActivity>(MainActivity.loginKey() to true)
            }
        } else {
            //没有商品数据时直接退出登录
            if (products.isEmpty()) {
                SPUtils.clearData()
                ActiivtyStack.getScreenManager().clearAllActivity()
                startActivity<MainActivity>(MainActivity.loginKey() to true)
                return
            }

            // From step 2, each reward callback with status 1 or 4 adds one and re-enters: 2 goes
            // to 3, then 3 goes to 4. At 4 this condition fails and the else branch logs out, so
            // two rewarded rounds come before logout.
            if (SPUtils.getData("csj_switch", 1, "key") == 1
                && exitStep < 4
            ) {
                //显示广告

                ProductTool {
                    // The listener is registered inside the ProductTool lambda, so the reward
                    // video starts only when displayExit invokes that block for the current
                    // exitStep.
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onClick(callbackStatus: Int) {
                            if (callbackStatus == 1 || callbackStatus == 4) {
                                exitStep = exitStep + 1
                                exitUser()
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                    RewardTool.startReward(getActivity())
                }.displayExit(exitStep, this)

            } else {
                SPUtils.clearData()
                ActiivtyStack.getScreenManager().clearAllActivity()
                startActivity<MainActivity>(MainActivity.loginKey() to true)
            }
        }
    }

    /** 注销页 */
    private fun cancelAccount() {
        // The first tap only sets cancelStage to 1. If there are products, it shows them and stays
        // on this screen. With no products it goes straight to cancellation. Any later tap goes to
        // CancellationActivity and closes this screen.
        if (cancelStage == 0) {
            cancelStage = 1
            if (products.isNotEmpty()) {
                ProductTool {
                }.displayProduct(this)
            } else {
                startActivity<CancellationActivity>()
                finish()
            }
            return
        }
        startActivity<CancellationActivity>()
        finish()
    }

    /** 获取商品数据，有数据时展示商品 */
    private fun loadProducts() {
        val app = MyApp.instance
        val channel = AnalyticsConfig.getChannel(app)
        // The request runs on the IO scheduler and its result is handled on the main thread.
        // Errors are swallowed, leaving products empty.
        RetrofitUtil.retrofitService.getProductList("cn.calnolor.move", channel, app.getVersionCode(app))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a msg of "ok" is accepted. An ok response with an empty list still replaces
                // products but shows nothing.
                if (it.msg == "ok") {
                    products = it.data
                    if (products.isNotEmpty()) {
                        ProductTool {
                        }.displayProduct(this)
                    }
                }
            }, {
            })
    }

    /** 获取推荐商品列表并展示 */
    private fun loadRecommendedProducts() {
        var productList: MutableList<ProductBean.DataBean> = ArrayList()
        // The adapter is built around productList before any data arrives. Items are pushed later
        // through setItems.
        val productsAdapter =
            ItemAdapter(this, R.layout.item_products, productList) { itemView, _, item ->
                // 与数据绑定
                val cover = itemView.findViewById<ImageView>(R.id.iv_cover)
                val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
                val tv_content = itemView.findViewById<TextView>(R.id.tv_content)
                tv_title.text = item.title
                cover.loadRoundCornerImage(item.img)
                tv_content.text = item.introduce
                itemView.clickWithTrigger {
                    //跳转登录
                    val token = SPUtils.getData("token", "")
                    if (token.isNullOrEmpty())
                        // Tapping an item with no token opens the phone login page instead of the
                        // product.
                        GetPhoneTool().initPhonePager(this)
                    else {
                        //上传数据 更改 UV
                        ProductTool {
                        }.postUV(item.id)

                        // ProductsActivity is started before Web3Activity, so going back from the
                        // web page lands on the product list.
                        startActivity<ProductsActivity>() //跳转商品列表页
                        startActivity<Web3Activity>(
                            Web3Activity.urlKey to item.url,
                            Web3Activity.titleKey to item.title
                        )
                    }
                }
            }

        RecyclerViewTool.setAdapterRv3(
            productsAdapter, this, findViewById<RecyclerView>(R.id.rv_pro12), 2
        )

        val app = MyApp.instance
        val channel = AnalyticsConfig.getChannel(app)
        RetrofitUtil.retrofitService.getProductList("cn.calnolor.move", channel, app.getVersionCode(app))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    if (it.data != null && it.data.size > 0) {
                        //显示
                        val ll = findViewById<LinearLayout>(R.id.ll_product12)
                        // The section is shown only for a non-empty ok response. An empty list or
                        // any other msg hides it, and a failed request leaves it as it was.
                        ll.visibility = View.VISIBLE
                        productList.clear()

                        //适配数据
                        if (it.data.size > 8) for (i in 0..7)
                            // The grid is capped at the first 8 items: a 12-item response shows
                            // indexes 0 to 7, while a 5-item response is used whole.
                            productList.add(it.data[i])
                        else productList = it.data
                        productsAdapter.setItems(productList)

                        //查看更多 跳转到商品列表页
                        findViewById<TextView>(R.id.tv_more12).clickWithTrigger {
                            //跳转登录
                            val token = SPUtils.getData("token", "")
                            // The "more" link is wired only after data has arrived. It sends users
                            // without a token to login, just as item taps do.
                            if (token.isNullOrEmpty()) GetPhoneTool().initPhonePager(this)
                            else startActivity<ProductsActivity>() //跳转商品列表页
                        }
                    } else findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                } else findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
            }, {
            })
    }
}
