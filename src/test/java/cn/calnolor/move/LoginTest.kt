/*
 * Walks the login screens under Robolectric against the test server in Host. It covers a phone
 * number with an SMS code, one-tap carrier login on the quicklogin page, and WeChat login followed
 * by binding a phone, plus the refusals for bad input and an unticked agreement. A test taps a
 * view, lets Host.follow launch whatever was started next, and waits for the token or phone to
 * appear in the default preferences, since logins finish asynchronously. The stub.quicklogin.phone
 * and stub.wechat.account system properties decide what the stubbed carrier and WeChat answer.
 * Here they are set only through withProperty, which clears them afterwards.
 */
package cn.calnolor.move

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.PhoneCodeView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.view.LoginAllActivity
import cn.calnolor.move.view.LoginPhone2Activity
import cn.calnolor.move.view.LoginPhoneActivity
import cn.calnolor.move.view.MainActivity
import cn.calnolor.move.view.Web2Activity
import cn.calnolor.move.wxapi.WXEntryActivity
import com.netease.nis.quicklogin.QuickLoginAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * With no file name, token and phone are read from the default preferences, unlike the key
     * preferences read further down.
     */
    private fun token() = SPUtils.getData("token", "")
    private fun phone() = SPUtils.getData("phone", "")
    /**
     * This is the first four-digit run in the newest SMS the test server sent to that number, so
     * after a resend it is the resent code.
     */
    private fun code(phone: String) = Regex("\\d{4}").find(Host.server.lastSms(phone))!!.value
    /**
     * Each call takes the next started activity off the shadow application, so a start is seen
     * once; it returns null when nothing was started.
     */
    private fun next(): String? = shadowOf(app).nextStartedActivity?.component?.className
    private fun <T : Activity> open(type: Class<T>) = Host.launch<T>(Intent(app, type))
    /**
     * Returns the newest dialog still showing that contains the view; last() throws if there is
     * none, failing the test.
     */
    private fun dialogWith(id: Int): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /** Clicks a view as a user would, after the app's click debounce has passed. */
    private fun tap(v: View) {
        Host.settle(650)
        v.performClick()
        Host.settle(100)
    }

    /**
     * Calls the one ClickableSpan under the first character of text, as a tap on that link would;
     * single() fails if there are none or several.
     */
    private fun tapSpan(tv: TextView, text: String) {
        val spanned = tv.text as Spanned
        val at = spanned.indexOf(text)
        spanned.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(tv)
    }

    /**
     * Depth-first: the view itself comes first, then each child's subtree in child order.
     */
    private fun <T : View> all(v: View, type: Class<T>): List<T> =
        (if (type.isInstance(v)) listOf(type.cast(v)) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /**
     * The property is cleared afterwards, even when block fails, rather than reset to an earlier
     * value.
     */
    private fun withProperty(name: String, value: String, block: () -> Unit) {
        System.setProperty(name, value)
        try {
            block()
        } finally {
            System.clearProperty(name)
        }
    }

    @Test
    fun phoneLoginFromChooserWithResentCode() {
        val number = "13800000001"
        // Held to show that logging in replaces the Retrofit service.
        val serviceBefore = RetrofitUtil.retrofitService
        val chooser = open(LoginAllActivity::class.java)
        // Without ticking iv_check_all first, the chooser buttons only toast, as
        // chooserAndDialogsNeedTheAgreement shows.
        tap(chooser.get().findViewById(R.id.iv_check_all))
        tap(chooser.get().findViewById(R.id.tv_phone))
        // Backgrounded as when the next screen covers it; it is resumed at the end to see it
        // close.
        chooser.pause().stop()
        val p1 = Host.follow<LoginPhoneActivity>(chooser.get()).get()
        p1.findViewById<EditText>(R.id.ed_phone).setText(number)
        tap(p1.findViewById(R.id.iv_check))
        tap(p1.findViewById(R.id.tv_login))
        Host.waitFor("code screen") { p1.isFinishing }
        val p2 = Host.follow<LoginPhone2Activity>(p1).get()
        assertTrue(p2.findViewById<TextView>(R.id.tv_ph).text.contains(number))
        val send = p2.findViewById<TextView>(R.id.tv_send)
        // The first code went out when tv_login was tapped, so resend stays disabled for its
        // countdown; 61 seconds of looper time passes it.
        assertFalse(send.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        tap(send)
        Host.waitFor("resend") { !send.isEnabled }
        // The newest code goes with the newest key.
        p2.findViewById<PhoneCodeView>(R.id.pcv_code).et_code.setText(code(number))
        // Filling the four digits submits the code; no button is tapped.
        Host.waitFor("login") { token().isNotEmpty() }
        assertEquals(number, phone())
        assertTrue(p2.isFinishing)
        assertNotSame(serviceBefore, RetrofitUtil.retrofitService)
        // blockingFirst rethrows a failed call, so the test fails if the rebuilt service's request
        // fails.
        RetrofitUtil.retrofitService.dailySign().blockingFirst() // the rebuilt service sends the token
        // Brought back after the login, the chooser finishes itself.
        chooser.restart().resume()
        assertTrue(chooser.get().isFinishing)
    }

    @Test
    fun oneTapLoginWithPrivacyTip() = withProperty("stub.quicklogin.phone", "13800000003") {
        val chooser = open(LoginAllActivity::class.java)
        tap(chooser.get().findViewById(R.id.iv_check_all))
        tap(chooser.get().findViewById(R.id.tv_wangyi))
        val page = Host.follow<QuickLoginAuthActivity>(chooser.get()).get()
        // The page's view tree must hold exactly one Button, its login button.
        val loginButton = all(page.window.decorView, Button::class.java).single()
        loginButton.performClick()
        // The first click shows the tip and does not log in.
        val tip = dialogWith(R.id.confirm)
        assertTrue(tip.findViewById<TextView>(R.id.tv_tip).text.contains("《中国移动认证服务条款》"))
        assertEquals("", token())
        // Confirming closes the tip; the second click then logs in with the stubbed number.
        tap(tip.findViewById(R.id.confirm))
        assertFalse(tip.isShowing)
        loginButton.performClick()
        Host.waitFor("one-tap login") { token().isNotEmpty() }
        assertEquals("13800000003", phone())
        assertTrue(page.isFinishing)
        // Pause and resume, without stop, are enough for the chooser to close after the login.
        chooser.pause().resume()
        assertTrue(chooser.get().isFinishing)
    }

    @Test
    fun oneTapFallsBackToPhoneLoginAndItsButtonsWork() {
        val chooser = open(LoginAllActivity::class.java).get()
        // No number from the carrier: the chooser's one-tap button opens phone login, a screen that
        // asks for login opens the chooser.
        tap(chooser.findViewById(R.id.iv_check_all))
        tap(chooser.findViewById(R.id.tv_wangyi))
        assertEquals(LoginPhoneActivity::class.java.name, next())
        GetPhoneTool().initPhonePager(chooser)
        assertEquals(LoginAllActivity::class.java.name, next())
        // The number was there at prefetch but the carrier gives no token: phone login.
        withProperty("stub.quicklogin.phone", "13800000004") { GetPhoneTool().initWY(chooser) }
        GetPhoneTool().initPhonePager2(chooser)
        assertEquals(LoginPhoneActivity::class.java.name, next())
        // The page's own buttons: phone login, WeChat, close.
        withProperty("stub.quicklogin.phone", "13800000004") {
            for ((id, opens) in listOf(R.id.phone_login_x to LoginPhoneActivity::class.java.name,
                R.id.fl_wx_login_iv to WXEntryActivity::class.java.name, R.id.close to null)) {
                // Each click finishes the page, so every round prefetches and opens it again;
                // close starts nothing, hence null.
                GetPhoneTool().initWY(chooser)
                GetPhoneTool().initPhonePager(chooser)
                val page = Host.follow<QuickLoginAuthActivity>(chooser)
                page.get().findViewById<View>(id).performClick()
                assertTrue(page.get().isFinishing)
                assertEquals(opens, next())
                // The page is destroyed so the next round works on a new one.
                page.pause().stop().destroy()
            }
        }
        // None of these paths logs in.
        assertEquals("", token())
    }

    @Test
    fun weChatLoginThenPhoneIsBoundToTheAccount() = withProperty("stub.wechat.account", "wx-login-test") {
        val number = "13800000006"
        val chooser = open(LoginAllActivity::class.java).get()
        tap(chooser.findViewById(R.id.iv_check_all))
        tap(chooser.findViewById(R.id.tv_wx))
        val request = Host.follow<WXEntryActivity>(chooser).get()
        assertTrue(request.isFinishing)
        Host.follow<WXEntryActivity>(request) // WeChat's answer
        // Login through WeChat stores a token and a unionid but no phone.
        Host.waitFor("WeChat login") { token().isNotEmpty() }
        val unionid = SPUtils.getData("unionid", "")
        assertTrue(unionid.isNotEmpty())
        assertEquals("", phone())

        // first = 1 keeps MainActivity off its first-launch dialog, so the phone dialog for a
        // token without a phone is what shows.
        SPUtils.putData("first", 1, "key")
        open(MainActivity::class.java)
        Host.settle()
        val ask = dialogWith(R.id.edPhone)
        ask.findViewById<EditText>(R.id.edPhone).setText(number)
        tap(ask.findViewById(R.id.ivCheck))
        tap(ask.findViewById(R.id.tvLogin))
        // tvLogin sends the code and swaps the number dialog for the code dialog.
        Host.waitFor("code dialog") { !ask.isShowing }
        val codeDialog = dialogWith(R.id.phoneCodeView)
        codeDialog.findViewById<PhoneCodeView>(R.id.phoneCodeView).et_code.setText(code(number))
        Host.waitFor("phone stored") { phone() == number }
        assertFalse(codeDialog.isShowing)

        // The code request carried the unionid: the WeChat account now brings the phone along.
        SPUtils.putData("token", "")
        SPUtils.putData("phone", "")
        // Opening WXEntryActivity directly and following it replays only WeChat's reply, with no
        // chooser behind it.
        Host.follow<WXEntryActivity>(open(WXEntryActivity::class.java).get())
        Host.waitFor("second WeChat login") { token().isNotEmpty() }
        assertEquals(number, phone())
        assertEquals(unionid, SPUtils.getData("unionid", ""))
        // That login had no chooser open: the next chooser stays.
        assertFalse(open(LoginAllActivity::class.java).get().isFinishing)
    }

    @Test
    fun phoneLoginRefusesBadNumberUntickedAgreementWrongCodeAndMissingKey() {
        val p1 = open(LoginPhoneActivity::class.java).get()
        val edit = p1.findViewById<EditText>(R.id.ed_phone)
        // Both bad numbers, one digit short and one starting with 2, get the toast, and no SMS
        // goes out.
        for (bad in listOf("1380000000", "23800000002")) {
            edit.setText(bad)
            tap(p1.findViewById(R.id.tv_login))
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
            assertNull(Host.server.lastSms(bad))
        }
        val number = "13800000002"
        edit.setText(number)
        tap(p1.findViewById(R.id.tv_login))
        // A valid number with iv_check unticked opens the agreement tip first, still without
        // sending an SMS.
        val tip = dialogWith(R.id.tv3)
        assertNull(Host.server.lastSms(number))
        // Accepting in the tip ticks iv_check, and the next tap goes through.
        tap(tip.findViewById(R.id.tv3))
        assertTrue(p1.findViewById<View>(R.id.iv_check).isSelected)
        tap(p1.findViewById(R.id.tv_login))
        Host.waitFor("code screen") { p1.isFinishing }
        val p2 = Host.follow<LoginPhone2Activity>(p1).get()
        // This is a code the server did not send: the real one plus one, wrapped to four digits,
        // so 0042 gives 0043 and 9999 gives 0000.
        val wrong = ((code(number).toInt() + 1) % 10000).toString().padStart(4, '0')
        p2.findViewById<PhoneCodeView>(R.id.pcv_code).et_code.setText(wrong)
        Host.waitFor("wrong code") { ShadowToast.getTextOfLatestToast() == "验证码错误，请重新输入" }
        // A wrong code leaves the code screen open for another try.
        assertFalse(p2.isFinishing)

        // The code screen is opened directly with empty key and SMS extras, so even the correct
        // code is refused.
        val noKey = Host.launch<LoginPhone2Activity>(Intent(app, LoginPhone2Activity::class.java)
            .putExtra(LoginPhone2Activity.phoneExtra, number).putExtra(LoginPhone2Activity.keyExtra, "")
            .putExtra(LoginPhone2Activity.smsExtra, "")).get()
        // Cleared so the wait below cannot be met by the same toast left over from the wrong-code
        // step.
        ShadowToast.reset()
        noKey.findViewById<PhoneCodeView>(R.id.pcv_code).et_code.setText(code(number))
        Host.waitFor("missing key") { ShadowToast.getTextOfLatestToast() == "验证码错误，请重新输入" }
        assertEquals("", token())
    }

    @Test
    fun chooserAndDialogsNeedTheAgreement() {
        val chooser = open(LoginAllActivity::class.java).get()
        // Without the agreement ticked, each way in only toasts and starts nothing.
        for (id in listOf(R.id.tv_wx, R.id.tv_wangyi, R.id.tv_phone)) {
            tap(chooser.findViewById(id))
            assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast())
            assertNull(next())
        }
        // The agreement URLs arrive asynchronously in the key preferences; the spans hand them to
        // Web2Activity.
        Host.waitFor("agreement urls") { SPUtils.getData("privacy_agreement", "", "key").isNotEmpty() }
        val check = chooser.findViewById<TextView>(R.id.tv_check)
        for ((text, key) in listOf("《用户注册协议》" to "user_agreement", "及《隐私政策》" to "privacy_agreement")) {
            tapSpan(check, text)
            val page = shadowOf(app).nextStartedActivity
            assertEquals(Web2Activity::class.java.name, page.component!!.className)
            assertEquals(SPUtils.getData(key, "", "key"), page.getStringExtra(Web2Activity.urlKey))
        }

        // The phone dialog: only for a token without a phone; number and agreement checked there too.
        NetTool.goLogin(chooser)
        SPUtils.putData("token", "t")
        SPUtils.putData("phone", "13800000007")
        NetTool.goLogin(chooser)
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.edPhone) != null })
        SPUtils.putData("phone", "")
        NetTool.goLogin(chooser)
        val ask = dialogWith(R.id.edPhone)
        ask.findViewById<EditText>(R.id.edPhone).setText("1380000000")
        tap(ask.findViewById(R.id.tvLogin))
        // With ivCheck unticked, the agreement prompt comes before the number check, even for a
        // bad number.
        assertTrue(dialogWith(R.id.tv_right).isShowing)
        tap(dialogWith(R.id.tv_right).findViewById(R.id.tv_right))
        // tv_right ticks ivCheck.
        assertTrue(ask.findViewById<View>(R.id.ivCheck).isSelected)
        tap(ask.findViewById(R.id.tvLogin))
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // A bad number now toasts and leaves the dialog open.
        assertTrue(ask.isShowing)
    }
}
