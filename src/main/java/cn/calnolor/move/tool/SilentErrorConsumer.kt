package cn.calnolor.move.tool

import i.a.a.f.g_2

/**
 * 错误静音监听器：忽略所有错误。
 */
object SilentErrorConsumer : g_2<Throwable> {
    /**
     * Errors are dropped, so the adapter keeps its earlier items.
     */
    override fun accept(e: Throwable) {
        // no-op
    }
}
