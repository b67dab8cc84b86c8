/*
 * An RxJava error consumer that discards every Throwable it receives; one shared instance.
 */
package cn.calnolor.move.tool

import io.reactivex.rxjava3.functions.Consumer

class ThrowableConsumer<T> : Consumer<Throwable> {

    companion object {
        val instance = ThrowableConsumer<Any>()
    }

    override fun accept(t: Throwable) {
    }
}
