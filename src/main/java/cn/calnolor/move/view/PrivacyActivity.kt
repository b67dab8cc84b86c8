/*
 * Toggles tv_p between selected and unselected on each click, and nothing in this screen reads
 * that state.
 */
package cn.calnolor.move.view

import cn.calnolor.move.R
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.clickWithTrigger

import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_privacy

    override fun initData() {
        super.initData()

        tv_p.clickWithTrigger {
            tv_p.isSelected = tv_p.isSelected.not()
        }
    }
}
