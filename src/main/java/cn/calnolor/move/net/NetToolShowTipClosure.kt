/*
 * Fills in a SimpleCenterDialog's views once it exists. It builds the tip text in tv_2 from four
 * styled segments: two grey plain parts and two blue parts that open Web2Activity with a URL read
 * from SPUtils under the "key" store. It also wires the two buttons: the left one only closes the
 * dialog, and the right one selects iv before closing.
 */
package cn.calnolor.move.net

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.view.Web2Activity
import org.jetbrains.anko.startActivity

class NetToolShowTipClosure(val activity: Activity, val iv: ImageView) : (SimpleCenterDialog) -> Unit {
    override fun invoke(dialog: SimpleCenterDialog) {
        var tv_tip = dialog.findViewById<TextView>(R.id.tv_2)
        var tv_left = dialog.findViewById<TextView>(R.id.tv_left)
        var tv_right = dialog.findViewById<TextView>(R.id.tv_right)

        tv_tip.setSpannableString("请阅读并同意", "#5D5D5D")
        tv_tip.setSpannableString("《用户协议》", "#4F56D9") {
            activity.startActivity<Web2Activity>(
                Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key")
            )
        }
        tv_tip.setSpannableString("和", "#5D5D5D")
        tv_tip.setSpannableString("《隐私政策》", "#4F56D9") {
            activity.startActivity<Web2Activity>(
                Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key")
            )
        }

        tv_left.clickWithTrigger {
            dialog.dismiss()
        }
        tv_right.clickWithTrigger {
            // Selecting iv is the only trace that accepting leaves, since the dialog itself stores
            // nothing.
            iv.isSelected = true
            dialog.dismiss()
        }

    }
}
