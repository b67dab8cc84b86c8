/*
 * Throttles view clicks: clickWithTrigger stores a delay and wraps the click block, and
 * clickEnable lets a click through only when the delay has passed since the last accepted one.
 * Both values are kept in the view's keyed tags.
 */
package cn.calnolor.move.tool

import android.annotation.SuppressLint
import android.view.View

fun <T : View> T.clickWithTrigger(delay: Long = 600, block: (T) -> Unit) {
    // With the default 600 ms, a click 400 ms after an accepted one is ignored, but one at 700 ms
    // runs.
    triggerDelay = delay
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else -(601L)
    set(value) {
        setTag(1123460103, value)
    }

private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 600L
    set(value) {

        setTag(1123461123, value)
    }

fun <T : View> T.clickEnable(): Boolean {
    val currentTime = System.currentTimeMillis()
    val flag = (currentTime - triggerLastTime >= triggerDelay)
    if (flag) {
        triggerLastTime = currentTime
    }
    return flag
}

@SuppressLint("NewApi")
fun View.updatePadding(padding: Int = paddingTop) {
    setPaddingRelative(paddingLeft, padding, paddingRight, paddingBottom)
}
