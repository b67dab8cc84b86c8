/*
 * Error callback that writes the received text to SPUtils.logE and nothing more.
 */
package cn.calnolor.move.net

import cn.calnolor.move.tool.SPUtils

object NetToolSenCodeErrorClosure : (String) -> Unit {
    override fun invoke(it: String) {
        SPUtils.logE(it)
    }

}
