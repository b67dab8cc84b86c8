/*
 * Centered, wrap-sized dialog that leaves the cancel settings at the Dialog defaults, unlike
 * CenterDialog. The callback gets the dialog after its content view is set.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import cn.calnolor.move.R

/**
 * 屏幕中间弹出对话框
 */
class SimpleCenterDialog(mActivity: Activity, layoutId: Int, private val funtion: (SimpleCenterDialog) -> Unit) : Dialog(mActivity, R.style.Dialog) {

    init {
        setContentView(layoutId)
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        funtion.invoke(this)
    }


}
