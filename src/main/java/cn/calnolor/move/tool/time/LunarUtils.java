package cn.calnolor.move.tool.time;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;

/**
 * Month and year lengths of the lunar and solar calendars, and the lunar year and month of a solar
 * date (see LunarCalendarUtil).
 */
public class LunarUtils {

    /** Days in a lunar month (29 or 30). */
    public static int monthDays(int year, int month, boolean isLeap) {
        return LunarCalendarUtil.monthStart(year, month, isLeap).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Days in a solar month. */
    public static int solarMonthDays(int year, int month) {
        // This uses a java.util calendar in the default zone. Only the day count is read, so the
        // zone does not change the result.
        return new java.util.GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The leap month of a lunar year, 0 when it has none. */
    public static int leapMonth(int year) {
        return LunarCalendarUtil.leapMonth(year);
    }

    /** Days in a lunar year. */
    public static int yearDays(int year) {
        // This is the gap between the first days of consecutive lunar years: 353 to 355 days, or
        // 383 to 385 with a leap month.
        return LunarCalendarUtil.monthStart(year + 1, 1, false).get(Calendar.JULIAN_DAY)
                - LunarCalendarUtil.monthStart(year, 1, false).get(Calendar.JULIAN_DAY);
    }

    /** The lunar month of a solar date: "4", or "闰4" for a leap month. */
    public String getLunarMonth(int year, int month, int day) {
        ChineseCalendar lunar = LunarCalendarUtil.fromSolar(year, month, day);
        // MONTH is zero-based. Only the leap flag tells a leap month from the ordinary month of
        // the same number.
        int lunarMonth = lunar.get(Calendar.MONTH) + 1;
        return lunar.get(Calendar.IS_LEAP_MONTH) == 1 ? "闰" + lunarMonth : String.valueOf(lunarMonth);
    }

    /** The lunar day of a solar date. */
    public int getLunarDay(int year, int month, int day) {
        return LunarCalendarUtil.fromSolar(year, month, day).get(Calendar.DAY_OF_MONTH);
    }

    /** The lunar year of a solar date. */
    public int getLunarYear(int year, int month, int day) {
        return LunarCalendarUtil.lunarYear(LunarCalendarUtil.fromSolar(year, month, day));
    }
}
