/*
 * Logs the msg field of a received Bean through SPUtils.logE.
 */
package cn.calnolor.move.net

import cn.calnolor.move.bean.Bean
import cn.calnolor.move.tool.SPUtils

object NetToolPostUvClosure : (Bean) -> Unit {
    override fun invoke(it: Bean) {
        SPUtils.logE(it.msg)
    }

}
