/*
 * Formats second counts as clock strings and turns date strings into relative labels. Durations
 * come out as mm:ss or hh:mm:ss. Negative input gives "00:00", and formatDuration caps at
 * "99:59:59". Parsed dates under 72 hours old, or in the future, become "今天", "昨天" or "明天" plus
 * HH:mm when their calendar day qualifies. Other dates use the caller's pattern.
 */
package com.l99.bedutils.text;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间 格式化工具集
 */

public class TimeUtils {

    /**
     * format int xx:xx:xx
     */
    public static String formatDuration(int duration) {
        // Zero also returns here, so the result is never "00:00:00".
        if (duration <= 0) {
            return "00:00";
        }

        // Under an hour, for example 125 gives 2 minutes and 5 seconds, which is "02:05".
        int minutes = duration / 60;
        if (minutes < 60) {
            int seconds = duration % 60;
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        } else {
            int hour = minutes / 60;
            // Values past 99 hours clamp. 360000 seconds is 100 hours, which gives "99:59:59".
            if (hour > 99) return "99:59:59";
            minutes = minutes % 60;
            // 3725 gives hour 1, minutes 62%60=2 and second 3725-3600-120=5, which is "01:02:05".
            int second = duration - hour * 3600 - minutes * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(minutes) + ":"
                    + padTwoDigits(second);
        }
    }

    /**
     * 补足2为数
     */
    public static String padTwoDigits(int value) {
        // Only 0 to 9 are padded. Negatives and values of 10 or more come back as plain Integer
        // text.
        if (value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        }
        return "" + value;
    }

    public static String format(String dateText, String format) {
        return formatParsedDate(dateText, format);
    }

    public static String formatParsedDate(String dateText, String format) {
        // 解析时间字符串
        SimpleDateFormat sdFormat = new SimpleDateFormat("E MMM dd HH:mm:ss ZZZZ yyyy", Locale.US);
        sdFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Stays empty when parsing or formatting throws, because the exception is swallowed.
        String res = "";
        try {
            res = formatRelativeDate(format, sdFormat.parse(dateText));
        } catch (Exception e) {
        }
        return res;
    }

    public static String formatRelativeDate(final String format, final Date targetDate) {
        long current = System.currentTimeMillis();
        // 当前时间
        Date now = new Date(current);
        // The difference is negative for a future date, so every future date also takes this
        // branch.
        if ((current - targetDate.getTime()) < 72 * 3600 * 1000) {
            // Calendar uses the device's default zone, so day boundaries follow the device clock.
            Calendar c = Calendar.getInstance();
            c.setTime(targetDate);
            int targetDay = c.get(Calendar.DAY_OF_YEAR);
            int targetYear = c.get(Calendar.YEAR);
            int targetYearDays = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            c.setTime(now);
            int nowDay = c.get(Calendar.DAY_OF_YEAR);
            int nowYear = c.get(Calendar.YEAR);
            // Across New Year, the old year's length is added. Target day 365 of a 365-day year
            // with now on day 1 gives 366-365=1, which is "昨天".
            if (nowYear == targetYear + 1) {
                nowDay += targetYearDays;
            } else if (targetYear == nowYear + 1) {
                // c now holds the current date, so the current year's length is added to the
                // next-year target.
                targetDay += c.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            switch (nowDay - targetDay) { // 时间差的天数的偏差
                case 0: // 当天
                    return "今天 " + new SimpleDateFormat("HH:mm", Locale.US).format(targetDate);
                case 1:
                    return "昨天 " + new SimpleDateFormat("HH:mm", Locale.US).format(targetDate);
                case -1:
                    return "明天 " + new SimpleDateFormat("HH:mm", Locale.US).format(targetDate);
                // Differences of two or more days fall through to the caller's pattern.
                default:
                    break;
            }

        }
        return new SimpleDateFormat(format, Locale.US).format(targetDate);
    }

    /**
     * 返回时间的分和秒
     * - format mm:ss
     */
    public static String formatMinutesSeconds(int duration) {
        if (duration < 0) {
            return "00:00";
        }

        // Minutes are not capped: 6000 seconds gives 100/10=10 and 100%10=0, which is "100:00".
        int minutes = duration / 60;
        int seconds = duration % 60;
        return "" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10;
    }

    /**
     * 时间格式化(超过1小时格式hh:mm:ss,否则格式mm:ss)
     */
    public static String formatShortDuration(int duration) {

        // Exactly 3600 does not go this way; it formats as "60:00".
        if (duration > 3600) {
            return formatDuration(duration);
        }
        if (duration < 0) {
            return "00:00";
        }

        int minutes = duration / 60;
        int seconds = duration % 60;
        // Zero-pads through digit arithmetic; for example, 65 gives "01:05".
        return "" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10;
    }

}
