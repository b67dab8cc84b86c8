/*
 * Date picker built from five WheelNewView wheels for year, month, day, hour and minute, inflated
 * from a layout, with solar or lunar numbering and a date-only mode. setCurrentTime seeds the
 * selected fields year_c to minute_c from a timestamp in seconds and fills the year wheel. It then
 * calls setCalendarMonth, which calls setCalendarDay. Each wheel's listener writes its pick back
 * into those fields, and the year and month listeners rebuild the wheels below them. The getters
 * read these shared fields, and the two mode setters zero them and rerun setCurrentTime.
 */
package cn.calnolor.move.tool.time;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.calnolor.move.R;
import cn.calnolor.move.tool.TimeTool;

/**
 * 类描述：日期滚动控件
 */
public class TimeWheelView extends LinearLayout {

    /**
     * Wheels are looked up in initView and filled only by setCurrentTime and the methods it calls.
     */
    private WheelNewView wv_year;
    private WheelNewView wv_month;
    private WheelNewView wv_day;
    private WheelNewView wv_hour;
    private WheelNewView wv_minute;

    private Context context;
    private InputMethodManager imm ;
    /**
     * 是否是闰月
     */
    private boolean leapMonth = false;
    /**
     * 是否是农历
     */
    private boolean isLunarCalendar = false;
    /**
     * 是年月日
     */
    private boolean isDate = false;

    /**
     * 数据总年数
     */
    private int allTimeYear = 2;
    /**
     * Each constructor stores context before loadView, which needs it to inflate the layout.
     */
    public TimeWheelView(Context context) {
        super(context);
        this.context = context ;
        loadView();
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        loadView();
    }

    public TimeWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context ;
        loadView();
    }

    //控件初始化
    private void initView(View view){
        wv_year = (WheelNewView) view.findViewById(R.id.wv_year);
        wv_month = (WheelNewView) view.findViewById(R.id.wv_month);
        wv_day = (WheelNewView) view.findViewById(R.id.wv_day);
        wv_hour = (WheelNewView) view.findViewById(R.id.wv_hour);
        wv_minute = (WheelNewView) view.findViewById(R.id.wv_minute);
        // While the constructor runs, isDate still holds its initial false, so this hides nothing
        // then; setIsDate sets visibility later.
        if (isDate) {
            wv_hour.setVisibility(GONE);
            wv_minute.setVisibility(GONE);
        }
    }

    private void initEvent() {

    }

    //加载界面
    private void loadView(){
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With this as the root, the layout is attached to this view, and the returned view is
        // this, which initView searches.
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_wv, this);
        initView(view);
        initEvent();
    }

    //初始化年月日
    private int year_c;
    private int month_c;
    private int day_c;
    private int hour_c;
    private int minute_c;
    /**
     * The last timestamp given to setCurrentTime, reused when a mode setter rebuilds the wheels.
     */
    private String start_time;

    /**
     * 初始化日
     * @param timestamp 时间戳（秒）
     */
    private void setCalendarDay(String timestamp){
        // TimeWheelTool uses android.icu SimpleDateFormat, which needs API 24, so below that the
        // wheel stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            wv_day.clearData();
            // The timestamp's day of month, converted to the lunar day in lunar mode.
            int time = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "dd"));
            if (isLunarCalendar) {
                time = new LunarUtils().getLunarDay(Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "yyyy")),
                        Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "MM")), time);
            }
            // A day already picked is kept across month and year changes; only an unset day takes
            // the timestamp's day.
            if (day_c == 0) {
                day_c = time;
            }
            int js;
            if (isLunarCalendar) {
                js = LunarUtils.monthDays(year_c,month_c, leapMonth);
            }else {
                js = LunarUtils.solarMonthDays(year_c,month_c);
            }
            // js becomes one more than the month's day count, so it can serve as the exclusive
            // loop bound.
            js += 1;
            for(int j=1;j<js;j++){
                wv_day.addData(j+"日");
            }
            // This clamps a picked day that the new month lacks: with day_c 31 and a 30-day month,
            // js is 31, the test fails, the wheel centres index 29 and day_c becomes 30.
            if (js > day_c){
                wv_day.setCenterItem(day_c-1);
            }else {
                wv_day.setCenterItem(js-2);
                day_c = js-1;
            }
            Log.e("time1" ,"year_c===" + year_c);
            Log.e("time1" ,"month_c===" + month_c);
            Log.e("time1" ,"day_c===" + day_c);
            wv_day.notifyDataSetChanged();

            wv_day.setOnItemListener(new WheelNewView.OnItemListener() {
                @Override
                public void onItemClick(Object key) {
                    Log.e("time" ,"day===" + key.toString());
                    // Entries read like "12日", so removing the suffix leaves the day number.
                    day_c = Integer.valueOf(key.toString().replace("日", ""));
                }
            });
        }
    }

    private void setCalendarMonth(String timestamp){
        // A leap month the user picked is kept across a year change when the new year has it too.
        leapMonth = leapMonth && isLunarCalendar && month_c > 0 && LunarCalendarUtil.leapMonth(year_c) == month_c;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // This local shadows the boolean field and holds the leap month number of the year; it
            // stays 0 in solar mode, which adds no leap entry.
            int leapMonth = 0;
            if (isLunarCalendar) {
                // A month already picked is kept; otherwise the lunar month comes from the
                // timestamp, with a "闰" prefix marking a leap month.
                if (month_c > 0) {
                    leapMonth = LunarCalendarUtil.leapMonth(year_c);
                }else {
                    int year = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "yyyy"));
                    int month = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "MM"));
                    int day = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "dd"));

                    String monthL = new LunarUtils().getLunarMonth(year, month, day);
                    int yearL = new LunarUtils().getLunarYear(year, month, day);

                    if (monthL.contains("闰")) {
                        this.leapMonth = true;
                        month_c = Integer.valueOf(monthL.replace("闰", ""));
                    }else {
                        month_c = Integer.valueOf(monthL);
                    }

                    leapMonth = LunarUtils.leapMonth(yearL);
                }
            }else {
                // Solar mode always takes the month from the timestamp again, so a year change
                // resets the month, while day_c is kept and later clamped.
                month_c = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "MM"));
            }
            wv_month.clearData();

            if (isLunarCalendar) {
                for (int j=1;j<13;j++){
                    wv_month.addData(j + "月");
                    if (leapMonth == j) {
                        // The leap entry directly follows the normal month of the same number.
                        wv_month.addData("闰" + j + "月");
                        // The flag stays true only for the leap entry itself, never for the normal
                        // month of the same number.
                        this.leapMonth = this.leapMonth && month_c == j;
                    }
                }

            }else {
                for (int j=1;j<13;j++){
                    wv_month.addData(j + "月");
                }
            }
            // Months after the leap month, and the leap entry itself, sit one index further on
            // because of the extra leap entry in the list; month_c keeps the month.
            int monthIndex = month_c - 1;
            // With leap month 4, the list is 1,2,3,4,闰4,5 and so on; normal 4 is index 3, 闰4 is
            // index 4, and month 5 is index 5.
            if ((month_c > leapMonth || this.leapMonth) && leapMonth>0) {
                monthIndex += 1;
            }

            wv_month.setCenterItem(monthIndex);

            wv_month.notifyDataSetChanged();

            wv_month.setOnItemListener(new WheelNewView.OnItemListener() {
                @Override
                public void onItemClick(Object key) {
                    Log.e("time" ,"month===" + key.toString());

                    String month = key.toString();
                    // The leap flag follows the picked entry, so picking a normal month clears it.
                    if (month.contains("闰")) {
                        TimeWheelView.this.leapMonth = true;
                    }else {
                        TimeWheelView.this.leapMonth = false;
                    }
                    if (month.contains("闰")) {
                        month = month.replace("闰", "");
                    }
                    month_c = Integer.valueOf(month.replace("月", ""));
                    // Rebuilds the day wheel for the new month, so the day count and the clamp use
                    // the new month.
                    setCalendarDay(timestamp);
                }
            });
            // Builds the first day wheel after each month wheel rebuild, including the one from a
            // year change.
            setCalendarDay(timestamp);
        }
    }
    
    /**
     * 获取中间的时间
     * @return 某天
     */
    public String getCenterTime() {
        if (isLunarCalendar) {
            // Lunar picks are converted to solar; elements 0, 1 and 2 are taken as year, month and
            // day.
            int[] ints = LunarCalendarUtil.lunarToSolar(year_c, month_c, day_c, leapMonth);
            return ints[0] + "年" + ints[1] + "月" + ints[2] + "日";
        }
        return year_c + "年" + month_c + "月" + day_c + "日";
    }

    /**
     * 获取显示的时间
     * @return 某天
     */
    public String getDisplayCenterTime() {
        // Time of day appears in date-time mode, with the leap marker for a leap month; date mode
        // shows the date only.
        if (!isDate) {
            // The numbers are printed as picked, in lunar form in lunar mode, without padding:
            // hour 9 and minute 5 show as 9:5.
            if (leapMonth) {
                return year_c+"年闰" + month_c + "月" + day_c + "日" + hour_c + ":" + minute_c;
            } else {
                return year_c+"年" + month_c + "月" + day_c + "日" + hour_c + ":" + minute_c;
            }
        } else {
            return year_c+"年" + month_c + "月" + day_c + "日";
        }
    }

    /**
     * 获取选中时间戳
     * @return 时间戳
     */
    public Long getLongTime(){
        String allTime;
        if (isLunarCalendar) {
            // The lunar date is converted to solar first, so the string passed to getTimestamp
            // holds a solar date.
            int[] ints = LunarCalendarUtil.lunarToSolar(year_c, month_c, day_c, leapMonth);
            allTime = ints[0] + "年" + ints[1] + "月" + ints[2] + "日 " + hour_c+":"+minute_c;
        }else {
            allTime = year_c+"年" + month_c + "月" + day_c + "日 " + hour_c+":"+minute_c;
        }
        // The parse pattern covers the date and the hour and minute.
        return Long.valueOf(new TimeTool().getTimestamp(allTime, "yyyy年MM月dd日 HH:mm"));
    }

    //数据总共年数
    public void setAllTimeYear(int year){
        // This takes effect at the next setCurrentTime, which builds the year list from it.
        this.allTimeYear = year;
    }

    /**
     * 初始化时间
     * @param timestamp 时间戳（秒）
     */
    public void setCurrentTime(String timestamp){
        long nowSeconds = System.currentTimeMillis() / 1000;
        // It is stored even below API 24, so the mode setters can reuse it.
        start_time = timestamp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if (isLunarCalendar) {
                int year = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "yyyy"));
                int month = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "MM"));
                int day = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "dd"));
                // Near the start of a solar year, the lunar year can be one less than the solar
                // year.
                this.year_c = new LunarUtils().getLunarYear(year, month, day);
            }else {
                this.year_c = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "yyyy"));
            }

            int currentYear = Integer.valueOf(TimeWheelTool.timestampToTime(String.valueOf(nowSeconds), "yyyy"));
            // The wheel lists allTimeYear+1 years ending at the current year; with the default 2
            // and current year Y, the list is Y-2, Y-1, Y.
            int timeYearStart = currentYear - allTimeYear;
            wv_year.clearData();
            for (int i=0;i<allTimeYear+1;i++){
               wv_year.addData(timeYearStart+i+"年");
            }
            // Index of year_c within that list.
            wv_year.setCenterItem(year_c-timeYearStart);
            wv_year.setOnItemListener(new WheelNewView.OnItemListener() {
                @Override
                public void onItemClick(Object key) {
                    Log.e("time" ,"year===" + key.toString());
                    year_c = Integer.valueOf(key.toString().replace("年", ""));
                    Log.e("time" ,"yearDays===" + LunarUtils.yearDays(year_c));
                    // The month wheel is rebuilt from the original timestamp; month_c survives in
                    // lunar mode but is re-read in solar mode.
                    setCalendarMonth(timestamp);
                }
            });
            setCalendarMonth(timestamp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            hour_c = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "HH"));

            wv_hour.clearData();
            // 24 entries starting at 0, so an hour value equals its wheel index.
            for (int j=0;j<24;j++){
                wv_hour.addData(j + "点");
            }

            wv_hour.setCenterItem(hour_c);

            wv_hour.setOnItemListener(new WheelNewView.OnItemListener() {
                @Override
                public void onItemClick(Object key) {
                    Log.e("time" ,"hour===" + key.toString());
                    hour_c = Integer.valueOf(key.toString().replace("点", ""));
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            minute_c = Integer.valueOf(TimeWheelTool.timestampToTime(timestamp, "mm"));

            wv_minute.clearData();
            // 60 entries starting at 0, so a minute value equals its wheel index.
            for (int j=0;j<60;j++){
                wv_minute.addData(j + "分");
            }

            wv_minute.setCenterItem(minute_c);

            wv_minute.setOnItemListener(new WheelNewView.OnItemListener() {
                @Override
                public void onItemClick(Object key) {
                    Log.e("time" ,"wv_minute===" + key.toString());
                    minute_c = Integer.valueOf(key.toString().replace("分", ""));
                }
            });
        }
    }

    public void setIsDate(boolean isDate) {
        this.isDate = isDate;
        // Zeroing makes setCalendarMonth and setCalendarDay take the month and day from the
        // timestamp again instead of keeping earlier picks.
        this.year_c = 0;
        this.month_c = 0;
        this.day_c = 0;
        this.hour_c = 0;
        this.minute_c = 0;
        wv_hour.setVisibility(isDate ? GONE : VISIBLE);
        wv_minute.setVisibility(isDate ? GONE : VISIBLE);
        if (start_time == null || start_time.isEmpty()) {
            setCurrentTime(String.valueOf(System.currentTimeMillis() / 1000));
        }else {
            setCurrentTime(start_time);
        }
    }

    public void setIsLunarCalendar(boolean isLunarCalendar) {
        this.isLunarCalendar = isLunarCalendar;
        // The fields must be cleared because lunar and solar numbering differ, so earlier picks
        // would be read in the wrong calendar.
        this.year_c = 0;
        this.month_c = 0;
        this.day_c = 0;
        this.hour_c = 0;
        this.minute_c = 0;
        if (start_time == null || start_time.isEmpty()) {
            setCurrentTime(String.valueOf(System.currentTimeMillis() / 1000));
        }else {
            setCurrentTime(start_time);
        }
    }
}
