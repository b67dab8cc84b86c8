/*
 * Handles a PhoneCodeBean reply. When msg equals "ok", it hands data and phone to NetTool.goLogin3
 * and then dismisses the dialog. Any other msg keeps the dialog open and shows a short toast.
 */
package cn.calnolor.move.net

import android.app.Activity
import app.ui.dialog.BottomDialog
import cn.calnolor.move.bean.PhoneCodeBean
import cn.calnolor.move.tool.SPUtils

class NetToolSenCodeClosure(val activity: Activity, val phone: String, val dialog: BottomDialog) :
    (PhoneCodeBean) -> Unit {
    override fun invoke(it: PhoneCodeBean) {
        if (it.msg == "ok") {
            NetTool.goLogin3(activity, it.data, phone)
            dialog.dismiss()
        } else SPUtils.toastShort("获取失败")
    }
}
