/*
 * Date helpers that move values between second or millisecond timestamps and formatted strings in
 * Locale.CHINA. Day-level results are built by formatting a timestamp to a day-only pattern and
 * parsing it back with getTimestamp, which gives that day's local midnight in seconds. Differences
 * between such midnights are then divided by 86400.
 */
package cn.calnolor.move.tool

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimeTool {
    /**
     * 根据时间戳 获取当前是从0点开始的秒
     * @param timestamp 时间戳
     * @return
     */
    fun getNoHourTime(timestamp: Long): Long {
        // Takes seconds and gives that day's local midnight in seconds: a time of 10:30 comes back
        // as 00:00 of the same day. A parse failure makes getTimestamp return null, and !! then
        // throws.
        return getTimestamp(
            timestampToTime2(
                timestamp.toString(),
                "yyyy-MM-dd"
            ), "yyyy-MM-dd"
        )!!.toLong()
    }

    /**
     * 获取两个时间相差的天数
     * @param time
     * @param nowTime
     * @return
     */
    fun getTimeByDateForDays(time: Long, nowTime: Long): Int {
        // Both inputs are read as milliseconds and reduced to local midnight in seconds, so the
        // result is whole days, negative when time is earlier than nowTime.
        val date = timestampToTime(time.toString(), "yyyy-MM-dd")
        val time1: Long = getTimestamp(date, "yyyy-MM-dd")!!.toLong()
        val nowDate = timestampToTime(nowTime.toString(), "yyyy-MM-dd")
        val nowTime1 = getTimestamp(nowDate, "yyyy-MM-dd")!!.toLong()
        return ((time1 - nowTime1) / (3600 * 24)).toInt()
    }

    /**
     * 获取两个时间相差的月数
     * @param time
     * @param nowTime
     * @return
     */
    fun getTimeByDateForMonths(time: Long, nowTime: Long): Int {
        val year = timestampToTime(time.toString(), "yyyy")!!.toInt() //年
        val month = timestampToTime(time.toString(), "MM")!!.toInt() //月
        val nowYear = timestampToTime(nowTime.toString(), "yyyy")!!.toInt()
        val nowMonth = timestampToTime(nowTime.toString(), "MM")!!.toInt()
        // Counts months as year*12+month: March against November of the previous year gives (12+3)
        // - 11 = 4.
        return year * 12 + month - (nowYear * 12 + nowMonth)
    }

    /**
     *获取每月天数
     * @param year  年
     * @param month 月
     * @return
     */
    fun getTimeByMonthForDays(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        // Calendar months start at 0, so the 1-based month is shifted down.
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.DATE] = 1 //把日期设置为当月第一天
        // roll changes only the day field and wraps inside the month, so rolling back from day 1
        // lands on the last day without changing the month; a leap-year February gives 29.
        calendar.roll(Calendar.DATE, -1) //日期回滚一天，也就是最后一天
        return calendar[Calendar.DATE]
    }

    /**
     * 获取 那个时间戳是具体的哪一天
     * @param timestamp
     * @return
     */
    fun getTimestampTime(timestamp: Long): Int {
        // Today's local midnight in seconds, which timestamp is compared against.
        val todayTimestamp =
            getNoHourTime(System.currentTimeMillis() / 1000)
        if (timestamp == todayTimestamp) {
            return 0
        }
        // Whole days from today: yesterday's midnight gives -1 and tomorrow's 1.
        return (((timestamp - todayTimestamp) / 86400).toInt()
                )
    }

    /**
     * 时间转时间戳
     *
     * @param time."yyyy-MM-dd HH:mm:ss"
     * @param type
     * @return
     */
    fun getTimestamp(
        time: String?,
        type: String = "yyyy年MM月dd日 HH时mm分ss秒"
    ): String? {
        val sdr = SimpleDateFormat(type, Locale.CHINA)
        var date: Date?
        var times: String? = null
        try {
            date = sdr.parse(time)
            // Converts milliseconds to seconds; null is returned when parsing fails.
            times = java.lang.Long.toString(date.getTime() / 1000)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return times
    }

    /**
     * 时间戳转时间
     *
     * @param timeStamp
     * @param type
     * @return
     */
    fun timestampToTime(timeStamp: String?, type: String?): String {
        val sdr = SimpleDateFormat(type, Locale.CHINA)
        // Reads timeStamp as milliseconds.
        val lcc_time = java.lang.Long.valueOf(timeStamp)
        return sdr.format(Date(lcc_time))
    }

    /**
     * 时间戳转时间格式 传入根据需要自定义时间格式
     *
     * @param timeStamp
     * @param type
     * @return
     */
    fun timestampToTime2(timeStamp: String?, type: String?): String {
        val sdr = SimpleDateFormat(type, Locale.CHINA)
        val lcc_time = java.lang.Long.valueOf(timeStamp)
        // Reads timeStamp as seconds and multiplies by 1000 for Date.
        return sdr.format(Date(lcc_time * 1000L))
    }

    fun timestampToweek(timestamp: String): String? {
        val sdf =
            SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA) //单位为秒的话乘1000，单位为毫秒直接不乘
        // The string must hold seconds that fit in an Int, or toInt throws.
        val times = sdf.format(Date(timestamp.toInt() * 1000L))
        val str = "yyyy年MM月dd日"
        // Hands the formatted day back as a string with the same pattern so timeToweek can parse
        // it.
        return timeToweek(times, str)
    }

    fun timeToweek(time: String?, type: String?): String? {
        //往这儿传时间和时间的格式
        val sdf = SimpleDateFormat(type, Locale.CHINA)
        var date: Date?
        val week: String? = null
        // Stays 0 when parsing fails; no branch then matches, and null is returned.
        var i = 0
        try {
            date = sdf.parse(time)
            //创建Calendar对象
            val cal = Calendar.getInstance()
            //设置 Calendar 时间为date
            cal.time = date
            //获取date的周日到周六的数字 周日为1，周六为7
            i = cal[Calendar.DAY_OF_WEEK]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Maps the Sunday-first numbers 1 to 7 to weekday labels.
        when (i) {
            1 -> return "周日"
            2 -> return "周一"
            3 -> return "周二"
            4 -> return "周三"
            5 -> return "周四"
            6 -> return "周五"
            7 -> return "周六"
        }
        return week
    }

}
