// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/fragment_main.xml that MainFragment reads, by id, with their types.
// As with the plugin, a fragment's view is looked up in its view, and is null once that is gone.
package kotlinx.android.synthetic.main.fragment_main

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R
import cn.calnolor.move.self_view.PeanutChartView
import kotlinx.android.synthetic.main.viewOf

/**
 * Each view is found anew on every read, unlike the plugin, which cached views per fragment until
 * its view was destroyed.
 */
val Fragment.rl_topm: RelativeLayout get() = viewOf(R.id.rl_topm)
val Fragment.wv_dome: WebView get() = viewOf(R.id.wv_dome)
val Fragment.rv_d: RecyclerView get() = viewOf(R.id.rv_d)
val Fragment.iv_img_1: ImageView get() = viewOf(R.id.iv_img_1)
val Fragment.iv_img_2: ImageView get() = viewOf(R.id.iv_img_2)
val Fragment.iv_img_3: ImageView get() = viewOf(R.id.iv_img_3)
val Fragment.iv_img_4: ImageView get() = viewOf(R.id.iv_img_4)
val Fragment.iv_img_5: ImageView get() = viewOf(R.id.iv_img_5)
val Fragment.pcv_data: PeanutChartView get() = viewOf(R.id.pcv_data)
val Fragment.tv_start_time: TextView get() = viewOf(R.id.tv_start_time)
val Fragment.tv_valid_num: TextView get() = viewOf(R.id.tv_valid_num)
val Fragment.tv_click_num: TextView get() = viewOf(R.id.tv_click_num)
val Fragment.express_container: FrameLayout get() = viewOf(R.id.express_container)
val Fragment.express_container32: FrameLayout get() = viewOf(R.id.express_container32)
val Fragment.ll_ad: LinearLayout get() = viewOf(R.id.ll_ad)
val Fragment.tv_close: TextView get() = viewOf(R.id.tv_close)
val Fragment.rl_dome: RelativeLayout get() = viewOf(R.id.rl_dome)
val Fragment.tv_dome: TextView get() = viewOf(R.id.tv_dome)
