/*
 * Starts the app from its launch intent and checks the first screen: the main activity with its
 * home fragment visible and the agreement dialog open. Confirming the dialog stores 1 under first
 * in the key store. A later login through Host must leave a non-empty token.
 */
package cn.calnolor.move

import android.app.Activity
import android.widget.TextView
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun launcherShowsHomeTabWithAgreementDialog() {
        val app = RuntimeEnvironment.getApplication()
        // Launching through the package's launch intent checks which activity the manifest marks
        // as launcher, without naming it.
        val activity = Host.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()
        Host.settle()
        assertTrue(activity is MainActivity)
        // single fails unless exactly one fragment is visible.
        val home = (activity as MainActivity).supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(home is MainFragment)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals(1, SPUtils.getData<Int>("first", 0, "key"))
        Host.login("13900000001")
        assertTrue(SPUtils.getData("token", "").isNotEmpty())
    }
}
