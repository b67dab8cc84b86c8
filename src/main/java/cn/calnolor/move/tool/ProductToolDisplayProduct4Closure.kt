/*
 * Fills a dialog with a scrolling list of the products held in tool.list, one row per product, and
 * wires a close icon that dismisses it. Tapping a row reports the product id through tool.postUV,
 * opens Web3Activity with that product's url and title, then dismisses the dialog. The adapter is
 * stored on tool before being bound, so it replaces any adapter set there earlier.
 */
package cn.calnolor.move.tool

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R
import cn.calnolor.move.bean.ProductBean.DataBean
import cn.calnolor.move.view.Web3Activity
import app.ui.base.ItemAdapter
import app.ui.dialog.CenterDialog
import org.jetbrains.anko.startActivity

class ProductToolDisplayProduct4Closure(
    private val tool: ProductTool,
    private val activity: Activity,
) :
    (CenterDialog) -> Unit {
    override fun invoke(dialog: CenterDialog) {
        val rv = dialog.findViewById<RecyclerView>(R.id.rv)
        val closeIv = dialog.findViewById<ImageView>(R.id.closeIv)
        closeIv.clickWithTrigger {
            dialog.dismiss()
        }
        // tool.list must be non-null when the dialog is filled, or the !! throws
        // NullPointerException; an empty list simply shows no rows.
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
