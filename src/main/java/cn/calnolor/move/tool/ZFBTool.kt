/*
 * Binds an account through the txBind request and hands the result to a callback. Both network
 * helpers run the request on the io scheduler and deliver to the main thread, passing the returned
 * bean on success and null on error. The dialog overload collects a name and account, requires
 * both to be non-empty, then calls the two-argument bindZFB. Only a bean whose msg contains "成功"
 * counts as success and closes the dialog.
 */
package cn.calnolor.move.tool

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.bean.TxBindBean
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool
import app.ui.dialog.CenterDialog
import cn.calnolor.move.net.NetworkObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object ZFBTool {

    //绑定支付宝
    fun bindZFB(name: String, account: String, init: (TxBindBean?) -> Unit) {
        // The "edit" mode sends the typed name and account; the callback runs on the main thread,
        // so init may touch views.
        RetrofitUtil.retrofitService.txBind(name, account, "edit")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NetworkObserver({
                init(it)
            }, {
                // Errors reach init as null, the same value the dialog treats as a failed bind.
                init(null)
            }))
    }

    //判断是否已绑定支付宝
    fun isZFB(init: (TxBindBean?) -> Unit) {
        // The "view" mode sends empty name and account, so only the returned bean shows whether an
        // account is bound.
        RetrofitUtil.retrofitService.txBind("", "", "view")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NetworkObserver({
                init(it)
            }, {
                init(null)
            }))
    }

    //支付宝绑定弹窗
    fun bindZFB(activity: Activity, init: (TxBindBean?) -> Unit) {
        CenterDialog(activity, R.layout.dialog_zfb, fun(dialog: CenterDialog) {
            val ok = dialog.findViewById<TextView>(R.id.service_ok2)
            val ll_ad = dialog.findViewById<LinearLayout>(R.id.service_dialog_view_l)
            val close = dialog.findViewById<ImageView>(R.id.service_dialog_view_close)
            val ed_name = dialog.findViewById<EditText>(R.id.service_name)
            val ed_account = dialog.findViewById<EditText>(R.id.service_phone)
            val submit = dialog.findViewById<TextView>(R.id.service_submit)
            val bMap = dialog.findViewById<FrameLayout>(R.id.service_dialog_view_banner)
            val rMap = dialog.findViewById<FrameLayout>(R.id.service_dialog_view_recycler)
            //加载头部和尾部
            BannerTool.setBanner(bMap, activity, 300, 60)
            FeedTool.setFeedRecycler(rMap, ll_ad, activity, 300, 210)
            ok.clickWithTrigger {
                // Hides only the ad container; the form stays usable.
                ll_ad.visibility = View.GONE
            }
            //输入数据更新
            var name = ""
            // The listeners below keep these locals current, and submit reads them instead of the
            // EditText fields.
            var account = ""
            ed_name.setChangeListener {
                name = it
            }
            ed_account.setChangeListener {
                account = it
            }
            close.clickWithTrigger {
                dialog.dismiss()
            }
            //提交
            submit.clickWithTrigger {
                // Checks run in order, so with both fields empty only the name prompt shows.
                if (name.isEmpty()) {
                    SPUtils.toastShortCenter2("输入真实姓名")
                } else if (account.isEmpty()) {
                    SPUtils.toastShortCenter2("输入支付宝账号")
                } else
                    bindZFB(name, account) { bean ->
                        if (bean != null && bean.msg.contains("成功")) {
                            SPUtils.toastShortCenter2("绑定成功")
                            init(bean)
                            dialog.dismiss()
                        } else {
                            // On failure the dialog stays open for another try, while init still
                            // receives null.
                            init(null)
                            SPUtils.toastShortCenter2("绑定失败")
                        }
                    }
            }
        }).show()
    }
}
