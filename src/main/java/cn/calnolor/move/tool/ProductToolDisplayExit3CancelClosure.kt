/*
 * Cancel button handler for the displayExit3 dialog: returns the type to the tool's init, then
 * dismisses.
 */
package cn.calnolor.move.tool

import android.widget.TextView

import app.ui.dialog.CenterDialog

class ProductToolDisplayExit3CancelClosure(
    val parent: ProductToolDisplayExit3Closure,
    val dialog: CenterDialog
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        parent.tool.init(parent.type)
        dialog.dismiss()
    }

}
