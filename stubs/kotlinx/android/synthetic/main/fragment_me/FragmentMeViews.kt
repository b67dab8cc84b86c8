// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run
// in this build: the views of layout/fragment_me.xml that MeFragment reads, by id, with their types.
// As with the plugin, a fragment's view is looked up in its view, and is null once that is gone.
package kotlinx.android.synthetic.main.fragment_me

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.calnolor.move.R
import kotlinx.android.synthetic.main.viewOf

/**
 * Found anew on every read, where the plugin cached views per fragment.
 */
val Fragment.express_container33: FrameLayout get() = viewOf(R.id.express_container33)
val Fragment.express_container32: FrameLayout get() = viewOf(R.id.express_container32)
val Fragment.ll_ad: LinearLayout get() = viewOf(R.id.ll_ad)
val Fragment.tv_close: TextView get() = viewOf(R.id.tv_close)
val Fragment.me_1: TextView get() = viewOf(R.id.me_1)
val Fragment.me_2: TextView get() = viewOf(R.id.me_2)
val Fragment.me_3: TextView get() = viewOf(R.id.me_3)
val Fragment.me_4: TextView get() = viewOf(R.id.me_4)
val Fragment.webView: WebView get() = viewOf(R.id.webView)
val Fragment.tv_qd: TextView get() = viewOf(R.id.tv_qd)
val Fragment.tv_name: TextView get() = viewOf(R.id.tv_name)
val Fragment.iv_head: ImageView get() = viewOf(R.id.iv_head)
