/*
 * Rx error handler that discards every Throwable it receives and logs nothing.
 */
package cn.calnolor.move.tool

import io.reactivex.rxjava3.functions.Consumer

/**
 * 轻量错误消费者：仅忽略错误（不打印日志）
 */
object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // no-op
    }
}
