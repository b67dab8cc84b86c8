/*
 * Exercises the reminder screen: its three time labels, the switches that write daily calendar
 * events, and the settings record that UserTool keeps per phone number. Before each test, an
 * in-memory calendar provider is registered under the calendar authority and the phone number is
 * stored. Events can then be queried back by title and start time, and settings read back under
 * that number. Calendar permission is withheld until a test grants it, so the first switch press
 * goes down the permission-request path. One test also builds the wheel time dialog directly to
 * check where it starts and what its confirm saves.
 */
package cn.calnolor.move

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.host.AppTest
import cn.calnolor.move.host.Host
import cn.calnolor.move.manager.UserTool
import cn.calnolor.move.self_view.WheelView
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.TimeNewTool
import cn.calnolor.move.view.TimeTipActivity
import cn.calnolor.move.view.TimeTipDialogInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId

/** The reminder screen, its settings record and its calendar events. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest : AppTest() {

    /** Test helper: the phone's calendar provider, kept in an in-memory SQLite database. */
    class CalendarProvider : ContentProvider() {
        /**
         * A new provider gets its own empty in-memory database. Columns declared without a type
         * accept whatever values the app writes.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)")
            execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, description, calendar_id, dtstart, dtend, hasAlarm, eventTimezone)")
            execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)")
        }
        /**
         * Returning true marks the provider ready as soon as it is set up.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        /**
         * A URI with an id segment, such as events/5, is narrowed to that row and the caller's
         * selection is dropped; a bare table URI keeps the caller's selection and arguments.
         */
        private fun where(uri: Uri, sel: String?, args: Array<String>?): Pair<String?, Array<String>?> =
            if (uri.pathSegments.size > 1) "_id = ?" to arrayOf(uri.lastPathSegment!!) else sel to args
        /**
         * The first path segment names the table, so events, calendars and reminders URIs map to
         * tables of the same name.
         */
        override fun query(uri: Uri, cols: Array<String>?, sel: String?, args: Array<String>?, order: String?) =
            where(uri, sel, args).let { db.query(uri.pathSegments[0], cols, it.first, it.second, null, null, order) }
        /**
         * Query parameters are stripped before the new row id is appended; if the insert fails,
         * SQLiteDatabase.insert returns -1 and that is appended.
         */
        override fun insert(uri: Uri, values: ContentValues?) =
            ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.pathSegments[0], null, values))
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) =
            where(uri, sel, args).let { db.delete(uri.pathSegments[0], it.first, it.second) }
        /**
         * Updates change nothing and report zero rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val phone = "13700000501"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Title of the second reminder's events; the first reminder's title at the checks below
     * differs only in its digit.
     */
    private val title2 = "示例应用,今天第2次记录"

    @Before
    fun calendar() {
        // Registering before each test creates a fresh provider, so every test starts with an
        // empty calendar.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        SPUtils.putData("phone", phone)
    }

    /**
     * Grants both calendar permissions; the switch test calls this only after checking the denied
     * path.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /**
     * Settling after the launch lets the screen's asynchronous loads finish before its views are
     * read.
     */
    private fun open(): TimeTipActivity =
        Host.launch<TimeTipActivity>(Intent(app, TimeTipActivity::class.java)).get().also { Host.settle() }

    /** Start times of the events named [title], in order. */
    private fun events(title: String): List<Long> =
        app.contentResolver.query(Events.CONTENT_URI, arrayOf(Events.DTSTART), "${Events.TITLE} = ?", arrayOf(title), Events.DTSTART)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }

    private fun clickLater(view: View) {
        Thread.sleep(650) // past clickWithTrigger's 600 ms
        view.performClick()
    }

    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)

    @Test
    fun switchAddsFiveDailyEventsAtPickedTimeOnlyWithPermission() {
        var page = open()
        // Before any pick, the three labels show these default times.
        assertEquals(listOf("09:00", "14:00", "20:00"),
            listOf(R.id.tv_sel_1, R.id.tv_sel_2, R.id.tv_sel_3).map { page.v<TextView>(it).text.toString() })
        Host.waitFor("products") { page.v<View>(R.id.ll_product12).visibility == View.VISIBLE }
        assertEquals(8, page.v<RecyclerView>(R.id.rv_pro12).adapter!!.itemCount)

        // No calendar permission: the switch falls back, access is asked, nothing is stored.
        page.v<Switch>(R.id.sw_sel_2).performClick()
        // Without calendar permission, the switch is turned back off.
        assertFalse(page.v<Switch>(R.id.sw_sel_2).isChecked)
        val asked = shadowOf(page).lastRequestedPermission
        // The request code and permissions recorded here are fed back unchanged to
        // onRequestPermissionsResult below.
        assertEquals(2, asked.requestCode)
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_CALENDAR))
        assertEquals(0, UserTool.getSettingTime(phone).countValid2)
        assertTrue(events(title2).isEmpty())
        grant()
        // 0 is PERMISSION_GRANTED, so both requested permissions read as granted.
        page.onRequestPermissionsResult(2, asked.requestedPermissions, intArrayOf(0, 0))
        assertEquals(View.GONE, page.v<View>(R.id.tv_s).visibility)

        // Pick 07:05 for the second reminder: stored and shown.
        page.v<TextView>(R.id.tv_sel_2).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Sets the picker to 07:05 before confirming.
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 5 }
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("07:05", page.v<TextView>(R.id.tv_sel_2).text.toString())
        assertEquals("07:05", TimeNewTool.timestampToTime(UserTool.getSettingTime(phone).startTime2, "HH:mm"))

        // On: one event at 07:05 on each of the next five days; the first reminder's go in beside them.
        clickLater(page.v<Switch>(R.id.sw_sel_1))
        clickLater(page.v<Switch>(R.id.sw_sel_2))
        // today is 07:05 today in the system zone. The expected starts are that time plus one to
        // five days; for example, the first is 86 400 000 ms later, 07:05 tomorrow.
        val today = LocalDate.now().atTime(7, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals((1..5).map { today + it * 86_400_000L }, events(title2))
        assertEquals(5, events("示例应用,今天第1次记录").size)
        // countValid2 goes from 0 before the switch was on to 1 while it is on, and the stored
        // start keeps the picked 07:05.
        UserTool.getSettingTime(phone).let { assertEquals(1, it.countValid2); assertEquals("07:05", TimeNewTool.timestampToTime(it.startTime2, "HH:mm")) }

        // Off: that reminder's events go by title, the other's stay; the page reopens as left.
        clickLater(page.v<Switch>(R.id.sw_sel_2))
        // Turning the switch off removes every event with that reminder's title, while the first
        // reminder's five events stay.
        assertTrue(events(title2).isEmpty())
        assertEquals(5, events("示例应用,今天第1次记录").size)
        // Reopening builds the screen from the stored record, so the switch states and the label
        // come from settings, not from the old screen.
        page = open()
        assertFalse(page.v<Switch>(R.id.sw_sel_2).isChecked)
        assertTrue(page.v<Switch>(R.id.sw_sel_1).isChecked)
        assertEquals("07:05", page.v<TextView>(R.id.tv_sel_2).text.toString())
    }

    @Test
    fun wheelTimeDialogStartsAtLabelAndSavesPick() {
        val page = open()
        val label = page.v<TextView>(R.id.tv_sel_3)
        // The wheel dialog is built with the third label and index 3, so its confirm must update
        // that label and startTime3.
        val dialog = SimpleCenterDialog(page, R.layout.dialog_time_wheel, TimeTipDialogInitializer(page, label, 3))
        val hours = dialog.findViewById<WheelView>(R.id.wv_data1)
        // The hour wheel starts at the label's current hour, 20 from the default 20:00.
        assertEquals("20", hours.centerItem)
        // Hours and minutes are set as two-digit strings, the form the wheel items use.
        hours.centerItem = "06"
        dialog.findViewById<WheelView>(R.id.wv_data2).centerItem = "45"
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("06:45", label.text.toString())
        assertEquals("06:45", TimeNewTool.timestampToTime(UserTool.getSettingTime(phone).startTime3, "HH:mm"))
    }
}
