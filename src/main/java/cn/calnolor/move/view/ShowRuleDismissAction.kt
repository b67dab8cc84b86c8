/*
 * Click handler for a TextView that dismisses the dialog it was given.
 */
package cn.calnolor.move.view

import android.widget.TextView

import app.ui.dialog.SimpleCenterDialog

class ShowRuleDismissAction(private val dialog: SimpleCenterDialog) : (TextView) -> Unit{

    override fun invoke(view: TextView) {

        dialog.dismiss()
    }
}
