/*
 * Hosts three tab fragments in one container and gates them on network availability and login
 * state. initViews marks consent as given, optionally opens phone login, saves the screen width,
 * posts the daily sign and opens the tab requested by ITEM_EXTRA. switchTab is the single path for
 * changing tabs: it creates each fragment lazily, hides the previous one, shows or adds the chosen
 * one and updates the tab labels, with previousFragment and selectedFragment carrying state
 * between calls. Activity results, permission results and money-tab key events go to
 * selectedFragment, and onResume rechecks network and login on every return.
 */
package cn.calnolor.move.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.widget.TextView
import app.ui.base.BaseFragment
import app.ui.web.WebFragment
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.tool.ActiivtyStack
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.SPUtils
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {

    /**
     * Other screens build intents for this activity with the keys from itemKey and loginKey.
     */
    companion object {
        private var LOGIN_EXTRA = "key_to_login"
        private var ITEM_EXTRA = "key_to_item"
        fun itemKey() = ITEM_EXTRA
        fun loginKey() = LOGIN_EXTRA
    }


    /**
     * Each fragment is created on its first selection and then kept, and hiding rather than
     * replacing preserves its state between tab switches.
     */
    private var mainFragment: MainFragment? = null
    private var moneyFragment: WebFragment? = null
    private var meFragment: MeFragment? = null
    private var previousFragment: BaseFragment? = null
    private var selectedFragment: BaseFragment? = null


    override fun getLayoutId(): Int {
        return R.layout.ac_main
    }

    // Skips the default state saving.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun initViews() {
        MyApp.instance.consentGiven = true
        // When launched with LOGIN_EXTRA true, phone login is opened immediately on top of the
        // tabs.
        if (intent.getBooleanExtra(LOGIN_EXTRA, false)) {
            GetPhoneTool().initPhonePager(this)
        }
        saveScreenWidth()
        findViewById<TextView>(R.id.tv_main).setOnClickListener {
            switchTab(0)
        }
        findViewById<TextView>(R.id.tv_money).setOnClickListener {
            switchTab(1)
        }
        findViewById<TextView>(R.id.tv_me).setOnClickListener {
            switchTab(2)
        }
        NetTool.postDailySign(this)
        // Any value other than 1 or 2, including the default 0, opens tab 0.
        val item = intent.getIntExtra(ITEM_EXTRA, 0)
        if (item == 1) {
            switchTab(1)
        } else if (item == 2) {
            switchTab(2)
        } else {
            switchTab(0)
        }
    }

    private fun saveScreenWidth() {
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        val width: Int = metric.widthPixels
        SPUtils.putData("screen_width", width, "key")
    }

    private fun switchTab(i: Int) {
        val network = NetTool.isNetworkAvailable(this)
        // With no network, every activity in the stack is cleared and EmptyActivity is started, so
        // no tab change happens.
        if (!network) {
            ActiivtyStack.getScreenManager().clearAllActivity()
            startActivity<EmptyActivity>()
            return
        }
        val token = SPUtils.getData("token", "")
        // Tab 0 is open to everyone, while tabs 1 and 2 need a non-empty token; without one, phone
        // login starts and the current tab stays unchanged.
        if (i != 0) {
            if (token.isEmpty()) {
                GetPhoneTool().initPhonePager(this)
                return
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (i == 0) {
            if (null == mainFragment) {
                mainFragment = MainFragment()
            }
            selectedFragment = mainFragment
        } else if (i == 1) {
            if (null == moneyFragment) {
                moneyFragment = WebFragment()
            }
            selectedFragment = moneyFragment
        } else if (i == 2) {
            if (null == meFragment) {
                meFragment = MeFragment()
            }
            selectedFragment = meFragment
        }
        // On the first call previousFragment is null, so nothing is hidden; choosing the current
        // tab again hides and then shows the same fragment in one transaction.
        if (previousFragment != null) {
            transaction.hide(previousFragment!!)
        }
        // isAdded separates a fragment already in the container from one just created, so each
        // fragment is added only once.
        if (selectedFragment!!.isAdded) {
            transaction.show(selectedFragment!!)
            transaction.commit()
        } else {
            transaction.add(R.id.container, selectedFragment!!)
            transaction.commit()
        }
        previousFragment = selectedFragment
        // Exactly one tab label ends up selected, matching i.
        findViewById<TextView>(R.id.tv_main).isSelected = i == 0
        findViewById<TextView>(R.id.tv_money).isSelected = i == 1
        findViewById<TextView>(R.id.tv_me).isSelected = i == 2
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (selectedFragment != null) {
            selectedFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    var lastBackPressTime: Long = 0
    override fun onBackPressed() {
        // Two presses within 1000 ms close all activities: a press at t=5000 shows the toast and
        // records 5000, a press at 5600 gives a 600 ms gap and clears the stack, but a press at
        // 6200 would only show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            SPUtils.toastShortCenter2("再次点击关闭应用")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            ActiivtyStack.getScreenManager().clearAllActivity()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the money tab is shown, key events go to that fragment and super.onKeyDown is
        // skipped.
        if (selectedFragment == moneyFragment) {
            selectedFragment!!.onKey(keyCode, event)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (selectedFragment != null) {
            selectedFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the network check from switchTab on every resume, not only on tab changes.
        val network = NetTool.isNetworkAvailable(this)
        if (!network) {
            ActiivtyStack.getScreenManager().clearAllActivity()
            startActivity<EmptyActivity>()
            return
        }
        val main = SPUtils.getData("main_hsdk", "", "key")
        if (main.isNotEmpty()) {
            NetTool.startDrinkWater(this)
        }
        val token = SPUtils.getData("token", "")
        if (token.isNotEmpty()) {
            // The "first" flag makes this SDK initialization run only once a token exists and then
            // never again, because the flag stays at 1.
            val data = SPUtils.getData("first", 0, "key")
            if (data == 0) {
                SPUtils.putData("first", 1, "key")
                //友盟配置
                UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")

            }
        }
        // goLogin runs on every resume, whether or not a token is stored.
        NetTool.goLogin(this)
    }


}
