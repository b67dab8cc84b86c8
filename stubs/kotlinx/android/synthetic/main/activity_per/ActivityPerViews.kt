// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/activity_per.xml that PerActivity reads, by id, with their types.
package kotlinx.android.synthetic.main.activity_per

import android.app.Activity
import android.widget.TextView
import cn.calnolor.move.R

/**
 * Looked up anew on each read, where the plugin cached views per activity.
 */
val Activity.tv_c: TextView get() = findViewById(R.id.tv_c)
val Activity.tv_per_1: TextView get() = findViewById(R.id.tv_per_1)
val Activity.tv_per_2: TextView get() = findViewById(R.id.tv_per_2)
