/*
 * Drives each ad helper of the app under Robolectric with the back-end's ad switch on and checks
 * two results: the codes a tool's listener receives and the "callback_status" value left in
 * SPUtils. The tests expect 1 then 5 when a video plays out, 2 then 5 when it is skipped, and 4
 * when no ad comes. Most video tests go through play(), which loads, idles the main looper, shows
 * the ad on a fresh activity, then lets time pass or taps the skip text. The "stub.ad.noad" system
 * property turns fills off and is cleared in a finally block wherever it is set, as the switch is
 * set back to 1 after it is turned off.
 */
package cn.calnolor.move

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.csj.AdFullScreenTool
import cn.calnolor.move.tool.csj.AdHalfScreenTool
import cn.calnolor.move.tool.csj.AdHalfScreenTool2
import cn.calnolor.move.tool.csj.DrawTool
import cn.calnolor.move.tool.csj.RewardTool
import cn.calnolor.move.tool.csj.SplashTool
import cn.calnolor.move.view.AdFullActivity
import cn.calnolor.move.view.DrawVideoActivity
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.SettingActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Every ad kind through the ad stand-in, with the back-end's ad switch on. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {
    /**
     * Runs once for the class, so the back-end already answers with the switch on when the
     * application's start asks for its config.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun adsOn() = Host.server.setCsjSwitch(1)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Reads the last status the ad tools stored; -1 comes back only when none has been stored, so
     * it differs from every status asserted here.
     */
    private val status get() = SPUtils.getData("callback_status", -1)

    /**
     * MyApp's start asks the back-end, stores the ad ids and starts the ad SDK. The reward id is the
     * last id it stores; the SDK's flag is static and may hold from an earlier test class.
     */
    @Before
    fun adsReady() = Host.waitFor("ad ids and SDK") {
        // A test starts only once both hold, so no ad load runs before the ids are stored or the
        // SDK is ready.
        SPUtils.getData("reward_codeid", "", "key_csj").isNotEmpty() && TTAdSdk.isInitSuccess()
    }

    /**
     * A bare activity built through create, start and resume, used only as the host a show call
     * needs; each call gives a new one.
     */
    private fun screen(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun <T : Activity> start(type: Class<T>): T = Host.launch<T>(Intent(app, type)).get()

    /** The first visible text view under this view whose text starts with [text]. */
    private fun View.find(text: String): TextView? = when {
        // Searches depth first, a view before its children and children in index order, and a
        // hidden view hides its whole subtree; startsWith lets a countdown text such as "跳过(3s)"
        // still match "跳过".
        visibility != View.VISIBLE -> null
        this is TextView && this.text.startsWith(text) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * Both !! fail the test at once when the dialog has no window or shows no visible skip text.
     */
    private fun clickSkip(dialog: Dialog) = dialog.window!!.decorView.find("跳过")!!.performClick()

    /** Loads, shows, then lets the video play out (or taps 跳过): returns what the listener heard. */
    private fun play(heard: MutableList<Int>, load: () -> Unit, show: (Activity) -> Unit, skip: Boolean = false): List<Int> {
        // Clearing first makes the result hold only this run's codes, because listeners set
        // earlier in the same test add to the same list.
        heard.clear()
        load()
        // This idle lets the load callback land before show is called; the idle after show lets
        // the dialog open, and the latest dialog is then taken to be the ad.
        looper.idle()
        show(screen())
        looper.idle()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        // Three seconds of looper time let the video run to its end, while a skip closes it at
        // once; on both paths the dialog must end up closed.
        if (skip) clickSkip(ad) else looper.idleFor(Duration.ofSeconds(3))
        assertFalse(ad.isShowing)
        // A copy is returned, so a later clear of heard does not change what the caller compares.
        return heard.toList()
    }

    @Test
    fun bannerAndFeedFillTheirContainersAndCloseOrDislikeHidesThem() {
        val setting = start(SettingActivity::class.java)
        val banner = setting.findViewById<FrameLayout>(R.id.express_container31)
        val feed = setting.findViewById<FrameLayout>(R.id.express_container)
        val feedBox = setting.findViewById<LinearLayout>(R.id.ll_ad)
        // Each container must hold exactly one rendered ad view before any closing is tried.
        Host.waitFor("rendered ads") { banner.childCount == 1 && feed.childCount == 1 }
        assertEquals(View.VISIBLE, feedBox.visibility)
        // The close button hides the whole feed box; the banner box is left to the dislike path
        // below.
        setting.findViewById<View>(R.id.tv_close).performClick()
        assertEquals(View.GONE, feedBox.visibility)
        for (box in listOf(banner, feed)) {
            // Tapping the ad's "×" opens an alert list, and picking its first item must empty that
            // container, for the banner and the feed alike.
            box.getChildAt(0).find("×")!!.performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            assertEquals(0, box.childCount)
        }
    }

    @Test
    fun halfScreenAdsPlayAndReportCompleteThenClose() {
        val heard = ArrayList<Int>()
        AdHalfScreenTool.setOnListener { heard += it }
        // A played-out half-screen ad reports 1 then 5 and leaves status 1; the second tool is
        // held to the same sequence.
        assertEquals(listOf(1, 5), play(heard, { AdHalfScreenTool.setHalfScreen() }, AdHalfScreenTool::startHalfScreen))
        assertEquals(1, status)
        AdHalfScreenTool2.setOnListener { heard += it }
        assertEquals(listOf(1, 5), play(heard, { AdHalfScreenTool2.setHalfScreen() }, AdHalfScreenTool2::startHalfScreen))
        assertEquals(1, status)
    }

    @Test
    fun fullScreenToolAndActivityShowTheirAd() {
        val heard = ArrayList<Int>()
        AdFullScreenTool.setOnListener { heard += it }
        assertEquals(listOf(1, 5), play(heard, { AdFullScreenTool.setFullScreen() }, AdFullScreenTool::startFullScreen))
        assertEquals(1, status)

        heard.clear()
        // The activity's own ad, heard through the full-screen listener set above, reports only 1
        // when it plays out, with no 5 after it.
        start(AdFullActivity::class.java)
        looper.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(1), heard)
        assertEquals(1, status)
    }

    @Test
    fun rewardAdPlaysAndReportsCompleteThenClose() {
        val heard = ArrayList<Int>()
        RewardTool.setOnListener { heard += it }
        assertEquals(listOf(1, 5), play(heard, RewardTool::setReward, RewardTool::startReward))
        assertEquals(1, status)
    }

    @Test
    fun drawToolOpensDrawVideoPagesThatReportShown() {
        val from = screen()
        // DrawTool opens DrawVideoActivity from the given screen, and follow takes that started
        // activity.
        DrawTool.startDraw(from)
        val draw = Host.follow<DrawVideoActivity>(from).get()
        val pages = draw.findViewById<RecyclerView>(R.id.rv_draw)
        // The wait needs at least one laid-out page and a stored status of 1; the adapter then
        // holds three pages.
        Host.waitFor("draw ads shown") { pages.childCount > 0 && status == 1 }
        assertEquals(3, pages.adapter!!.itemCount)
    }

    @Test
    fun splashShowsAdWithItsOwnCountdownThenGoesHome() {
        // A minimal splash layout: the ad box holds the container, while jump stays outside it and
        // is only checked for visibility.
        val splash = screen()
        val adBox = LinearLayout(splash)
        val container = FrameLayout(splash)
        val jump = FrameLayout(splash)
        adBox.addView(container)
        splash.setContentView(adBox)
        SplashTool.loadSplashAd(splash, adBox, container, jump, View(splash))
        looper.idle()
        // Once the ad loads, jump is hidden and the container holds two children, the ad and its
        // own skip text.
        assertEquals(View.GONE, jump.visibility)
        val skip = container.find("跳过")!!
        assertEquals(2, container.childCount)
        looper.idleFor(Duration.ofSeconds(2))
        // After two seconds the skip text is counting down with one to four seconds left, and the
        // activity is still open.
        assertTrue(skip.text.matches(Regex("跳过\\([1-4]s\\)")))
        assertFalse(splash.isFinishing)
        // Six seconds in all finish the splash and start MainActivity.
        looper.idleFor(Duration.ofSeconds(4))
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun skippedVideosReportTwoThenCloseAndSkippedSplashGoesHome() {
        val heard = ArrayList<Int>()
        AdHalfScreenTool.setOnListener { heard += it }
        // Skipping any of the four video tools reports 2 then 5, and each leaves status 2.
        assertEquals(listOf(2, 5), play(heard, { AdHalfScreenTool.setHalfScreen() }, AdHalfScreenTool::startHalfScreen, true))
        assertEquals(2, status)
        AdHalfScreenTool2.setOnListener { heard += it }
        assertEquals(listOf(2, 5), play(heard, { AdHalfScreenTool2.setHalfScreen() }, AdHalfScreenTool2::startHalfScreen, true))
        assertEquals(2, status)
        AdFullScreenTool.setOnListener { heard += it }
        assertEquals(listOf(2, 5), play(heard, { AdFullScreenTool.setFullScreen() }, AdFullScreenTool::startFullScreen, true))
        assertEquals(2, status)
        RewardTool.setOnListener { heard += it }
        assertEquals(listOf(2, 5), play(heard, RewardTool::setReward, RewardTool::startReward, true))
        assertEquals(2, status)

        heard.clear()
        // AdFullActivity's ad, when skipped, reports only 2.
        start(AdFullActivity::class.java)
        looper.idle()
        clickSkip(ShadowDialog.getLatestDialog())
        assertEquals(listOf(2), heard)
        assertEquals(2, status)

        val splash = screen()
        val container = FrameLayout(splash)
        splash.setContentView(container)
        // Null jump and last arguments are accepted; a tap on the skip text finishes the splash at
        // once and opens the home screen.
        SplashTool.loadSplashAd(splash, LinearLayout(splash), container, null, null)
        looper.idle()
        container.find("跳过")!!.performClick()
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        looper.idleFor(Duration.ofSeconds(9)) // the countdown and the fallback timer run out: home opens once
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun noAdTakesEachErrorPath() {
        // While the property is set, every ad kind takes its no-fill path below.
        System.setProperty("stub.ad.noad", "true")
        try {
            val setting = start(SettingActivity::class.java)
            Host.settle(300)
            // Neither banner nor feed renders, and the feed box stays gone.
            assertEquals(0, setting.findViewById<FrameLayout>(R.id.express_container31).childCount)
            assertEquals(0, setting.findViewById<FrameLayout>(R.id.express_container).childCount)
            assertEquals(View.GONE, setting.findViewById<View>(R.id.ll_ad).visibility)

            val heard = ArrayList<Int>()
            AdHalfScreenTool.setOnListener { heard += it }
            // A failed half-screen load reports 4 straight away, before any show.
            AdHalfScreenTool.setHalfScreen()
            looper.idle()
            assertEquals(listOf(4), heard)
            assertEquals(4, status)
            AdFullScreenTool.setOnListener { heard += it }
            // Opening AdFullActivity with no fill adds a second 4 through the full-screen
            // listener.
            start(AdFullActivity::class.java)
            looper.idle()
            assertEquals(listOf(4, 4), heard)
            assertEquals(4, status)
            // An earlier test may have left a reward ad loaded: the first call uses it up.
            RewardTool.setOnListener { heard += it }
            RewardTool.startReward(screen())
            looper.idle()
            heard.clear()
            // The assert follows with no idling, so the 4 is reported during the call itself.
            RewardTool.startReward(screen())
            assertEquals(listOf(4), heard)

            val from = screen()
            DrawTool.startDraw(from)
            val draw = Host.follow<DrawVideoActivity>(from).get()
            looper.idle()
            // With no fill the draw screen stores status 4 and closes itself.
            assertEquals(4, status)
            assertTrue(draw.isFinishing)

            val splash = screen()
            // A splash with no ad finishes and goes home after a single idle.
            SplashTool.loadSplashAd(splash, LinearLayout(splash), FrameLayout(splash), null, null)
            looper.idle()
            assertTrue(splash.isFinishing)
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            System.clearProperty("stub.ad.noad")
        }
    }

    @Test
    fun switchOffAsksForNoAd() {
        // Setting 0 and calling initUrl makes the app fetch its config again; the wait confirms
        // that 0 is stored before SettingActivity opens, which then renders no banner or feed.
        Host.server.setCsjSwitch(0)
        try {
            MyApp.instance.initUrl()
            Host.waitFor("switch off") { SPUtils.getData("csj_switch", 1, "key") == 0 }
            val setting = start(SettingActivity::class.java)
            Host.settle(300)
            assertEquals(0, setting.findViewById<FrameLayout>(R.id.express_container31).childCount)
            assertEquals(0, setting.findViewById<FrameLayout>(R.id.express_container).childCount)
        } finally {
            Host.server.setCsjSwitch(1)
        }
    }

    @Test
    fun halfScreenReloadWithNoAdStaysSilent() {
        val heard = ArrayList<Int>()
        AdHalfScreenTool.setOnListener { heard += it }
        AdHalfScreenTool2.setOnListener { heard += it }
        // The explicit Pair type lets both tools' references share one list, with load typed to
        // return Any? so that it takes whatever the load method returns.
        for ((load, show) in listOf<Pair<() -> Any?, (Activity) -> Unit>>(
            AdHalfScreenTool::setHalfScreen to AdHalfScreenTool::startHalfScreen,
            AdHalfScreenTool2::setHalfScreen to AdHalfScreenTool2::startHalfScreen)) {
            heard.clear()
            load()
            looper.idle()
            // The property is set only after the first load, so that ad is filled while the reload
            // that showing it starts is not.
            System.setProperty("stub.ad.noad", "true")
            try {
                show(screen()) // plays the loaded ad; the load of the next one gets no ad
                looper.idle()
                assertEquals(listOf<Int>(), heard)
                // The failed reload adds no code, and status reads 0 at this point.
                assertEquals(0, status)
                looper.idleFor(Duration.ofSeconds(3))
                show(screen()) // nothing loaded: "no ad" once
                looper.idle()
                // The trace shows the failed reload stayed silent: 1 and 5 belong to the played
                // ad, and only the empty second show added 4.
                assertEquals(listOf(1, 5, 4), heard)
            } finally {
                System.clearProperty("stub.ad.noad")
            }
        }
    }
}
