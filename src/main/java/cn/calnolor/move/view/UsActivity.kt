/*
 * Shows the app name with a fixed version suffix and, when the stored ad switch is 1, a banner in
 * the page's container.
 */
package cn.calnolor.move.view

import android.widget.FrameLayout
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.csj.BannerTool

class UsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_us

    override fun initViews() {
        super.initViews()
        val name = resources.getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_us).text = "$name v1.0"
        //促量开关
        if ((SPUtils.getData("csj_switch",1, "key")as Int) == 1) {
            BannerTool.setBanner(
                    findViewById<FrameLayout>(R.id.express_container3),
                    this,
                    0,
                    0
            )
        }
    }
}
