/*
 * Runs the main screen. Setup reads stored flags to decide on a first-run dialog and extra banner
 * views, sizes a top bar to the status bar, loads a bundled HTML page into a web view, and fills a
 * list from a network call. Image buttons open a rule dialog, an app page or clipboard fallback, a
 * chart session or a tip screen, and the session and tip buttons send a user with no stored token
 * to a phone login page. When the chart finishes, the session is written into the first empty slot
 * of a per-day record, and each resume or unhide re-runs the claim-button timer.
 */
package cn.calnolor.move.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.base.BaseFragment
import app.ui.base.ItemAdapter
import app.ui.dialog.BottomDialog
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.manager.UserModelManager
import cn.calnolor.move.model.UserModel
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.self_view.PeanutChartView
import cn.calnolor.move.tool.DialogTool
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.OtherTool
import cn.calnolor.move.tool.RecyclerViewTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeNewTool
import cn.calnolor.move.tool.TimeTool
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool
import com.umeng.analytics.AnalyticsConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_main.*
import org.jetbrains.anko.startActivity

class MainFragment : BaseFragment() {
    /**
     * Handed to the adapter at creation; loadMainData later reassigns this reference to the
     * response data and passes that same data to the adapter.
     */
    private var dataList: MutableList<MainFourBean.DataBean>? = mutableListOf()
    private var adapter: ItemAdapter<MainFourBean.DataBean>? = null
    /**
     * Set to 1 on the first qualifying resume and never reset, so the banner and feed views are
     * set up at most once per fragment instance.
     */
    var adShown = 0

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun initData() {
        if (SPUtils.getData("csj_switch", 0, "key") == 1) {
            GetPhoneTool().initWY(baseActivity)
        }
        if (SPUtils.getData("first", 0, "key") == 0) {
            showAppDialog()
        }
        // Top bar height is the status bar height plus 5 px, for example a 24 px bar gives 29 px.
        val lp = rl_topm!!.layoutParams as LinearLayout.LayoutParams
        lp.width = RelativeLayout.LayoutParams.FILL_PARENT
        lp.height = getStatusBarHeight(baseActivity) + 5
        rl_topm!!.layoutParams = lp
        wv_dome.settings.javaScriptEnabled = true
        wv_dome.settings.blockNetworkImage = false
        wv_dome.settings.javaScriptEnabled = true
        wv_dome.setBackgroundColor(resources.getColor(R.color.colorWhite))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SDK版本大于或等于Android 5时，开启混合内容模式
            wv_dome.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        wv_dome.loadUrl("file:///android_asset/demo/data.html")
        // The adapter must exist before loadMainData runs, because the response handler
        // dereferences adapter with !!.
        adapter = ItemAdapter(baseActivity, R.layout.item_dome, dataList!!, InitDataCardBinder(this))
        RecyclerViewTool.setAdapterRv2(adapter, baseActivity, rv_d)
        loadMainData()
        iv_img_1.clickWithTrigger {
            showRuleDialog()
        }
        iv_img_2.clickWithTrigger {
            val arrs =
                arrayOf("cn.calnolor.bridge", "com.sohu.newsclient", "com.ss.android.article.news")
            var result = false
            // Checks three package names in order and opens the first installed one;
            // return@clickWithTrigger leaves the whole click handler, so the clipboard fallback
            // runs only when none is installed.
            arrs.forEach {
                if (OtherTool().isAppInstalled(requireContext(), it)) {
                    OtherTool().launchAppDetail(requireContext(), it)
                    result = true
                    return@clickWithTrigger
                }
            }
            if (result) return@clickWithTrigger
            val key = "huihui"
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建ClipData，并设置其属性为文本
            val clipData = ClipData.newPlainText(key, key)
            // 将ClipData设置到剪贴板
            clipboard.setPrimaryClip(clipData)
            // The key is kept in preferences under "clip" as well as on the clipboard before the
            // dialog shows it.
            SPUtils.putData("clip", key)
            DialogTool().showClipDialog(requireActivity(), key)
        }
        iv_img_3.clickWithTrigger {
            val token = SPUtils.getData("token", "")
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                updateChartState()
            }
        }
        iv_img_4.clickWithTrigger {
            val token = SPUtils.getData("token", "")
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                baseActivity.startActivity<TimeTipActivity>()
            }
        }
        iv_img_5.clickWithTrigger { InitDataDialogOpener(this).invoke(it) }

        pcv_data.setOnFinishListener(object : PeanutChartView.OnFinishListener {
            override fun onFinished(
                startTime: Long, clickCount: Int, clickTimes: List<String>
            ) {
                // 在这里处理结束时的逻辑
                iv_img_3.setImageResource(R.mipmap.new_natu)
                tv_start_time.text = "00:00"
                tv_valid_num.text = "0"
                tv_click_num.text = "0"
                // The record is keyed by the saved phone, or "123" if none is stored, and today's
                // date formatted as yyyy/MM/dd.
                val phone = SPUtils.getData("phone", "123")
                val date =
                    TimeNewTool.timestampToTime(System.currentTimeMillis().toString(), "yyyy/MM/dd")
                val data = UserModelManager().query(phone as String, date)
                // When no row exists for that phone and date, a new UserModel is built; otherwise
                // the first returned row is reused.
                val model: UserModel? = if (data == null || data.size == 0) {
                    val model = UserModel()
                    model.phone = phone
                    model.date = date
                    model
                } else {
                    data[0]
                }
                when {
                    model!!.startTime1.isNullOrEmpty() -> {
                        model.startTime1 = startTime.toString()
                        model.countClick1 = clickCount
                        model.countValid1 = clickTimes.size
                        model.validTime1 = clickTimes
                        model.count = 1
                    }

                    model.startTime2.isNullOrEmpty() -> {
                        model.startTime2 = startTime.toString()
                        model.countClick2 = clickCount
                        model.countValid2 = clickTimes.size
                        model.validTime2 = clickTimes
                        model.count = 2
                    }

                    model.startTime3.isNullOrEmpty() -> {
                        model.startTime3 = startTime.toString()
                        model.countClick3 = clickCount
                        model.countValid3 = clickTimes.size
                        model.validTime3 = clickTimes
                        model.count = 3
                    }
                }
                UserModelManager().insert(model)
                // The record is saved before the result screen opens.
                baseActivity.startActivity<ResultActivity>()
            }
        })
    }

    fun refreshDomeButton() {
        updateDomeTimer()
    }

    /**
     * Showing or hiding a fragment through a transaction does not call onResume, so the timer is
     * refreshed here too.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshDomeButton()
    }

    override fun onResume() {
        super.onResume()
        refreshDomeButton()
        // Banner and feed setup needs the "first" flag at 1, the switch at 1 and no earlier setup.
        if (SPUtils.getData("first", 0, "key") != 1) return
        if (SPUtils.getData("csj_switch", 0, "key") != 1) return
        if (adShown != 0) return
        adShown = 1
        BannerTool.setBanner(express_container, baseActivity, 0, 0)
        FeedTool.setFeedRecycler(express_container32, ll_ad, baseActivity)
        tv_close.clickWithTrigger {
            ll_ad.visibility = android.view.View.GONE
        }
    }

    private fun loadMainData() {
        val channel: String = AnalyticsConfig.getChannel(baseActivity)
        val retrofitService = RetrofitUtil.retrofitService
        retrofitService.getMainFour(
            "cn.calnolor.move",
            channel,
            "2",
            MyApp.instance.getVersionCode(MyApp.instance)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mainFourBean ->
                if (mainFourBean.msg == "ok") {
                    dataList = mainFourBean.data
                    adapter!!.setItems(mainFourBean.data)
                }
            }, { })
    }

    private fun getStatusBarHeight(act: Activity): Int {
        var resourceId = 0
        // Looks up the platform status_bar_height dimension by name; an identifier of 0 means it
        // was not found, and 0 is returned.
        resourceId = act.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            return act.resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    private fun updateDomeTimer() {
        val data = SPUtils.getData("main_zdlq", "", "key")
        // With no stored URL, the button is hidden and no click handler is attached.
        if (data.isNullOrEmpty()) {
            rl_dome.visibility = View.GONE
            return
        }
        rl_dome.visibility = View.VISIBLE
        // Current time in seconds, passed as a string to get the hour, minute and second fields.
        val currentTimeMillis = System.currentTimeMillis() / 1000
        val hour = TimeTool().timestampToTime2(currentTimeMillis.toString(), "HH")
        val h = hour!!.toInt()
        val minutes = TimeTool().timestampToTime2(currentTimeMillis.toString(), "mm")
        var m = minutes!!.toInt()
        // From 07:00 to 22:59 the first half of each hour shows the ready label. In the second
        // half a countdown to the top of the next hour starts, but only while the label still
        // reads ready. Once counting, the label shows minutes:seconds, so later refreshes do not
        // start a second timer. Outside those hours the label is left unchanged.
        if (h in 7..22) {
            if (m < 30) {
                val text = "立即领取"
                tv_dome.text = text
            } else {
                if (tv_dome.text.toString().trim() == "立即领取") {
                    // At 14:40:15, m = 59 − 40 = 19 and ss = 60 − 15 = 45, so mss = 19 × 60 + 45 =
                    // 1185 s, or 1185000 ms, ending at 15:00:00.
                    m = 59 - m
                    val s0 = TimeTool().timestampToTime2(currentTimeMillis.toString(), "ss")
                    val s = s0!!.toInt()
                    val ss = 60 - s
                    var mss = m * 60 + ss
                    mss *= 1000
                    object : CountDownTimer(mss.toLong(), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val secondsLeft = millisUntilFinished / 1000
                            val minutePart = secondsLeft / 60
                            // Seconds are not zero-padded, so 65 s left shows "1:5".
                            val secondPart = secondsLeft % 60
                            // The timer runs on its own, so the view is checked on every tick and
                            // at finish.
                            if (tv_dome != null) {
                                tv_dome.text = "$minutePart:$secondPart"
                            }
                        }

                        override fun onFinish() {
                            if (tv_dome != null) {
                                val text = "立即领取"
                                tv_dome.text = text
                            }
                        }
                    }.start()
                }
            }
        }
        tv_dome.clickWithTrigger {
            val token = SPUtils.getData("token", "")
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(baseActivity)
            } else {
                var url = SPUtils.getData("main_zdlq", "", "key")
                val phone = SPUtils.getData("phone", "")
                val token = SPUtils.getData("token", "")
                // The stored URL gets phone and token appended as query parameters, as stored with
                // no encoding, for example "u" becomes "u?phone=P&token=T".
                url = "$url?phone=$phone&token=$token"
                baseActivity!!.startActivity<Web3Activity>(
                    Web3Activity.urlKey to url
                )
            }
        }
    }

    private fun showAppDialog() {
        val replace = resources.getString(R.string.app_name)
        // The app name from resources is passed to the dialog's setup action.
        BottomDialog(baseActivity, R.layout.dialog_bottom_app, ShowDialogAction(this, replace)).show()
    }

    private fun showRuleDialog() {
        SimpleCenterDialog(baseActivity, R.layout.dialog_main_guide, { dialog ->
            val tv = dialog.findViewById<TextView>(R.id.tv_ok)
            val container = dialog.findViewById<FrameLayout>(R.id.express_container_11)
            // A 300 by 80 banner goes into the dialog's container only when the switch flag is 1;
            // the OK text dismisses the dialog.
            if (SPUtils.getData("csj_switch", 0, "key") == 1) {
                BannerTool.setBanner(container, baseActivity, 300, 80)
            }
            tv.clickWithTrigger(block = {
                dialog.dismiss()
            })
        }).show()
    }

    /**
     * Reads today's record for the saved phone. A count of 3 means all slots are used, so the rule
     * dialog shows instead of a session step. Otherwise, and also when no record exists, the same
     * step runs: a chart with start time 0 is started with changeState(1) and its start time is
     * shown as HH:mm; a running chart gets a click at the current time.
     */
    private fun updateChartState() {
        val phone = SPUtils.getData("phone", "123")
        val date = TimeNewTool.timestampToTime(System.currentTimeMillis().toString(), "yyyy/MM/dd")
        val data = UserModelManager().query(phone as String, date)
        if (data != null && data.size != 0) {
            val model = data[0]
            if (model.count == 3) {
                showRuleDialog()
            } else {
                if (pcv_data.startTime == 0L) {
                    iv_img_3.setImageResource(R.mipmap.new_natu2)
                    pcv_data.changeState(1)
                    tv_start_time.text =
                        TimeNewTool.timestampToTime(pcv_data.startTime.toString(), "HH:mm")
                } else {
                    iv_img_3.setImageResource(R.mipmap.new_natu2)
                    pcv_data.addClick(System.currentTimeMillis())
                    // Click and valid counts are read from the chart 100 ms after the click is
                    // added.
                    Handler().postDelayed({
                        tv_click_num.text = pcv_data.clickCount.toString()
                        tv_valid_num.text = pcv_data.times.size.toString()
                    }, 100)
                }
            }
        } else {
            if (pcv_data.startTime == 0L) {
                iv_img_3.setImageResource(R.mipmap.new_natu2)
                pcv_data.changeState(1)
                tv_start_time.text =
                    TimeNewTool.timestampToTime(pcv_data.startTime.toString(), "HH:mm")
            } else {
                iv_img_3.setImageResource(R.mipmap.new_natu2)
                pcv_data.addClick(System.currentTimeMillis())
                Handler().postDelayed({
                    tv_click_num.text = pcv_data.clickCount.toString()
                    tv_valid_num.text = pcv_data.times.size.toString()
                }, 100)
            }
        }
    }
}
