/*
 * Drives the product screen and the dialogs shown through ProductTool against the test back-end.
 * It checks which rows appear, which pages get started, and that opening a product bumps that
 * product's visit count on the server. Every test begins with start, which waits until the stored
 * ad switch reads on, so the ad-dependent layout is the one built. After each action, started
 * drains the activity requests, so each assertion sees only what that action asked for. newDialog
 * skips the dialog a test already checked. Timed behaviour is checked by advancing the main looper
 * by set durations.
 */
package cn.calnolor.move

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.DetailsActivity
import cn.calnolor.move.view.ProductsActivity
import cn.calnolor.move.view.UsActivity
import cn.calnolor.move.view.Web3Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The product screen and the product dialogs of tool/ProductTool. */
@RunWith(RobolectricTestRunner::class)
class ProductsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Launches only after the back-end's switch value 1 is stored under csj_switch in the key
     * store, so banners and ad-backed dialogs are present when the screen is built.
     */
    private fun <T : Activity> start(type: Class<T>): T {
        Host.waitFor("ad switch from the back-end") { SPUtils.getData("csj_switch", 0, "key") == 1 }
        return Host.launch<T>(Intent(app, type)).get()
    }

    /** Every activity asked for since the last call, oldest first. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /**
     * A missing URL extra becomes an empty string, so the endsWith checks fail as plain assertions
     * instead of throwing on null.
     */
    private fun Intent.url() = getStringExtra(Web3Activity.urlKey) ?: ""

    /**
     * Waits for a showing dialog that is not old; passing the previously checked dialog makes the
     * wait return the newly opened one.
     */
    private fun newDialog(old: Dialog?): Dialog {
        Host.waitFor("dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== old && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Lists only the children the RecyclerView has laid out, which is why callers idle the looper
     * before reading rows.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }

    @Test
    fun productScreenFeaturesFirstProductAndPostsUvBeforeOpening() {
        val screen = start(ProductsActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.rv_pro)
        // The adapter count arrives asynchronously, so the test waits for all nine items before
        // reading any row.
        Host.waitFor("products") { rv.adapter!!.itemCount == 9 }
        // Idling the main looper for 100 ms lets the RecyclerView lay out its children, so the row
        // views read below exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = rows(rv)
        assertEquals("胎心仪", rows[0].findViewById<TextView>(R.id.tv_title).text.toString())
        // The featured product's title must not repeat among the list rows; that title is checked
        // on the page the featured image opens.
        assertFalse(rows.any { it.findViewById<TextView>(R.id.tv_title).text == "孕妇枕" })
        // ads on: a banner under every third row
        assertEquals(listOf(2, 5, 8), rows.indices.filter { rows[it].findViewById<View>(R.id.fl_dialog).isShown })

        // Counts are read just before each click and compared to one more afterwards, so visits
        // recorded by earlier tests do not matter.
        val featured = Host.server.uvCount("uv", 101)
        screen.findViewById<View>(R.id.iv_pro_2).performClick()
        Host.waitFor("uv of the featured product") { Host.server.uvCount("uv", 101) == featured + 1 }
        // single() also asserts that the click started exactly one activity.
        val page = started().single()
        assertEquals(Web3Activity::class.java.name, page.component!!.className)
        assertTrue(page.url().endsWith("h5/product-101"))
        assertEquals("孕妇枕", page.getStringExtra(Web3Activity.titleKey))

        val row = Host.server.uvCount("uv", 103)
        // The second laid-out row is expected to open product 103 and raise that id's count by
        // one.
        rows[1].performClick()
        Host.waitFor("uv of a row") { Host.server.uvCount("uv", 103) == row + 1 }
        assertTrue(started().single().url().endsWith("h5/product-103"))
    }

    @Test
    fun steppedExitDialogOpensProductAfterSixSecondsUnlessAButtonWasPressed() {
        val host = start(UsActivity::class.java)
        var goneOn = 0
        // The lambda receives the step handed back when the user chooses to go on; in this first
        // dialog the countdown runs out, so it is not called.
        ProductTool { goneOn = it }.displayExit(2, host)
        val dialog = newDialog(null)
        assertEquals("孕妇枕", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        val uv = Host.server.uvCount("uv", 101)
        // Advancing 5 s and then 1 s brackets the countdown: at 5 s the dialog is open and nothing
        // started, at 6 s it is closed and pages are open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(dialog.isShowing)
        assertTrue(started().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
        val opened = started()
        assertEquals(listOf(ProductsActivity::class.java.name, Web3Activity::class.java.name),
            opened.map { it.component!!.className })
        assertTrue(opened[1].url().endsWith("h5/product-101"))
        // The visit is posted asynchronously, so it is awaited after the starts are checked.
        Host.waitFor("uv") { Host.server.uvCount("uv", 101) == uv + 1 }

        // "go on" hands the step back to the caller, and the countdown opens nothing any more
        ProductTool { goneOn = it }.displayExit(3, host)
        // Passing the first dialog makes the wait skip it and return the second one.
        val second = newDialog(dialog)
        second.findViewById<View>(R.id.tv_again).performClick()
        // goneOn receives the type that was passed to displayExit, 3 here.
        assertEquals(3, goneOn)
        assertFalse(second.isShowing)
        // Seven seconds is past the six-second countdown, so any start still scheduled would have
        // shown up by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertTrue(started().isEmpty())
    }

    @Test
    fun randomProductDialogAndProductListDialogs() {
        val host = start(UsActivity::class.java)
        var goneOn = 0
        // Type 7 shows the random-product dialog instead of a stepped exit dialog.
        ProductTool { goneOn = it }.displayExit(7, host)
        val random = newDialog(null)
        val name = random.findViewById<TextView>(R.id.tv_name).text.toString()
        // Maps the shown name to an id by its position in this list: the first name gives 101, the
        // second 102, and so on. An unknown name gives indexOf -1, so id 100, which the next
        // assertion rejects.
        val id = 101 + listOf("孕妇枕", "胎心仪", "防辐射服", "孕妇奶粉", "托腹带", "待产包", "妊娠纹霜", "哺乳内衣", "婴儿湿巾", "孕期日记").indexOf(name)
        assertTrue(id > 100)
        val uv = Host.server.uvCount("uv", id)
        random.findViewById<View>(R.id.confirmTv).performClick()
        Host.waitFor("uv of the random product") { Host.server.uvCount("uv", id) == uv + 1 }
        val opened = started()
        // Confirming starts the product screen first and the product page second, the same order
        // the stepped dialog's timeout uses.
        assertEquals(ProductsActivity::class.java.name, opened[0].component!!.className)
        assertTrue(opened[1].url().endsWith("h5/product-$id"))

        // the list dialog: four products, a row opens its page, "receive" opens the product screen
        val tool = ProductTool {}
        tool.displayProduct(host)
        // Passing the random dialog makes the wait return the newly shown list dialog.
        val list = newDialog(random)
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        Host.waitFor("list") { rv.adapter!!.itemCount == 4 }
        // Lets the dialog's RecyclerView lay out its four rows before the second row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val uv2 = Host.server.uvCount("uv", 102)
        // The second listed row opens product 102, and the list dialog closes after the click.
        rv.getChildAt(1).performClick()
        Host.waitFor("uv of a listed product") { Host.server.uvCount("uv", 102) == uv2 + 1 }
        assertTrue(started().single().url().endsWith("h5/product-102"))
        assertFalse(list.isShowing)

        val tool4 = ProductTool {}
        // displayProduct4 also fills four items; for this variant only the close icon is checked.
        tool4.displayProduct4(host)
        val list4 = newDialog(list)
        val rv4 = list4.findViewById<RecyclerView>(R.id.rv)
        Host.waitFor("list 4") { rv4.adapter!!.itemCount == 4 }
        list4.findViewById<View>(R.id.closeIv).performClick()
        assertFalse(list4.isShowing)
    }

    @Test
    fun stepTextsAndListLimits() {
        val host = start(UsActivity::class.java)
        var last: Dialog? = null
        // Each pair is an exit type and the step text it shows. Types 2 and 3 are steps 0 and 1 of
        // 2, and types 4 to 6 are steps 0 to 2 of 3.
        for ((type, step) in listOf(2 to "0/2", 3 to "1/2", 4 to "0/3", 5 to "1/3", 6 to "2/3")) {
            ProductTool {}.displayExit(type, host)
            val d = newDialog(last)
            last = d
            assertEquals(step, d.findViewById<TextView>(R.id.tv_pos).text.toString())
            // Types below 4 show one go-on label and types 4 to 6 the other, splitting at the same
            // point as the two step counts.
            assertEquals(if (type < 4) "继续退出" else "继续注销", d.findViewById<TextView>(R.id.tv_again).text.toString())
            val bar = d.findViewById<ProgressBar>(R.id.pb_p)
            // The progress bar carries the same step as progress over max; for example, type 5
            // gives progress 1 and max 3, so "1/3".
            assertEquals(step, "${bar.progress}/${bar.max}")
            // Each dialog is dismissed and remembered in last, so the next newDialog waits for a
            // fresh one.
            d.dismiss()
        }
        // the history shows eight of the ten products
        val details = start(DetailsActivity::class.java)
        val rv = details.findViewById<RecyclerView>(R.id.rv_pro12)
        // The details screen's list fills asynchronously, so its count is awaited.
        Host.waitFor("eight products") { rv.adapter!!.itemCount == 8 }
    }

    /**
     * Tapping the ad background closes the dialog. Waiting seven seconds shows the six-second
     * countdown no longer opens anything.
     */
    @Test
    fun exitDialogClosedByItsAdBackgroundOpensNothingLater() {
        val host = start(UsActivity::class.java)
        ProductTool {}.displayExit(2, host)
        val dialog = newDialog(null)
        dialog.findViewById<View>(R.id.iv_ad_bg).performClick()
        assertFalse(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertTrue(started().isEmpty())
    }
}
