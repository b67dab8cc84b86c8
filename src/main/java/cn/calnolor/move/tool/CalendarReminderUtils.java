/*
 * Writes reminder events into the system calendar provider and removes them again.
 * addCalendarEvent first finds the app's local calendar by account name and type, creating it with
 * a sync-adapter insert when missing. It then inserts a ten-minute event in that calendar and an
 * alert tied to the new event's id. deleteCalendarEvent finds events by exact title and deletes
 * them one at a time. Reading and writing need the calendar permissions, and a provider that
 * returns null makes each method stop without writing further.
 */
package cn.calnolor.move.tool;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminders in the phone's calendar: events go into a local calendar of the app's own, each with
 * an alert; they are found again by title.
 */
public class CalendarReminderUtils {

    /**
     * The account name and type identify the app's calendar; changing them makes the app create a
     * new calendar and lose track of the old one.
     */
    private static final String CALENDARS_NAME = "calnolor_move";
    private static final String CALENDARS_ACCOUNT_NAME = "calnolor_move";
    /**
     * Local account type: the calendar stays on the device and no sync service uploads it.
     */
    private static final String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
    /** Length of each event. */
    private static final long EVENT_LENGTH = 10 * 60 * 1000L;

    /**
     * Adds an event named title at reminderTime (epoch millis) that alerts previousMinutes before.
     */
    public static void addCalendarEvent(Context context, String title, String description, long reminderTime, int previousMinutes) {
        // A negative id means no calendar could be found or made, so nothing is written.
        long calendarId = checkAndAddCalendarAccount(context);
        if (calendarId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, reminderTime);
        // A reminderTime of 1000000 gives an end of 1600000, ten minutes later.
        event.put(CalendarContract.Events.DTEND, reminderTime + EVENT_LENGTH);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider requires a time zone on events; the device's current zone is used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        // A refused insert leaves no event id to attach the alert to.
        if (newEvent == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // The alert is tied to the new event through the id at the end of the event's uri.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // A previousMinutes of 5 makes the alert fire five minutes before DTSTART.
        reminder.put(CalendarContract.Reminders.MINUTES, previousMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /** Deletes every event whose title is title. */
    public static void deleteCalendarEvent(Context context, String title) {
        // Matches the title exactly, in every calendar the provider exposes, not only the app's
        // own.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + " = ?", new String[]{title}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Uri event = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, cursor.getLong(0));
                context.getContentResolver().delete(event, null, null);
            }
        } finally {
            // Runs even if a delete throws, so the cursor is always released.
            cursor.close();
        }
    }

    /** The app's calendar, created when missing; -1 when the calendar can't be reached. */
    private static long checkAndAddCalendarAccount(Context context) {
        // Looked up first so repeated calls reuse one calendar instead of adding a copy each time.
        long id = checkCalendarAccount(context);
        if (id >= 0) {
            return id;
        }
        if (addCalendarAccount(context) < 0) {
            return -1;
        }
        // Looks the calendar up again after the insert, so the id comes from the same query that
        // later calls use.
        return checkCalendarAccount(context);
    }

    private static long checkCalendarAccount(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // If several calendars share the account, the first match is used; -1 when none
            // exists.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static long addCalendarAccount(Context context) {
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#FE5485"));
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        // The provider accepts new calendars only from a sync adapter, which needs the caller flag
        // plus the account name and type in the uri.
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the new row's id from the end of the returned uri.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
