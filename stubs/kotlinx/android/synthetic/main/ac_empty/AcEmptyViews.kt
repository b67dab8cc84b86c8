// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/ac_empty.xml that EmptyActivity reads, by id, with their types.
package kotlinx.android.synthetic.main.ac_empty

import android.app.Activity
import android.widget.TextView
import cn.calnolor.move.R

/**
 * Looked up anew on each read, where the plugin cached the view per activity.
 */
val Activity.tv_to_m: TextView get() = findViewById(R.id.tv_to_m)
