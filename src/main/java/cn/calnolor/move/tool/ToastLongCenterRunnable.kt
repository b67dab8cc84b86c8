/*
 * Shows s as a long toast centered on screen, using the application context; SPUtils posts it to
 * the main looper.
 */
package cn.calnolor.move.tool

import android.view.Gravity
import android.widget.Toast
import cn.calnolor.move.app.MyApp

class ToastLongCenterRunnable(private val s: String) : Runnable {
    override fun run() {
        val toast: Toast = Toast.makeText(MyApp.instance, s, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
