/*
 * Shows a product page that requests a product list from the server, puts the first item behind
 * the banner image and lists the rest in a recycler view. Ads are shown only when the stored ad
 * switch allows them. initData calls loadProducts before the adapter exists. The response is
 * delivered on the main thread, so it arrives only after initData returns, by which time the
 * adapter is set. Tapping an item or the banner records a visit through ProductTool and opens
 * Web3Activity with that product's url and title.
 */
package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.RecyclerViewTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadDefaultImage
import cn.calnolor.move.tool.loadRoundCornerImage2
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool

import com.umeng.analytics.AnalyticsConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.page_product.*

import app.ui.base.ItemAdapter
import unnamed.LoginApiService

import org.jetbrains.anko.startActivity

class ProductsActivity : BaseActivity() {
    private var adapter: ItemAdapter<ProductBean.DataBean>? = null
    /**
     * Replaced on each successful load by the server list with its first element removed.
     */
    var dataList: MutableList<ProductBean.DataBean> = mutableListOf<ProductBean.DataBean>()// 所有商品数据
    /**
     * The featured item behind the banner image; it stays an empty bean until a response arrives.
     */
    var product: ProductBean.DataBean = ProductBean.DataBean()// 干货推荐商品

    @SuppressLint("NewApi")
    override fun initData() {
        super.initData()
        loadProducts()
        // Reads with a default of 1, so ads show unless another value has been stored.
        if(SPUtils.getData("csj_switch", 1, "key") == 1) {// 如果广告开关打开
            fl_dialog.visibility = View.VISIBLE
            // 设置信息流广告
            FeedTool.setFeedRecycler(fl_dialog, ll_ad, getActivity())
            tv_close.clickWithTrigger {// 关闭信息流广告
                ll_ad.visibility = View.GONE
            }
            // 设置横幅广告
            BannerTool.setBanner(fl_dialog2, this, 0, 0)
        }

        iv_pro_2.loadDefaultImage("https://assets.example/app/banner/banner.png", R.mipmap.ic_product_banner)
        iv_top.loadDefaultImage("https://assets.example/app/banner/head.png", R.mipmap.ic_product_head)

        // Fades iv_bg in over the first 200 pixels of scroll; for example, scrollY 100 gives alpha
        // 0.5.
        sv_top.setOnScrollChangeListener { v, scrollX, scrollY, _, _ ->
            if (scrollY <= 200){
                iv_bg.visibility = View.VISIBLE
                iv_bg.alpha = scrollY / 200f
            } else {
                iv_bg.alpha = 1f
            }
        }
        adapter = ItemAdapter(this, R.layout.item_product, dataList) { view, index, item ->
            val title = view.findViewById<View>(R.id.tv_title) as TextView
            val content = view.findViewById<View>(R.id.tv_content) as TextView
            val logo = view.findViewById<View>(R.id.iv_logo) as ImageView
            val fl = view.findViewById<View>(R.id.fl_dialog) as FrameLayout
            // Puts an inline banner on every third row, at indexes 2, 5, 8 and so on.
            if (SPUtils.getData("csj_switch", 1, "key") == 1 && (index+1) % 3 == 0){
                fl.visibility = View.VISIBLE
                BannerTool.setBanner(fl, this,320, 80)
            } else {
                fl.visibility = View.GONE
            }
            title.text = item.title
            content.text = item.introduce
            logo.loadRoundCornerImage2(item.img)
            view.clickWithTrigger {
                ProductTool(){}.postUV(item.id)
                startActivity<Web3Activity>(Web3Activity.urlKey to item.url, Web3Activity.titleKey to item.title)
            }
        }

        RecyclerViewTool.setAdapterRv1(adapter, getActivity(), rv_pro)

        iv_pro_2.clickWithTrigger {
            ProductTool(){}.postUV(product.id)
            startActivity<Web3Activity>(Web3Activity.urlKey to product.url, Web3Activity.titleKey to product.title)
        }
    }

    override fun getLayoutId(): Int { return R.layout.page_product}

    /**
     * @Description: 加载商品列表
     */
    fun loadProducts(){
        val rid = "cn.calnolor.move"
        val channel = AnalyticsConfig.getChannel(MyApp.instance)
        val api : LoginApiService = RetrofitUtil.retrofitService
        // Sends the fixed package id, the analytics channel and the app version code.
        api.getProductList(rid, channel, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Responses whose msg is not "ok" leave the page unchanged.
                if(it.msg == "ok") {
                    dataList = it.data
                    if (dataList != null && dataList.size > 0) {
                        // Moves the first product out of the list to back the banner, so a
                        // response of four items shows three rows.
                        product = dataList[0]
                        dataList.removeAt(0)
                        // The adapter is given the new list because dataList now refers to a
                        // different object from the one passed when the adapter was built.
                        adapter!!.setItems(dataList)
                    }
                }
            }, ErrorConsumer)
    }

    /**
     * Receives failures of the product request; its body does nothing, so the page keeps its
     * current contents.
     */
    object ErrorConsumer: Consumer<Throwable>
    {
        override fun accept(throwable: Throwable) {
        }
    }
}
