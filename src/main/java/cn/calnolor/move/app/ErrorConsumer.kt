/*
 * Logs every Throwable that reaches this RxJava error consumer, putting a fixed prefix before its
 * message.
 */
package cn.calnolor.move.app

import cn.calnolor.move.tool.SPUtils
import io.reactivex.rxjava3.functions.Consumer

object ErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        SPUtils.logE("1236" + error.message)
    }
}
