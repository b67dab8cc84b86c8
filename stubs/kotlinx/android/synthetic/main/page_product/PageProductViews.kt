// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/page_product.xml that ProductsActivity reads, by id, with their types.
package kotlinx.android.synthetic.main.page_product

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.R

/**
 * Each view is found anew on every read, where the plugin cached views per activity.
 */
val Activity.fl_dialog: FrameLayout get() = findViewById(R.id.fl_dialog)
val Activity.ll_ad: LinearLayout get() = findViewById(R.id.ll_ad)
val Activity.tv_close: TextView get() = findViewById(R.id.tv_close)
val Activity.fl_dialog2: FrameLayout get() = findViewById(R.id.fl_dialog2)
val Activity.iv_pro_2: ImageView get() = findViewById(R.id.iv_pro_2)
val Activity.iv_top: ImageView get() = findViewById(R.id.iv_top)
val Activity.sv_top: ScrollView get() = findViewById(R.id.sv_top)
val Activity.iv_bg: ImageView get() = findViewById(R.id.iv_bg)
val Activity.rv_pro: RecyclerView get() = findViewById(R.id.rv_pro)
