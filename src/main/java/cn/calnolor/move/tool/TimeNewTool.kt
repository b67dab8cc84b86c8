/*
 * Converts between date strings and millisecond timestamps held in strings, using the Locale.CHINA
 * format patterns the caller passes in.
 */
package cn.calnolor.move.tool

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeNewTool {/** 时间转时间戳
 * @param time
 * @param type
 * @return
 */
fun timeToTimestamp(
    time: String?,
    type: String = "yyyy年MM月dd日 HH时mm分ss秒"
): String? {
    // Returns the parsed time in milliseconds as a string, or null when parsing fails.
    val sdr = SimpleDateFormat(type, Locale.CHINA)
    var date: Date?
    var times: String? = null
    try {
        date = sdr.parse(time)
        times = java.lang.Long.toString(date.getTime())

    } catch (e: Exception) {
        e.printStackTrace()
    }
    return times
}

    /**
     * 时间戳转时间（根据需求自定义时间格式）
     *
     * @param timeStamp
     * @param type
     * @return
     */
    fun timestampToTime(timeStamp: String?, type: String?): String {
        val sdr = SimpleDateFormat(type, Locale.CHINA)
        // Reads timeStamp as milliseconds; Long.valueOf throws NumberFormatException for
        // non-numeric input.
        val lcc_time = java.lang.Long.valueOf(timeStamp)
        return sdr.format(Date(lcc_time))
    }





}
