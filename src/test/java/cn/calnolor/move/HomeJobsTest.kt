/*
 * Home collects the steps the home-job tests share: logging in and opening MainActivity, tapping
 * past the app's click throttle while collecting the screens each tap starts, drawing the dial's
 * frames by hand, binding list rows off-screen and reading stored sessions through
 * UserModelManager. HomeJobsTest uses them to check the remote config and login-guarded tabs. It
 * also follows a one-hour movement session from the first tap to its stored UserModel and
 * ResultActivity, checks the result and history screens over rows inserted straight through the
 * dao, and checks that closing the home screen drops a running session. App time moves through
 * looper idling such as tick, while tap sleeps in real time.
 */
package cn.calnolor.move

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.web.WebFragment
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.manager.UserModelManager
import cn.calnolor.move.model.UserModel
import cn.calnolor.move.self_view.PeanutChartView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeNewTool
import cn.calnolor.move.Home.names
import cn.calnolor.move.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration

/** Shared steps of the home jobs' tests (HomeJobsTest, HomeRulesTest). */
object Home {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Today in the default zone, in the same yyyy/MM/dd form as the date field of the rows
     * inserted below.
     */
    val today get() = TimeNewTool.timestampToTime(System.currentTimeMillis().toString(), "yyyy/MM/dd")
    /**
     * Fails with a null-pointer error when the app has no DAO session.
     */
    val dao get() = MyApp.instance.getDaoSession()!!.userModelDao

    fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A local time as the app stores it (epoch ms as text). */
    fun at(time: String) = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time)!!.time.toString()

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The home screen, agreement already given; logged in as [phone] unless null. */
    fun home(phone: String?): MainActivity {
        // The "first" flag is written before launch, and the settle after launch lets the start
        // work run before the caller looks.
        SPUtils.putData("first", 1, "key")
        if (phone != null) Host.login(phone)
        return Host.launch<MainActivity>(Intent(app, MainActivity::class.java)).get().also { Host.settle() }
    }

    /** Runs [action] (a tap), waits out the 600 ms click throttle, returns the screens it started. */
    fun tap(view: View): List<Intent> {
        val shadow = shadowOf(app)
        shadow.clearNextStartedActivities()
        // The 650 ms sleep is real time, not looper time, so it outlasts a throttle measured on
        // the wall clock; clearing before and draining after mean the list holds only what this
        // tap started.
        Thread.sleep(650)
        view.performClick()
        Host.settle(100)
        return generateSequence { shadow.nextStartedActivity }.toList()
    }

    fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))

    /**
     * Short class names; a started intent with no component fails here.
     */
    fun List<Intent>.names() = map { it.component!!.className.substringAfterLast('.') }

    /** A frame of the dial, as the phone draws one after each postInvalidate (Robolectric draws none). */
    fun frame(dial: PeanutChartView) = dial.draw(Canvas(Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888)))

    /** Stops the running session (or opens the history) through iv_img_5's rule dialog. */
    fun ruleDialogGo(main: MainActivity): List<Intent> {
        // The first tap opens the rule dialog and the second taps its tv_start_rule; only the
        // second tap's started screens are returned.
        tap(main, R.id.iv_img_5)
        return tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_start_rule))
    }

    /**
     * null when no session row exists for that phone and date.
     */
    fun record(phone: String, date: String = today): UserModel? = UserModelManager().query(phone, date).firstOrNull()

    /** Row [i] of a list as its adapter creates and binds it (rows off the small test screen are never laid out). */
    fun item(rv: RecyclerView, i: Int): View {
        val adapter = rv.adapter!!
        // The holder is created from the list but never attached to it, so the row is read as
        // bound whatever the screen size.
        return adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppTest() {
    /**
     * single fails unless exactly one fragment is visible, so every tab check also asserts that
     * the other tabs are hidden.
     */
    private fun visibleTab(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun startStoresRemoteConfigGuardsTabsAndClosesOnBackTwice() {
        // The package's launch intent opens its launcher activity, which must be MainActivity for
        // the cast below; the wait covers the config keys the screens read, plus the ad app id
        // stored under "key_csj".
        Host.server.setCsjSwitch(1)
        MyApp.instance.initUrl()
        val main = Host.launch<Activity>(Home.app.packageManager.getLaunchIntentForPackage(Home.app.packageName)!!).get()
        Host.waitFor("remote config") {
            listOf("user_agreement", "privacy_agreement", "customer_service", "tx_txxy", "main_zdlq", "main_flzx")
                .all { SPUtils.getData(it, "", "key").isNotEmpty() } && SPUtils.getData("csj_appid", "", "key_csj").isNotEmpty()
        }
        assertEquals(1, SPUtils.getData<Int>("csj_switch", 0, "key"))
        assertTrue(SPUtils.getData("privacy_agreement", "", "key").endsWith("h5/privacy-agreement"))
        main as MainActivity
        // Closes the dialog shown on this first start through its tv_ok.
        Home.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok))
        // Welfare and me tabs ask for login first and the home tab stays.
        assertEquals(listOf("LoginAllActivity"), Home.tap(main, R.id.tv_money).names())
        assertEquals(listOf("LoginAllActivity"), Home.tap(main, R.id.tv_me).names())
        assertTrue(visibleTab(main) is MainFragment)
        // After login each tab shows its own fragment, and tv_main ends up selected.
        Host.login("13600000001")
        Home.tap(main, R.id.tv_money)
        assertTrue(visibleTab(main) is WebFragment)
        Home.tap(main, R.id.tv_me)
        assertTrue(visibleTab(main) is MeFragment)
        Home.tap(main, R.id.tv_main)
        assertTrue(visibleTab(main) is MainFragment)
        assertTrue(main.findViewById<View>(R.id.tv_main).isSelected)
        // Back once warns, back again within a second closes the app.
        main.onBackPressed()
        Host.settle(50)
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // The second back press finishes the activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun sessionRunsAnHourThenIsStoredForTodayAndTheResultOpens() {
        val phone = "13600000002"
        val main = Home.home(null)
        // Without a login the start button only opens the login screen.
        assertEquals(listOf("LoginAllActivity"), Home.tap(main, R.id.iv_img_3).names())
        Host.login(phone)
        // The guide dialog.
        Home.tap(main, R.id.iv_img_1)
        val guide = ShadowDialog.getLatestDialog()
        // The guide dialog carries an ad container and closes on its tv_ok.
        assertNotNull(guide.findViewById(R.id.express_container_11))
        Home.tap(guide.findViewById<View>(R.id.tv_ok))
        assertFalse(guide.isShowing)
        // The home welfare cards: wheel and scratch as asset pages, others an image; a tap opens the page and posts a UV.
        val cards = main.findViewById<RecyclerView>(R.id.rv_d)
        // The card list fills asynchronously, so its size is waited for before rows are bound.
        Host.waitFor("welfare cards") { cards.adapter!!.itemCount == 3 }
        val wheel = Home.item(cards, 0) as ViewGroup
        assertEquals(View.VISIBLE, wheel.findViewById<View>(R.id.wv_home_item).visibility)
        // The image lies above the page: on a phone the WebView would take every touch it is under.
        assertEquals(R.id.iv_home_item, wheel.getChildAt(wheel.childCount - 1).id)
        val gift = Home.item(cards, 2)
        assertEquals(View.GONE, gift.findViewById<View>(R.id.wv_home_item).visibility)
        val uv = Host.server.uvCount("welfare", 13)
        // The tap must start exactly one screen, whose url ends in the gift page path with the
        // stored phone and token; the ("welfare", 13) UV count must rise by one.
        val page = Home.tap(gift.findViewById(R.id.iv_home_item)).single()
        assertTrue(page.getStringExtra(Web3Activity.urlKey)!!.endsWith("h5/card-gift?phone=$phone&token=${SPUtils.getData("token", "")}"))
        Host.waitFor("uv") { Host.server.uvCount("welfare", 13) == uv + 1 }
        // The first tap starts the hour, later taps are clicks; one valid movement in this five-minute slot.
        val dial = main.findViewById<PeanutChartView>(R.id.pcv_data)
        Home.tap(main, R.id.iv_img_3)
        // The first tap sets the dial's startTime, shown as HH:mm in tv_start_time.
        val start = dial.startTime
        assertTrue(start > 0)
        assertEquals(TimeNewTool.timestampToTime(start.toString(), "HH:mm"), Home.text(main, R.id.tv_start_time))
        // Each later tap is followed by a hand-drawn frame and 150 ms of looper time, so the
        // dial's draw takes place between taps; frame needs a laid-out dial, because createBitmap
        // throws on a zero width or height.
        repeat(2) {
            Home.tap(main, R.id.iv_img_3)
            Home.frame(dial)
            Home.tick(150)
        }
        assertEquals("2", Home.text(main, R.id.tv_click_num))
        assertEquals("1", Home.text(main, R.id.tv_valid_num))
        // Clearing before the hour passes leaves the result screen as the only screen started.
        shadowOf(Home.app).clearNextStartedActivities()
        Home.tick(3600_000)
        // After an hour of looper time the session is stored in today's first slot with its start,
        // clicks, valid count and one valid time, and slot 2 stays empty; the home counters and
        // the dial's start then read zero.
        Host.waitFor("session stored") { Home.record(phone)?.count == 1 }
        val model = Home.record(phone)!!
        assertEquals(start.toString(), model.startTime1)
        assertEquals(2, model.countClick1)
        assertEquals(1, model.countValid1)
        assertEquals(1, model.validTime1.size)
        assertNull(model.startTime2)
        assertEquals("0", Home.text(main, R.id.tv_click_num))
        assertEquals(0L, dial.startTime)
        // The result screen reports the session's valid movements and clicks.
        val result = Host.follow<ResultActivity>(main).get()
        assertEquals("有效胎动：1", Home.text(result, R.id.tv_data_1))
        assertEquals("点击次数：2", Home.text(result, R.id.tv_data_2))
    }

    @Test
    fun resultShowsTodaysLatestSessionRowsCardsAndProducts() {
        val phone = "13600000003"
        Host.login(phone)
        val s1 = Home.at("2024/03/05 09:15:00")
        val s2 = Home.at("2024/03/05 23:30:00")
        // The row holds two sessions, a morning one with two valid times and a late one with none,
        // and leaves the third slot empty.
        Home.dao.insert(UserModel(null, phone, Home.today, s1, 2, 5, 2, listOf("$s1", "$s1"), s2, 3, 1,
            listOf(), null, 0, 0, null))
        Home.dao.detachAll() // read back from the database, as in a new process
        val result = Host.launch<ResultActivity>(Intent(Home.app, ResultActivity::class.java)).get()
        // The summary shows the latest session: 3 clicks, 0 valid, start 23:30; the valid counts
        // shown match the sizes of the stored time lists, 2 and 0.
        assertEquals("有效胎动：0", Home.text(result, R.id.tv_data_1))
        assertEquals("点击次数：3", Home.text(result, R.id.tv_data_2))
        assertEquals("开始时间：23:30", Home.text(result, R.id.tv_data_3))
        assertEquals("09:15-10:15", Home.text(result, R.id.tv_time11))
        assertEquals("2", Home.text(result, R.id.tv_time12))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.tv_time20).visibility)
        // Each row spans one hour from its start, so 23:30 ends at 00:30 across midnight; with no
        // third session tv_time30 is hidden.
        assertEquals("23:30-00:30", Home.text(result, R.id.tv_time21))
        assertEquals("0", Home.text(result, R.id.tv_time22))
        assertEquals(View.GONE, result.findViewById<View>(R.id.tv_time30).visibility)
        // Welfare cards through ResultItemRenderer and ResultItemClickHandler.
        val cards = result.findViewById<RecyclerView>(R.id.rv_d)
        Host.waitFor("welfare cards") { cards.adapter!!.itemCount == 3 }
        // As on the home screen, the scratch card shows its web view with the image as the last
        // child, drawn above it; the gift card has no web view, and tapping it opens the page and
        // posts one UV.
        val scratch = Home.item(cards, 1) as ViewGroup
        assertEquals(View.VISIBLE, scratch.findViewById<View>(R.id.wb_round).visibility)
        assertEquals(R.id.img_round, scratch.getChildAt(scratch.childCount - 1).id)
        val gift = Home.item(cards, 2)
        assertEquals(View.GONE, gift.findViewById<View>(R.id.wb_round).visibility)
        val uv = Host.server.uvCount("welfare", 13)
        val page = Home.tap(gift.findViewById(R.id.img_round)).single()
        assertTrue(page.getStringExtra(Web3Activity.urlKey)!!.endsWith("h5/card-gift?phone=$phone&token=${SPUtils.getData("token", "")}"))
        Host.waitFor("uv") { Host.server.uvCount("welfare", 13) == uv + 1 }
        // Up to 8 products, "more" opens the list, "back home" the home tab.
        val products = result.findViewById<RecyclerView>(R.id.rv_pro12)
        Host.waitFor("products") { products.adapter!!.itemCount == 8 }
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.ll_product12).visibility)
        assertEquals(listOf("ProductsActivity"), Home.tap(result, R.id.tv_more12).names())
        // The back-home tap starts MainActivity with tab extra 0 and finishes the result screen.
        val back = Home.tap(result, R.id.tv_zcyc).single()
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals(0, back.getIntExtra(MainActivity.itemKey(), -1))
        assertTrue(result.isFinishing)
    }

    @Test
    fun historyShowsEveryDayOfThePhoneNewestFirst() {
        val phone = "13600000004"
        val s1 = Home.at("2024/11/20 15:00:00")
        val v1 = listOf(Home.at("2024/11/20 15:01:02"), Home.at("2024/11/20 15:07:30"))
        val s3 = Home.at("2024/11/20 20:10:00")
        // Four rows, three days of this phone and one of another phone, all with the same session
        // times; only phone and date differ.
        for ((p, date) in listOf(phone to "2024/03/05", phone to "2024/11/20", "13600000099" to "2025/01/01", phone to "2023/12/31")) {
            Home.dao.insert(UserModel(null, p, date, s1, 2, 4, 2, v1, null, 0, 0, null, s3, 1, 0, listOf()))
        }
        Home.dao.detachAll()
        val main = Home.home(phone)
        // With nothing running, iv_img_5's dialog opens the history.
        val details = Host.launch<DetailsActivity>(Home.ruleDialogGo(main).single()).get()
        Host.settle()
        assertEquals(View.GONE, details.findViewById<View>(R.id.ll_empty).visibility)
        val days = details.findViewById<RecyclerView>(R.id.rv_data)
        // The other phone's row is left out, and the days come newest first.
        assertEquals(3, days.adapter!!.itemCount)
        assertEquals(listOf("2024/11/20", "2024/03/05", "2023/12/31"), (0..2).map { Home.text(Home.item(days, it), R.id.tv_date) })
        val day = Home.item(days, 0)
        assertEquals("15:00-16:00", Home.text(day, R.id.tv_start_time1))
        assertEquals("有效胎动2次", Home.text(day, R.id.tv_count1))
        val times = day.findViewById<RecyclerView>(R.id.rv_info1)
        assertEquals(listOf("15:01:02", "15:07:30"), (0..1).map { Home.text(Home.item(times, it), R.id.tv_valid_time) })
        // The empty second session is INVISIBLE rather than GONE; the third shows its hour span
        // and a count of 0 for its empty time list.
        assertEquals(View.INVISIBLE, day.findViewById<View>(R.id.ll2).visibility)
        assertEquals("20:10-21:10", Home.text(day, R.id.tv_start_time3))
        assertEquals("有效胎动0次", Home.text(day, R.id.tv_count3))
        val products = details.findViewById<RecyclerView>(R.id.rv_pro12)
        Host.waitFor("products") { products.adapter!!.itemCount == 8 }
        // A phone with nothing stored sees the empty state.
        SPUtils.putData("phone", "13600000098")
        val empty = Host.launch<DetailsActivity>(Intent(Home.app, DetailsActivity::class.java)).get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun closingTheHomeScreenEndsItsRunningSession() {
        // The session is started through the controller c, so its lifecycle can be driven
        // afterwards.
        val phone = "13600000006"
        SPUtils.putData("first", 1, "key")
        Host.login(phone)
        val c = Host.launch<MainActivity>(Intent(Home.app, MainActivity::class.java))
        Host.settle()
        Home.tap(c.get(), R.id.iv_img_3)
        assertTrue(c.get().findViewById<PeanutChartView>(R.id.pcv_data).startTime > 0)
        // After pause, stop and destroy, an hour of looper time stores no record and starts no
        // result screen.
        c.pause().stop().destroy()
        shadowOf(Home.app).clearNextStartedActivities()
        Home.tick(3600_000)
        assertNull(Home.record(phone))
        assertNull(shadowOf(Home.app).nextStartedActivity)
    }
}
