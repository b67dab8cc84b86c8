/*
 * Reacts to a DailyBean: when isSign is anything other than 1, it opens the address held in
 * qiandao in a web view via NetTool.startWebView2, with the stored phone and token appended as
 * query parameters.
 */
package cn.calnolor.move.net

import android.app.Activity
import cn.calnolor.move.bean.DailyBean
import cn.calnolor.move.tool.SPUtils
import java.util.concurrent.atomic.AtomicReference

class NetToolPostDailySignClosure(val qiandao: AtomicReference<String?>, val activity: Activity) :
    (DailyBean) -> Unit {
    override fun invoke(it: DailyBean) {
        if (it.isSign != 1) {
            var phone = SPUtils.getData("phone", "")
            var token = SPUtils.getData("token", "")
            NetTool.startWebView2(activity, qiandao.get() + "?phone=$phone&token=$token")
        }
    }

}
