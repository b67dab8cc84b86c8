/*
 * Counts down, writing the remaining whole seconds into tv each tick (4500 ms left shows 4), then
 * hides tv and calls init once finished.
 */
package cn.calnolor.move.tool

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

class ProductToolStartTimeClosure(private val tv: TextView , private val init: () -> Unit, millisInFuture: Long, countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        tv.text = "(${(millisUntilFinished / 1000)}s后自动领取)"
    }

    override fun onFinish() {
        tv.visibility = View.GONE
        init.invoke()
    }
}
