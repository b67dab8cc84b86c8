/*
 * Full-width dialog pinned to the bottom that back and outside taps cannot close. The callback
 * runs last in init, after the content and window are set up, so it can find views and add
 * listeners.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import cn.calnolor.move.R

/**
 * 屏幕底部弹出对话框
 */
class BottomDialog(mActivity: Activity, layoutId: Int, private val funtion: (BottomDialog) -> Unit) : Dialog(mActivity, R.style.Dialog) {

    init {
        setContentView(layoutId)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        funtion.invoke(this)
    }


}
