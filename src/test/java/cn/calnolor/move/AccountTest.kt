/*
 * Robolectric tests that drive the me tab, settings, logout, account cancellation and a few small
 * screens through the app's activities against the Host test server. Helpers set the back-end ad
 * switch through the app's own start-up request, log in a phone, drain the queue of started
 * activity intents, and find shown dialogs by the views inside them. Flows with ads on check that
 * each step shows an ad, which closes after a 3-second tick. They also check that the stored token
 * keeps working until the final step. adsBack puts the switch back to 1 after each test.
 */
package cn.calnolor.move

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.CancellationActivity
import cn.calnolor.move.view.DetailsActivity
import cn.calnolor.move.view.DrawVideoActivity
import cn.calnolor.move.view.EmptyActivity
import cn.calnolor.move.view.LoginAllActivity
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.MeFragment
import cn.calnolor.move.view.PerActivity
import cn.calnolor.move.view.PrivacyActivity
import cn.calnolor.move.view.SettingActivity
import cn.calnolor.move.view.UsActivity
import cn.calnolor.move.view.Web2Activity
import cn.calnolor.move.view.Web3Activity
import com.bytedance.sdk.openadsdk.TTAdSdk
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The me tab, settings and logout, account cancellation, the small screens. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Launches the screen with a plain intent and returns the created activity.
     */
    private fun <T : Activity> start(type: Class<T>): T = Host.launch<T>(Intent(app, type)).get()
    /**
     * Advances the main looper's clock by the given seconds, running any tasks posted for that
     * span.
     */
    private fun tick(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /** Taps on one view count 600 ms of wall time apart (ViewUtile's click debounce). */
    private fun debounce() = Host.settle(650)

    /** The back-end's ad switch, taken in through the app's own start-up request (ads need the SDK too). */
    private fun ads(on: Int) {
        // Waits until the first start-up request has stored a switch value, so its reply cannot
        // arrive after the new value set below and overwrite it.
        Host.waitFor("start-up switch") { app.getSharedPreferences("key", 0).contains("csj_switch") }
        Host.server.setCsjSwitch(on)
        MyApp.instance.initUrl()
        Host.waitFor("ad switch $on") {
            // With ads on, readiness also needs the reward code id stored and the ad SDK
            // initialised. With 0, the switch value alone is enough.
            SPUtils.getData("csj_switch", -1, "key") == on && (on == 0 ||
                SPUtils.getData("reward_codeid", "", "key_csj").isNotEmpty() && TTAdSdk.isInitSuccess())
        }
    }

    /**
     * Restores the switch to 1 after each test, whichever value the test set.
     */
    @After
    fun adsBack() = Host.server.setCsjSwitch(1)

    /**
     * nextStartedActivity pops the most recent intent first until it returns null, so reversing
     * the result gives launch order. Each call also empties the queue, which is why tests call
     * started() before an action to clear older intents.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
    private fun startedNames() = started().map { it.component!!.className }

    /**
     * Collects the text of every TextView in a view tree, depth first; adShowing uses it to find
     * an ad by its 跳过 label.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun showing(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }
    private fun adShowing() = showing().any { "跳过" in it.window!!.decorView.texts() }
    /**
     * The product step dialog is the shown dialog that contains tv_pos, whose text reads like 0/2.
     */
    private fun stepDialog() = showing().firstOrNull { it.findViewById<TextView?>(R.id.tv_pos) != null }

    /** The stand-in's video ad now showing plays to its end (3 s) and closes. */
    private fun playAd() {
        assertTrue("an ad shows", adShowing())
        // Three seconds of looper time lets the test ad play to its end and close.
        tick(3)
        assertFalse(adShowing())
    }

    /** The stepped product dialog comes up at [pos]; its go-on button is tapped. */
    private fun goOn(pos: String) {
        // Waits for the dialog's tv_pos to read pos, for example 1/2 after one step, and then taps
        // tv_again.
        Host.waitFor("product step $pos") { stepDialog()?.findViewById<TextView>(R.id.tv_pos)?.text == pos }
        stepDialog()!!.findViewById<View>(R.id.tv_again).performClick()
    }

    /**
     * Calls daily/sign directly with the token in the Authorization header. A 200 reply means the
     * server still accepts the token, so a cancelled account gives false.
     */
    private fun tokenWorks(token: String): Boolean {
        val http = URL(Host.server.baseUrl + "api/daily/sign").openConnection() as HttpURLConnection
        http.setRequestProperty("Authorization", token)
        return http.responseCode == 200
    }

    /** Data cleared, [screens] closed, home opened with the login flag, and home asks for login. */
    private fun assertLoggedOutToHome(vararg screens: Activity) {
        // Waiting on the token covers the asynchronous logout; once it is empty, the phone must be
        // gone as well.
        Host.waitFor("logged out") { SPUtils.getData("token", "").isEmpty() }
        assertEquals("", SPUtils.getData("phone", ""))
        screens.forEach { assertTrue(it.isFinishing) }
        // The newest started intent must be home, opened with the login-key extra set to true;
        // relaunching it must then start LoginAllActivity.
        val home = started().last()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra(MainActivity.loginKey(), false))
        Host.launch<MainActivity>(home)
        assertTrue(LoginAllActivity::class.java.name in startedNames())
    }

    private fun openSetting(phone: String): SettingActivity {
        // Waits for the agreement URLs stored at start-up before logging in, since the settings
        // links are compared with them.
        Host.waitFor("agreement pages") { SPUtils.getData("privacy_agreement", "", "key").isNotEmpty() }
        Host.login(phone)
        val setting = start(SettingActivity::class.java)
        Host.settle()
        return setting
    }

    /** Settings' cancellation entry: the product dialog first, then the cancellation screen. */
    private fun openCancellation(setting: SettingActivity): CancellationActivity {
        // Drains earlier intents so the check below sees only what the taps start.
        started()
        val productDialogs = { showing().count { it.findViewById<View?>(R.id.receiveTv) != null } }
        val before = productDialogs()
        setting.findViewById<View>(R.id.tv_cancellation).performClick()
        Host.settle()
        // The first tap adds exactly one product dialog and starts no screen. After the debounce,
        // the second tap closes settings and opens cancellation.
        assertEquals(before + 1, productDialogs())
        assertEquals(emptyList<String>(), startedNames())
        debounce()
        setting.findViewById<View>(R.id.tv_cancellation).performClick()
        assertTrue(setting.isFinishing)
        return Host.follow<CancellationActivity>(setting).get()
    }

    @Test
    fun meTabShowsMaskedPhoneAndOpensItsEntries() {
        ads(1)
        Host.waitFor("welfare and service urls") {
            SPUtils.getData("main_qiandao", "", "key").isNotEmpty() && SPUtils.getData("customer_service", "", "key").isNotEmpty()
        }
        SPUtils.putData("first", 1, "key")
        val token = Host.login("13500000001")
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.tv_me).performClick()
        Host.settle()
        // After tapping tv_me, MeFragment must be the only visible fragment.
        assertTrue((main as FragmentActivity).supportFragmentManager.fragments.single { it.isVisible } is MeFragment)
        // The middle four digits are masked: 13500000001 becomes 135****0001.
        assertEquals("135****0001", main.findViewById<TextView>(R.id.tv_name).text.toString())
        started()
        val opens = mapOf(
            R.id.me_1 to DetailsActivity::class.java, R.id.me_3 to DrawVideoActivity::class.java,
            R.id.me_4 to SettingActivity::class.java, R.id.tv_qd to Web3Activity::class.java
        )
        for ((id, screen) in opens) {
            main.findViewById<View>(id).performClick()
            Host.settle()
            val intent = started().single()
            assertEquals(screen.name, intent.component!!.className)
            // The sign-in page URL must end with the phone and the login token as query
            // parameters.
            if (id == R.id.tv_qd) assertTrue(intent.getStringExtra(Web3Activity.urlKey)!!.endsWith("?phone=13500000001&token=$token"))
        }
        main.findViewById<View>(R.id.me_2).performClick()
        val service = ShadowDialog.getLatestDialog()
        service.findViewById<View>(R.id.tv_goto).performClick()
        assertFalse(service.isShowing)
        assertEquals(SPUtils.getData("customer_service", "", "key"), shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // a link that no app on the phone opens leaves the tab as it is
        shadowOf(app).checkActivities(true)
        val web = main.findViewById<WebView>(R.id.webView)
        // shouldOverrideUrlLoading returns true for the weixin link, so the WebView does not load
        // it, and the screen stays open.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "weixin://dl/chat"))
        assertFalse(main.isFinishing)
    }

    @Test
    fun settingOpensAgreementsAndWithAdsOffLogsOutOnTheSecondTap() {
        ads(0)
        SPUtils.putData("first", 1, "key")
        val home = start(MainActivity::class.java)
        val setting = openSetting("13500000002")
        // With the switch at 0, the ad settings row is hidden.
        assertEquals(View.GONE, setting.findViewById<View>(R.id.ll_ad).visibility)
        started()
        for ((id, key) in listOf(R.id.tv_user_agreement to "user_agreement", R.id.tv_privacy_agreement to "privacy_agreement")) {
            setting.findViewById<View>(id).performClick()
            val page = started().single()
            assertEquals(Web2Activity::class.java.name, page.component!!.className)
            assertEquals(SPUtils.getData(key, "", "key"), page.getStringExtra(Web2Activity.urlKey))
        }
        setting.findViewById<View>(R.id.tv_exit).performClick()
        Host.settle(100)
        // The first exit tap only shows a toast; the phone is still stored and the screen stays
        // open.
        assertEquals("再次点击退出登录", ShadowToast.getTextOfLatestToast())
        assertEquals("13500000002", SPUtils.getData("phone", ""))
        assertFalse(setting.isFinishing)
        debounce()
        setting.findViewById<View>(R.id.tv_exit).performClick()
        // Both the settings screen and the home screen opened before it must be finishing.
        assertLoggedOutToHome(setting, home)
    }

    @Test
    fun logoutWithAdsOnPlaysHalfScreenThenTwoProductStepsEachWithARewardAd() {
        ads(1)
        val setting = openSetting("13500000003")
        started()
        setting.findViewById<View>(R.id.tv_exit).performClick()
        Host.settle(100)
        // Logout with ads on runs a half-screen ad first, then steps 0/2 and 1/2, each followed by
        // a reward ad. The phone stays stored until the last ad ends.
        playAd()
        goOn("0/2")
        playAd()
        assertEquals("13500000003", SPUtils.getData("phone", ""))
        goOn("1/2")
        playAd()
        assertLoggedOutToHome(setting)
    }

    @Test
    fun cancellationWithAdsOffCountsDownTenSecondsThenTheSecondSubmitCancels() {
        ads(0)
        val cancel = openCancellation(openSetting("13500000004"))
        val submit = cancel.findViewById<TextView>(R.id.tv_sub)
        assertFalse(adShowing())
        // Submit stays disabled through 9 seconds and enables at 10.
        tick(9)
        assertFalse(submit.isEnabled)
        tick(1)
        assertTrue(submit.isEnabled)
        submit.performClick()
        Host.settle(100)
        assertEquals("再次点击注销用户", ShadowToast.getTextOfLatestToast())
        val stored = SPUtils.getData("token", "")
        // After the first submit tap the account still exists, so its token is still accepted.
        assertTrue(tokenWorks(stored))
        debounce()
        submit.performClick()
        assertLoggedOutToHome(cancel)
        // Once the account is cancelled, the server refuses the old token.
        assertFalse(tokenWorks(stored))
    }

    @Test
    fun cancellationWithAdsOnCountsDownAfterTheHalfScreenAdThenRunsThreeRewardSteps() {
        ads(1)
        val cancel = openCancellation(openSetting("13500000005"))
        val stored = SPUtils.getData("token", "")
        val submit = cancel.findViewById<TextView>(R.id.tv_sub)
        Host.settle(100)
        // Here the countdown starts only after the half-screen ad has played.
        playAd()
        tick(9)
        assertFalse(submit.isEnabled)
        tick(1)
        assertTrue(submit.isEnabled)
        submit.performClick()
        Host.settle(100)
        playAd()
        // There are three reward steps, and the token is checked before each one, so the account
        // is shown to be cancelled only after the last.
        for (pos in listOf("0/3", "1/3", "2/3")) {
            assertTrue(tokenWorks(stored))
            goOn(pos)
            playAd()
        }
        assertLoggedOutToHome(cancel)
        assertFalse(tokenWorks(stored))
    }

    @Test
    fun withAdsOnButNoAdReadyEveryStepGoesOnWithoutIt() {
        ads(1)
        // This system property makes the test ad layer load no ad. It is cleared in finally so
        // that later tests get ads again.
        System.setProperty("stub.ad.noad", "true")
        try {
            val setting = openSetting("13500000006")
            setting.findViewById<View>(R.id.tv_exit).performClick()
            Host.waitFor("logout steps") { stepDialog() != null }
            assertEquals("0/2", stepDialog()!!.findViewById<TextView>(R.id.tv_pos).text.toString())
            // Only the first logout step is checked. Dismissing it ends the logout flow, and
            // cancellation then starts from the same settings screen.
            stepDialog()!!.dismiss()
            val cancel = openCancellation(setting)
            val submit = cancel.findViewById<TextView>(R.id.tv_sub)
            Host.settle(100)
            assertFalse(adShowing())
            tick(10)
            // With no half-screen ad, the 10-second countdown runs straight away.
            assertTrue(submit.isEnabled)
            submit.performClick()
            // Each step goes on without a reward ad, and the last one still logs out.
            for (pos in listOf("0/3", "1/3", "2/3")) goOn(pos)
            assertLoggedOutToHome(cancel)
        } finally {
            System.clearProperty("stub.ad.noad")
        }
    }

    @Test
    fun perActivityAgreeStoresFirstAndDisagreeClosesEveryScreen() {
        val per = start(PerActivity::class.java)
        per.findViewById<View>(R.id.tv_per_1).performClick()
        // Agreeing stores first=1 in the key file and closes the screen.
        assertEquals(1, SPUtils.getData<Int>("first", 0, "key"))
        assertTrue(per.isFinishing)
        val other = start(UsActivity::class.java)
        val per2 = start(PerActivity::class.java)
        per2.findViewById<View>(R.id.tv_per_2).performClick()
        // Disagreeing closes every open screen, including the UsActivity opened earlier.
        assertTrue(per2.isFinishing && other.isFinishing)
    }

    @Test
    fun usShowsNameAndVersionAndPrivacySwitchToggles() {
        val us = start(UsActivity::class.java)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The expected text is the app name, a space, v and the package's version name.
        assertEquals("${app.getString(R.string.app_name)} v$version", us.findViewById<TextView>(R.id.tv_us).text.toString())
        val privacy = start(PrivacyActivity::class.java).findViewById<TextView>(R.id.tv_p)
        privacy.performClick()
        // Each tap toggles the selection; the debounce lets the second tap count.
        assertTrue(privacy.isSelected)
        debounce()
        privacy.performClick()
        assertFalse(privacy.isSelected)
    }

    @Test
    fun emptyActivityStaysWhileOfflineAndRetryOpensHomeOnceOnline() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo)
        // Marks the active network as disconnected before the screen starts.
        network.setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        val empty = start(EmptyActivity::class.java)
        tick()
        empty.findViewById<View>(R.id.tv_to_m).performClick()
        Host.settle(100)
        // An offline retry only shows a toast: nothing is started and the screen stays open.
        assertEquals("网络不在线", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
        assertEquals(emptyList<String>(), startedNames())
        network.setConnectionStatus(NetworkInfo.State.CONNECTED)
        debounce()
        empty.findViewById<View>(R.id.tv_to_m).performClick()
        // Once the network is connected, exactly one MainActivity start follows and the empty
        // screen finishes.
        assertEquals(listOf(MainActivity::class.java.name), startedNames())
        assertTrue(empty.isFinishing)
    }
}
