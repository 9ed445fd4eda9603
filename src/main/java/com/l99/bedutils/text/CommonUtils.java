/*
 * Static helpers for an Android app: text cleanup and regex searches, showing and hiding the soft
 * keyboard, pixel and color lookups through the app instance, date strings, and tap debouncing.
 * hideKeyboard works only after setWindowToken or hideKeyboardWithToken has stored a non-null
 * token in the shared static field. Each isRepeatTap method keeps its own static timestamp, so all
 * callers of one method share its window.
 */
package com.l99.bedutils.text;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.l99.DoveboxApp;
import com.l99.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtils {

    public static String removePunctuation(String input) throws PatternSyntaxException {
        // Matches single ASCII and full-width punctuation characters, removes them all and trims,
        // so "a, b！" becomes "a b". Hyphen, underscore, double quote and backslash are not in the
        // class, so they stay.
        Pattern p = Pattern
                .compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");// 清除掉特殊字符
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    /**
     * Holds the last non-null token passed in and is never cleared. hideKeyboard reads it.
     */
    private static IBinder windowToken;

    public static void setWindowToken(IBinder windowToken) {
        if (windowToken != null) {
            CommonUtils.windowToken = windowToken;
        }
    }
    // 关闭键盘
    public static void hideKeyboard() {
        DoveboxApp doveboxApp = DoveboxApp.getInstance();
        if (doveboxApp != null && windowToken != null) {
            InputMethodManager imm = doveboxApp.getInputMethodManager();
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * A non-null token replaces the stored one and is used. A null token keeps the stored one.
     */
    public static void hideKeyboardWithToken(IBinder token) {
        if (token != null) {
            windowToken = token;
        }
        hideKeyboard();
    }

    public static void showKeyboard(final View view) {
        final DoveboxApp doveboxApp = DoveboxApp.getInstance();
        if (doveboxApp == null || view == null)
            return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The soft input is requested 200 ms after focus, on the Timer's own thread. Cancelling
        // inside the task ends the timer after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                doveboxApp.getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    public static void back(Activity activity) {
        activity.finish();
        // Runs after finish so the closing screen uses the slide-in-from-left, slide-out-to-right
        // pair.
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    public static int getColorById(int resId) {
        return DoveboxApp.getInstance().getResources().getColor(resId);
    }

    /**
     * Returns true when less than 500 ms has passed since the last accepted call. A rejected call
     * leaves the timestamp alone, so calls at 0, 300 and 600 ms give false, true, false. The first
     * call's gap is measured from 0, so it is accepted, and a zero or negative gap is accepted
     * too.
     */
    public static boolean isRepeatTapOne() {
        long lastTime = lastTimeOne;
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastTime;

        if (0 < timeSpan && timeSpan < 500) {
            return true;
        } else {
            lastTimeOne = currentTime;
            return false;
        }
    }

    private static long lastTimeTwo = 0;

    /**
     * Same rule as isRepeatTapOne with its own timestamp. Three also uses 500 ms, Four and Five
     * use 800 ms, and Six uses 1000 ms.
     */
    public static boolean isRepeatTapTwo() {
        long lastTime = lastTimeTwo;
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastTime;

        if (0 < timeSpan && timeSpan < 500) {
            return true;
        } else {
            lastTimeTwo = currentTime;
            return false;
        }
    }

    private static long lastTimeThree = 0;

    public static boolean isRepeatTapThree() {
        long lastTime = lastTimeThree;
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastTime;

        if (0 < timeSpan && timeSpan < 500) {
            return true;
        } else {
            lastTimeThree = currentTime;
            return false;
        }
    }

    private static long lastTimeOne = 0;

    private static long lastTimeFour = 0;

    public static boolean isRepeatTapFour() {
        long lastTime = lastTimeFour;
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastTime;

        if (0 < timeSpan && timeSpan < 800) {
            return true;
        } else {
            lastTimeFour = currentTime;
            return false;
        }
    }

    private static long lastTimeFive = 0;

    public static boolean isRepeatTapFive() {
        long lastTime = lastTimeFive;
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastTime;

        if (0 < timeSpan && timeSpan < 800) {
            return true;
        } else {
            lastTimeFive = currentTime;
            return false;
        }
    }

    private static long lastTimeSix = 0;

    public static boolean isRepeatTapSix() {
        long lastTime = lastTimeSix;
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastTime;

        if (0 < timeSpan && timeSpan < 1000) {
            return true;
        } else {
            lastTimeSix = currentTime;
            return false;
        }
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest integer: 10.3 dp at
        // density 2.0 is 20.6, giving 21.
        return (int) (dp * DoveboxApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    private static boolean flag = false;

    public static String getTimePlusFiveMinutes() {
        // 300000 ms is five minutes. HH:mm is 24-hour, so 23:58 yields 00:03.
        long lTime = System.currentTimeMillis() + 300000;
        return new SimpleDateFormat("HH:mm").format(new Date(lTime));
    }

    // today's date
    public static String getTodayDate() {
        long lTime = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(lTime));
    }

    // yesterday's date
    /** Pref key suffixes of the city-change count (per day, so it starts again each day). */
    public static String getCityCountKeySuffix() {
        return getTodayDate();
    }

    /**
     * Uses yesterday's date, while getCityCountKeySuffix uses today's, so both change at local
     * midnight.
     */
    public static String getCityKeySuffix() {
        return getYesterdayDate();
    }

    public static String getYesterdayDate() {
        // Subtracts a fixed 24 hours in milliseconds, not a calendar day, and formats the result
        // in the default time zone.
        long lTime = System.currentTimeMillis() - 86400000;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(lTime));
    }

    // 获取年龄
    public static String getAgeFromBirthday(String birthday) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        Date birthdayDate;
        try {
            birthdayDate = formatter.parse(birthday);
            // Takes whole days elapsed plus one and divides by 365 with integer division and no
            // leap-day adjustment: a 3650-day gap gives 3651 / 365 = 10.
            long days = (curDate.getTime() - birthdayDate.getTime()) / (60 * 60 * 24 * 1000) + 1;
            return new DecimalFormat("#").format((int) (days / 365));

        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text yields the fixed string 保密 instead of an age.
            return "保密";
        }
    }

    // 去除换行符
    public static String removeLineBreaks(String str) {
        // Each \n and \r is removed separately, so "a\r\nb" becomes "ab". Null gives an empty
        // string.
        return str != null ? Pattern.compile("\\n|\\r").matcher(str).replaceAll("") : "";
    }

    /**
     * 查找所有满足正则表达式的字串
     */
    public static List<String> findAllMatches(String input, String regex) {
        List<String> mList = new ArrayList<>();
        Matcher m;
        // Any exception, such as an invalid regex, is printed and the matches gathered so far are
        // returned, so a bad pattern yields an empty list.
        try {
            m = Pattern.compile(regex).matcher(input);

            while (m.find()) {
                mList.add(m.group());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 查找最后一个满足正则表达式的字串
     */
    public static String findLastMatch(String input, String regex) {
        Matcher m;
        String lastMatchStr = "";
        try {
            m = Pattern.compile(regex).matcher(input);

            // Each find overwrites the previous match, so "a1b22" with \d+ gives "22". No match or
            // an error leaves the empty string.
            while (m.find()) {
                lastMatchStr = m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastMatchStr;
    }
}
