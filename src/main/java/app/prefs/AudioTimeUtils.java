/*
 * Static helpers that turn the current clock or a millisecond value into display strings and back,
 * mostly through a new SimpleDateFormat per call in the default locale. The no-argument getters
 * route through formatCurrentTime with one of the pattern fields, and formatCurrentTime reads the
 * clock through nowMillis. The relative formatters take a date string or a timestamp string and
 * parse it. They compare its calendar fields with the current Calendar to pick a Chinese label
 * such as 今天 or 昨天, or fall back to a full date pattern. Parse failures are caught, and the method
 * returns the input, an empty string, -1 or today's weekday instead of throwing.
 */
package app.prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类合集
 */

public class AudioTimeUtils {
    /**
     * Patterns shared by the no-argument getters below; nothing in this class reassigns them, so
     * each getter always yields the same layout.
     */
    private static String dotDateTimePattern = "yyyy.MM.dd HH:mm:ss";
    private static String dashDateTimePattern = "yyyy-MM-dd HH:mm:ss";
    private static String slashDatePattern = "yyyy/MM/dd";
    private static String compactTimestampPattern = "yyyyMMddHHmmssSSS";

    public static String formatCurrentTime(String pattern) {
        // A new formatter per call means no SimpleDateFormat, which holds mutable parse state, is
        // shared between threads; the long is boxed because format(Object) takes a Number as epoch
        // milliseconds.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(Long.valueOf(nowMillis()));
    }

    public static String getNowDateTime() {
        return formatCurrentTime(dashDateTimePattern);
    }

    /**
     * Same layout as getNowDateTime, but for a given epoch millisecond value instead of the
     * current time.
     */
    public static String formatDateTime(long j) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(j));
    }

    public static String formatDate(long j, String pattern) {
        // No Locale is passed here, so the caller's pattern is applied with the default format
        // locale.
        return new SimpleDateFormat(pattern).format(new Date(j));
    }

    public static long diffMillis(long j, long j2) {
        // Positive when j is later than j2; isMoreThanWeek depends on this sign.
        return j - j2;
    }

    public static long nowMillis() {
        try {
            return System.currentTimeMillis();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Seventeen digits from year down to milliseconds with no separators, so values of the same
     * length sort in time order as plain strings.
     */
    public static String getCompactTimestamp() {
        return formatCurrentTime(compactTimestampPattern);
    }

    /** Today's date as yyyy/MM/dd. */
    public static String getCurrentDate() {
        return formatCurrentTime(slashDatePattern);
    }

    public static String getDotDateTime() {
        return formatCurrentTime(dotDateTimePattern);
    }

    /**
     * 将时间转换成XX:YY格式
     *
     * @param time 时间ms
     */
    public static String formatDuration(int time) {
        String string = "";
        // Integer division drops the sub-second part first: 125999 ms becomes 125 s, then 2
        // minutes and 5 seconds, giving "02:05".
        time /= 1000;
        // Minutes are not carried into hours, so 3600000 ms gives "60:00".
        int minute = time / 60;
        int second = time % 60;
        // Values below 10 get one leading zero and larger values print as they are, so the minutes
        // part can grow past two digits.
        string += minute >= 10 ? minute : "0" + minute;
        string += ":";
        string += second >= 10 ? second : "0" + second;
        return string;
    }

    public static long daysAgoMillis(int i) {
        Calendar instance = Calendar.getInstance();
        // add() rolls back into earlier months and years and keeps the
        // current time of day. A negative i moves forward instead.
        instance.add(Calendar.DAY_OF_YEAR, -i);
        return instance.getTimeInMillis();
    }

    public static String formatDayLabel(String str) {
        try {
            // Both parses read from the start of str and ignore trailing text, so a "yyyy-MM-dd
            // HH:mm:ss" input works; text without at least hours and minutes fails here and is
            // returned unchanged.
            Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(str);
            Date parse1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str);
            Calendar now = Calendar.getInstance();
            int i = now.get(Calendar.DAY_OF_YEAR);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse1);
            // Day-of-year values repeat each year, so the year is compared too; any other day,
            // past or future, prints as month and day.
            if (i - instance.get(Calendar.DAY_OF_YEAR) != 0 || now.get(Calendar.YEAR) != instance.get(Calendar.YEAR)) {
                return new SimpleDateFormat("M月d日", Locale.getDefault()).format(parse);
            }
            return "今天";
        } catch (ParseException e) {
            e.printStackTrace();
            return str;
        }
    }

    public static boolean isMoreThanWeek(long j, long j2) {
        Boolean result = false;
        // Threshold is 25200 * 24 * 1000 = 604800000, a week in milliseconds, compared against the
        // raw millisecond difference j - j2. An equal difference counts as not more.
        return diffMillis(j, j2) > (25200L * 24 * 1000) ? true : result;
    }

    public static String formatTimeAgo(String str, String pattern) {
        // Null or empty input returns an empty string before any parsing.
        if (str == null || "".equals(str)) {
            return "";
        }
        try {
            // The string is forced to 13 characters, so a 10-digit seconds value gains three zeros
            // and becomes milliseconds; non-digit text throws and the catch below returns an empty
            // string.
            long parseLong = Long.parseLong(padToMillisLength(str));
            // A timestamp in the future gives a negative difference and also returns 刚刚.
            if (System.currentTimeMillis() - parseLong < 60000) {
                return "刚刚";
            }
            if (System.currentTimeMillis() - parseLong < 1800000L) {
                // Whole minutes, truncated: a value 150000 ms old prints 2分钟前.
                return ((System.currentTimeMillis() - parseLong) / 1000 / 60) + "分钟前";
            }
            Calendar instance = Calendar.getInstance();
            Calendar instance2 = Calendar.getInstance();
            instance2.setTimeInMillis(parseLong);
            if (instance2.get(Calendar.YEAR) == instance.get(Calendar.YEAR) && instance2.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && instance2.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH)) {
                return new SimpleDateFormat("今天 HH:mm", Locale.getDefault()).format(instance2.getTime());
            } else if (instance2.get(Calendar.YEAR) == instance.get(Calendar.YEAR) && instance2.get(Calendar.MONTH) == instance.get(Calendar.MONTH) && instance2.get(Calendar.DAY_OF_MONTH) == instance.get(Calendar.DAY_OF_MONTH) - 1) {
                return new SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(instance2.getTime());
            } else if (instance2.get(Calendar.YEAR) == instance.get(Calendar.YEAR)) {
                // A null or empty pattern selects the built-in layout, which leaves out the year
                // only because it matches the current one.
                return (pattern == null || pattern.equalsIgnoreCase("") ?
                        new SimpleDateFormat("M月d日 HH:mm:ss", Locale.getDefault()) :
                        new SimpleDateFormat(pattern, Locale.getDefault()))
                        .format(instance2.getTime());
            } else {
                return (pattern == null || pattern.equalsIgnoreCase("") ?
                        new SimpleDateFormat("yyyy年M月d日 HH:mm:ss", Locale.getDefault()) :
                        new SimpleDateFormat(pattern, Locale.getDefault()))
                        .format(instance2.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String currentTimestampString() {
        try {
            // Epoch milliseconds as decimal text; padToMillisLength leaves such a 13-digit value
            // unchanged.
            return "" + System.currentTimeMillis();
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatRelativeDateTime(String str) {
        try {
            Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(str);
            // The date-only parse puts instance at midnight of the target day, matching today
            // below.
            Date parse2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str);
            Calendar today = Calendar.getInstance();
            // Today is cut back to midnight so the difference counts whole days; Math.round
            // absorbs a 23- or 25-hour day across a daylight-saving change.
            today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            today.set(Calendar.MILLISECOND, 0);
            Calendar instance = Calendar.getInstance();
            instance.setTime(parse2);
            // The value is today minus the target day in whole calendar days, so a target one day
            // after today gives -1 and shows 明天.
            switch ((int) Math.round((today.getTimeInMillis() - instance.getTimeInMillis()) / 86400000.0)) {
                case -1:
                    return "明天" + new SimpleDateFormat(" HH:mm", Locale.getDefault()).format(parse);
                case 0:
                    return "今天" + new SimpleDateFormat(" HH:mm", Locale.getDefault()).format(parse);
                case 1:
                    return "昨天" + new SimpleDateFormat(" HH:mm", Locale.getDefault()).format(parse);
                // Any other distance, two or more days either way, shows month, day and time.
                default:
                    return new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault()).format(parse);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * 获取week为0 至 6作为数组下标 将来获取中文名称时使用
     * @param str yyyy-MM-dd HH:mm:ss 日期
     */
    public static int getWeekIndex(String str) {
        // Calendar's DAY_OF_WEEK is always 1 to 7, so one of the checks below always overwrites
        // this 0.
        int content = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar instance = Calendar.getInstance();
        try {
            // After a parse failure the Calendar still holds the current time, so the result is
            // today's index.
            instance.setTime(simpleDateFormat.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 获取week为0 至 6 将来使用
        if (instance.get(Calendar.DAY_OF_WEEK) == 1) {
            content = 6;
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 2) {
            content = 0;
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 3) {
            content = 1;
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 4) {
            content = 2;
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 5) {
            content = 3;
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 6) {
            content = 4;
        }
        if (instance.get(Calendar.DAY_OF_WEEK) == 7) {
            content = 5;
        }

        return content;
    }

    /**
     * @description 对时间戳进行补齐, 或截取
     */
    public static String padToMillisLength(String str) {
        if (str == null || "".equals(str)) {
            return "";
        }
        // Fourteen zeros are appended so that any non-empty input reaches 13 characters before the
        // cut; longer input keeps only its first 13 characters.
        return new StringBuffer(str + "00000000000000")
                .substring(0, 13);
    }

    public static long currentMillisLogged() {
        try {
            // Same result as nowMillis, but the caught exception is printed.
            return System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long parseDateTimeMillis(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(dashDateTimePattern, Locale.getDefault());
        try {
            // Returns -1 when the text does not match yyyy-MM-dd HH:mm:ss from its start.
            return sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String getDashDate() {
        // Uses the slash pattern, so it returns the same yyyy/MM/dd text as getCurrentDate.
        return formatCurrentTime(slashDatePattern);
    }
}
