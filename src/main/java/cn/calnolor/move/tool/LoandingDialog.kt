/*
 * Builds a centered loading dialog that wraps its content, using the customDialog style and the
 * item_defaultloading layout.
 */
package cn.calnolor.move.tool

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import cn.calnolor.move.R

/**
 * 自定义dialog
 **/
class LoandingDialog : Dialog {

    constructor(context: Context) : this(context, 0)

    /**
     * Both constructors end here, and the style handed to super is always R.style.customDialog.
     */
    constructor(context: Context, themeResId: Int) : super(
        context,
        R.style.customDialog
    ) {
        setContentView(R.layout.item_defaultloading)

        // window can be null, so gravity and size are applied only when it exists.
        val window = window
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
