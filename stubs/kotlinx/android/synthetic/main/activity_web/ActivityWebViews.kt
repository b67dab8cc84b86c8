// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/activity_web.xml that Web3Activity reads, by id, with their types.
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.calnolor.move.R

/**
 * Looked up anew on each read, where the plugin cached views per activity.
 */
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.pb_p: ProgressBar get() = findViewById(R.id.pb_p)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.iv_back111: ImageView get() = findViewById(R.id.iv_back111)
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
