/*
 * Checks the app's reusable pieces under Robolectric, one area per test. These are click
 * debouncing, the three time helpers and whether each works in seconds or milliseconds, lunar
 * dates and the time wheel's lunar mode, and bean lists in preferences. They also include text
 * spans built by repeated calls, the four-box code view, the draggable ChatView window,
 * PinkChartView drawing, permission requests and the image helpers. Expected times come from
 * millis in the system default zone, and a value in seconds is millis divided by 1000.
 */
package cn.calnolor.move

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.calnolor.move.bean.Bean
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.net.ChatView
import cn.calnolor.move.self_view.PinkChartView
import cn.calnolor.move.self_view.WheelView
import cn.calnolor.move.tool.ListDataSave
import cn.calnolor.move.tool.ListDataStep
import cn.calnolor.move.tool.OnlazyClickListener
import cn.calnolor.move.tool.PermissionsUtils
import cn.calnolor.move.tool.PhoneCodeView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeNewTool
import cn.calnolor.move.tool.TimeTool
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.imageToFile
import cn.calnolor.move.tool.loadMainBgImage
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.tool.setSpannableString2
import cn.calnolor.move.tool.setTextSizeDifferent
import cn.calnolor.move.tool.time.LunarCalendarUtil
import cn.calnolor.move.tool.time.LunarUtils
import cn.calnolor.move.tool.time.TimeWheelTool
import cn.calnolor.move.tool.time.TimeWheelView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/** The rules the app's callers rely on in the pieces it offers. */
@RunWith(RobolectricTestRunner::class)
class PiecesTest : AppTest() {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Epoch milliseconds for a local date and time in the JVM's default zone.
     */
    private fun millis(y: Int, mo: Int, d: Int, h: Int = 0, mi: Int = 0) =
        LocalDateTime.of(y, mo, d, h, mi).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun secondClickWithinDelayIsDropped() {
        var plain = 0
        var lazy = 0
        // a drops clicks within 200 ms; b uses OnlazyClickListener's own delay.
        val a = View(context).apply { clickWithTrigger(200) { plain++ } }
        val b = View(context).apply { setOnClickListener(object : OnlazyClickListener { override fun onLazyClick(view: View) { lazy++ } }) }
        // Two quick rounds: only the first click on each view counts.
        repeat(2) { a.performClick(); b.performClick() }
        assertEquals(1 to 1, plain to lazy)
        // 650 ms outlasts both delays, so the next clicks count again.
        Thread.sleep(650)
        a.performClick(); b.performClick()
        assertEquals(2 to 2, plain to lazy)
    }

    @Test
    fun timeConversionsKeepTheirUnits() {
        val at = millis(2024, 3, 5, 14, 30)
        // TimeNewTool: milliseconds both ways, null when the text doesn't parse.
        assertEquals(at.toString(), TimeNewTool.timeToTimestamp("2024/03/05--14:30", "yyyy/MM/dd--HH:mm"))
        assertEquals("2024/03/05 14:30", TimeNewTool.timestampToTime(at.toString(), "yyyy/MM/dd HH:mm"))
        // 14h does not fit HH:mm, giving null rather than an exception.
        assertNull(TimeNewTool.timeToTimestamp("14h", "HH:mm"))
        // TimeTool: seconds, except timestampToTime which reads milliseconds.
        val tool = TimeTool()
        val sec = at / 1000
        assertEquals(sec.toString(), tool.getTimestamp("2024-03-05 14:30", "yyyy-MM-dd HH:mm"))
        assertEquals("14", tool.timestampToTime2(sec.toString(), "HH"))
        assertEquals("14", tool.timestampToTime(at.toString(), "HH"))
        // Midnight of that day, in seconds.
        assertEquals(millis(2024, 3, 5) / 1000, tool.getNoHourTime(sec))
        // An earlier first time gives a negative result; 3 days 15½ hours apart yields −4, not −3.
        assertEquals(-4, tool.getTimeByDateForDays(millis(2024, 3, 1, 23), at))
        // A later first time gives a positive count: March 2024 to February 2025 is 11 months,
        // even with day 1 before day 5.
        assertEquals(11, tool.getTimeByDateForMonths(millis(2025, 2, 1), at))
        // 2024 is a leap year.
        assertEquals(29, tool.getTimeByMonthForDays(2024, 2))
        // 2024-03-05 was a Tuesday.
        assertEquals("周二", tool.timeToweek("2024年03月05日", "yyyy年MM月dd日"))
        // TimeWheelTool: seconds, and timestampToTime2 milliseconds.
        assertEquals(sec.toString(), TimeWheelTool.getTimestamp("2024-03-05 14:30", "yyyy-MM-dd HH:mm"))
        assertEquals("2024年03月05日", TimeWheelTool.timestampToTime(sec.toString(), "yyyy年MM月dd日"))
        assertEquals("14:30", TimeWheelTool.timestampToTime2(at.toString(), "HH:mm"))
        assertEquals("03/05", TimeWheelTool.timeToTime("2024-03-05 14:30", "yyyy-MM-dd HH:mm", "MM/dd"))
    }

    @Test
    fun lunarCalendarAndLunarWheel() {
        // 2024-06-10 is the 5th day of the 5th lunar month; 2023 has a leap 2nd month, 2024 none.
        assertEquals("5", LunarUtils().getLunarMonth(2024, 6, 10))
        assertEquals("闰2", LunarUtils().getLunarMonth(2023, 4, 1))
        // 9 February 2024 is the last day before the 2024 lunar new year, so the lunar year is
        // still 2023.
        assertEquals(2023, LunarUtils().getLunarYear(2024, 2, 9))
        assertEquals(2 to 0, LunarUtils.leapMonth(2023) to LunarUtils.leapMonth(2024))
        // Thirteen lunar months, counting the leap one, give 384 days.
        assertEquals(384, LunarUtils.yearDays(2023))
        assertArrayEquals(intArrayOf(2024, 6, 10), LunarCalendarUtil.lunarToSolar(2024, 5, 5, false))
        // true picks the leap 2nd month rather than the normal one.
        assertArrayEquals(intArrayOf(2023, 3, 22), LunarCalendarUtil.lunarToSolar(2023, 2, 1, true))

        val wheel = TimeWheelView(context)
        wheel.setAllTimeYear(30)
        wheel.setCurrentTime((millis(2024, 6, 10, 8, 15) / 1000).toString())
        assertEquals("2024年6月10日", wheel.centerTime)
        // longTime is in seconds.
        assertEquals(millis(2024, 6, 10, 8, 15) / 1000, wheel.longTime)
        wheel.setIsLunarCalendar(true)
        // Lunar mode changes only the displayed text; centerTime stays solar.
        assertEquals("2024年5月5日8:15", wheel.displayCenterTime)
        assertEquals("2024年6月10日", wheel.centerTime)
    }

    @Test
    fun listsAndBeansKeptInPreferences() {
        val listData = ListDataSave()
        assertTrue(listData.bean.isEmpty())
        // setBean with a list stores the list; a single bean then replaces it rather than adding
        // to it.
        listData.setBean(listOf("a", "b").map { Bean().apply { msg = it } })
        assertEquals(listOf("a", "b"), listData.bean.map { it.msg })
        listData.setBean(Bean().apply { msg = "c" })
        assertEquals(listOf("c"), listData.bean.map { it.msg })
        listData.clearBean()
        assertTrue(listData.bean.isEmpty())

        ListDataStep.setBean(Bean().apply { msg = "step1" })
        // ListDataStep keeps beans by their msg; an unknown key gives a Bean with an empty msg,
        // not null.
        assertEquals("step1", ListDataStep.getBean("step1").msg)
        assertEquals("", ListDataStep.getBean("step2").msg)
        ListDataStep.clearBean()
        assertEquals("", ListDataStep.getBean("step1").msg)
    }

    @Test
    fun spansAppendInCallOrder() {
        val tv = TextView(context)
        var clicked = 0
        tv.setSpannableString("请阅读并同意", "#5D5D5D")
        tv.setSpannableString("《用户协议》", "#4F56D9") { clicked++ }
        tv.setSpannableString("和", "#5D5D5D")
        tv.setSpannableString("《用户协议》", "#4F56D9") { clicked++ }
        tv.setSpannableString2("《隐私政策》", "#4F56D9") { clicked += 10 }
        tv.setTextSizeDifferent(20, "!")
        assertEquals("请阅读并同意《用户协议》和《隐私政策》!", tv.text.toString())
        val text = tv.text as Spanned
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        // Offsets are 请阅读并同意 0–6, 《用户协议》 6–12, 和 12–13, 《隐私政策》 13–19 and ! 19–20. The second
        // 《用户协议》 call adds nothing, and only the two plain parts carry a ForegroundColorSpan.
        assertEquals(listOf(0 to 6, 12 to 13), colours.map { text.getSpanStart(it) to text.getSpanEnd(it) })
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf(6, 13), links.map { text.getSpanStart(it) })
        links.forEach { it.onClick(tv) }
        // One link adds 1 and the other 10, so 11 shows each fired once.
        assertEquals(11, clicked)
        val size = text.getSpans(0, text.length, AbsoluteSizeSpan::class.java).single()
        // This is 20 sp in pixels, rounded: a scaled density of 1.5 gives 30.
        assertEquals((20 * context.resources.displayMetrics.scaledDensity + 0.5f).toInt(), size.size)
    }

    @Test
    fun codeViewMirrorsInputInFourBoxes() {
        val view = PhoneCodeView(context)
        val heard = mutableListOf<String>()
        view.setOnInputListener { heard += it }
        val boxes = listOf(R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4).map { view.findViewById<TextView>(it) }
        val lines = listOf(R.id.v_1, R.id.v_2, R.id.v_3, R.id.v_4).map { view.findViewById<View>(it) }
        // Each digit goes to its box in order.
        view.et_code.setText("12")
        assertEquals(listOf("1", "2", "", ""), boxes.map { it.text.toString() })
        // Lines are selected for the filled boxes and the next one to fill, so two digits select
        // three.
        assertEquals(listOf(true, true, true, false), lines.map { it.isSelected })
        view.et_code.setText("123456")
        // Digits past four are dropped from the boxes.
        assertEquals(listOf("1", "2", "3", "4"), boxes.map { it.text.toString() })
        view.et_code.setText("")
        // The listener got 12, then 1234 rather than 123456, then the empty text.
        assertEquals(listOf("12", "1234", ""), heard)
        // With no digits, only the first box's line is selected.
        assertEquals(listOf(true, false, false, false), lines.map { it.isSelected })
    }

    @Test
    fun chatViewFollowsDragAndSnapsToNearerEdge() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val chat = ChatView(activity)
        chat.show()
        shadowOf(Looper.getMainLooper()).idle()
        val width = activity.windowManager.defaultDisplay.width
        val params = chat.layoutParams as WindowManager.LayoutParams
        val side = chat.dp2px(90)
        // The view starts 90 dp in from the right edge of the screen.
        assertEquals(width - side, params.x)
        // Returns params.x while the finger is still down, then lifts it.
        fun drag(toX: Float): Int {
            val t = SystemClock.uptimeMillis()
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 400f, 0))
            val during = params.x
            shadowOf(Looper.getMainLooper()).idle() // the window moves on the next layout pass
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400f, 0))
            return during
        }
        // Mid-drag, x is the finger's x less the 10 px where it went down, keeping the grab point
        // under the finger.
        assertEquals(width / 3 - 10, drag(width / 3f))
        // Let go in the left half, it snaps to 0.
        assertEquals(0, params.x)
        drag(width * 0.8f)
        // Let go past the middle, it snaps back to the right edge.
        assertEquals(width - side, params.x)
        chat.destory()
    }

    @Test
    fun pinkChartDrawsBeforeItsTitleIsSet() {
        val chart = PinkChartView(context)
        chart.layout(0, 0, 400, 480)
        // Passes as long as drawing with no title set returns without throwing.
        chart.draw(Canvas(Bitmap.createBitmap(400, 480, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun dayOffsetsPermissionAsksAndImageHelpers() {
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        // getTimestampTime gives a seconds time's day offset from today: −1, 0 and 1.
        assertEquals(listOf(-1, 0, 1), listOf(today - 86400, today, today + 86400).map { TimeTool().getTimestampTime(it) })

        // the camera was asked for and refused once, the calendar never: the system asks for both
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SPUtils.putData(Manifest.permission.CAMERA, Manifest.permission.CAMERA, "1231")
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        PermissionsUtils.requestPermissions(activity, 2, Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR)
        // No explanation dialog appears; both permissions go straight to the system request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // no background configured; then a file where the pictures folder should be
        View(context).apply { loadMainBgImage("") }
        val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        pictures.deleteRecursively()
        // A plain file where the pictures folder should be leaves imageToFile nowhere to write, so
        // it returns null.
        pictures.writeText("")
        assertNull(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).imageToFile(context))
        // Removing the file lets later tests create the folder again.
        pictures.delete()
    }

    @Test
    fun lunarWheelAroundALeapMonth() {
        // 2023 has a leap 2nd month: 4-01 is in it, 3-01 in the normal 2nd month, 5-01 in the 3rd
        val wheel = TimeWheelView(context)
        wheel.setAllTimeYear(30)
        val month = wheel.findViewById<WheelView>(R.id.wv_month)
        // Each solar first of the month is set, then lunar mode is switched on; the solar
        // centerTime is unchanged by it.
        for ((solar, shown) in listOf(4 to "闰2月", 5 to "3月", 3 to "2月")) {
            wheel.setCurrentTime((millis(2023, solar, 1) / 1000).toString())
            wheel.setIsLunarCalendar(true)
            assertEquals(shown, month.centerItem)
            assertEquals("2023年${solar}月1日", wheel.centerTime)
        }
        // the user drags the year wheel back to 2004, which has a leap 2nd month too: the normal one stays picked
        val year = wheel.findViewById<View>(R.id.wv_year)
        // A drag of 19 × 40 dp moves the year wheel from 2023 back 19 years to 2004.
        val by = 19 * 40 * context.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to by, MotionEvent.ACTION_UP to by).forEachIndexed { i, (action, y) ->
            year.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000L, action, 0f, y, 0))
        }
        assertEquals("2月", month.centerItem)
        // The solar date is recomputed for 2004: February 29 of that leap year.
        assertEquals("2004年2月29日", wheel.centerTime)
    }
}
