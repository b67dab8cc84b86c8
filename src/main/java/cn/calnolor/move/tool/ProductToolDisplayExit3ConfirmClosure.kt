/*
 * Confirm button handler for the displayExit3 dialog: posts a uv statistic for the held product
 * and opens its web page. The reference must be set before a click, or the !! calls throw.
 */
package cn.calnolor.move.tool

import android.widget.TextView

import app.ui.dialog.CenterDialog

import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.view.ProductsActivity
import cn.calnolor.move.view.Web3Activity

import java.util.concurrent.atomic.AtomicReference

import org.jetbrains.anko.startActivity

class ProductToolDisplayExit3ConfirmClosure(
    val parent: ProductToolDisplayExit3Closure,
    val dataBean: AtomicReference<ProductBean.DataBean?>,
    val dialog: CenterDialog
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        parent.tool.postUV(dataBean.get()!!.id)
        // Inside a Web3Activity the products page is skipped, and the host finishes after the new
        // page starts.
        if (parent.activity !is Web3Activity) {
            parent.activity.startActivity<ProductsActivity>()
        }
        parent.activity.startActivity<Web3Activity>(
            Web3Activity.urlKey to dataBean.get()!!.url, Web3Activity.titleKey to dataBean.get()!!.title
        )
        if (parent.activity is Web3Activity) {
            parent.activity.finish()
        }
        dialog.dismiss()
    }

}
