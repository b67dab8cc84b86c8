/*
 * Rx error handler that drops every Throwable without logging.
 */
package cn.calnolor.move.tool

import io.reactivex.rxjava3.functions.Consumer

/**
 * 错误静音监听器：忽略所有错误。
 */
object SilentErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // no-op
    }
}
