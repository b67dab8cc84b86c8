/*
 * Shows a placeholder screen that moves on to MainActivity and closes itself once the network is
 * available, either when the user taps the button or 800 ms after each resume.
 */
package cn.calnolor.move.view

import android.os.Handler
import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import kotlinx.android.synthetic.main.ac_empty.*
import org.jetbrains.anko.internals.AnkoInternals

//空白页面 有网络时进入主页

class EmptyActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.ac_empty

    override fun initData() {
        super.initData()
        tv_to_m.clickWithTrigger {
            //判断网络
            if (NetTool.isNetworkAvailable(this)) {
                AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
                finish()
            } else
                SPUtils.toastShort("网络不在线")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every resume; the isFinishing check keeps a tap that already started
        // MainActivity from starting it a second time.
        Handler().postDelayed({
            //如果有网络 就跳过  否则等下次弹回来
            if (!isFinishing && NetTool.isNetworkAvailable(this)) {
                AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
                finish()
            }
        }, 800)

    }
}
