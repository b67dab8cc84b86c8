/*
 * Provides one shared RxJava error handler that discards every Throwable passed to it.
 */
package cn.calnolor.move.view

import io.reactivex.rxjava3.functions.Consumer

class IgnoreErrorConsumer<T> private constructor() : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // errors are ignored
    }

    companion object {

        val instance: IgnoreErrorConsumer<Throwable> = IgnoreErrorConsumer()
    }
}
