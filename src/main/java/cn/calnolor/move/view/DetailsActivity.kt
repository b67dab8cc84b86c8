/*
 * Shows the stored UserModel records for the value saved under the "phone" preference key, with up
 * to three one-hour windows per record, and below them optional ads and a product list. initViews
 * builds the outer adapter, loads the records, toggles the empty placeholder, and then calls
 * loadAdsAndProducts. That method sets up ads behind a preference switch and fetches products
 * through Retrofit on an IO thread, handling the result on the main thread. Product clicks and the
 * "more" link check a stored token: an empty token opens the phone pager from GetPhoneTool, and
 * otherwise they open activities.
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class DetailsActivity() : BaseActivity() {
    /**
     * Assigned at the start of initViews, before anything else reads it.
     */
    lateinit var adapter: ItemAdapter<UserModel>
    var models = mutableListOf<UserModel>()
    override fun initViews() {
        super.initViews()
        adapter =
            ItemAdapter<UserModel>(this, R.layout.item_details, models) { view, position, model ->
                bindItemView(view, position, model)
            }
        RecyclerViewTool.setAdapterRv1(adapter, this, findViewById<RecyclerView>(R.id.rv_data));

        // This replaces the list the adapter was built with, so setItems on the next line is what
        // hands the queried records to the adapter.
        models =
            UserModelManager().query(SPUtils.getData("phone", "123"))
        adapter.setItems(models)
        // The empty placeholder shows only when the query returned no records, and it is hidden
        // again otherwise.
        if (models.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        }
        // Runs after the record list is set up and is independent of whether it was empty.
        loadAdsAndProducts()
    }


    //加载banner信息流和商品列表
    fun loadAdsAndProducts() {
        //广告开关
        if (SPUtils.getData("csj_switch", 1,"key") ==1){
            // These run only when the "csj_switch" value read with "key" equals 1; the default of
            // 1 means a missing value still turns the ads on.
            BannerTool.setBanner(findViewById(R.id.express_container2),this,0,0)
            FeedTool.setFeedRecycler(findViewById<FrameLayout>(R.id.express_container1),findViewById<LinearLayout>(R.id.ll_ad),this)
            // The close text hides the whole ll_ad block, not just the feed container.
            findViewById<TextView>(R.id.tv_close).clickWithTrigger{
                findViewById<LinearLayout>(R.id.ll_ad).visibility = View.GONE
            }
        }

        //商品列表
        var beans = mutableListOf<ProductBean.DataBean>()
        // Built over the local beans list, which the response handler later clears, fills or
        // reassigns before calling setItems.
        var productAdapter =
            ItemAdapter<ProductBean.DataBean>(this, R.layout.item_product1, beans) { view: View, position: Int, item: ProductBean.DataBean ->
                val imgUrl = view.findViewById<ImageView>(R.id.iv_img_url)
                val title = view.findViewById<TextView>(R.id.tv_title)
                val introduce = view.findViewById<TextView>(R.id.tv_introduce)
                title.setText(item.title)
                imgUrl.loadRoundCornerImage(item.img)
                introduce.setText(item.introduce)
                view.clickWithTrigger {
                    // An empty or missing token sends the user to the phone pager instead of
                    // opening the product.
                    var token = SPUtils.getData("token", "")
                    if (token.isNullOrEmpty()) {
                        GetPhoneTool().initPhonePager(this)
                    } else {
                        // Posts a UV for item.id, then launches ProductsActivity and Web3Activity
                        // in that order, passing the item's url and title to Web3Activity.
                        ProductTool() {}.postUV(item.id)
                        startActivity<ProductsActivity>()
                        startActivity<Web3Activity>(
                            Web3Activity.urlKey to item.url,
                            Web3Activity.titleKey to item.title
                        )
                    }
                }
            }
        RecyclerViewTool.setAdapterRv3(
            productAdapter,
            this,
            findViewById<RecyclerView>(R.id.rv_pro12),
            2
        )
        // The Umeng channel is sent with the package name and version code so the server can pick
        // the product list.
        var reChannel = AnalyticsConfig.getChannel(MyApp.instance)
        // subscribeOn(io) keeps the network call off the UI thread, and observeOn(mainThread) lets
        // the callbacks change view visibility directly.
        RetrofitUtil.retrofitService.getProductList("cn.calnolor.move", reChannel, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only msg "ok" counts as success; any other msg hides the product section, as
                // does an empty or null data list.
                if (it.msg == "ok") {
                    var aList = it.data
                    if (aList != null && aList.size > 0) {
                        //显示商品列表
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.VISIBLE
                        beans.clear()
                        // The list is capped at eight: a response of 12 items copies indices 0..7,
                        // while 8 or fewer are used as returned.
                        if (aList.size > 8) {
                            for (i in 0..7) {
                                beans.add(aList[i])
                            }
                        } else {
                            beans = aList
                        }
                        productAdapter.setItems(beans)
                        // The "more" listener is attached only after a successful, non-empty
                        // response, and it goes through the same token check as the items.
                        findViewById<TextView>(R.id.tv_more12).clickWithTrigger {
                            var token = SPUtils.getData("token", "")
                            if (token.isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this)
                            } else {
                                startActivity<ProductsActivity>()
                            }
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE

                    }

                }else{
                    findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                }

            }, ErrorIgnorer())
    }

    /**
     * Binds one record row: a divider, the date, and three time slots that each have a header, a
     * count and a nested list of timestamps.
     */
    fun bindItemView(
        view: View,
        position: Int,
        model: UserModel
    ) {
        val line = view.findViewById<ImageView>(R.id.iv_line)
        val tvDate = view.findViewById<TextView>(R.id.tv_date)
        val tvST1 = view.findViewById<TextView>(R.id.tv_start_time1)
        val tvST2 = view.findViewById<TextView>(R.id.tv_start_time2)
        val tvST3 = view.findViewById<TextView>(R.id.tv_start_time3)
        val tvCS1 = view.findViewById<TextView>(R.id.tv_count1)
        val tvCS2 = view.findViewById<TextView>(R.id.tv_count2)
        val tvCS3 = view.findViewById<TextView>(R.id.tv_count3)
        val rv1 = view.findViewById<RecyclerView>(R.id.rv_info1)
        val rv2 = view.findViewById<RecyclerView>(R.id.rv_info2)
        val rv3 = view.findViewById<RecyclerView>(R.id.rv_info3)
        val ll1 = view.findViewById<LinearLayout>(R.id.ll1)
        val ll2 = view.findViewById<LinearLayout>(R.id.ll2)
        val ll3 = view.findViewById<LinearLayout>(R.id.ll3)

        // The divider is hidden only on the first row.
        if (position == 0){
            line.visibility = View.GONE
        }else{
            line.visibility = View.VISIBLE
        }
        tvDate.text = model.date


        //例如  时间刻度一   15：00-16：00  这个计算
        var startTime1 = model.startTime1
        // A slot appears only when its start time is non-empty. The string is parsed as epoch
        // milliseconds, so non-numeric text makes toLong throw.
        if (!startTime1.isNullOrEmpty()) {
            ll1.visibility = View.VISIBLE
            // The end time is the start plus 3,600,000 ms, for example 1,000,000,000,000 becomes
            // 1,000,003,600,000, and both are formatted as HH:mm.
            var endTime1 = (startTime1.toLong() + 3600 * 1000).toString()
            tvST1.text =
                "${TimeNewTool.timestampToTime(
                    model.startTime1, "HH:mm"
                )}-${TimeNewTool.timestampToTime(endTime1, "HH:mm")}"
            // The count comes from the size of validTime1, not from the window length.
            tvCS1.text = "有效胎动${model.validTime1.size}次"
            //内部列表的
            val adapter = ItemAdapter<String>(
                this,
                R.layout.item_details1,
                model.validTime1
            ) { view, i, time ->

                val tvNum = view.findViewById<TextView>(R.id.tv_num)
                val tvValidTime = view.findViewById<TextView>(R.id.tv_valid_time)
                // Positions are zero-based, so the first timestamp is labelled 1.
                tvNum.text = (i + 1).toString()
                tvValidTime.text = TimeNewTool.timestampToTime(time, "HH:mm:ss")
            }
            // A new inner adapter is created and attached on every bind of this row.
            RecyclerViewTool.setAdapterRv1(adapter, this, rv1)
        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so the other slots stay in their
            // positions.
            ll1.visibility = View.INVISIBLE
        }

        //例如  时间刻度一   15：00-16：00  这个计算
        var startTime2 = model.startTime2
        // Same steps as slot one, using startTime2, validTime2 and rv2.
        if (!startTime2.isNullOrEmpty()) {
            ll2.visibility = View.VISIBLE
            var endTime2 = (startTime2.toLong() + 3600 * 1000).toString()
            tvST2.text =
                "${TimeNewTool.timestampToTime(
                    model.startTime2, "HH:mm"
                )}-${TimeNewTool.timestampToTime(endTime2, "HH:mm")}"
            tvCS2.text = "有效胎动${model.validTime2.size}次"
            //内部列表的
            val adapter = ItemAdapter<String>(
                this,
                R.layout.item_details1,
                model.validTime2
            ) { view, i, time ->
                val tvNum = view.findViewById<TextView>(R.id.tv_num)
                val tvValidTime = view.findViewById<TextView>(R.id.tv_valid_time)
                tvNum.text = (i + 1).toString()
                tvValidTime.text = TimeNewTool.timestampToTime(time, "HH:mm:ss")
            }
            RecyclerViewTool.setAdapterRv1(adapter, this, rv2)
        } else {
            ll2.visibility = View.INVISIBLE
        }
        //例如  时间刻度一   15：00-16：00  这个计算
        var startTime3 = model.startTime3
        // Same steps as slot one, using startTime3, validTime3 and rv3.
        if (!startTime3.isNullOrEmpty()) {
            ll3.visibility = View.VISIBLE
            var endTime3 = (startTime3.toLong() + 3600 * 1000).toString()
            tvST3.text =
                "${TimeNewTool.timestampToTime(
                    model.startTime3, "HH:mm"
                )}-${TimeNewTool.timestampToTime(endTime3, "HH:mm")}"
            tvCS3.text = "有效胎动${model.validTime3.size}次"
            //内部列表的
            val adapter = ItemAdapter<String>(
                this,
                R.layout.item_details1,
                model.validTime3
            ) { view, i, time ->
                val tvNum = view.findViewById<TextView>(R.id.tv_num)
                val tvValidTime = view.findViewById<TextView>(R.id.tv_valid_time)
                tvNum.text = (i + 1).toString()
                tvValidTime.text = TimeNewTool.timestampToTime(time, "HH:mm:ss")
            }
            RecyclerViewTool.setAdapterRv1(adapter, this, rv3)
        } else {
            ll3.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_details
    }


    //商品请求出错时不做处理
    class ErrorIgnorer : Consumer<Throwable?> {
        /**
         * Does nothing with the throwable, so a failed product request leaves the section as it
         * was when the request started.
         */
        @Throws(Throwable::class)
        override fun accept(t: Throwable?) {
        }
    }

}
