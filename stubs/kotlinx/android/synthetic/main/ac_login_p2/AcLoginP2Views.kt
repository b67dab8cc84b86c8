// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/ac_login_p2.xml that LoginPhone2Activity reads, by id, with their types.
package kotlinx.android.synthetic.main.ac_login_p2

import android.app.Activity
import android.widget.TextView
import cn.calnolor.move.R
import cn.calnolor.move.tool.PhoneCodeView

/**
 * Looked up anew on each read, where the plugin cached views per activity.
 */
val Activity.tv_ph: TextView get() = findViewById(R.id.tv_ph)
val Activity.pcv_code: PhoneCodeView get() = findViewById(R.id.pcv_code)
val Activity.tv_send: TextView get() = findViewById(R.id.tv_send)
