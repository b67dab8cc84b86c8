/*
 * Application entry point that, on creation, stores itself as the global instance, sets up one-tap
 * login, pre-initializes analytics, wraps the default crash handler, starts three startup requests
 * and opens the local database. The requests run on the IO scheduler and report back through
 * NetworkObserver or the two Consumer objects. Those write switches and web page URLs into SPUtils
 * under the "key" group. The ad-switch reply decides whether ad IDs are stored and the ad SDK is
 * initialized. The DAO session, counter and SDK-ready flag are held here for other code to read
 * through getters.
 */
package cn.calnolor.move.app

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import cn.calnolor.move.bean.CsjSwitchBean
import cn.calnolor.move.bean.H5AllBean
import cn.calnolor.move.green.DaoMaster
import cn.calnolor.move.green.DaoSession
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.csj.TTAdManagerHolder
import com.netease.nis.quicklogin.QuickLogin
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.properties.Delegates
import cn.calnolor.move.net.NetworkObserver

class MyApp : Application() {

    /**
     * Null until initDatabase has run, and onCreate calls that only after initUrl has started its
     * requests.
     */
    fun getDaoSession(): DaoSession? = daoSession

    fun getCounter(): Int = counter

    fun setCounter(counter: Int) {
        this.counter = counter
    }

    fun isSdkReady(): Boolean = sdkReady

    fun setSdkReady(sdkReady: Boolean) {
        this.sdkReady = sdkReady
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * while the application starts.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Returns the version code as text, or "0" if the package lookup throws, so the request
     * parameters always get a value.
     */
    fun getVersionCode(mContext: Context): String {
        var versionCode = 0
        try {
            versionCode = mContext.packageManager.getPackageInfo(
                mContext.packageName, 0
            ).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode.toString()
    }


    //穿山甲
    private fun initCsjAds() {
        // Ad IDs go to the separate "key_csj" group and are written before TTAdManagerHolder.init.
        // This method runs only when the switch reply has status 1.
        SPUtils.putData("csj_appid", "YOUR_CSJ_APP_ID", "key_csj")
        SPUtils.putData("full_screen_codeid", "YOUR_FULL_SCREEN_CODE_ID", "key_csj")
        SPUtils.putData("half_screen_codeid", "YOUR_HALF_SCREEN_CODE_ID", "key_csj")
        SPUtils.putData("half_screen_codeid", "YOUR_HALF_SCREEN_CODE_ID_2", "key_csj")
        SPUtils.putData("splash_codeid", "YOUR_SPLASH_CODE_ID", "key_csj")
        SPUtils.putData("feed_codeid", "YOUR_FEED_CODE_ID", "key_csj")
        SPUtils.putData("draw_codeid", "YOUR_DRAW_CODE_ID", "key_csj")
        SPUtils.putData("banner_codeid", "YOUR_BANNER_CODE_ID", "key_csj")
        SPUtils.putData("reward_codeid", "YOUR_REWARD_CODE_ID", "key_csj")

        TTAdManagerHolder.init(this)
    }

    private fun initDatabase() {
        // The helper opens or creates test.db, and writableDatabase opens it on the calling
        // thread, which is the main thread during onCreate.
        val helper: DaoMaster.DevOpenHelper = DaoMaster.DevOpenHelper(this, "test.db")
        val db = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
    }

    /**
     * The three requests are independent and not chained, so their replies can arrive in any
     * order.
     */
    fun initUrl() {
        //渠道
        val channel =
            AnalyticsConfig.getChannel(this)
        SPUtils.logE("--------2--------$channel")

        // This reply is observed on an IO thread, not the main thread, so initCsjAds and its
        // SPUtils writes run off the UI thread.
        RetrofitUtil.retrofitService.getCsjSwitch(
            packageName,
            getVersionCode(this),
            channel
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(NetworkObserver<CsjSwitchBean>({
                // Only a reply whose msg is "ok" updates the switch; any other msg leaves the
                // stored value unchanged.
                if (it.msg == "ok") {
                    val csjBean = it.data
                    SPUtils.putData("csj_switch", csjBean.status, "key")
                    if (csjBean.status == 1) {
                        initCsjAds()//初始化信息流等广告
                    }
                }
            }, {
                // On a request or parse failure the switch is forced to 0 and initCsjAds is not
                // called for this launch.
                SPUtils.putData("csj_switch", 0, "key")
                SPUtils.logE(it)
            }))

        RetrofitUtil.retrofitService.getH5All(
            "cn.calnolor.move",
            channel,
            getVersionCode(this)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetworkObserver<H5AllBean>({
                if (it.msg == "ok") {
                    val list = it.data
                    // Entries are matched by substring in the branch order shown, and each entry
                    // sets at most one key. A name containing both the user and agreement words
                    // and also the withdrawal-agreement text is stored as user_agreement, because
                    // that branch is tested first. Entries matching no branch are ignored, and
                    // keys not matched keep their old values.
                    list.forEach { allBean ->
                        if (allBean.activity_name.contains("隐私协议")) {
                            SPUtils.putData("privacy_agreement", allBean.h5_url, "key")
                        } else if ((allBean.activity_name.contains("用户")) && (allBean.activity_name.contains(
                                "协议"
                            ))
                        ) {
                            SPUtils.putData("user_agreement", allBean.h5_url, "key")
                        } else if (allBean.activity_name.contains("联系客服")) {
                            SPUtils.putData("customer_service", allBean.h5_url, "key")
                        } else if (allBean.activity_name.contains("提现协议")) {
                            SPUtils.putData("tx_txxy", allBean.h5_url, "key")
                        }
                    }
                }
            }, {
                SPUtils.logE(it)
            }))

        // Success and failure go to the shared WelfareConsumer and ErrorConsumer objects instead
        // of a NetworkObserver.
        RetrofitUtil.retrofitService.getMainFour(
            "cn.calnolor.move",
            channel,
            "1",
            getVersionCode(this)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(WelfareConsumer, ErrorConsumer)

    }

    /**
     * Every read of this property fetches the QuickLogin instance again, stores it in quickLogin
     * and turns on debug mode when it is non-null. onCreate reads it once only for this side
     * effect.
     */
    val initQuickLogin: QuickLogin?
        /**
         * 初始化一键登录
         */
        get() {
            quickLogin = QuickLogin.getInstance(this, "YOUR_QUICK_LOGIN_BUSINESS_ID")
            if (quickLogin != null) {
                quickLogin!!.setDebugMode(true)
            }
            return quickLogin
        }

    var enable: Boolean = true //是否允许使用sdk
    var dataLoaded: Boolean = false
    var consentGiven: Boolean = false

    fun installCrashHandler() {
        // The handler already in place is captured before it is replaced, so after logging, each
        // crash is still passed on to it.
        val defaultHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object :
            Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, throwable: Throwable) {
                // The log text is a timestamp line, then the exception message, then the full
                // stack trace written through a PrintWriter into a StringWriter.
                val stringBuilder = StringBuilder()
                stringBuilder.append(
                    SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
                        Date(
                            System.currentTimeMillis()
                        )
                    )
                ).append(":").append("\n").append(throwable.message).append("\n")
                val stringWriter = StringWriter()
                val printWriter = PrintWriter(stringWriter)
                throwable.printStackTrace(printWriter)
                stringBuilder.append(stringWriter.toString())
                //打印到控制台
                SPUtils.logE(stringBuilder.toString())
                //恢复默认异常捕捉
                defaultHandler.uncaughtException(
                    thread, throwable
                )
            }
        })
    }

    private var daoSession: DaoSession? = null
    private var quickLogin: QuickLogin? = null
    private var sdkReady = false
    private var counter = 0

    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if instance is read before onCreate
         * assigns it.
         */
        var instance: MyApp by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that code reached from the later init steps can already use
        // MyApp.instance.
        instance = this
        initQuickLogin
        val appMetaInfo = AnalyticsConfig.getChannel(this).toString()
        SPUtils.logE("----------------$appMetaInfo")

        //预初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        //在上线时关闭日志信息
        UMConfigure.setLogEnabled(false)

        // Installed before the requests and database setup, so uncaught failures in those steps
        // are logged by the new handler.
        installCrashHandler()

        initUrl()

        // Opened last, so getDaoSession returns null to anything that runs before this line.
        initDatabase()
    }

}
