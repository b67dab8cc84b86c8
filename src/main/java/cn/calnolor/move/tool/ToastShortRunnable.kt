/*
 * Shows s as a short toast at the default position via the application context.
 */
package cn.calnolor.move.tool

import android.widget.Toast
import cn.calnolor.move.app.MyApp

class ToastShortRunnable(private val s: String) : Runnable {
    override fun run() {
        Toast.makeText(MyApp.instance, s, Toast.LENGTH_SHORT).show()
    }
}
