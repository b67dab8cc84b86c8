/*
 * Shows a centered dialog saying that a code was copied to the clipboard, with a button that
 * closes it.
 */
package cn.calnolor.move.tool

import android.app.Activity
import android.widget.TextView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R

class DialogTool {

    /** Tells the user that key is now on the clipboard. */
    fun showClipDialog(activity: Activity, key: String) {
        // The layout must hold tv_clip_content and tv_clip_ok, which the block fills in.
        SimpleCenterDialog(activity, R.layout.dialog_clip) { dialog ->
            dialog.findViewById<TextView>(R.id.tv_clip_content).text = "口令“$key”已复制到剪贴板"
            dialog.findViewById<TextView>(R.id.tv_clip_ok).clickWithTrigger {
                dialog.dismiss()
            }
        }.show()
    }
}
