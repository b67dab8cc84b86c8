/*
 * Rx error handler that ignores every throwable it receives, null included.
 */
package cn.calnolor.move.view

import io.reactivex.rxjava3.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {

    }
}
