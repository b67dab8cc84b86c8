/*
 * Saves the time picked in the time dialog when confirm is tapped. It reads the centred hour and
 * minute items from the two wheels and writes them back to the caller's text view as "HH:mm". It
 * stores them in one of the three start-time fields, saves the record and closes the dialog.
 */
package cn.calnolor.move.view

import android.widget.TextView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.manager.UserModelManager
import cn.calnolor.move.manager.UserTool
import cn.calnolor.move.self_view.WheelView
import cn.calnolor.move.tool.TimeNewTool

class TimeTipConfirmClick(parent: TimeTipDialogInitializer, wvData1: WheelView, wvData2: WheelView, dialog: SimpleCenterDialog): Function1<TextView, Unit> {
    var wvData1 = wvData1
    var wvData2 = wvData2
    var dialog = dialog
    var parent = parent
    override fun invoke(it: TextView) {
        val h = wvData1.centerItem.toString()
        val m = wvData2.centerItem.toString()
        parent.textView.text = "$h:$m"
        val user = UserTool.getSettingTime(parent.activity.phone)
        // Only index 1, 2 or 3 sets a field; any other index still saves the record unchanged and
        // dismisses the dialog.
        when(parent.index) {
            1->{
                user.startTime1 = TimeNewTool.timeToTimestamp("$h:$m", "HH:mm")
            }
            2->{
                user.startTime2 = TimeNewTool.timeToTimestamp("$h:$m", "HH:mm")
            }
            3->{
                user.startTime3 = TimeNewTool.timeToTimestamp("$h:$m", "HH:mm")
            }
        }
        UserModelManager().update(user)
        dialog.dismiss()
    }
}
