/*
 * Converts between date-time strings and Unix timestamps held as decimal strings, using
 * android.icu SimpleDateFormat with the China locale and the device's default time zone.
 */
package cn.calnolor.move.tool.time;

import android.icu.text.SimpleDateFormat;

import java.util.Date;
import java.util.Locale;

public class TimeWheelTool {
    /**
     * Parses pubilcTime with the pattern format and returns whole seconds, dividing the epoch
     * milliseconds by 1000 so any sub-second part is dropped; any parse failure is printed and the
     * result is null.
     */
    public static String getTimestamp(String pubilcTime, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String timestamp = null;
        try {
            timestamp = String.valueOf(sdf.parse(pubilcTime).getTime() / 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Reformats from one pattern to another through whole seconds; input that fails to parse gives
     * null, and Long.valueOf in timestampToTime then throws.
     */
    public static String timeToTime(String pubilcTime, String format, String targetFormat){
        String timestamp = getTimestamp(pubilcTime, format);
        return timestampToTime(timestamp, targetFormat);
    }

    /**
     * 时间戳转换时间
     * @param timestamp
     * @param format
     * @return
     */
    public static String timestampToTime(String timestamp, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        // The input is in seconds, so "90" becomes 90000 ms.
        long timeMillis = Long.valueOf(timestamp)*1000;
        return sdf.format(new Date(timeMillis));
    }

    /**
     * 时间戳转换时间2
     * @param timestamp
     * @param format
     * @return
     */
    public static String timestampToTime2(String timestamp, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        // Unlike timestampToTime, the input is already in milliseconds and is not scaled.
        long timeMillis = Long.valueOf(timestamp);
        return sdf.format(new Date(timeMillis));
    }
}
