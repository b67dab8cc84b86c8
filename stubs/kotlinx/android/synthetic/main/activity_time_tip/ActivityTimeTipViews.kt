// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/activity_time_tip.xml that TimeTipActivity reads, by id, with their types.
package kotlinx.android.synthetic.main.activity_time_tip

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R

/**
 * Every read runs findViewById again, whereas the plugin caches each view it finds per activity,
 * so repeated reads cost a fresh search here.
 */
val Activity.tv_sel_1: TextView get() = findViewById(R.id.tv_sel_1)
val Activity.tv_sel_2: TextView get() = findViewById(R.id.tv_sel_2)
val Activity.tv_sel_3: TextView get() = findViewById(R.id.tv_sel_3)
val Activity.sw_sel_1: Switch get() = findViewById(R.id.sw_sel_1)
val Activity.sw_sel_2: Switch get() = findViewById(R.id.sw_sel_2)
val Activity.sw_sel_3: Switch get() = findViewById(R.id.sw_sel_3)
val Activity.tv_s: TextView get() = findViewById(R.id.tv_s)
val Activity.express_container2: FrameLayout get() = findViewById(R.id.express_container2)
val Activity.express_container1: FrameLayout get() = findViewById(R.id.express_container1)
val Activity.ll_ad: LinearLayout get() = findViewById(R.id.ll_ad)
val Activity.tv_close: TextView get() = findViewById(R.id.tv_close)
val Activity.rv_pro12: RecyclerView get() = findViewById(R.id.rv_pro12)
val Activity.ll_product12: LinearLayout get() = findViewById(R.id.ll_product12)
val Activity.tv_more12: TextView get() = findViewById(R.id.tv_more12)
