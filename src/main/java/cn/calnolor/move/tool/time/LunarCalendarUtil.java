package cn.calnolor.move.tool.time;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

/**
 * Chinese lunar calendar on top of the platform's ChineseCalendar (API 24+, as TimeWheelView
 * checks). A lunar year is named by the solar year it starts in; months are 1 to 12, a leap month
 * carries the number of the month it follows.
 */
public class LunarCalendarUtil {

    /** ChineseCalendar's EXTENDED_YEAR of the lunar year that starts in solar year y is y + 2637. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    /** Day-based conversion only, so one fixed zone on both sides. */
    private static final TimeZone ZONE = TimeZone.GMT_ZONE;

    /** A calendar at the first day of the given lunar month. */
    static ChineseCalendar monthStart(int year, int month, boolean isLeap) {
        ChineseCalendar lunar = new ChineseCalendar(ZONE, ULocale.CHINA);
        // clear() drops the current time, so the fields left unset start from defaults rather than
        // from today.
        lunar.clear();
        lunar.set(Calendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
        lunar.set(Calendar.MONTH, month - 1);
        lunar.set(Calendar.IS_LEAP_MONTH, isLeap ? 1 : 0);
        lunar.set(Calendar.DAY_OF_MONTH, 1);
        return lunar;
    }

    /** A calendar at the given solar date. */
    static ChineseCalendar fromSolar(int year, int month, int day) {
        GregorianCalendar solar = new GregorianCalendar(ZONE);
        solar.clear();
        solar.set(year, month - 1, day);
        ChineseCalendar lunar = new ChineseCalendar(ZONE, ULocale.CHINA);
        // Both calendars use GMT, so solar midnight is the same instant the lunar side reads.
        lunar.setTimeInMillis(solar.getTimeInMillis());
        return lunar;
    }

    static int lunarYear(ChineseCalendar lunar) {
        return lunar.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
    }

    /** The leap month of a lunar year, 0 when it has none. */
    public static int leapMonth(int year) {
        ChineseCalendar lunar = monthStart(year, 1, false);
        // A lunar year holds at most 13 months. The loop also stops once stepping reaches the next
        // year.
        for (int i = 0; i < 13; i++) {
            lunar.add(Calendar.MONTH, 1);
            if (lunarYear(lunar) != year) {
                break;
            }
            if (lunar.get(Calendar.IS_LEAP_MONTH) == 1) {
                // MONTH is zero-based, so a leap month after month 4 reads MONTH 3 and returns 4.
                return lunar.get(Calendar.MONTH) + 1;
            }
        }
        return 0;
    }

    /** The solar {year, month, day} of a lunar date. */
    public static int[] lunarToSolar(int year, int month, int day, boolean isLeap) {
        ChineseCalendar lunar = monthStart(year, month, isLeap);
        // day is not checked against the month's length. A lenient calendar carries any surplus
        // into the next month.
        lunar.set(Calendar.DAY_OF_MONTH, day);
        GregorianCalendar solar = new GregorianCalendar(ZONE);
        solar.setTimeInMillis(lunar.getTimeInMillis());
        // The Gregorian MONTH is zero-based as well, hence the + 1.
        return new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
    }
}
