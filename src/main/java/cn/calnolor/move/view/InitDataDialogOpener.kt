/*
 * Handles a tap on an image in MainFragment. Without a stored token it starts the phone login
 * flow; otherwise it shows the rule dialog. The dialog's start button either opens DetailsActivity
 * or resets the fragment's chart and counters, depending on the PeanutChartView's startTime. Both
 * buttons dismiss the dialog.
 */
package cn.calnolor.move.view

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.move.R
import cn.calnolor.move.self_view.PeanutChartView
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.csj.BannerTool

import app.ui.dialog.SimpleCenterDialog

import org.jetbrains.anko.startActivity

class InitDataDialogOpener(private val fragment: MainFragment) : (ImageView) -> Unit {

    override fun invoke(view: ImageView) {
        val token = SPUtils.getData("token", "")
        if (token.isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(fragment.activity)
        } else {
            SimpleCenterDialog(fragment.baseActivity, R.layout.dialog_rule) {
                dialog ->
                val startCancel = dialog.findViewById<TextView>(R.id.tv_start_cancel)
                val start = dialog.findViewById<TextView>(R.id.tv_start_rule)
                val bannerContainer = dialog.findViewById<FrameLayout>(R.id.banner_container)
                // The banner is loaded at 300x80 only when csj_switch, stored under "key", equals
                // 1.
                if (SPUtils.getData("csj_switch", 0, "key") == 1) {
                    BannerTool.setBanner(bannerContainer,fragment.activity,300,80)
                }
                start.clickWithTrigger {
                    // requireView throws if the fragment's view is gone by the time the start
                    // button is clicked.
                    val pcv = fragment.requireView().findViewById<PeanutChartView>(R.id.pcv_data)
                    // A startTime of 0 sends the user to DetailsActivity and leaves the chart
                    // unchanged.
                    if (pcv.startTime == 0L) {
                        fragment.baseActivity.startActivity<DetailsActivity>()
                    } else {
                        // Otherwise the image, chart state (3), time text ("00:00") and both
                        // counters ("0") are reset together.
                        fragment.requireView().findViewById<ImageView>(R.id.iv_img_3)
                            .setImageResource(R.mipmap.peanut)
                        fragment.requireView().findViewById<PeanutChartView>(R.id.pcv_data)
                            .changeState(3)
                        fragment.requireView().findViewById<TextView>(R.id.tv_start_time).text =
                            "00:00"
                        fragment.requireView().findViewById<TextView>(R.id.tv_valid_num).text = "0"
                        fragment.requireView().findViewById<TextView>(R.id.tv_click_num).text = "0"
                    }
                    dialog.dismiss()
                }
                startCancel.clickWithTrigger {
                    dialog.dismiss()
                }

            }.show()
        }


    }
}
