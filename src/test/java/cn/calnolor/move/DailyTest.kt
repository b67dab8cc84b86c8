/*
 * Tests the daily jobs: the sign, drink-water and hourly-reward pages the home screen opens, the
 * app-jump button, UV and coin posts, and Alipay binding through ZFBTool. Opened pages are read by
 * draining Robolectric's queue of started intents and mapping each to its url, so each drain sees
 * only intents started since the last one. Time-of-day rules are driven by moving the JVM's
 * default time zone with clockAt, which restoreZone undoes after each test. config() blocks until
 * the Application's remote config is stored and returns the base urls the expected links are built
 * from.
 */
package cn.calnolor.move

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.calnolor.move.bean.TxBindBean
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.net.Constant
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.JBTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.ZFBTool
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.UsActivity
import cn.calnolor.move.view.Web3Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.LoginApiService
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.ZoneOffset
import java.util.TimeZone

/** Daily tasks and Alipay binding, with JBTool's coin post. */
@RunWith(RobolectricTestRunner::class)
class DailyTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The default zone captured when the test instance is made, before any clockAt.
     */
    private val zone = TimeZone.getDefault()

    /**
     * clockAt changes the zone for the whole JVM, so it is reset after every test, whether it
     * passed or failed.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Moves the phone's time zone so that its clock reads [hour]:[minute] now. */
    private fun clockAt(hour: Int, minute: Int) {
        // The target time of day in ms minus the current epoch time, taken modulo a day, is the
        // offset that makes local time read hour:minute. Example: at 02:00:00 UTC with a 7:45
        // target, offset = 27,900,000 − 7,200,000 = 20,700,000 ms, which gives zone +05:45.
        val day = 86_400_000L
        var offset = Math.floorMod((hour * 60 + minute) * 60_000L - System.currentTimeMillis(), day)
        // Offsets above half a day move down by one day, so they stay within ±12 h, inside
        // ZoneOffset's range.
        if (offset > day / 2) offset -= day
        // The offset is cut to whole minutes toward zero, so the clock lands up to a minute before
        // the target when the offset is positive and up to a minute after it when negative.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((offset / 60_000 * 60).toInt())))
    }

    /** Waits for the remote config the Application asked for (welfare urls, ads on). */
    private fun config(key: String): String {
        // The wait also needs csj_switch to read 1; for a key already stored it returns at once,
        // as the repeated main_zdlq call relies on.
        Host.waitFor("config") {
            SPUtils.getData(key, "", "key").isNotEmpty() && SPUtils.getData("csj_switch", 0, "key") == 1
        }
        return SPUtils.getData(key, "", "key")
    }

    /**
     * Pulls intents until the queue yields null, which empties it, so each call returns only
     * screens started since the previous call.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    /**
     * A Web3Activity launch is read from its url extra and anything else from its data uri, such
     * as a store link; an intent with neither maps to "".
     */
    private fun List<Intent>.urls() = map { it.getStringExtra(Web3Activity.urlKey) ?: it.dataString ?: "" }
    private fun home() = Host.launch<MainActivity>(Intent(app, MainActivity::class.java)).get()
    private fun host() = Host.launch<UsActivity>(Intent(app, UsActivity::class.java)).get()

    @Test
    fun homeOpensSignAndWaterPagesAndCountsDownToTheHourlyReward() {
        val phone = "13400000011"
        val token = Host.login(phone)
        val sign = config("main_qiandao")
        val water = config("main_hsdk")
        config("main_zdlq")
        clockAt(7, 45)
        val home = home()
        val opened = mutableListOf<String>()
        // started() drains on each poll, so opened collects urls across polls until the sign page
        // with phone and token appears; the water page, number 1 at this clock, must be among
        // them.
        Host.waitFor("sign page") { opened += started().urls(); "$sign?phone=$phone&token=$token" in opened }
        assertTrue(opened.toString(), "$water?phone=$phone&token=$token&number=1" in opened)

        val reward = home.findViewById<TextView>(R.id.tv_dome)
        // With the clock near 7:45 the countdown shows 14 or 15 minutes; sixteen minutes of looper
        // time run it out, and a tap on the changed text opens the main_zdlq page with phone and
        // token.
        assertTrue(reward.text.toString(), reward.text.matches(Regex("1[45]:\\d+")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        assertEquals("立即领取", reward.text.toString())
        reward.performClick()
        assertEquals(listOf(config("main_zdlq") + "?phone=$phone&token=$token"), started().urls())
    }

    @Test
    fun signedTodayOpensNoSignPage() {
        val phone = "13400000012"
        val token = Host.login(phone)
        val sign = config("main_qiandao")
        (URL("$sign/sign").openConnection() as HttpURLConnection).run {
            // Posts the token as a form body to the sign page's /sign path on the test server and
            // requires 200, so today counts as signed before home() opens.
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("token=$token".toByteArray()) }
            assertEquals(200, responseCode)
        }
        home()
        Host.settle(1500)
        // After 1.5 s of settling, no started url may begin with the sign page's base url.
        assertEquals(emptyList<String>(), started().urls().filter { it.startsWith(sign) })
    }

    @Test
    fun drinkWaterPageByHourSlotAndGap() {
        val water = config("main_hsdk")
        val host = host()
        // hour, minutes since the last page, number of the page (0: none)
        val cases = listOf(
            Triple(7, 61, 1), Triple(7, 60, 0), Triple(9, 61, 2), Triple(11, 61, 3), Triple(12, 6, 4),
            Triple(12, 5, 0), Triple(15, 181, 5), Triple(15, 180, 0), Triple(18, 181, 6), Triple(20, 121, 7),
            Triple(20, 120, 0), Triple(22, 121, 8), Triple(8, 999, 0), Triple(23, 999, 0)
        )
        for ((hour, gap, number) in cases) {
            // Minute 30 keeps the clock inside the intended hour even when clockAt lands a minute
            // off.
            clockAt(hour, 30)
            // The last page is dated the gap plus 30 seconds back, so a gap of 60 means 60.5
            // minutes and the 61 and 60 pairs fall on opposite sides of each slot's rule.
            val stamp = System.currentTimeMillis() / 1000 - gap * 60 - 30
            SPUtils.putData("is_drink_water", stamp)
            NetTool.startDrinkWater(host)
            val expected = if (number == 0) emptyList() else listOf("$water?phone=&token=1&number=$number")
            assertEquals("$hour h, $gap min", expected, started().urls())
            // The stored stamp stays unchanged exactly when no page opens, so opening a page
            // rewrites it.
            assertEquals(number == 0, SPUtils.getData("is_drink_water", 0L) == stamp)
        }
    }

    @Test
    fun appJumpButtonOpensAnInstalledAppsStorePageElseCopiesTheKey() {
        config("main_hsdk")
        val home = home()
        // Drains whatever the home screen opened at start, so later checks see only the jump
        // button's effects.
        started()
        val jump = home.findViewById<View>(R.id.iv_img_2)
        jump.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // With neither package installed, the tap copies "huihui" to the clipboard, shows it in a
        // dialog and starts nothing.
        assertEquals("huihui", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val said = ShadowDialog.getLatestDialog()
        assertTrue(said.findViewById<TextView>(R.id.tv_clip_content).text.contains("huihui"))
        assertTrue(started().isEmpty())

        // Once both packages are installed, the second tap opens only a market page, the one for
        // the first listed package.
        for (pkg in listOf("com.sohu.newsclient", "com.ss.android.article.news"))
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        Host.settle(700)
        jump.performClick()
        assertEquals(listOf("market://details?id=com.sohu.newsclient"), started().urls())
    }

    @Test
    fun uvAndCoinPostsReachTheBackend() {
        val phone = "13400000021"
        Host.login(phone)
        // The UV count is read before posting, so the wait compares against this test's own
        // increment whatever earlier tests posted.
        val uv = Host.server.uvCount("welfare", 13)
        NetTool.postUv(13)
        JBTool.postCollectJb("sign", 2)
        Host.waitFor("uv") { Host.server.uvCount("welfare", 13) == uv + 1 }
        Host.waitFor("coins") { Host.server.collected(phone, "sign", 2) == 1 }
    }

    @Test
    fun alipayDialogRefusesEmptyFieldsThenBindsAndTheQueryReturnsIt() {
        Host.login("13400000031")
        config("main_hsdk")
        val host = host()
        // Before any binding, the query reports the unbound message.
        var query: TxBindBean? = null
        ZFBTool.isZFB { query = it }
        Host.waitFor("query") { query != null }
        assertEquals("未绑定", query!!.msg)

        var bound: TxBindBean? = null
        ZFBTool.bindZFB(host) { bound = it }
        val dialog = ShadowDialog.getLatestDialog()
        val submit = dialog.findViewById<TextView>(R.id.service_submit)
        // Submitting with both fields empty asks for the name by toast; with only the name set, a
        // second toast asks for the account.
        submit.performClick()
        Host.settle(700)
        assertEquals("输入真实姓名", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.service_name).setText("张三")
        submit.performClick()
        Host.settle(700)
        assertEquals("输入支付宝账号", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.service_phone).setText("zhangsan@example.com")
        submit.performClick()
        // The third submit binds, calls back with the success message and closes the dialog; a new
        // query then reports the bound state.
        Host.waitFor("binding") { bound != null }
        assertEquals("绑定成功", bound!!.msg)
        assertFalse(dialog.isShowing)

        query = null
        ZFBTool.isZFB { query = it }
        Host.waitFor("query") { query != null }
        assertEquals("已绑定", query!!.msg)
    }

    @Test
    fun alipayQueryWithNoConnectionReportsFailure() {
        // Port 1 on loopback refuses the connection, so the query's callback must receive null.
        RetrofitUtil.retrofitService = RetrofitUtil.getService("http://127.0.0.1:1/", LoginApiService::class.java)
        try {
            var failed = false
            ZFBTool.isZFB { failed = it == null }
            Host.waitFor("failure") { failed }
        } finally {
            // The finally block rebuilds the service on Constant.base_url, so later tests reach
            // the server again.
            RetrofitUtil.retrofitService = RetrofitUtil.getService(Constant.base_url, LoginApiService::class.java)
        }
    }
}
