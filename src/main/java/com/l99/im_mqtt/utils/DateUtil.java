/*
 * Converts between strings, Calendar, Date and millisecond timestamps for chat display, and
 * formats durations and file sizes. The parse and format overloads funnel into str2Date and
 * date2Str, which map null or empty input to null and an empty pattern to yyyy-MM-dd HH:mm:ss.
 * getMillon and getDay reuse the three shared formatter fields, while the other methods build a
 * new SimpleDateFormat on each call.
 */
package com.l99.im_mqtt.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Shared formatters reused on every call to getMillon and getDay.
     */
    private static SimpleDateFormat dateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");//时间2014-10-24
    private static SimpleDateFormat dateFormatMDHM = new SimpleDateFormat("MM-dd HH:mm");//03-19 17:32
    private static SimpleDateFormat dateFormatHM = new SimpleDateFormat("HH:mm");
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date str2Date(String strDate) {
        return str2Date(strDate, null);
    }

    public static Date strDay2Date(String strDate) {
        return str2Date(strDate, "yyyy-MM-dd");
    }

    /**
     * Parse failures of any kind are printed and turned into null, so callers get null for both
     * missing and malformed input.
     */
    public static Date str2Date(String strDate, String pattern) {
        if (strDate == null || strDate.length() == 0) {
            return null;
        } else {
            if (pattern == null || pattern.length() == 0) {
                pattern = FORMAT;
            }
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(strDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Calendar str2Calendar(String strDate) {
        return str2Calendar(strDate, null);
    }

    /**
     * Returns null whenever str2Date does; otherwise it returns a Calendar in the default time
     * zone set to the parsed instant.
     */
    public static Calendar str2Calendar(String strDate, String pattern) {
        Date date = str2Date(strDate, pattern);
        if (date == null) {
            return null;
        } else {
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            return ca;
        }
    }


    public static String date2Str(Calendar ca) {
        return date2Str(ca, null);
    }

    public static String date2Str(Calendar ca, String pattern) {
        if (ca == null) {
            return null;
        } else {
            return date2Str(ca.getTime(), pattern);
        }
    }

    public static String date2Str(Date date) {
        return date2Str(date, null);
    }

    public static String date2Str(Date date, String pattern) {
        if (date == null) {
            return null;
        } else {
            if (pattern == null || pattern.length() == 0) {
                pattern = FORMAT;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }


    public static String getCurDateStr() {
        Calendar ca = Calendar.getInstance();
        Date date = new Date();
        ca.setTime(date);
        // Fields are joined without zero padding, and MONTH is zero-based, hence the +1: month 0
        // prints as 1, and minute 7 prints as 7, not 07.
        return ca.get(Calendar.YEAR) + "-" + (ca.get(Calendar.MONTH) + 1)
                + "-" + ca.get(Calendar.DATE) + "-" + ca.get(Calendar.HOUR_OF_DAY)
                + ":" + ca.get(Calendar.MINUTE) + ":" + ca.get(Calendar.SECOND);
    }

    /**
     * 获取现在时间
     *
     * @return 返回字符串, 默认格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurDateStr(String pattern) {
        Calendar ca = Calendar.getInstance();
        return date2Str(ca, pattern);
    }

    /**
     * 根据time的值判斷消息时间差
     * 如果是今天  返回    今天   time
     * 如果是昨天  返回    昨天    time
     * 如果是昨天以前 返回 MM-dd     time
     *
     * @return String
     */
    public static String getMillon(long time) {
        // Zero and negative times skip the day checks and always use the MM-dd HH:mm form.
        // Yesterday is found by shifting time forward 86400000 ms, one day, and comparing that day
        // with today's yyyy-MM-dd string.
        if (time > 0) {
            if (dateFormatYMD.format(time).equals(dateFormatYMD.format(new Date()))) {
                return "今天  " + dateFormatHM.format(time);
            } else if (dateFormatYMD.format(time + 86400000L).equals(dateFormatYMD.format(new Date()))) {
                return "昨天  " + dateFormatHM.format(time);
            }
        }
        return dateFormatMDHM.format(time);
    }

    public static String getDay(long time) {
        return dateFormatYMD.format(time);
    }

    public static String getSMillon(long time) {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        return bartDateFormat.format(time);
    }


    /**
     * 消息时间间隔大于1分钟这显示时间
     *
     * @param time 时间戳
     * @return 两条消息的时间间隔是否小于1分钟
     */
    public static boolean isCloseEnough(long time, long time0) {
        // The order of the two timestamps does not matter. The absolute difference must be under
        // 60000 ms, so messages exactly one minute apart do not count as close.
        long interval = time - time0;
        if (interval < 0) {
            interval = -interval;
        }
        return interval < 60 * 1000;
    }


    /**
     * 语音录制时间显示
     */

    public static String toTime(int time) {

        // Input is milliseconds, cut down to whole seconds. 3725000 gives 3725 s and minute 62, so
        // hour 1, minute 2, second 5 and "01:02:05", while 65000 gives "01:05".
        time /= 1000;
        int minute = time / 60;
        int hour = 0;
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }
        int second = time % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 文件大小换算
     */
    public static String getDataSize(long size) {
        // Thresholds are 1024, 1024² and 1024³. 1536 gives 1.5 and "1.50KB", since the pattern
        // forces two decimals. Negative sizes are below 1024 and take the bytes branch.
        DecimalFormat df = new DecimalFormat("###.00");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1048576) {
            return df.format(size / 1024f) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1024f / 1024f) + "MB";
        } else if (size >= 0) {
            return df.format(size / 1024f / 1024f / 1024f) + "GB";
        }

        return "error";
    }

    /**
     * 获取联系人最后联系的日期
     */
    public static Date getLastContactDate(long time) {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting and then parsing drops the milliseconds, so the returned Date is the
        // timestamp cut to whole seconds in the default time zone.
        String dateString = bartDateFormat.format(time);
        try {
            return bartDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
