/*
 * Shows s as a short toast centered on screen, using the application context held in
 * MyApp.instance.
 */
package cn.calnolor.move.tool

import android.view.Gravity
import android.widget.Toast
import cn.calnolor.move.app.MyApp

class ToastShortCenterRunnable(private val s: String) : Runnable {
    override fun run() {
        val toast: Toast = Toast.makeText(MyApp.instance, s, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
