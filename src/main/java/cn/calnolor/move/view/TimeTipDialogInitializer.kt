/*
 * Fills the time dialog's views once it is passed in. The hour wheel gets 00–23 and the minute
 * wheel 00–59, and both are centred on the time already in the text view. A banner is added when
 * the ad switch is on. The confirm button goes to TimeTipConfirmClick, which reads activity, index
 * and textView back from this object.
 */
package cn.calnolor.move.view

import android.widget.FrameLayout
import android.widget.TextView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.self_view.WheelView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.csj.BannerTool

class TimeTipDialogInitializer(activity: TimeTipActivity,textView: TextView, index: Int): Function1<SimpleCenterDialog, Unit> {
    var activity = activity
    var index = index
    var textView = textView
    override fun invoke(dialog: SimpleCenterDialog) {
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tv_confirm)
        val wvData1 = dialog.findViewById<WheelView>(R.id.wv_data1)
        val wvData2 = dialog.findViewById<WheelView>(R.id.wv_data2)
        val container = dialog.findViewById<FrameLayout>(R.id.express_container)
        // The text must contain a colon, or forSplt has one element and forSplt[1] throws; "07:30"
        // splits to ["07", "30"].
        val forSplt = textView.text.toString().split(":")
        for (i in 0 until 24) {
            // Padding below 10 makes items such as "07" equal the split text, so centerItem can
            // match them.
            if (i < 10) {
                wvData1.addItem("0$i")
            } else {
                wvData1.addItem(i.toString())
            }
        }
        wvData1.centerItem = forSplt[0]
        for (i in 0 until 60) {
            if (i < 10) {
                wvData2.addItem("0$i")
            } else {
                wvData2.addItem(i.toString())
            }
        }
        wvData2.centerItem = forSplt[1]
        // The default passed here is 0, while UsActivity passes 1 for the same key.
        if ((SPUtils.getData("csj_switch", 0, "key")as Int) == 1) {
            BannerTool.setBanner(container, activity, 300, 80)
        }
        tvCancel.clickWithTrigger {
            dialog.dismiss()
        }
        // One instance is created per dialog and reused on every confirm tap.
        val confirmClick = TimeTipConfirmClick(this, wvData1, wvData2, dialog)
        tvConfirm.clickWithTrigger {
            confirmClick(it)
        }
    }
}
