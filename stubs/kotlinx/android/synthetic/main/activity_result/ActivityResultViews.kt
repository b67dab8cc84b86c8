// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/activity_result.xml that ResultActivity reads, by id, with their types.
package kotlinx.android.synthetic.main.activity_result

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R
import cn.calnolor.move.self_view.PeanutChartView

/**
 * Each property calls findViewById on the activity on every read. The plugin's activity properties
 * instead keep each view they find in a per-activity cache, so repeated reads here search the view
 * tree again.
 */
val Activity.rv_d: RecyclerView get() = findViewById(R.id.rv_d)
val Activity.pcv_data: PeanutChartView get() = findViewById(R.id.pcv_data)
val Activity.tv_data_1: TextView get() = findViewById(R.id.tv_data_1)
val Activity.tv_data_2: TextView get() = findViewById(R.id.tv_data_2)
val Activity.tv_data_3: TextView get() = findViewById(R.id.tv_data_3)
val Activity.tv_time11: TextView get() = findViewById(R.id.tv_time11)
val Activity.tv_time12: TextView get() = findViewById(R.id.tv_time12)
val Activity.tv_time20: LinearLayout get() = findViewById(R.id.tv_time20)
val Activity.tv_time21: TextView get() = findViewById(R.id.tv_time21)
val Activity.tv_time22: TextView get() = findViewById(R.id.tv_time22)
val Activity.tv_time30: LinearLayout get() = findViewById(R.id.tv_time30)
val Activity.tv_time31: TextView get() = findViewById(R.id.tv_time31)
val Activity.tv_time32: TextView get() = findViewById(R.id.tv_time32)
val Activity.tv_zcyc: TextView get() = findViewById(R.id.tv_zcyc)
val Activity.express_container2: FrameLayout get() = findViewById(R.id.express_container2)
val Activity.express_container1: FrameLayout get() = findViewById(R.id.express_container1)
val Activity.ll_ad: LinearLayout get() = findViewById(R.id.ll_ad)
val Activity.tv_close: TextView get() = findViewById(R.id.tv_close)
val Activity.rv_pro12: RecyclerView get() = findViewById(R.id.rv_pro12)
val Activity.ll_product12: LinearLayout get() = findViewById(R.id.ll_product12)
val Activity.tv_more12: TextView get() = findViewById(R.id.tv_more12)
