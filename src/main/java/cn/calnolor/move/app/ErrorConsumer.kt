package cn.calnolor.move.app

import cn.calnolor.move.tool.SPUtils
import i.a.a.f.g

object ErrorConsumer : g<Throwable> {
    override fun accept(error: Throwable) {
        // Only the message is logged; the stack trace is dropped.
        SPUtils.logE("1236" + error.message)
    }
}
