package cn.calnolor.move.tool

import i.a.a.f.g_2

/**
 * 轻量错误消费者：仅忽略错误（不打印日志）
 */
object NoOpErrorConsumer : g_2<Throwable> {
    /**
     * Errors are dropped, so a failed product load shows nothing.
     */
    override fun accept(e: Throwable) {
        // no-op
    }
}
