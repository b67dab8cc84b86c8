package cn.calnolor.move.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import cn.calnolor.move.net.Constant
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.SPUtils
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.LoginApiService

/**
 * The host's part of a run: the back-end stand-in on 127.0.0.1, the app's server setting pointed at
 * it, and Android's default crash handler (a phone always has one; a plain JVM has none).
 * Test classes extend [AppTest] so this runs before the Application is created.
 */
object Host {
    lateinit var server: BackendServer

    fun start() {
        if (!::server.isInitialized) {
            server = BackendServer.start(0)
            System.setProperty("move.base_url", server.baseUrl)
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        }
    }

    /** Runs the main looper, as the phone would, until [done] holds (replies come on io threads). */
    fun waitFor(what: String = "condition", millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets posted work and replies settle for a while. */
    fun settle(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Logs [phone] in through the back-end's SMS code, stores token and phone as the app does. */
    fun login(phone: String): String {
        val api = RetrofitUtil.retrofitService
        val key = api.sendCode(phone, "").blockingFirst().data.verification_key
        val code = Regex("\\d{4}").find(server.lastSms(phone))!!.value
        val token = api.codeLogin(key, code, phone, "", "cn.calnolor.move", "official").blockingFirst().token
        SPUtils.putData("token", token)
        SPUtils.putData("phone", phone)
        RetrofitUtil.retrofitService = RetrofitUtil.getService(Constant.base_url, LoginApiService::class.java)
        return token
    }

    /** Starts the activity that [intent] names, the way the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): ActivityController<T> {
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The activity the last startActivity call asked for, started for real. */
    fun <T : Activity> follow(from: Activity): ActivityController<T> =
        launch(shadowOf(from.application).nextStartedActivity ?: fail("nothing started") as Intent)
}

abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startHost() = Host.start()
    }
}
