/*
 * An RxJava consumer of Bean values that ignores every value it receives; one shared instance.
 */
package cn.calnolor.move.tool

import cn.calnolor.move.bean.Bean
import io.reactivex.rxjava3.functions.Consumer

class BeanConsumer<T> : Consumer<Bean> {

    companion object {
        val instance = BeanConsumer<Any>()
    }

    override fun accept(t: Bean) {
    }
}
