/*
 * Static helpers that turn durations, Unix timestamps and the current clock into display strings,
 * and parse a date string back into a seconds timestamp. Each formatting call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls; the static fields only hold
 * pattern strings. Several methods read the clock through currentMillis or currentMillisOrZero,
 * and the two Shanghai methods fix the output zone whatever the device default is.
 */
package com.fenvero.common.text;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间相关的工具
 */

public class DateUtils {
    private static String DATE_PATTERN_SLASH = "yyyy/MM/dd";

    /**
     * 得到时间戳
     */
    private static String MILLIS_PATTERN = "yyyyMMddHHmmssSSS";
    private static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 将时间戳装换成时间格式字符串
     *
     * @param milliSeconds 毫秒时间戳
     * @return 时时间字符串(00:00)
     */
    public static String formatElapsedMinutes(long milliSeconds) {
        // The remainder keeps milliseconds, padded to five digits so its first two characters are
        // the whole seconds: 125000 gives minute 2 and remainder 5000, padded to 05000, result
        // 02:05; a remainder of 500 pads to 00500 and shows 00.
        long minute = milliSeconds / 60000;
        String minuteStr = minute + "";
        long second = milliSeconds % 60000;
        String secondStr = second + "";
        if (minuteStr.length() < 2) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = minute + "";
        }
        if (secondStr.length() == 4) {
            secondStr = "0" + second;
        } else if (secondStr.length() == 3) {
            secondStr = "00" + second;
        } else if (secondStr.length() == 2) {
            secondStr = "000" + second;
        } else if (secondStr.length() == 1) {
            secondStr = "0000" + second;
        }
        return minuteStr + ":" + secondStr.trim().substring(0, 2);
    }

    /**
     * 将时间戳装换成时间格式字符串
     *
     * @param elapsedSeconds 毫秒时间戳
     * @return 时时间字符串(00:00)
     */
    public static String formatElapsedSeconds(int elapsedSeconds) {
        // The argument is treated as milliseconds: 75000 gives minute 1 and second 15, formatted
        // as 01:15; minutes are not capped at 60.
        int elapsedMinute = elapsedSeconds / 1000 / 60;
        int secondVal = (elapsedSeconds / 1000) % 60;

        String seconds;
        if (elapsedMinute < 10) {
            seconds = "" + "0" + elapsedMinute + ":";
        } else {
            seconds = "" + elapsedMinute + ":";
        }

        String mSeconds;
        if (secondVal < 10) {
            mSeconds = seconds + "0" + secondVal;
        } else {
            mSeconds = seconds + secondVal;
        }

        return mSeconds;
    }

    /**
     * @param year  （yyyy）2014
     * @param month （从0开始，最大11）--->实际7月需要设置为6
     * @param date 设置几号
     * @return 返回xxxx-xx-xx
     */
    public static String formatYmd(int year, int month, int date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Month is zero-based as in Calendar, so (2014, 6, 1) formats as 2014-07-01; the calendar
        // is lenient, so out-of-range values roll over instead of failing.
        GregorianCalendar gc = new GregorianCalendar(year, month, date);
        Date trialTime = gc.getTime();
        return sdf.format(trialTime);
    }

    /**
     * 得到现在时间
     *
     * @return 毫秒时间戳，出错时为0
     */
    public static long currentMillisOrZero() {
        long value = 0L;
        try {
            value = System.currentTimeMillis();
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * 得到现在时间yyyyMMddHHmmssSSS
     *
     * @return 字符串
     */
    public static String nowMillisString() {
        return formatNowPattern(MILLIS_PATTERN);
    }

    /**
     * 返回上海时区的时间，格式为传入的模式
     *
     * @return 2016-04-12 14:00:00
     */
    public static String formatInShanghai(String MILLIS_PATTERN) {
        TimeZone tzShanghai = TimeZone.getTimeZone("Asia/Shanghai");
        Date now = new Date(currentMillis());
        // The pattern comes from the parameter, which shadows the class field of the same name;
        // setting the zone makes the output Shanghai time regardless of the device default.
        SimpleDateFormat format = new SimpleDateFormat(MILLIS_PATTERN, Locale.getDefault());
        format.setTimeZone(tzShanghai);
        String timeString = format.format(now);
        return timeString;
    }

    /**
     * 得到啊现在时间戳  System.currentTimeMillis() + ""
     *
     * @return 字符串
     */
    public static String currentMillisString() {
        return System.currentTimeMillis() + "";
    }

    /**
     * 时间转时间戳
     * @param time 时间 yyy-MM-dd HH:mm:ss
     * @param pattern 时间的格式
     * @return 秒级时间戳，解析失败时为null
     */
    public static String dateToTimestamp(String time, String pattern){
        String timeStamp = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {

            Date date = simpleDateFormat.parse(time);
            String timeStr = String.valueOf(date.getTime());
            // Dropping the last three digits of the millisecond string turns it into seconds, e.g.
            // 1460440800000 becomes 1460440800; the parse uses the device time zone, and a
            // ParseException leaves the result null.
            timeStamp = timeStr.substring(0, timeStr.length() - 3);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;

    }

    /**
     * 将秒数转为分钟秒数
     *
     * @param sec 秒数
     * @return x分x秒
     */
    public static String formatSecondsChinese(int sec) {
        // Below a minute only seconds are shown; 125 becomes 2分5秒, with minutes left uncapped.
        if (sec < 60) {
            return sec + "秒";
        } else {
            int m = (sec / 60);
            int s = (sec % 60);
            return m + "分" + s + "秒";
        }
    }

    /**
     * 将现在转时间 按照格式化模式 format
     * @param format 格式化模式
     * @return 格式化后的时间
     */
    public static String formatNowPattern(String format) {
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the Long from
        // currentMillisOrZero is formatted directly.
        return new SimpleDateFormat(format, Locale.getDefault()).format(currentMillisOrZero());
    }

    /**
     * 时间戳转时间转时间
     * @param time 为秒级时间戳 10
     * @param pattern yyyy-MM-dd HH:mm:ss
     * @return 格式化后的时间，time为空时返回空串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatUnixTimestamp(String time,String pattern) {
        if(TextUtils.isEmpty(time)){
            return "";
        }
        if(TextUtils.isEmpty(pattern)){
            pattern = DATETIME_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The string must be decimal seconds, or Long.valueOf throws NumberFormatException;
        // multiplying by 1000 gives the milliseconds Date expects.
        long unixTimestamp = Long.valueOf(time);
        Date date = new Date(unixTimestamp * 1000L);
        return  sdf.format(date);
    }

    /**
     * 获取现在时间
     *
     * @return 返回 yyyy-MM-dd HH:mm:ss 格式的字串
     */
    public static String nowDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" , Locale.getDefault());
        return dateFormat.format(new Date());
    }


    /**
     * 返回10位的时间戳
     */
    public static int currentUnixSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 得到现在时间戳 System.currentTimeMillis()
     *
     * @return 毫秒时间戳，出错时为0
     */
    public static long currentMillisChecked() {
        long value = 0L;
        try {
            value = System.currentTimeMillis();
        } catch (Exception ex) {
            value = 0L;
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * 得到现在时间
     *
     * @return 字符串
     */
    public static String formatNow(String format) {

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }


    /**
     * 10以下的数字补0，拼成两位的字符串
     * @param number 数字
     * @return 两位字符串
     */
    public static String padTwoDigits(int number) {
        // Only 0 to 9 get a leading zero; 7 gives 07, while 12 and -3 come back unchanged.
        if (number >= 0 && number < 10) {
            return "0" + Integer.toString(number);
        } else {
            return "" + number;
        }
    }

    /**
     * 得到现在时间 毫秒
     * @return 毫秒时间戳
     */
    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 将秒数格式化为时钟字符串
     * @param duration 秒
     * @return 格式 00:00
     */
    public static String formatClockDuration(int duration) {
        String clock = "00:00";
        if(duration <= 0){
            clock = "00:00";
        }
        else {
            // Under an hour the result is mm:ss, e.g. 125 gives 02:05; from 3600 up it is
            // hh:mm:ss, e.g. 3725 gives minute 62, hour 1, then minute 2 and second 5, so
            // 01:02:05.
            int minute = duration / 60;
            if(minute < 60) {
                clock = padTwoDigits(minute) + ":" + padTwoDigits(duration - minute*60);
            }
            else {
                //大于一小时
                int hour = minute / 60;
                // From 100 hours (360000 seconds) on, the text is pinned to 99:59:59 so the hour
                // field stays at two digits.
                if(hour > 99){
                    clock = "99:59:59";
                }
                else {
                    minute = minute % 60;
                    int second = duration - hour * 3600 - minute * 60;
                    clock = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
                }
            }

        }
        return clock;
    }


    /**
     * 获取今天日期，斜杠分隔，年月日
     *
     * @return 字符串yyyy/mm/dd
     */
    public static String formatTodaySlash() {
        return formatNowPattern(DATE_PATTERN_SLASH);
    }

    /**
     * 带上午下午的 上海时间返回
     * 格式和后面传的兼容
     *
     * @param MILLIS_PATTERN 时间格式
     * @return 2016-04-12 14:00:00
     */
    public static String formatWithAmPm(String MILLIS_PATTERN) {
        TimeZone tzShanghai = TimeZone.getTimeZone("Asia/Shanghai");
        Date now = new Date(currentMillis());
        SimpleDateFormat format = new SimpleDateFormat(MILLIS_PATTERN, Locale.getDefault());
        format.setTimeZone(tzShanghai);
        // A new calendar starts at the current time; with the Shanghai zone set, its AM_PM field
        // picks the 上午 (AM) or 下午 (PM) prefix put before the formatted text.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeZone(tzShanghai);
        String timeString = format.format(now);
        int type_am = gc.get(GregorianCalendar.AM_PM);
        if (type_am == GregorianCalendar.AM) {
            timeString = "上午" + timeString;
        } else {
            timeString = "下午" + timeString;
        }
        return timeString;
    }
}
