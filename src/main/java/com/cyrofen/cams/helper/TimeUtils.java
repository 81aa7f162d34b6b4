/*
 * Formats millisecond timestamps as relative phrases or as dates, using the default time zone.
 */
package com.cyrofen.cams.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 友好时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期（pattern 为空时 yyyy-MM-dd）
     */
    public static String showFriendlyTime(long now, long time, String pattern) {
        // Example: a difference of 5,400,000 ms (90 minutes) falls in the hour branch, and integer
        // division gives 1 hour ago; any difference under a minute, even a negative one, counts as
        // just now.
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            // Thirty days is the cutoff, so 29 days still shows as days.
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern).format(new Date(time));
    }

    public static String formatLong(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
