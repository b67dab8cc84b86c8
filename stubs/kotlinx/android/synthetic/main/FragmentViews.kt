// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which can't run in
// this build: the lookup its fragment properties share. Like the plugin's, it gives the view of that
// id in the fragment's view, or null when the fragment has no view (any more).
package kotlinx.android.synthetic.main

import android.view.View
import androidx.fragment.app.Fragment

// T is left unbounded so that the cast lets null through, as the plugin's lookup did.
@Suppress("UNCHECKED_CAST")
internal fun <T> Fragment.viewOf(id: Int): T = view?.findViewById<View>(id) as T
