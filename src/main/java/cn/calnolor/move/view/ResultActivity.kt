/*
 * Shows the result screen for one recording session. It looks up today's stored record for the
 * saved phone number, picks the session chosen by its count field, and fills a chart plus a
 * one-hour row for each started session. Two asynchronous requests then run: one fills the card
 * list and the other fills a product grid of at most eight items. Ad containers are set up only
 * when the stored switch equals 1. Request errors go to the no-op consumers, so after a failure
 * both lists keep what they held before.
 */
package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.manager.UserModelManager
import cn.calnolor.move.model.UserModel
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.RecyclerViewTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeNewTool
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadRoundCornerImage
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool

import com.umeng.analytics.AnalyticsConfig

import app.ui.base.ItemAdapter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_result.*

import org.jetbrains.anko.startActivity

class ResultActivity : BaseActivity() {

    /**
     * Set in initData from the first row the query returns, so at least one matching record must
     * exist.
     */
    var userModel: UserModel? = null
    override fun getLayoutId()=R.layout.activity_result

    /**
     * Backing list for the card adapter; a successful card request replaces it with the response
     * list.
     */
    private var dataList: MutableList<MainFourBean.DataBean> = ArrayList()
     private var adapter: ItemAdapter<MainFourBean.DataBean>? = null
    override fun initData() {
        super.initData()

        // Each card is bound by ResultItemRenderer.
        adapter =  ItemAdapter(this, R.layout.item_result_d, dataList, ResultItemRenderer(this))
        // The adapter must be built before loadMainFourData starts, because that request's success
        // callback uses it with !!.
        RecyclerViewTool.setAdapterRv1(adapter, activity, rv_d)
        loadMainFourData()
        loadRecommendedProducts()
        // The phone falls back to "123" when none is saved; with today's date as yyyy/MM/dd it
        // keys the record lookup.
        val phone = SPUtils.getData("phone","123")
        val time = TimeNewTool.timestampToTime(System.currentTimeMillis().toString(), "yyyy/MM/dd")
        userModel = UserModelManager().query(phone,time)[0]
        // Starts as session one's list, so a count other than 1, 2 or 3 keeps this list but an
        // empty start time.
        var validTime = userModel!!.validTime1
        var timeStart = ""
        var countClick = 0
        // count picks which of the three sessions is summarised; for example, count 2 reads
        // startTime2, validTime2 and countClick2.
        if (userModel!!.count==1){
            timeStart = userModel!!.startTime1
            validTime = userModel!!.validTime1
            countClick = userModel!!.countClick1
        }else if (userModel!!.count==2){
            timeStart = userModel!!.startTime2
            validTime = userModel!!.validTime2
            countClick = userModel!!.countClick2
        }else if (userModel!!.count==3){
            timeStart = userModel!!.startTime3
            validTime = userModel!!.validTime3
            countClick = userModel!!.countClick3
        }
        // toLong needs timeStart to hold a numeric millisecond timestamp, so count must be 1 to 3
        // and that session must have a start.
        pcv_data.loadRecords(validTime,timeStart.toLong())
        tv_data_1.text="有效胎动："+validTime.size
        tv_data_2.text="点击次数："+countClick
        tv_data_3.text="开始时间："+ TimeNewTool.timestampToTime(timeStart,"HH:mm")
        // Each row covers one hour: end = start + 3,600,000 ms, so a start at 09:15 shows
        // "09:15-10:15". Unlike rows two and three, row one has no visibility change here.
        if (!userModel!!.startTime1.isNullOrEmpty()){
            val end = (userModel!!.startTime1.toLong() + 1000*60*60).toString()
            tv_time11.text = TimeNewTool.timestampToTime( userModel!!.startTime1,"HH:mm")+"-"+ TimeNewTool.timestampToTime(end,"HH:mm")
            tv_time12.text = userModel!!.validTime1.size.toString()
        }
        if (!userModel!!.startTime2.isNullOrEmpty()){
            // Rows two and three become visible only when their session has a start time.
            tv_time20.visibility = View.VISIBLE
            val end = (userModel!!.startTime2.toLong() + 1000*60*60).toString()
            tv_time21.text = TimeNewTool.timestampToTime( userModel!!.startTime2,"HH:mm")+"-"+ TimeNewTool.timestampToTime(end,"HH:mm")
            tv_time22.text = userModel!!.validTime2.size.toString()
        }
        if (!userModel!!.startTime3.isNullOrEmpty()){
            tv_time30.visibility = View.VISIBLE
            val end = (userModel!!.startTime3.toLong() + 1000*60*60).toString()
            tv_time31.text = TimeNewTool.timestampToTime( userModel!!.startTime3,"HH:mm")+"-"+ TimeNewTool.timestampToTime(end,"HH:mm")
            tv_time32.text = userModel!!.validTime3.size.toString()
        }

        // Opens MainActivity at item 0 and finishes this screen, so back does not return here.
        tv_zcyc.clickWithTrigger{
            startActivity<MainActivity>(MainActivity.itemKey() to 0)
            finish()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadMainFourData() {
        // The analytics channel is sent with the package name, a fixed "2" and the app version
        // code.
        val channel = AnalyticsConfig.getChannel(getActivity())
        //获取Service的实例
        RetrofitUtil.retrofitService
            .getMainFour("cn.calnolor.move", channel, "2", MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())//执行在当前主线程
            .subscribe({
                // Only a reply with msg "ok" changes the cards; any other reply leaves them as
                // they were.
                if (it.msg == "ok") {
                    // The field is reassigned along with the adapter update, so dataList points at
                    // the list now on screen.
                    dataList = it.data
                    adapter!!.setItems(it.data)
                }
            }, NoOpErrorConsumer)
    }


    @SuppressLint("CheckResult")
    private fun loadRecommendedProducts() {
        // Ads are set up only when the stored csj_switch is 1, which is also its default when
        // nothing is saved.
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key")
        if (csjSwitch == 1) {
            BannerTool.setBanner(express_container2, this, 0, 0)
            FeedTool.setFeedRecycler(express_container1,ll_ad,activity)
            // The close button hides the whole ad block.
            tv_close.clickWithTrigger {
                ll_ad.visibility=View.GONE
            }
        }

        // Declared var because a short reply replaces it outright, while a long reply is copied
        // into it after clearing.
        var tempProducts: MutableList<ProductBean.DataBean> = ArrayList()
        val productsAdapter = ItemAdapter(this, R.layout.item_product1, tempProducts)
        { view, i, item ->
            run {
                val img = view.findViewById<View>(R.id.img) as ImageView
                val title = view.findViewById<View>(R.id.tv_title) as TextView
                val introduce = view.findViewById<View>(R.id.tv_introduce) as TextView
                title.text = item.title
                img.loadRoundCornerImage(item.img)
                introduce.text = item.introduce
                // With no saved token, a tap opens the GetPhoneTool pager. With a token, it posts
                // a view for the item, then starts ProductsActivity and Web3Activity with the
                // item's url and title.
                view.clickWithTrigger {
                    val token = SPUtils.getData("token", "")
                    if (token.isNullOrEmpty()) {
                        val getPhoneTool = GetPhoneTool()
                        getPhoneTool.initPhonePager(this)
                    } else {
                        ProductTool {}.postUV(item.id)
                        startActivity<ProductsActivity>()
                        startActivity<Web3Activity>(Web3Activity.urlKey to item.url,Web3Activity.titleKey to item.title)
                    }
                }
            }
        }
        // The grid is attached before the request returns, so it starts empty.
        RecyclerViewTool.setAdapterRv3(productsAdapter,this,rv_pro12,2)
        val channel = AnalyticsConfig.getChannel(MyApp.instance)
        //获取Service的实例
        RetrofitUtil.retrofitService
            .getProductList(
                "cn.calnolor.move",
                channel,
                MyApp.instance.getVersionCode(MyApp.instance)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A reply that is not "ok", or that has a null or empty list, hides the product
                // section.
                if (it.msg == "ok") {
                    val aList = it.data
                    if (aList != null && aList.size > 0) {
                        ll_product12.visibility = View.VISIBLE
                        tempProducts.clear()
                        // Replies longer than eight items keep indices 0..7, so 12 items show 8.
                        // Shorter replies are used as they are, so 5 items show 5.
                        if (aList.size > 8) {
                            for (i in 0..7) tempProducts.add(aList[i])
                        } else
                            tempProducts = aList
                        productsAdapter.setItems(tempProducts)
                        // The "more" link is wired only after a non-empty reply and uses the same
                        // token check as the items.
                        tv_more12.clickWithTrigger {
                            val token = SPUtils.getData("token", "")
                            if (token.isNullOrEmpty()) {
                                val getPhoneTool = GetPhoneTool()
                                getPhoneTool.initPhonePager(this)
                            } else
                                startActivity<ProductsActivity>()
                        }
                    } else ll_product12.visibility = View.GONE
                } else ll_product12.visibility = View.GONE
            }, NoOpProductErrorConsumer)
    }

}
