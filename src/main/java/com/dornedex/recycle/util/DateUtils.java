/*
 * Formats the date a given number of days from now as yyyy-MM-dd. getToday, getTomorrow and
 * getDayAfterTomorrow use offsets 0, 1 and 2, and AreaData calls getDay directly.
 */
package com.dornedex.recycle.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约日期：今天、明天、后天(yyyy-MM-dd)
 */
public class DateUtils {

    static String getDay(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year, so offset 1 on Dec 31 gives Jan 1 of the next
        // year.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    public static String getToday() {
        return getDay(0);
    }

    public static String getTomorrow() {
        return getDay(1);
    }

    public static String getDayAfterTomorrow() {
        return getDay(2);
    }
}
