/*
 * Shows three daily reminder slots, each with a time label and an on/off switch, loaded from
 * settings keyed by the stored phone number. initData fills the labels and switches and wires
 * their clicks. A switch click goes to setReminder, which saves the slot's flag and then adds or
 * deletes calendar events. A label click goes to showTime, which saves a new time for that slot.
 * Calendar permission is checked at start, on every switch click and after each permission result,
 * with tv_s kept as a tap-to-request prompt while permission is missing; the screen also loads a
 * product list and, when a stored switch is on, ads.
 */
package cn.calnolor.move.view

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.manager.UserModelManager
import cn.calnolor.move.manager.UserTool
import cn.calnolor.move.model.UserModel
import cn.calnolor.move.net.RetrofitUtil
import cn.calnolor.move.tool.CalendarReminderUtils
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.PermissionsUtils
import cn.calnolor.move.tool.ProductTool
import cn.calnolor.move.tool.RecyclerViewTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeNewTool
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.loadRoundCornerImage
import cn.calnolor.move.tool.csj.BannerTool
import cn.calnolor.move.tool.csj.FeedTool

import com.umeng.analytics.AnalyticsConfig

import app.ui.base.ItemAdapter
import app.ui.dialog.SimpleCenterDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_time_tip.*

import org.jetbrains.anko.startActivity

class TimeTipActivity : BaseActivity() {
    /**
     * Key for the settings read by UserTool.getSettingTime; set in initData before any click
     * handler can run, and read again by every handler.
     */
    var phone = ""
    override fun getLayoutId(): Int = R.layout.activity_time_tip
    override fun initData() {
        super.initData()
        // When no phone is stored, the default "123" is used as the key.
        phone = SPUtils.getData("phone", "123")
        val user = UserTool.getSettingTime(phone)
        tv_sel_1.text=TimeNewTool.timestampToTime(user.startTime1,"HH:mm")
        tv_sel_2.text=TimeNewTool.timestampToTime(user.startTime2,"HH:mm")
        tv_sel_3.text=TimeNewTool.timestampToTime(user.startTime3,"HH:mm")
        // A slot's switch is on only when its countValid flag is exactly 1; any other value shows
        // it off.
        sw_sel_1.isChecked = user.countValid1==1
        sw_sel_2.isChecked = user.countValid2==1
        sw_sel_3.isChecked = user.countValid3==1
        // Each handler fetches the settings again rather than reusing the user read above, so a
        // time saved through showTime after loading is the one used. The number passed selects
        // slot 1, 2 or 3.
        sw_sel_1.clickWithTrigger {
            setReminder( sw_sel_1, UserTool.getSettingTime(phone), 1)
        }
        sw_sel_2.clickWithTrigger {
            setReminder( sw_sel_2, UserTool.getSettingTime(phone), 2)
        }
        sw_sel_3.clickWithTrigger {
            setReminder( sw_sel_3, UserTool.getSettingTime(phone), 3)
        }
        tv_sel_1.clickWithTrigger {
            showTime(tv_sel_1, 1)
        }
        tv_sel_2.clickWithTrigger {
            showTime(tv_sel_2, 2)
        }
        tv_sel_3.clickWithTrigger {
            showTime(tv_sel_3, 3)
        }
        loadRecommendedProducts()
        // While permission is missing, tv_s stays visible and a tap requests both calendar
        // permissions with request code 2; once granted it is hidden. onRequestPermissionsResult
        // repeats this check.
        if (!PermissionsUtils.checkPermissions(
                this@TimeTipActivity,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        ) {
            tv_s.clickWithTrigger {
                PermissionsUtils.requestPermissions(
                    this@TimeTipActivity, 2,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                )
            }
        } else {
            tv_s.visibility = View.GONE
        }
    }
    fun loadRecommendedProducts(){
        // Ads show only when the stored "csj_switch" value equals 1; with nothing stored the
        // default 1 also turns them on.
        val isCsjSwitch = SPUtils.getData("csj_switch", 1, "key") == 1
        if (isCsjSwitch){
            BannerTool.setBanner(express_container2,this, 0, 0)
            FeedTool.setFeedRecycler(express_container1, ll_ad, activity)
            tv_close.clickWithTrigger {
                ll_ad.visibility=View.GONE
            }
        }
        // A var, because a short result list is assigned in place of it below; the adapter starts
        // with this empty list.
        var mList:MutableList<ProductBean.DataBean> = mutableListOf()
        val adapter = ItemAdapter<ProductBean.DataBean>(this, R.layout.rv_product, mList) { itemView, position, item ->
            val img = itemView.findViewById<View>(R.id.iv_thumbnail) as ImageView
            val tvName = itemView.findViewById<View>(R.id.tv_title) as TextView
            val tvIntro = itemView.findViewById<View>(R.id.tv_intro) as TextView
            tvName.text=item.title
            img.loadRoundCornerImage(item.img)
            tvIntro.text=item.introduce
            // Without a stored token the tap only calls GetPhoneTool's initPhonePager. With one,
            // it posts a visit for the item's id and then starts ProductsActivity followed by
            // Web3Activity with the item's url and title, so Web3Activity opens last.
            itemView.clickWithTrigger {
                val token = SPUtils.getData("token", "")
                if (token.isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(this@TimeTipActivity)
                } else {
                    ProductTool {  }.postUV(item.id)
                    startActivity<ProductsActivity>()
                    startActivity<Web3Activity>(
                        Web3Activity.urlKey to item.url,
                        Web3Activity.titleKey to item.title
                    )
                }
            }
        }
        RecyclerViewTool.setAdapterRv3(adapter, this, rv_pro12, 2)
        val channel = AnalyticsConfig.getChannel(
            MyApp.instance
        )
        val service = RetrofitUtil.retrofitService
        // Sends the package name, the analytics channel and the app version code. The request runs
        // on the io scheduler and results arrive on the main thread. The error consumer does
        // nothing, so a failed call leaves the product section as it was.
        service.getProductList("cn.calnolor.move", channel, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer{t->
                if (t.msg=="ok") {
                    val data = t.data
                    if (data?.isNotEmpty()==true) {
                        ll_product12.visibility=View.VISIBLE
                        mList.clear()
                        // Caps the list at eight items: with 12 returned, indices 0 to 7 are
                        // copied. With eight or fewer, mList becomes the returned list itself, and
                        // that list goes to setItems.
                        if (data.size>8){
                            (0..7).forEach{
                                mList.add(data[it])
                            }
                        }else{
                            mList = data
                        }
                        adapter.setItems(mList)
                        tv_more12.clickWithTrigger {
                            val token = SPUtils.getData("token", "")
                            if (token.isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this@TimeTipActivity)
                            } else {
                                startActivity<ProductsActivity>()
                            }

                        }
                    }else{
                        // An empty or null data list hides the section, as does any msg other than
                        // "ok" below.
                        ll_product12.visibility=View.GONE
                    }
                }else{
                    ll_product12.visibility=View.GONE
                }
            }, Consumer<Throwable> { })
    }
    /**
     * Runs after the switch click, so switch.isChecked already holds the new state. Without
     * calendar permission it requests it, forces the switch off and returns before saving
     * anything.
     */
    fun setReminder(switch: Switch, user: UserModel, position: Int) {
        if (!PermissionsUtils.checkPermissions(
                this@TimeTipActivity,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        ) {
            PermissionsUtils.requestPermissions(
                this@TimeTipActivity, 2,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
            switch.isChecked=false
            return
        }
        val appName: String = resources.getString(R.string.app_name)
        var reminderTime: String = ""
        // pos encodes the action. Values 1 to 3 add events for that slot, and turning a switch off
        // adds 3 so that 4 to 6 mean delete. For example, slot 2 turned off gives pos 5 and
        // deletes the slot-2 events.
        var pos = position
        if (switch.isChecked) {
            when (pos) {
                1 -> {
                    user.countValid1=1
                    reminderTime=user.startTime1
                }
                2 -> {
                    user.countValid2=1
                    reminderTime=user.startTime2
                }
                3 -> {
                    user.countValid3=1
                    reminderTime=user.startTime3
                }
            }
        } else {
            pos+=3
            when (position) {
                1 -> {
                    user.countValid1=0
                }
                2 -> {
                    user.countValid2=0
                }
                3 -> {
                    user.countValid3=0
                }
            }
        }
        // The flag is saved before the calendar is changed, so it is stored even if the calendar
        // call that follows fails.
        UserModelManager().update(user)
        if (pos > 3) {//要取消定时任务
            // The deleted title is built from the app name and the slot number in the same form as
            // the titles added below; the two must stay in step, or the deletion will not match.
            CalendarReminderUtils.deleteCalendarEvent(this,appName + ",今天第" + (pos-3) + "次记录")
        } else {
            // Today's date as "yyyy/MM/dd" and the slot's "HH:mm" are joined with "--" and parsed
            // back into milliseconds, giving today at the slot's time. The !! throws if that parse
            // returns null.
            val today =
                TimeNewTool.timestampToTime(System.currentTimeMillis().toString(), "yyyy/MM/dd")
            val slotTime =
                TimeNewTool.timestampToTime(reminderTime.toString(), "HH:mm")
            val dateTime = "$today--$slotTime"
            val timestamp = TimeNewTool.timeToTimestamp(dateTime, "yyyy/MM/dd--HH:mm")
            val baseMillis = timestamp!!.toLong()
            //添加从明天起连续五天此时的日程
            for (i in 0..4) {
                // The offset is 86400*1000*(i+1) ms, so i = 0..4 gives 1 to 5 days after today.
                // The largest offset, 432,000,000, still fits in Int before it is added to the
                // Long baseMillis.
                CalendarReminderUtils.addCalendarEvent(
                    this,
                    "${appName},今天第${pos}次记录", "快打开${appName}来记录胎动幸福吧", 86400 * 1000 * (i+1)+baseMillis,
                    1
                )
            }
        }
    }
    /**
     * Opens a dialog with a 24-hour time picker. Cancel only closes it. Confirm saves the picked
     * time to the chosen slot and updates the label, but leaves calendar events already added
     * unchanged.
     */
    fun showTime(textView: TextView, position: Int) {
        val dialog = SimpleCenterDialog(this, R.layout.dialog_show_time) { timeDialog ->
            val timePicker = timeDialog.findViewById<TimePicker>(R.id.timePicker)
            timePicker.setIs24HourView(true) //设置24小时制
            val view = timeDialog.findViewById<TextView>(R.id.tv_cancel)
            view.clickWithTrigger {
                timeDialog.dismiss()
            }
            val tv_confirm = timeDialog.findViewById<TextView>(R.id.tv_confirm)
            tv_confirm.setOnClickListener {
                // The settings are re-read here, as the switch handlers do, so a time picked here
                // is what a switch turned on later uses.
                val user = UserTool.getSettingTime(phone)
                // The picker's hour and minute are joined as "hour:minute" and parsed with
                // "HH:mm"; for example, hour 7 and minute 30 give "7:30". The result is stored as
                // the slot's start time and formatted back for the label.
                val time = TimeNewTool.timeToTimestamp("${timePicker.hour}:${timePicker.minute}", "HH:mm")
                when (position) {
                    1 -> {
                        user.startTime1 = time
                    }
                    2 -> {
                        user.startTime2 = time
                    }
                    3 -> {
                        user.startTime3 = time
                    }
                }
                UserModelManager().update(user)
                textView.text = TimeNewTool.timestampToTime(time, "HH:mm")
                timeDialog.dismiss()
            }
        }
        dialog.show()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The recheck runs for every result, whatever the request code. It hides tv_s once both
        // permissions are held, and otherwise rebinds the prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!PermissionsUtils.checkPermissions(
                this@TimeTipActivity,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        ) {
            tv_s.clickWithTrigger {
                PermissionsUtils.requestPermissions(
                    this@TimeTipActivity, 2,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                )
            }
        } else {
            tv_s.visibility = View.GONE
        }
    }
}
