/*
 * Rx error consumer that drops each throwable; the product request uses it.
 */
package cn.calnolor.move.view

import io.reactivex.rxjava3.functions.Consumer

object NoOpProductErrorConsumer : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {

    }
}
