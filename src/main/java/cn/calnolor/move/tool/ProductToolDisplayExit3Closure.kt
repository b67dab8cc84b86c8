package cn.calnolor.move.tool

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.bean.ProductBean.DataBean
import cn.calnolor.move.tool.csj.BannerTool
import app.ui.dialog.CenterDialog
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

/**
 * Dialog setup callback for the exit dialog; one random product from tool.list fills the icon,
 * title and slogan views.
 */
class ProductToolDisplayExit3Closure(
    val tool: ProductTool,
    val activity: Activity,
    val type: Int,
) :
    (CenterDialog) -> Unit {

    override fun invoke(dialog: CenterDialog) {
        val imgc = dialog.findViewById<ImageView>(R.id.iv_icon)
        val titleTv = dialog.findViewById<TextView>(R.id.tv_name)
        val introduceTv = dialog.findViewById<TextView>(R.id.tv_slogin)
        val cancelTv = dialog.findViewById<TextView>(R.id.cancelTv)
        val confirmTv = dialog.findViewById<TextView>(R.id.confirmTv)
        val container = dialog.findViewById<FrameLayout>(R.id.fl_dialog)
        // Shared with the click handler: the product currently shown in the dialog
        val product = AtomicReference<DataBean?>(DataBean())
        // With a null or empty list the views keep their layout defaults and product still holds an
        // empty DataBean, so the confirm handler never receives null from here.
        if (tool.list?.isNotEmpty() == true) {
            // nextInt(size) returns 0 until size-1, e.g. size 5 gives an index from 0 to 4.
            val nextInt = Random.nextInt(tool.list!!.size)
            product.set(tool.list!![nextInt])
            product.get()?.apply {
                titleTv.text = this.title
                introduceTv.text = this.introduce
                imgc.loadRoundCornerImage2(this.img)
            }
        }
        confirmTv.clickWithTrigger(block = ProductToolDisplayExit3ConfirmClosure(this, product, dialog))
        cancelTv.clickWithTrigger(block = ProductToolDisplayExit3CancelClosure(this, dialog))
        // The banner is shown only when the stored flag equals 1; a missing flag also counts as 1.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            container.visibility = View.VISIBLE
            BannerTool.setBanner(container, activity, 300, 60)
        }
    }
}
