/*
 * Turns a millisecond timestamp or a yyyy-MM-dd HH:mm:ss string into relative Chinese text based
 * on elapsed time, and shows the plain date once a week has passed.
 */
package com.dornedex.recycle.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 新闻时间显示：刚刚、几分钟前、几小时前、几天前，更早的显示日期
 */
public class TimeFormatter {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * time 为毫秒数或 yyyy-MM-dd HH:mm:ss，无法解析时原样返回
     */
    public static String format(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long millis;
        try {
            // Numeric text is taken as epoch milliseconds; anything else goes to the date parser.
            millis = Long.parseLong(time);
        } catch (NumberFormatException e) {
            try {
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
            } catch (ParseException e1) {
                return time;
            }
        }
        // Integer division truncates: 90 s gives 1分钟前, 119 minutes gives 1小时前 and 6.9 days gives
        // 6天前. A future time gives a negative diff and so 刚刚.
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
