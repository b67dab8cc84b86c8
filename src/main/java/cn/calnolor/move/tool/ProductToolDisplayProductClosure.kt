/*
 * Fills a dialog that lists products from tool.list, with a button that opens ProductsActivity, a
 * close button, and an optional banner ad. Each row shows the title, introduce text and rounded
 * image; tapping it reports the id via tool.postUV, opens Web3Activity with the product url and
 * title, and dismisses the dialog. The new adapter is kept on tool and bound to the RecyclerView
 * as the last step.
 */
package cn.calnolor.move.tool

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R
import cn.calnolor.move.bean.ProductBean.DataBean
import cn.calnolor.move.view.Web3Activity
import cn.calnolor.move.view.ProductsActivity
import app.ui.base.ItemAdapter
import app.ui.dialog.CenterDialog
import cn.calnolor.move.tool.csj.BannerTool
import org.jetbrains.anko.startActivity

class ProductToolDisplayProductClosure(private val tool: ProductTool, private val activity: Activity) :
    (CenterDialog) -> Unit {
    override fun invoke(dialog: CenterDialog) {
        val rv = dialog.findViewById<RecyclerView>(R.id.rv)
        val receiveTv = dialog.findViewById<TextView>(R.id.receiveTv)
        val closeTv = dialog.findViewById<TextView>(R.id.closeTv)
        val container = dialog.findViewById<FrameLayout>(R.id.fl_dialog)
        // The banner shows only when the csj_switch value in the "key" preferences file equals 1;
        // with nothing stored, the default of 1 makes it show.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            container.visibility = View.VISIBLE
            BannerTool.setBanner(container, activity, 300, 80)
        }
        closeTv.clickWithTrigger {
            dialog.dismiss()
        }
        receiveTv.clickWithTrigger {
            activity.startActivity<ProductsActivity>()
            dialog.dismiss()
        }
        // tool.list is read right after this call to build the adapter and must be non-null by
        // then, or the !! throws NullPointerException.
        tool.getData(1, activity)
        tool.adapter =
            ItemAdapter<DataBean>(
                activity,
                R.layout.item_account_item,
                tool.list!!
            ) { view: View, i: Int, bean: DataBean ->
                val titleTv = view.findViewById<TextView>(R.id.tv_name)
                val introduceTv = view.findViewById<TextView>(R.id.introduceTv)
                val imgc = view.findViewById<ImageView>(R.id.iv_icon)
                titleTv.text = bean.title
                introduceTv.text = bean.introduce
                imgc.loadRoundCornerImage2(bean.img)
                view.clickWithTrigger {
                    tool.postUV(bean.id)
                    activity.startActivity<Web3Activity>(
                        Pair(Web3Activity.urlKey, bean.url),
                        Pair(Web3Activity.titleKey, bean.title)
                    )
                    dialog.dismiss()
                }
            }
        RecyclerViewTool.setAdapterRv1(tool.adapter, activity, rv)
    }
}
