/*
 * Static text helpers that share no state: regex matchers for second counts in brackets or
 * asterisks and for a bracketed key=value form, exact decimal division narrowed to float, three
 * formatters that turn a millisecond or second count into minutes and seconds, and a check of
 * whether an EditText's content can still scroll.
 */
package app.prefs;

import android.widget.EditText;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Group 1 captures the number, which may have a decimal part. For "[2.5秒]", group 1 is "2.5"
     * and group 2 is ".5". Call find or matches before reading the groups.
     */
    public static Matcher matchBracketSeconds(String entrys) {
        String num_rgx = "\\[(\\d+(\\.\\d+)?)秒\\]";
        Pattern p = Pattern.compile(num_rgx);
        return p.matcher(entrys);
    }

    public static Matcher matchBracketKeyValue(String entrys) {
        // The quantifier sits outside group 1, so group 1 keeps only the last CJK character before
        // the run of equals signs. Group 2 is one character from a-z, 0-9, '+' or '$', followed by
        // two to six characters of any kind.
        String num_rgx = "\\[([\\u4E00-\\u9FFF])+=+([[a-z0-9]+$].{2,6})\\]";
        Pattern p = Pattern.compile(num_rgx);
        return p.matcher(entrys);
    }

    public static Matcher matchStarSeconds(String entrys) {
        String num_rgx = "\\*(\\d+(\\.\\d+)?)秒\\*";
        Pattern p = Pattern.compile(num_rgx);
        return p.matcher(entrys);
    }

    /**
     * Rounds half up to scale decimal places before narrowing to float, so "1", "3", 2 gives 0.33.
     * A zero divisor throws ArithmeticException and a malformed string throws
     * NumberFormatException.
     */
    public static float divideToFloat(String a, String b, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal one = new BigDecimal(a);
        BigDecimal two = new BigDecimal(b);
        float result = one.divide(two, scale, BigDecimal.ROUND_HALF_UP).floatValue();
        return result;
    }

    /**
     * 毫秒转换为分钟、秒
     *
     * @param ms 毫秒
     */
    public static String formatMinutesSeconds(long ms) {

        String strMinute;
        String strMillisecond;
        String strSecond;
        long millisecond;
        long minute = ms / (60 * 1000); //分钟
        strMinute = "" + minute;
        millisecond = ms % (60 * 1000); //余数毫秒
        strMillisecond = millisecond + "";
        if (strMinute.length() < 2) {
            strMinute = "0" + strMinute;
        }
        // Left-pads the remainder to five digits so that its first two characters are the seconds.
        // For example, 65000 ms leaves 5000, which is padded to "05000" and gives "01:05".
        if (strMillisecond.length() == 4) {
            strMillisecond = "0" + strMillisecond;
        } else if (strMillisecond.length() == 3) {
            strMillisecond = "00" + strMillisecond;
        } else if (strMillisecond.length() == 2) {
            strMillisecond = "000" + strMillisecond;
        } else if (strMillisecond.length() == 1) {
            strMillisecond = "0000" + strMillisecond;
        }
        strSecond = strMillisecond.trim();
        strSecond = strSecond.substring(0, 2);
        return strMinute + ":" + strSecond;
    }

    /**
     * Compares the laid-out text height with the visible height inside the compound padding.
     * getLayout is only available once the view has been laid out.
     */
    public static boolean canScroll(EditText et) {
        int scrollY = et.getScrollY(); //滑动到当前位置
        int scrollrange = et.getLayout().getHeight(); //滑动区域high
        int scrollExtent = et.getHeight() - et.getCompoundPaddingTop() - et.getCompoundPaddingBottom(); //滑动区域显示high，除去padding区
        if (scrollrange - scrollExtent == 0) { //不可以滑动
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollrange - scrollExtent - 1); //可以滑动 scrollY > 0 说明不在顶部 scrollY 小于可滑动距离减1说明没有滑到底部
    }

    /**
     * 毫秒转换为分钟、秒
     *
     * @param howms 毫秒
     */
    public static String formatDuration(long howms) {
        // h holds the seconds within the minute and minutes never wrap. For example, 125000 ms
        // gives min 2 and h 5, so the result is "02:05".
        long second = howms / 1000;
        long min = second / 60;
        long h = second % 60;
        String str = "";
        if (min >= 10) {
            str += "";
        } else {
            str += "0";
        }
        str += "" + min + ":";
        if (h >= 10) {
            str += "";
        } else {
            str += "0";
        }

        str += "" + h;

        return str;
    }

    /**
     * show minute seconds
     *
     * @param second 秒数
     */
    public static String formatSeconds(int second) {
        // There is no zero padding, so 125 gives "2分5秒".
        if (second < 60) {
            return second + "秒";
        } else {
            int min = second / 60;
            int h = second % 60;
            return min + "分" + h + "秒";
        }

    }

}
