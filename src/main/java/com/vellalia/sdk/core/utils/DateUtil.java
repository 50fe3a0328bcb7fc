/*
 * Reads the device clock in the default time zone: one method tests a window within the day, and
 * the others format today's date.
 */
package com.vellalia.sdk.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当前时间是否在 [from, to) 之内（同一天内，本地时区）
     */
    public static boolean atTheCurrentTime(int fromHour, int fromMinute, int toHour, int toMinute) {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, e.g. 21:30 gives 1290; a window with to <= from, such as 22:00
        // to 02:00, never matches.
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = fromHour * 60 + fromMinute;
        int to = toHour * 60 + toMinute;
        return current >= from && current < to;
    }

    //yyyy-MM-dd
    public static String getTimeForYMD() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    //yyyy-MM
    public static String getTimeForYM() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }
}
