/*
 * A CountDownTimer that keeps tvCode disabled and shows the remaining seconds on each tick, then
 * re-enables it with a retry label when the countdown finishes.
 */
package cn.calnolor.move.net

import android.os.CountDownTimer
import android.widget.TextView
import cn.calnolor.move.tool.SPUtils

class NetToolStartTimeClosure(
    val tvCode: TextView,
    val sms: String,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        tvCode?.isEnabled = true
        tvCode?.text = "重新获取"
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division floors, so 59,999 ms left shows as 59.
        var time = millisUntilFinished / 1000
        tvCode?.isEnabled = false
        tvCode?.text = "${time} 秒后重新获取验证码"
        //每20秒提示一次
        if (time.toInt() % 20 == 0) {
            // Fires whenever the floored seconds are a multiple of 20, such as 40 or 20, and also
            // at 0 if a tick lands below 1000 ms.
            SPUtils.toastLongCenter(sms)
        }
    }
}
