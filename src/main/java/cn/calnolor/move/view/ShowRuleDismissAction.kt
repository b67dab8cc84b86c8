package cn.calnolor.move.view

import android.widget.TextView

import app.ui.dialog.c

class ShowRuleDismissAction(private val dialog: c) : (TextView) -> Unit{

    override fun invoke(p1: TextView) {

        dialog.dismiss()
    }
}
