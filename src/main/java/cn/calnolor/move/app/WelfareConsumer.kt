/*
 * Handles the home-page activity list reply: when msg is "ok" it clears five URL keys, then stores
 * each matching entry's h5_url under a key chosen by substring.
 */
package cn.calnolor.move.app

import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.tool.SPUtils
import io.reactivex.rxjava3.functions.Consumer

object WelfareConsumer : Consumer<MainFourBean> {

    override fun accept(t: MainFourBean) {
        if (t.msg == "ok") {
            val list = t.data

            //清除全部数据
            SPUtils.putData("new_welfare", "", "key")
            SPUtils.putData("main_flzx", "", "key")
            SPUtils.putData("main_zdlq", "", "key")
            SPUtils.putData("main_qiandao", "", "key")
            SPUtils.putData("main_hsdk", "", "key")

            // The first matching branch wins, and a later entry with the same match overwrites the
            // earlier one.
            list.forEach {
                if (it.activity_name.contains("新人福利")) {
                    SPUtils.putData("new_welfare", it.h5_url, "key")
                } else if (it.activity_name.contains("福利中心")) {
                    SPUtils.putData("main_flzx", it.h5_url, "key")
                } else if (it.activity_name.contains("整点领")) {
                    SPUtils.putData("main_zdlq", it.h5_url, "key")
                } else if (it.activity_name.contains("签到")) {
                    SPUtils.putData("main_qiandao", it.h5_url, "key")
                } else if (it.activity_name.contains("喝水")) {
                    SPUtils.putData("main_hsdk", it.h5_url, "key")
                }
            }
        }
    }
}
