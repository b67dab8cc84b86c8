/*
 * Binds one list row: the number view shows the zero-based position plus one, and the time view
 * shows the time string formatted by TimeNewTool as HH:mm:ss.
 */
package cn.calnolor.move.view

import android.view.View
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.tool.TimeNewTool

object DetailsActivitySetDateViewAdapterClosure : (View, Int, String) -> Unit {
    override fun invoke(view: View, position: Int, time: String) {
        val tv_num = view.findViewById<View>(R.id.tv_num) as TextView
        val tv_time = view.findViewById<View>(R.id.tv_time) as TextView

        tv_num.text=(position+1).toString()
        tv_time.text=TimeNewTool.timestampToTime(time,"HH:mm:ss")
    }
}
