/*
 * Checks the app's web pages: the welfare tab inside the main activity, the standalone product
 * page and the agreement page. It also covers the JavaScript bridge registered as android and the
 * chrome client's file chooser. The WebViews are shadows, so page loads, history and client
 * callbacks are triggered by hand and read back as the last loaded URL or the started intent. Ad
 * behaviour follows the back-end switch set through ads, and after every test the switch is set
 * back to 1. Tests that need start-up values, such as the welfare or agreement URL, wait for those
 * keys first.
 */
package cn.calnolor.move

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.web.WebFragment
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.tool.JsInteration
import cn.calnolor.move.tool.MyWebChomeClient
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.csj.AdHalfScreenTool
import cn.calnolor.move.view.DrawVideoActivity
import cn.calnolor.move.view.LoginAllActivity
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.Web2Activity
import cn.calnolor.move.view.Web3Activity
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a page URL on the test server; for example, h5("welfare-new") is the base URL
     * followed by h5/welfare-new.
     */
    private fun h5(page: String) = Host.server.baseUrl + "h5/" + page
    private fun web(a: Activity): WebView = a.findViewById(R.id.webView)
    /**
     * The object the page registered under the name android; calling its methods directly has the
     * same effect as page script calling them.
     */
    private fun bridge(a: Activity) = shadowOf(web(a)).getJavascriptInterface("android") as JsInteration
    /**
     * Each call pops one started intent and returns null once none are left.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /** Waits for the start-up ad switch, then sets the back-end's ad switch and runs the app's own init. */
    private fun ads(on: Int) {
        // Waits until start-up has stored some switch value, so the value set below is the one
        // read afterwards.
        Host.waitFor("start-up switch") { app.getSharedPreferences("key", 0).contains("csj_switch") }
        Host.server.setCsjSwitch(on)
        // initUrl fetches the back-end settings again, which is how the changed switch reaches
        // storage.
        MyApp.instance.initUrl()
        // With ads on, the wait also needs a stored reward code id and an initialised ad SDK, so
        // the ad calls that follow have something to load.
        Host.waitFor("ad switch") {
            SPUtils.getData<Int>("csj_switch", -1, "key") == on && (on == 0 ||
                SPUtils.getData("reward_codeid", "", "key_csj").isNotEmpty() && TTAdSdk.isInitSuccess())
        }
    }

    @After
    fun adsBack() = Host.server.setCsjSwitch(1)

    /** Logged in, the launcher with the welfare tab selected. */
    private fun welfareTab(phone: String): ActivityController<MainActivity> {
        // The welfare URL comes from the start-up fetch; without it the tab would have nothing to
        // load.
        Host.waitFor("welfare urls") { SPUtils.getData("main_flzx", "", "key").isNotEmpty() }
        Host.login(phone)
        // Item 1 selects the welfare tab.
        val c = Host.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(MainActivity.itemKey(), 1))
        Host.settle()
        return c
    }

    private fun page(url: String, title: String = "福利"): ActivityController<Web3Activity> =
        Host.launch(Intent(app, Web3Activity::class.java).putExtra(Web3Activity.urlKey, url).putExtra(Web3Activity.titleKey, title))

    /** The page finishes loading (the page's progress reaching 100). */
    private fun loaded(a: Activity) = shadowOf(web(a)).webChromeClient.onProgressChanged(web(a), 100)

    @Test
    fun welfareTabLoadsCentreWithPhoneAndTokenAndBackWalksHistory() {
        val c = welfareTab("13300000001")
        val token = SPUtils.getData("token", "")
        val view = shadowOf(web(c.get()))
        // The centre URL gets phone and token as query parameters; here the phone is 13300000001
        // and the token is the one login stored.
        assertEquals("${SPUtils.getData("main_flzx", "", "key")}?phone=13300000001&token=$token", view.lastLoadedUrl)
        // Two history entries let the WebView go back, so the back key walks history instead of
        // closing.
        view.pushEntryToHistory(h5("welfare-new"))
        view.pushEntryToHistory(h5("welfare-sign"))
        c.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // One back press makes exactly one goBack call.
        assertEquals(1, view.goBackInvocations)
        assertFalse(c.get().isFinishing)
    }

    @Test
    fun welfareLinksOpenNewPageOrTheSystem() {
        val c = welfareTab("13300000002")
        val view = web(c.get())
        val client = shadowOf(view).webViewClient
        // The URL the tab loaded itself stays in the WebView, while another server page is claimed
        // and opened in a new Web3Activity.
        assertFalse(client.shouldOverrideUrlLoading(view, shadowOf(view).lastLoadedUrl))
        assertTrue(client.shouldOverrideUrlLoading(view, h5("welfare-new")))
        val next = Host.follow<Web3Activity>(c.get()).get()
        assertEquals(h5("welfare-new"), shadowOf(web(next)).lastLoadedUrl)
        // A non-web scheme is handed to the system as an ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"))
        val system = started()
        assertEquals(Intent.ACTION_VIEW, system.action)
        assertEquals("alipays://platformapi/startapp", system.dataString)
    }

    @Test
    fun adStatusGoesToThePageOnResume() {
        val c = welfareTab("13300000003")
        val view = shadowOf(web(c.get()))
        // A stored ad status of 2 is sent to the page on resume as getStatus('2'), and the stored
        // status is then reset to 0.
        SPUtils.putData("callback_status", 2)
        c.pause().resume()
        assertEquals("javascript:getStatus('2')", view.lastLoadedUrl)
        assertEquals(0, SPUtils.getData<Int>("callback_status", -1))
        // With the status back at 0, the next resume loads nothing, so the blank page stays the
        // last load.
        web(c.get()).loadUrl("about:blank")
        c.pause().resume()
        assertEquals("about:blank", view.lastLoadedUrl)
    }

    @Test
    fun agreementPageShowsItsTitleAndCloses() {
        Host.waitFor("agreement urls") { SPUtils.getData("user_agreement", "", "key").isNotEmpty() }
        val url = SPUtils.getData("user_agreement", "", "key")
        val a = Host.launch<Web2Activity>(Intent(app, Web2Activity::class.java).putExtra(Web2Activity.urlKey, url)).get()
        val view = shadowOf(web(a))
        assertEquals(url, view.lastLoadedUrl)
        // The toolbar shows whatever title the page reports.
        view.webChromeClient.onReceivedTitle(web(a), "用户协议")
        assertEquals("用户协议", a.findViewById<TextView>(R.id.tv_title).text)
        // With no history, back closes the agreement page.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    @Test
    fun webPageShowsTitleProgressLoadingDialogAndHalfScreenAd() {
        ads(1)
        val a = page(h5("welfare-new"), "新人福利").get()
        assertEquals("新人福利", a.findViewById<TextView>(R.id.tv_title).text)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // The loading dialog shows a bundled asset page in its own WebView.
        assertEquals("file:///android_asset/demo2/data.html", shadowOf(loading.findViewById<WebView>(R.id.wv_loading)).lastLoadedUrl)
        shadowOf(web(a)).webChromeClient.onProgressChanged(web(a), 40)
        // Progress below 100 is shown on the bar.
        assertEquals(40, a.findViewById<ProgressBar>(R.id.pb_p).progress)
        loaded(a)
        // At 100, the bar hides and the loading dialog closes.
        assertEquals(View.GONE, a.findViewById<ProgressBar>(R.id.pb_p).visibility)
        assertFalse(loading.isShowing)
        Host.settle()
        // the first page started loading the half-screen ad; an agreement page shows none, the next page shows it
        val agreement = page(h5("user-agreement"), "用户协议").get()
        loaded(agreement)
        Host.settle()
        // After the agreement page loads, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val b = page(h5("welfare-sign")).get()
        loaded(b)
        Host.settle()
        val ad = ShadowDialog.getLatestDialog()
        // The next ordinary page shows a new dialog, not the first page's loading dialog.
        assertTrue(ad.isShowing && ad != loading)
    }

    @Test
    fun backShowsProductDialogWhenProductsExist() {
        ads(0)
        val a = page(h5("welfare-new")).get()
        Host.settle()
        // Once the page has products, the back icon shows a product dialog instead of closing the
        // page.
        a.findViewById<View>(R.id.iv_back111).performClick()
        Host.settle()
        assertFalse(a.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && dialog.findViewById<TextView>(R.id.tv_name).text.isNotEmpty())
        // Cancelling the product dialog closes the page.
        dialog.findViewById<View>(R.id.cancelTv).performClick()
        Host.settle()
        assertTrue(a.isFinishing)
        val agreement = page(h5("user-agreement"), "用户协议").get()
        Host.settle()
        // The agreement page closes on back with no product dialog in between.
        agreement.onBackPressed()
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun fileChooserHandsAlbumOrCameraImageToThePageAndCancelNothing() {
        // the user allows what the page asks for; the system grants only what the manifest declares
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        ads(0)
        val a = page(h5("welfare-new")).get()
        loaded(a)
        val chrome = shadowOf(web(a)).webChromeClient as MyWebChomeClient
        val got = mutableListOf<Array<Uri>?>()
        // Opens the chooser, picks item 0 for the album or 1 for the camera, and returns the
        // intent started for a result.
        fun choose(item: Int): Intent {
            assertTrue(chrome.onShowFileChooser(web(a), ValueCallback { got.add(it) }, null))
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
            return shadowOf(a).nextStartedActivityForResult.intent
        }
        val album = choose(0)
        assertEquals(Intent.ACTION_PICK, album.action)
        // A real file is written, because a pick whose file does not exist is answered with null,
        // as the gone.jpg case shows.
        val img = File(a.cacheDir, "album.jpg").apply { writeText("jpg") }
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        assertArrayEquals(arrayOf(Uri.fromFile(img)), got.last())
        // the camera writes into the media-store row it was handed
        val camera = choose(1)
        // The camera intent carries its target as EXTRA_OUTPUT, and the file path is read from
        // that row's DATA column.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = a.contentResolver.query(output, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); File(it.getString(0)) }
        photo.parentFile!!.mkdirs()
        photo.writeText("jpg")
        // The camera result has no data; the page is answered with the file behind the output row.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(Uri.fromFile(photo)), got.last())
        // A cancelled album pick answers the page with null, the third callback in all.
        shadowOf(a).receiveResult(choose(0), Activity.RESULT_CANCELED, null)
        assertEquals(3, got.size)
        assertNull(got.last())
    }

    @Test
    fun bridgeFinishActivityClosesPageOrWalksTabBack() {
        val a = page(h5("welfare-new")).get()
        // On a standalone page, finishActivity closes it.
        bridge(a).finishActivity()
        Host.settle()
        assertTrue(a.isFinishing)
        val tab = welfareTab("13300000005").get()
        shadowOf(web(tab)).pushEntryToHistory(h5("welfare-new"))
        shadowOf(web(tab)).pushEntryToHistory(h5("welfare-sign"))
        // In the tab with history, the same call goes back once and the activity stays open.
        bridge(tab).finishActivity()
        Host.settle()
        assertEquals(1, shadowOf(web(tab)).goBackInvocations)
        assertFalse(tab.isFinishing)
    }

    @Test
    fun bridgeLoginActivityClearsSessionAndOpensLogin() {
        Host.login("13300000004")
        val a = page(h5("welfare-new")).get()
        // loginActivity clears the stored token, starts the login screen and finishes the page.
        bridge(a).loginActivity()
        Host.settle()
        assertEquals("", SPUtils.getData("token", ""))
        assertEquals(LoginAllActivity::class.java.name, started().component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun bridgeGetChannelAndStartH5() {
        val a = page(h5("welfare-new")).get()
        // getChannel returns official here.
        assertEquals("official", bridge(a).getChannel())
        // startH5 opens the given URL in a new Web3Activity.
        bridge(a).startH5(h5("welfare-water"))
        assertEquals(h5("welfare-water"), shadowOf(web(Host.follow<Web3Activity>(a).get())).lastLoadedUrl)
    }

    @Test
    fun bridgeStartFullScreenAdReportsStatusToThePage() {
        ads(0)
        val c = page(h5("welfare-new"))
        val a = c.get()
        loaded(a)
        val view = shadowOf(web(a))
        // With ads off, kind 1 answers the page with getStatus('1').
        bridge(a).startFullScreenAd("1")
        Host.settle()
        assertEquals("javascript:getStatus('1')", view.lastLoadedUrl)
        ads(1)
        bridge(a).startFullScreenAd("1") // loads the full-screen ad, the second call shows it
        Host.settle()
        bridge(a).startFullScreenAd("1")
        Host.settle()
        // The loaded full-screen ad is shown as a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        try {
            // While stub.ad.noad is set, the ad loads here report no ad. It is cleared in finally,
            // so later tests are unaffected even if an assertion fails.
            System.setProperty("stub.ad.noad", "true")
            // An earlier test may have left a half-screen ad loaded: this call uses it up.
            AdHalfScreenTool.startHalfScreen(a)
            Host.settle()
            for (kind in listOf("3", "2")) {
                // Blanking the page first ensures the getStatus load seen next comes from this
                // call.
                web(a).loadUrl("about:blank")
                bridge(a).startFullScreenAd(kind)
                Host.settle()
                // With no ad, kinds 3 and 2 both answer getStatus('4'); the kind serves as the
                // assertion message.
                assertEquals(kind, "javascript:getStatus('4')", view.lastLoadedUrl)
            }
            bridge(a).startFullScreenAd("4")
            Host.settle()
            // Kind 4 starts DrawVideoActivity, which finishes at once when there is no ad.
            assertTrue(Host.follow<DrawVideoActivity>(a).get().isFinishing)
            // On resume, the page is sent getStatus('4') again.
            c.pause().resume()
            assertEquals("javascript:getStatus('4')", view.lastLoadedUrl)
        } finally {
            System.clearProperty("stub.ad.noad")
        }
    }

    @Test
    fun fileChooserAnswersThePageWhenNoImageComes() {
        ads(0)
        val a = page(h5("welfare-new")).get()
        loaded(a)
        val chrome = shadowOf(web(a)).webChromeClient as MyWebChomeClient
        val got = mutableListOf<Array<Uri>?>()
        // without the permissions they are asked for, and the page's file input is answered with nothing
        assertTrue(chrome.onShowFileChooser(web(a), ValueCallback { got.add(it) }, null))
        assertEquals(1, got.size)
        assertNull(got.last())
        // an album pick whose file is gone
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        assertTrue(chrome.onShowFileChooser(web(a), ValueCallback { got.add(it) }, null))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val album = shadowOf(a).nextStartedActivityForResult.intent
        // The picked file does not exist, so the page gets null instead of a URI.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(a.cacheDir, "gone.jpg"))))
        assertEquals(2, got.size)
        assertNull(got.last())
    }

    @Test
    fun otherKeysAndLinksNoAppOpensLeaveThePagesOpen() {
        // With activity checking on, a start that no activity resolves throws, so links that no
        // app can open take the app's failure path.
        shadowOf(app).checkActivities(true)
        Host.waitFor("agreement urls") { SPUtils.getData("user_agreement", "", "key").isNotEmpty() }
        val agreement = Host.launch<Web2Activity>(Intent(app, Web2Activity::class.java)
            .putExtra(Web2Activity.urlKey, SPUtils.getData("user_agreement", "", "key"))).get()
        // The link is still reported as handled even though no app opens it.
        assertTrue(shadowOf(web(agreement)).webViewClient.shouldOverrideUrlLoading(web(agreement), "weixin://dl/chat"))
        val page = page(h5("welfare-new")).get()
        // Waits until the page has fetched its products before the keys are sent.
        Host.waitFor("products") { page.products.isNotEmpty() }
        val loading = ShadowDialog.getLatestDialog()
        for (a in listOf(agreement, page)) {
            // Keys other than back close neither page.
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
            Host.settle()
            assertFalse(a.isFinishing)
        }
        // The key presses showed no new dialog.
        assertEquals(loading, ShadowDialog.getLatestDialog())
    }

    @Test
    fun welfareTabViewMadeAgainLoadsTheCentreAgain() {
        val c = welfareTab("13300000006")
        val fm = c.get().supportFragmentManager
        val tab = fm.fragments.filterIsInstance<WebFragment>().single()
        // Detaching and re-attaching the fragment destroys and rebuilds its view, and the rebuilt
        // WebView must load the centre URL again.
        fm.beginTransaction().detach(tab).commitNow()
        fm.beginTransaction().attach(tab).commitNow()
        assertEquals("${SPUtils.getData("main_flzx", "", "key")}?phone=13300000006&token=${SPUtils.getData("token", "")}",
            shadowOf(web(c.get())).lastLoadedUrl)
    }

    @Test
    fun welfareLinkThatNoAppOpensLeavesThePage() {
        val c = welfareTab("13300000007")
        val view = web(c.get())
        // Activity checking is turned on only after the tab is up, so only this link's start lacks
        // a handler.
        shadowOf(app).checkActivities(true)
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "weixin://dl/business"))
        assertFalse(c.get().isFinishing)
    }
}
