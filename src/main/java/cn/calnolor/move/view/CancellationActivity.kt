/*
 * Runs the account-cancellation screen. The submit button stays disabled until a ten-second
 * countdown ends, and each click then moves through a step counter held in exitStep before the
 * cancel request goes out. When "csj_switch" is 1 (the default), a half-screen ad comes before the
 * countdown and the first click, and a reward ad comes before each later product prompt. Otherwise
 * the countdown starts at once and the second click cancels. Every ad listener resets
 * "callback_status" to 0 after it handles a result.
 */
package cn.calnolor.move.view

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.bean.Bean
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.ActiivtyStack
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.csj.AdHalfScreenTool
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool
import cn.calnolor.move.tool.csj.RewardTool
import com.umeng.analytics.AnalyticsConfig
import cn.calnolor.move.net.NetworkObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.internals.AnkoInternals

class CancellationActivity:BaseActivity() {
    /**
     * Starts empty and changes only on an "ok" response; while it is empty, any click past the
     * first step cancels directly.
     */
    var products: List<ProductBean.DataBean> = ArrayList()
    /**
     * Stays 0 until the first ad returns 4 or 5, then jumps to 4 and rises by one for each such
     * reward result; reaching 7 ends the prompts.
     */
    private  var exitStep = 0
    /**
     * Used only when ads are off: the first click shows a toast and the second cancels.
     */
    private var toastCount = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_cancellation
    }

    override fun initViews() {
        super.initViews()
        val csj_switch: Int = SPUtils.getData("csj_switch",  1, "key")
        if(csj_switch==1){
            BannerTool.setBanner(
                findViewById(R.id.express_container34),
                this@CancellationActivity,0,0)
            FeedTool.setFeedRecycler(
                findViewById(R.id.express_container35),
                findViewById(R.id.ll_ad),
                this@CancellationActivity)
            findViewById<TextView>(R.id.tv_close).clickWithTrigger {
                val llAd = findViewById<LinearLayout>(R.id.ll_ad)
                llAd.setVisibility(View.GONE)
            }
            // Any status from this ad starts the countdown, so the button unlocks whether the ad
            // finished or failed.
            AdHalfScreenTool.setOnListener(
                object : AdHalfScreenTool.OnListener {
                    override fun onClick( status: Int ) {
                        startCountdown()
                        SPUtils.putData("callback_status", 0)
                    }
                }
            )
            AdHalfScreenTool.startHalfScreen(
                this@CancellationActivity
            )
            RewardTool.setReward(
            )
        }else {
            startCountdown()
        }

        loadProducts()
        findViewById<TextView>(R.id.tv_sub).setEnabled(false)
        findViewById<TextView>(R.id.tv_sub).clickWithTrigger {
            onExitClick()
        }
    }

    fun loadProducts() {
        val channel = AnalyticsConfig.getChannel(MyApp.instance)
        RetrofitUtil.retrofitService.getProductList(
            "cn.calnolor.move",
            channel,
            MyApp.instance.getVersionCode(MyApp.instance)
        ).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({ productBean ->
            if (productBean.msg == "ok") {
                // Only an "ok" response replaces the list; other messages and errors (the empty
                // handler) keep the previous one.
                products = productBean.data
            }
        }, { })
    }

    //申请注销
    fun requestCancel() {
        RetrofitUtil.retrofitService.cancelAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(NetworkObserver<Bean>({
                // On success, all activities and all stored preferences are cleared before
                // MainActivity opens with the login flag set. Errors are only logged.
                ActiivtyStack.getScreenManager().clearAllActivity()
                SPUtils.clearData()
                AnkoInternals.internalStartActivity(
                    this@CancellationActivity,
                    MainActivity::class.java,
                    arrayOf(MainActivity.loginKey() to true)
                )
            },{SPUtils.logE(it)}))
    }

    private fun onExitClick() {
        if (exitStep === 0) {
            val csj_switch: Int = SPUtils.getData("csj_switch",  1, "key")
            if(csj_switch==1){
                // Only status 4 or 5 sets exitStep to 4 and calls onExitClick again, which then
                // takes the product branch. Any other status leaves the step at 0, so the next
                // click shows the ad again.
                AdHalfScreenTool.setOnListener(
                    object : AdHalfScreenTool.OnListener {
                        override fun onClick( status: Int ) {
                            if(status == 4 || status == 5) {
                                if(exitStep === 0){
                                    exitStep=4
                                    onExitClick()
                                }
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    }
                )
                AdHalfScreenTool.startHalfScreen(activity )
            }else {
                if (toastCount == 0) {
                    toastCount++
                    SPUtils.toastShort("再次点击注销用户")
                }else {
                    requestCancel()
                }
            }
        } else {
            if (products == null || products.size == 0) {
                requestCancel()
                return
            }
            val csj_switch: Int = SPUtils.getData("csj_switch",  1, "key")
            // Worked example: after the first ad, exitStep is 4, so prompts run at steps 4, 5 and
            // 6. Each reward result of 4 or 5 adds one, and at 7 the else branch cancels.
            if(csj_switch==1&&exitStep < 7){
                // The lambda given to ProductTool is what starts the reward ad; displayExit
                // receives the current step and this activity.
                ProductTool( {
                    RewardTool.setOnListener(
                        object : RewardTool.OnListener {
                            override fun onClick( status: Int ) {
                                if(status == 5 || status == 4) {
                                    exitStep++
                                    exitStep
                                    onExitClick()
                                }
                                SPUtils.putData("callback_status", 0)
                            }
                        }
                    )
                    RewardTool.startReward( activity )
                }
                ).displayExit(exitStep,  this)
            } else {
                requestCancel()
            }
        }
    }

    // 点击倒计时
    fun startCountdown() {
        // Runs ten seconds with one-second ticks. Each tick keeps the button disabled and shows
        // the seconds left, cut down by integer division (4500 ms shows 4s).
        object : CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_sub).setEnabled(false)
                findViewById<TextView>(R.id.tv_sub).setSelected(false)
                findViewById<TextView>(R.id.tv_sub).setText(
                    "我同意以上条款，并申请注销("+ millisUntilFinished / 1000+ "s)"
                )
            }

            /**
             * Only here do the button's enabled and selected states become true, which makes
             * onExitClick reachable.
             */
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_sub).setEnabled(true)
                findViewById<TextView>(R.id.tv_sub).setSelected(true)
                findViewById<TextView>(R.id.tv_sub).setText("我同意以上条款，并申请注销")
            }
        }.start()
    }

}
