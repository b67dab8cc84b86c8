/*
 * Checks home-screen rules under Robolectric, opening screens, tapping and moving the clock
 * through the shared Home and Host helpers. Tapping tv_no in the first-launch dialog must ask the
 * JVM to exit with status 0. The PeanutChartView dial keeps one movement per five-minute slot of
 * the hour, a day stores at most three sessions, and the reward countdown follows the local clock.
 * A stored time list also keeps a trailing empty item. The security manager and default time zone
 * that tests replace are restored in finally blocks.
 */
package cn.calnolor.move

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import cn.calnolor.move.Home.names
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.model.UserModel
import cn.calnolor.move.self_view.PeanutChartView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest : AppTest() {

    /**
     * Thrown from checkExit with the requested status, it unwinds System.exit back into exitStatus
     * instead of ending the test JVM.
     */
    private class Exit(val status: Int) : SecurityException()

    /** Runs [block] and returns the status it asked the JVM to exit with (the exit itself is refused). */
    @Suppress("DEPRECATION", "removal")
    private fun exitStatus(block: () -> Unit): Int? {
        /**
         * The empty checkPermission lets every other check pass while this manager is installed.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        try {
            block()
            return null
        } catch (e: Exit) {
            return e.status
        } finally {
            System.setSecurityManager(null)
        }
    }

    @Test
    fun disagreeExitsTheAppAndWithoutNetworkTheEmptyPageShows() {
        // 0 under first in the key preferences brings MainActivity up with the dialog holding
        // tv_no.
        SPUtils.putData("first", 0, "key")
        val main = Host.launch<MainActivity>(android.content.Intent(Home.app, MainActivity::class.java)).get()
        Host.settle()
        val no = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_no)
        Thread.sleep(650)
        assertEquals(0, exitStatus { no.performClick() })
        // Refusing stores no agreement: first stays 0.
        assertEquals(0, SPUtils.getData<Int>("first", 0, "key"))
        val net = Home.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection, so tapping tv_main must start only
        // EmptyActivity and finish MainActivity.
        shadowOf(net).setActiveNetworkInfo(null)
        assertEquals(listOf("EmptyActivity"), Home.tap(main, R.id.tv_main).names())
        assertTrue(main.isFinishing)
    }

    @Test
    fun oneValidMovementPerFiveMinuteSlotWithinTheHour() {
        val dial = PeanutChartView(Home.app)
        dial.changeState(1)
        val start = dial.startTime
        // Taps at these minutes, each followed by a frame as on the phone.
        for (minute in listOf(1, 2, 4, 5, 9, 10, 59, 61)) {
            // Counted from startTime, minute 1 fills slot 0 and 2 and 4 are dropped. Minute 5
            // fills slot 1 and 9 is dropped, 10 fills slot 2, 59 fills slot 11, and 61 is past the
            // hour. clickCount still counts all eight taps.
            dial.addClick(start + minute * 60_000L)
            dial.computeCounts()
        }
        assertEquals(8, dial.clickCount)
        assertEquals(listOf(1, 5, 10, 59).map { start + it * 60_000L }, dial.times)
        // There is one entry per slot, 12 in all: a filled slot holds its 1-based number, so slot
        // 11 holds 12, and empty slots hold 0.
        assertEquals(listOf(1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 12), dial.counts)
    }

    @Test
    fun sessionsFillTodaysSlotsOneToThreeThenTheRuleDialogRefusesAFourth() {
        val phone = "13600000005"
        val yesterday = Home.at("2024/01/01 10:00:00")
        // A one-session record for the day before, which today's sessions must leave untouched.
        Home.dao.insert(UserModel(null, phone, "2024/01/01", yesterday, 1, 1, 1, listOf(yesterday), null, 0, 0, null, null, 0, 0, null))
        val main = Home.home(phone)
        val dial = main.findViewById<PeanutChartView>(R.id.pcv_data)
        val starts = mutableListOf<String>()
        for (n in 1..3) {
            Home.tap(main, R.id.iv_img_3)
            starts += dial.startTime.toString()
            // n taps close together share one five-minute slot, so session n ends with n clicks
            // and one valid movement.
            repeat(n) {
                Home.tap(main, R.id.iv_img_3)
                Home.frame(dial)
            }
            // Stopped through iv_img_5's dialog: stored, and the result screen opens.
            assertEquals(listOf("ResultActivity"), Home.ruleDialogGo(main).names())
            // Saving is asynchronous, so the next session starts only after this one is in the
            // record.
            Host.waitFor("session $n stored") { Home.record(phone)?.count == n }
        }
        val day = Home.record(phone)!!
        assertEquals(starts, listOf(day.startTime1, day.startTime2, day.startTime3))
        assertEquals(listOf(1, 2, 3), listOf(day.countClick1, day.countClick2, day.countClick3))
        assertEquals(listOf(1, 1, 1), listOf(day.countValid1, day.countValid2, day.countValid3))
        // Yesterday's record keeps its one session.
        val old = Home.record(phone, "2024/01/01")!!
        assertEquals(1, old.count)
        assertNull(old.startTime2)
        // A fourth tap starts nothing and shows the rule dialog.
        Home.tap(main, R.id.iv_img_3)
        // startTime 0: no session started.
        assertEquals(0L, dial.startTime)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.express_container_11))
    }

    @Test
    fun hourlyRewardCountsDownToTheHourInTheSecondHalfBetweenSevenAndTwentyTwo() {
        val zone = TimeZone.getDefault()
        /** Shifts the local clock so it reads [hour]:[minute] now. */
        fun clockAt(hour: Int, minute: Int) {
            val day = 86_400_000L
            // This is the offset from UTC now to the wanted time, wrapped into one day and then
            // into ±12 h. With UTC at 10:00 and 23:45 wanted, it is 49,500,000 ms, which is over
            // half a day, so it becomes −36,900,000 (UTC−10:15).
            var offset = ((hour * 60 + minute) * 60_000L - System.currentTimeMillis() % day).mod(day)
            if (offset >= day / 2) offset -= day
            TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
        }
        try {
            // Wait until main_zdlq is stored before any home screen opens.
            Host.waitFor("hourly reward url") { SPUtils.getData("main_zdlq", "", "key").isNotEmpty() }
            // 23:45 is outside seven to twenty-two, so the reward shows 立即领取 at once rather than a
            // countdown.
            clockAt(23, 45)
            val late = Home.home(null)
            Home.tick(2000)
            assertEquals(View.VISIBLE, late.findViewById<View>(R.id.rl_dome).visibility)
            assertEquals("立即领取", Home.text(late, R.id.tv_dome))
            clockAt(15, 45)
            val main = Home.home(null)
            Home.tick(2000)
            // At 15:45 fifteen minutes remain to 16:00; two seconds on, the text reads 15:00 or
            // 14:5x, and the message shows it on failure.
            assertTrue(Home.text(main, R.id.tv_dome), Home.text(main, R.id.tv_dome).matches(Regex("1[45]:\\d{1,2}")))
            Home.tick(15 * 60_000L)
            assertEquals("立即领取", Home.text(main, R.id.tv_dome))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun storedTimeListKeepsATrailingEmptyEntry() {
        val phone = "13600000007"
        val s1 = Home.at("2024/05/06 08:00:00")
        Home.dao.insert(UserModel(null, phone, "2024/05/06", s1, 1, 2, 1, listOf(s1, ""), null, 0, 0, null, null, 0, 0, null))
        // Detaching makes the read below come from storage instead of handing back the inserted
        // object.
        Home.dao.detachAll()
        assertEquals(listOf(s1, ""), Home.record(phone, "2024/05/06")!!.validTime1)
    }
}
