// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/ac_login_all.xml that LoginAllActivity reads, by id, with their types.
package kotlinx.android.synthetic.main.ac_login_all

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.move.R

/**
 * Each view is looked up anew on every read, where the plugin cached views per activity.
 */
val Activity.tv_wx: TextView get() = findViewById(R.id.tv_wx)
val Activity.tv_wangyi: TextView get() = findViewById(R.id.tv_wangyi)
val Activity.tv_phone: TextView get() = findViewById(R.id.tv_phone)
val Activity.iv_check_all: ImageView get() = findViewById(R.id.iv_check_all)
val Activity.tv_check: TextView get() = findViewById(R.id.tv_check)
