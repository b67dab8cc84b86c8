/*
 * Shows express draw video ads as full-screen pages in a vertical RecyclerView that snaps to one
 * page at a time. initData requests up to three ads sized to the screen in dp, using the code id
 * stored under draw_codeid in key_csj. Each loaded ad is rendered, and only ads whose render
 * succeeds are appended to adViews and inserted as pages. Nothing else fills the list, so a load
 * with no successful render leaves the screen without pages.
 */
package cn.calnolor.move.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.csj.TTAdManagerHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * Draw-video ads for the stored draw_codeid, one full page each, swiped vertically. Writes 1 to
 * "callback_status" once an ad is shown, 4 when none loads (and then closes).
 */
class DrawVideoActivity : BaseActivity() {
    /**
     * Backs the adapter. It grows only in onRenderSuccess, so the pages follow the order of
     * successful renders.
     */
    private val adViews = ArrayList<View>()
    private lateinit var rvDraw: RecyclerView

    override fun getLayoutId() = R.layout.activity_draw_video

    override fun initViews() {
        super.initViews()
        rvDraw = findViewById(R.id.rv_draw)
        rvDraw.layoutManager = LinearLayoutManager(this)
        // The snap helper settles each fling on a single full page.
        PagerSnapHelper().attachToRecyclerView(rvDraw)
        rvDraw.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = adViews.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Each holder is an empty full-size frame; the ad view is put into it at bind
                // time.
                val page = FrameLayout(parent.context)
                page.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                return object : RecyclerView.ViewHolder(page) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val page = holder.itemView as FrameLayout
                val adView = adViews[position]
                // A view can have only one parent. A recycled page may still hold an older ad, and
                // this ad may still sit in another page, so both are detached before adding.
                page.removeAllViews()
                (adView.parent as? ViewGroup)?.removeView(adView)
                page.addView(adView)
            }
        }
    }

    override fun initData() {
        super.initData()
        val metrics = resources.displayMetrics
        // setExpressViewAcceptedSize takes dp, so the pixel size is divided by density: 1080x2340
        // px at density 3 gives 360x780.
        val adSlot = AdSlot.Builder()
            .setCodeId(SPUtils.getData("draw_codeid", "", "key_csj"))
            .setAdCount(3)
            .setExpressViewAcceptedSize(
                metrics.widthPixels / metrics.density,
                metrics.heightPixels / metrics.density
            )
            .build()
        TTAdManagerHolder.get().createAdNative(this)
            .loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    SPUtils.logE("draw load error : $code, $message", "12345")
                    // The status is written before finish, so it is stored even though no page
                    // ever showed.
                    SPUtils.putData("callback_status", 4)
                    finish()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    ads.forEach { ad ->
                        ad.setExpressInteractionListener(object :
                            TTNativeExpressAd.ExpressAdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {
                                SPUtils.logE("draw 广告被点击", "12345")
                            }

                            override fun onAdShow(view: View, type: Int) {
                                // Each show event from any of the loaded ads writes 1 again.
                                SPUtils.putData("callback_status", 1)
                            }

                            override fun onRenderFail(view: View, msg: String, code: Int) {
                                // A failed render is only logged; that ad never gets a page.
                                SPUtils.logE("draw render fail: $msg code:$code", "12345")
                            }

                            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                                adViews.add(view)
                                // Inserting at the new last index leaves the pages already bound
                                // in place.
                                rvDraw.adapter?.notifyItemInserted(adViews.size - 1)
                            }
                        })
                        // Views reach adViews only through the render callbacks, so an ad that is
                        // not rendered never becomes a page.
                        ad.render()
                    }
                }
            })
    }
}
