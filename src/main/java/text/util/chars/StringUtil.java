/*
 * Static string helpers in one class: null-tolerant trimming and case conversion, punctuation
 * replacement, recursive substring replacement, byte-size and number formatting, punctuation-aware
 * line wrapping, URL and HTML encoding, MD5 hex digests, and parse-based type checks. Many checks
 * build on isEmpty, which also counts the literal text "null" as empty, or on isBlank, which does
 * not. The replace family splits the input around the first hit and recurses on both sides, and
 * unescapeHtml relies on replaceEach for that. The two wrapping methods share one cut-and-reattach
 * scheme that measures pieces against the text to put each separator back. One static value, set
 * and read through setCachedValue and getCachedValue, is shared by every caller of those two
 * methods.
 */
package text.util.chars;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Starts as the empty string and is replaced whole by setCachedValue; reads and writes are
     * plain static field accesses with no other coordination.
     */
    private static String cachedValue = "";
    /**
     * Binary multiples: each unit is 1024 times the one before, so TB_BYTES is 1024^4 =
     * 1,099,511,627,776, well inside the long range.
     */
    private static final long KB_BYTES = 1024L;
    private static final long MB_BYTES = 1024L * KB_BYTES;
    private static final long GB_BYTES = 1024L * MB_BYTES;
    private static final long TB_BYTES = 1024L * GB_BYTES;
    public static final String EMPTY_STRING = "";

    /**
     * Null passes through as null; passing the locale keeps the result independent of the default
     * locale.
     */
    public static String toLowerCase(String value, Locale locale) {
        if (value == null) {
            return null;
        }
        return value.toLowerCase(locale);
    }

    public static String nullToEmptyString(String value) {
        return value == null ? EMPTY_STRING : value;
    }

    public static String trimNullToEmpty(String value) {
        return value == null ? EMPTY_STRING : value.trim();
    }

    public static String trimNullSafe(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * A null text matches only a null search; a non-null text with a null search makes
     * String.contains throw NullPointerException.
     */
    public static boolean containsNullSafe(String text, String search) {
        return text == null ? search == null : text.contains(search);
    }

    /**
     * Trims, then returns null for null, empty or the literal "null" through isEmpty. Example: "
     * null " trims to "null" and gives null, while "  a " gives "a".
     */
    public static String trimToNull(String value) {
        final String ts = trimNullSafe(value);
        return isEmpty(ts) ? null : ts;
    }

    public static String replaceWhitespaceWithComma(String text) {
        // A null text makes replaceAll throw NullPointerException, which the empty catch swallows,
        // so null comes back unchanged.
        try {
            // The two-char line break goes first; if \n were replaced first, each such break would
            // leave a \r in front of its comma.
            text = text.replaceAll("\r\n", ",");
            text = text.replaceAll("\n", ",");
            text = text.replaceAll("\u00a0", ",");
            text = text.replaceAll("\u3000", ",");
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Each listed symbol becomes a comma in turn, and runs of symbols give runs of commas.
     * Example: "a!?b" becomes "a,?b" at the ! step and "a,,b" at the [?] step. Regex
     * metacharacters are wrapped in a character class such as [?] so they match literally. A null
     * text comes back as null because the exception is swallowed.
     */
    public static String replaceSymbolsWithComma(String text) {
        try {
            text = text.replaceAll("\n", ",");
            text = text.replaceAll("\uff40", ",");
            text = text.replaceAll("\uff5e", ",");
            text = text.replaceAll("\uff01", ",");
            text = text.replaceAll("@", ",");
            text = text.replaceAll("\uff03", ",");
            text = text.replaceAll("\u00a5", ",");
            text = text.replaceAll("\uff05", ",");
            // The two-char sequence is matched as a unit, so each occurrence of the pair gives one
            // comma, not two.
            text = text.replaceAll("\u2026\u2026", ",");
            text = text.replaceAll("&", ",");
            text = text.replaceAll("\uff0a", ",");
            text = text.replaceAll("\uff08", ",");
            text = text.replaceAll("\uff09", ",");
            text = text.replaceAll("\uff0b", ",");
            text = text.replaceAll("\u2014", ",");
            text = text.replaceAll("[\uff1a]", ",");
            text = text.replaceAll("\uff1f", ",");
            text = text.replaceAll("\uff0f", ",");
            text = text.replaceAll("\uff5c", ",");
            text = text.replaceAll("[\u300a]", ",");
            text = text.replaceAll("[\u300b]", ",");
            text = text.replaceAll("[\uff1b]", ",");
            text = text.replaceAll("[\u3002]", ",");
            text = text.replaceAll("~", ",");
            text = text.replaceAll("!", ",");
            text = text.replaceAll("@", ",");
            text = text.replaceAll("#", ",");
            text = text.replaceAll("[$]", ",");
            text = text.replaceAll("%", ",");
            text = text.replaceAll("&", ",");
            text = text.replaceAll("/^", ",");
            text = text.replaceAll("[:]", ",");
            text = text.replaceAll("[?]", ",");
            text = text.replaceAll("[*]", ",");
            text = text.replaceAll("[(]", ",");
            text = text.replaceAll("[)]", ",");
            text = text.replaceAll("[-]", ",");
            text = text.replaceAll("[+]", ",");
            text = text.replaceAll("[|]", ",");
            text = text.replaceAll("[<]", ",");
            text = text.replaceAll("[>]", ",");
            text = text.replaceAll("[;]", ",");
        } catch (Exception e) {

        }
        return text;
    }

    /**
     * Deletes the same kind of symbol list instead of turning it into commas, so neighbouring
     * words join up; a null text comes back as null because the exception is swallowed.
     */
    public static String stripSymbols(String text) {
        try {
            text = text.replaceAll("\n", "");
            text = text.replaceAll("\uff40", "");
            text = text.replaceAll("\uff5e", "");
            text = text.replaceAll("\uff01", "");
            text = text.replaceAll("@", "");
            text = text.replaceAll("\uff03", "");
            text = text.replaceAll("\u00a5", "");
            text = text.replaceAll("\uff05", "");
            text = text.replaceAll("\u2026\u2026", "");
            text = text.replaceAll("&", "");
            text = text.replaceAll("\uff0a", "");
            text = text.replaceAll("\uff08", "");
            text = text.replaceAll("\uff09", "");
            text = text.replaceAll("\uff0b", "");
            text = text.replaceAll("\u2014", "");
            text = text.replaceAll("\u3001", "");
            text = text.replaceAll("\uff0c", "");
            text = text.replaceAll("[\uff1a]", "");
            text = text.replaceAll("\uff1f", "");
            // The slash is the one symbol that becomes a space instead of being removed, so words
            // it separated stay apart.
            text = text.replace('/', ' ');
            text = text.replaceAll("\uff5c", "");
            // The dot is escaped because an unescaped . would match every char and empty the text.
            text = text.replaceAll("\\.", "");
            text = text.replaceAll("[\u300a]", "");
            text = text.replaceAll("[\u300b]", "");
            text = text.replaceAll("[\uff1b]", "");
            text = text.replaceAll("[\u3002]", "");
            text = text.replaceAll("\'", "");
            text = text.replaceAll("~", "");
            text = text.replaceAll("!", "");
            text = text.replaceAll("@", "");
            text = text.replaceAll("#", "");
            text = text.replaceAll("$", "");
            text = text.replaceAll("%", "");
            text = text.replaceAll("&", "");
            text = text.replaceAll("/^", "");
            text = text.replaceAll("[:]", "");
            text = text.replaceAll("[?]", "");
            text = text.replaceAll("[*]", "");
            text = text.replaceAll("[(]", "");
            text = text.replaceAll("[)]", "");
            text = text.replaceAll("[-]", "");
            text = text.replaceAll("[+]", "");
            text = text.replaceAll("[|]", "");
            text = text.replaceAll("[<]", "");
            text = text.replaceAll("[>]", "");
            text = text.replaceAll("[;]", "");
        } catch (Exception e) {

        }
        return text;
    }

    /**
     * Takes the first entry of searchList, in list order rather than position order, that occurs
     * in str; replaces that one occurrence and recurses into the text before and after it with the
     * whole list. Example: "a-b+c" with {"+","-"} and "_": "+" is found at 3, the left part "a-b"
     * becomes "a_b", the right part "c" stays, giving "a_b_c". The empty-str check ends the
     * recursion.
     */
    public static String replaceAnyWith(String str, String[] searchList, String replacement) {
        if (str.length() == 0) {
            return str;
        }
        StringBuilder outBuf = new StringBuilder();
        for (int i = 0; i != searchList.length; ++i) {
            String s = searchList[i];
            // Because both halves are scanned again with the full list, later entries are still
            // replaced on either side of the first hit.
            int index = str.indexOf(s);
            if (index >= 0) {
                if (index > 0) {
                    String mainStr = str.substring(0, index);
                    String restString = str.substring(index + s.length());
                    outBuf.append(replaceAnyWith(mainStr, searchList, replacement)).append(replacement)
                            .append(replaceAnyWith(restString, searchList, replacement));
                } else {
                    // A hit at index 0 has no prefix, so only the remainder after the match is
                    // recursed.
                    String restString = str.substring(s.length());
                    outBuf.append(replacement).append(replaceAnyWith(restString, searchList, replacement));
                }
                return outBuf.toString();
            }
        }

        // Reached only when no entry occurs, so the input instance is returned unchanged.
        if (outBuf.length() == 0) {
            return str;
        }

        return outBuf.toString();
    }

    /**
     * Uses the same recursion as replaceAnyWith but keeps each match and surrounds it with
     * startTag and endTag. Example: "abc" with {"b"} and tags "[" and "]" gives "a[b]c". Only the
     * cut parts of str are recursed, never the built output, so a tag that contains a search entry
     * is not wrapped again.
     */
    public static String wrapMatches(String str, String[] searchList, String startTag, String endTag) {
        if (str.length() == 0) {
            return str;
        }
        StringBuilder outBuf = new StringBuilder();
        for (int i = 0; i != searchList.length; ++i) {
            String s = searchList[i];
            int index = str.indexOf(s);
            if (0 <= index) {
                if (0 < index) {
                    String mainStr = str.substring(0, index);
                    String restString = str.substring(index + s.length());
                    outBuf.append(wrapMatches(mainStr, searchList, startTag, endTag)).append(startTag).append(s)
                            .append(endTag).append(wrapMatches(restString, searchList, startTag, endTag));
                } else {
                    String restString = str.substring(s.length());
                    outBuf.append(startTag).append(s).append(endTag)
                            .append(wrapMatches(restString, searchList, startTag, endTag));
                }
                break;
            }
        }
        if (outBuf.length() == 0) {
            return str;
        }

        return outBuf.toString();
    }

    /**
     * Each occurrence of toReplace is replaced by cutting at the first one and recursing on both
     * sides. Example: replaceString("x.y.z", ".", "/") cuts at 1; the left part "x" is unchanged
     * and the right part "y.z" becomes "y/z", giving "x/y/z". Each further occurrence adds one
     * level of recursion on the right side.
     */
    public static String replaceString(String str, String toReplace, String replacement) {
        if (str.length() == 0) {
            return str;
        }
        StringBuilder outBuf = new StringBuilder();

        int index = str.indexOf(toReplace);
        if (index >= 0) {
            if (index > 0) {
                String mainStr = str.substring(0, index);
                String restString = str.substring(index + toReplace.length());
                outBuf.append(replaceString(mainStr, toReplace, replacement)).append(replacement)
                        .append(replaceString(restString, toReplace, replacement));
            } else {
                String restString = str.substring(toReplace.length());
                outBuf.append(replacement).append(replaceString(restString, toReplace, replacement));
            }
            return outBuf.toString();
        }

        if (outBuf.length() == 0) {
            return str;
        }

        return outBuf.toString();
    }

    /**
     * Pairs searchList[i] with replacementList[i]; the first list entry found anywhere wins and
     * both sides recurse. replacementList needs an entry for every index that matches, or the
     * array read throws. Replaced text is never scanned again, so replacements do not chain: with
     * {"a","b"} to {"b","c"}, "ab" becomes "bc", not "cc".
     */
    public static String replaceEach(String str, String[] searchList, String[] replacementList) {
        if (str.length() == 0) {
            return str;
        }
        StringBuilder outBuf = new StringBuilder();
        for (int i = 0; i != searchList.length; ++i) {
            String s = searchList[i];
            int index = str.indexOf(s);
            if (index < 0) {
                continue;
            }

            if (index > 0) {
                String mainStr = str.substring(0, index);
                String restString = str.substring(index + s.length());
                outBuf.append(replaceEach(mainStr, searchList, replacementList)).append(replacementList[i])
                        .append(replaceEach(restString, searchList, replacementList));
            } else {
                String restString = str.substring(s.length());
                outBuf.append(replacementList[i]).append(replaceEach(restString, searchList, replacementList));
            }

            return outBuf.toString();
        }

        if (outBuf.length() == 0) {
            return str;
        }

        return outBuf.toString();
    }

    /**
     * Scans from TB down and picks the largest unit that does not exceed size. The final 1-byte
     * unit matches any size of 1 or more, so result is always set before it is returned. Example:
     * 1536 is below MB_BYTES but at least KB_BYTES and gives "1.5 KB". Zero and negative sizes
     * give "0 B".
     */
    public static String formatByteSize(final long size) {
        final long[] byteCounts = {TB_BYTES, GB_BYTES, MB_BYTES, KB_BYTES, 1};
        final String[] units = {"TB", "GB", "MB", "KB", "B"};
        if (size < 1) {
            return "0 " + units[4];
        }
        String result = null;

        for (int i = 0; i < 5; i++) {
            if (size >= byteCounts[i]) {
                result = formatSize(size, byteCounts[i], units[i]);
                break;
            }
        }

        return result;
    }

    /**
     * Divides in floating point so fractions survive. "#.##" keeps at most two decimals and drops
     * trailing zeros: 1,600,000 bytes at MB is 1.5258... and prints "1.53", and exactly one GB
     * prints "1". DecimalFormat follows the default locale, so the decimal mark can differ. With
     * byteSize 1 the count is printed as is, e.g. "512 B".
     */
    private static String formatSize(final long rowSize, final long byteSize, final String typeName) {
        double size = rowSize;
        if (byteSize > 1) {
            size = rowSize / (double) byteSize;
        }
        java.text.DecimalFormat df = new java.text.DecimalFormat("#.##");
        return df.format(size) + " " + typeName;
    }

    /**
     * Tests the numeric value 0 to 9, not a digit char: '5' passed as an int is 53 and gives
     * false. Use isDigitChar for chars.
     */
    public static boolean isSingleDigit(final int c) {

        return (c >= 0 && c <= 9);
    }

    public static boolean isDigitChar(final char c) {
        return (c >= '0') && (c <= '9');
    }

    /**
     * Splits text at the listed separators and breaks any part longer than length. Each break goes
     * at the last space inside the window, or at its last char if there is no space. Pieces are then
     * packed into lines. text must be non-empty, because the first-character check calls
     * substring(0, 1).
     */
    public static List<String> wrapTextByWidth(String text, int length) {
        // Separator set used for both the leading-char test and the split; \\? is an escaped
        // question mark inside the class.
        String filter = "\u3001\uff0c\u3002\uff1b\uff1f\uff01,!\\?";
        Pattern pattern = Pattern.compile("[" + filter + "]");
        // A single leading separator is dropped so the split does not start with an empty part; a
        // text that starts with two separators still gives one empty part.
        Matcher matcher = pattern.matcher(String.valueOf(text.substring(0, 1)));
        if (matcher.find()) {
            text = text.substring(1, text.length());
        }
        // split drops trailing empty strings, so separators at the end add no parts, while two
        // separators in a row inside the text give an empty part.
        String[] parts = text.split("[" + filter + "]");
        List<String> tList = new ArrayList<>();
        for (int p = 0; p < parts.length; p++) {
            if (parts[p].length() > length) {
                // mm is the current window of at most length chars, starting at offset m in the
                // part.
                String mm = parts[p].substring(0, length);
                int m = 0;
                while (m < parts[p].length()) {
                    int end = m + length;
                    // When the window would run past the part, moving m beyond the end stops the
                    // loop, and the tail is added after it.
                    if (end > parts[p].length()) {
                        m = end;
                        continue;
                    }
                    // Example with length 8 and part "hello world foo": window "hello wo" breaks
                    // at the space at 5, giving "hello" and m = 6; window "world fo" gives "world"
                    // and m = 12; the rest is shorter than 8, so mm becomes the tail "foo".
                    int num = mm.lastIndexOf(" ");
                    // Without a space the window's last char is the break char, which the packing
                    // below re-attaches, so no char is lost and the offset stays inside the part.
                    if (num < 0) num = length - 1;
                    String piece = mm.substring(0, num);
                    // skip the break char
                    m = m + piece.length() + 1;
                    tList.add(piece);
                    int nextEnd = m + length;
                    if (nextEnd > parts[p].length()) {
                        mm = parts[p].substring(m, parts[p].length());
                        continue;
                    }
                    mm = parts[p].substring(m, nextEnd);
                }
                // mm ends as the remaining tail, empty when the last break reached the end.
                int tailStart = parts[p].length() - mm.length();
                if (mm.length() > 0) {
                    tList.add(parts[p].substring(tailStart, parts[p].length()));
                }
            } else {
                tList.add(parts[p]);
            }
        }
        String[] pieces = tList.toArray(new String[tList.size()]);
        StringBuilder sbm = new StringBuilder();
        List<String> strings = new ArrayList<>();
        // n is the offset in text just past the pieces placed so far and their separators. This
        // relies on each piece being followed in text by exactly one char: the split separator,
        // the skipped space or the break char.
        int n = 0;
        for (int k = 0; k < pieces.length; k++) {
            // The line is flushed when the piece plus one separator would reach length; an empty
            // buffer is never flushed, so each piece lands in some line. Example with "ab,cd,ef"
            // and length 6: "ab," is built, then 3 + 2 + 1 = 6 flushes it; the same happens to
            // "cd,", and "ef" remains.
            if (sbm.length() + pieces[k].length() + 1 >= length && !isEmpty(sbm.toString())) {
                strings.add(sbm.toString());
                sbm.delete(0, sbm.length());
            }
            sbm.append(pieces[k]);
            n += pieces[k].length();
            if (n < text.length()) {
                // re-attach the separator that followed this piece
                sbm.append(text.charAt(n));
                n++;
            }
        }
        // The last buffer is kept unless it is empty, only whitespace, or the literal "null" after
        // trimming.
        if (hasText(sbm.toString().trim())) {
            strings.add(sbm.toString());
        }
        return strings;
    }

    /**
     * Splits the same way as wrapTextByWidth, with the ASCII dot added as a separator, but does
     * not pack: each piece is returned as its own entry with the char that follows it in text
     * appended. Like wrapTextByWidth, it needs a non-empty text.
     */
    public static List<String> splitTextByWidth(String text, int length) {
        String filter = "\u3001.\uff0c\u3002\uff1b\uff1f\uff01,!\\?";
        // Inside the brackets the dot is literal, so only real dots split.
        Pattern pattern = Pattern.compile("[.\u3001\uff0c\u3002\uff1b\uff1f\uff01,!\\?]");
        Matcher matcher = pattern.matcher(String.valueOf(text.substring(0, 1)));
        if (matcher.find()) {
            text = text.substring(1, text.length());
        }
        String[] parts = text.split("[.\u3001\uff0c\u3002\uff1b\uff1f\uff01,!\\?]");
        List<String> mList = new ArrayList<>();
        for (int p = 0; p < parts.length; p++) {
            if (parts[p].length() > length) {
                String mm = parts[p].substring(0, length);
                int m = 0;
                while (m < parts[p].length()) {
                    int end = m + length;
                    if (end > parts[p].length()) {
                        m = end;
                        continue;
                    }
                    int num = mm.lastIndexOf(" ");
                    // Without a space the window's last char is the break char, which the loop
                    // below re-attaches, so no char is lost and the offset stays inside the part.
                    if (num < 0) num = length - 1;
                    String piece = mm.substring(0, num);
                    // skip the break char
                    m = m + piece.length() + 1;
                    mList.add(piece);
                    int nextEnd = m + length;
                    if (nextEnd > parts[p].length()) {
                        mm = parts[p].substring(m, parts[p].length());
                        continue;
                    }
                    mm = parts[p].substring(m, nextEnd);
                }
                int tailStart = parts[p].length() - mm.length();
                if (mm.length() > 0) {
                    mList.add(parts[p].substring(tailStart, parts[p].length()));
                }
            } else {
                mList.add(parts[p]);
            }
        }
        List<String> strings = new ArrayList<>();
        int m1 = 0;
        // m1 runs through text the same way as the packing offset in wrapTextByWidth. Example:
        // "ab,cd" gives "ab," with m1 moving to 3, then "cd" ends exactly at length 5 and is added
        // with nothing appended.
        for (int n = 0; n < mList.size(); n++) {
            m1 += mList.get(n).length();
            if (m1 == text.length()) {
                strings.add(mList.get(n));
            }
            if (m1 < text.length()) {
                strings.add(mList.get(n) + text.charAt(m1));
                m1++;
            }
        }
        return strings;
    }

    /**
     * Blank input, including null, gives "", and the value is trimmed before encoding; an unknown
     * charset name also gives "" instead of throwing. URLEncoder uses form encoding, so a space
     * becomes + rather than %20.
     */
    public static String urlEncode(String value, String enc) {
        if (isBlank(value)) {
            return "";
        }
        try {
            return URLEncoder.encode(value.trim(), enc);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String urlEncodeUtf8(String value) {
        return urlEncode(value, "UTF-8");
    }

    /**
     * Mirrors urlEncode: blank gives "", the value is trimmed, and + decodes to a space. Only the
     * charset exception is caught; a malformed escape such as a lone % makes URLDecoder throw
     * IllegalArgumentException.
     */
    public static String urlDecode(String value, String enc) {
        if (isBlank(value)) {
            return "";
        }
        try {
            return URLDecoder.decode(value.trim(), enc);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String urlDecodeUtf8(String value) {
        return urlDecode(value, "UTF-8");
    }

    /**
     * Encodes the chars as ISO8859-1 bytes and decodes those bytes as UTF-8. This reverses text
     * whose UTF-8 bytes were earlier read one byte per char. Blank input gives "".
     */
    public static String isoToUtf8(String value) {
        if (isBlank(value)) {
            return "";
        }
        try {
            return new String(value.getBytes("ISO8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean hasText(final CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Besides null and length zero, a String whose content is "null" counts as empty, so
     * hasText("null") is false. Other CharSequence types such as StringBuilder compare by identity
     * in equals and never match. Whitespace-only text is not empty; contrast isBlank.
     */
    public static boolean isEmpty(final CharSequence string) {
        return string == null || string.length() == 0 || string.equals("null");
    }

    public static boolean isEmptyText(final String text) {
        return isEmpty(text);
    }

    public static boolean isNotEmptyText(final String text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(final CharSequence string) {
        return !isEmpty(string);
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Null, empty, and text made only of chars that Character.isWhitespace accepts are blank;
     * unlike isEmpty, the text "null" is not blank.
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static <T extends CharSequence> T defaultIfBlank(final T str, final T defaultStr) {
        return isBlank(str) ? defaultStr : str;
    }

    public static String defaultIfNull(final String str, final String defaultStr) {
        return str == null ? defaultStr : str;
    }

    /**
     * Uses isEmpty, so a String containing "null" is also swapped for the default.
     */
    public static <T extends CharSequence> T defaultIfEmpty(final T str, final T defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    /**
     * NumberFormat.getInstance follows the default locale for grouping and the decimal mark.
     * Example in an English locale: 1234.5 with min 2 and max 2 gives "1,234.50".
     */
    public static String formatNumber(final Number number, final int minFractionDigits,
                                      final int maxFractionDigits) {

        NumberFormat nf = NumberFormat.getInstance(); // 实例化NumberFormat对象

        nf.setMinimumFractionDigits(minFractionDigits); // 设置精确到小数点后？位

        nf.setMaximumFractionDigits(maxFractionDigits); // 设置精确到小数点后？位

        return nf.format(number);
    }

    /**
     * Joins the separators present in the text into an alternation, splits on it, and returns the
     * first clause's length plus one for its separator. Example: "ab,cd" gives 2 + 1 = 3, and
     * ",ab" gives 0 + 1 = 1. With no separator, or when split leaves no parts as for ",", the full
     * length is returned.
     */
    public static int firstClauseLength(String sentences) {
        String[] seps = {",", "!", ":", ";", "\uff0c", "\u3002", "\uff01", "\uff1f", "\uff1a", "\uff1b", "]"};
        String sep = "";
        for (int i = 0; i < seps.length; i++) {
            if (sentences.contains(seps[i])) {
                if (sep.length() != 0) {
                    sep += "|";
                }
                sep += seps[i];
            }
        }
        try {
            if (sep.length() == 0) {
                return sentences.length();
            }
            String[] words = sentences.split(sep);
            if (words.length == 0) {
                return sentences.length();
            }
            if (words != null) {
                return words[0].length() + 1;
            }
        } catch (Exception ex) {
            return sentences.length();
        }

        return sentences.length();
    }

    /**
     * Returns the index where the last clause starts. Example: "ab,cd" gives 5 - 2 = 3. Without
     * any separator, the length of the whole text is returned. Each separator is quoted, so it is
     * taken literally.
     */
    public static int lastClauseStart(String sentences) {
        String[] seps = {",", "!", ":", ";", "\uff0c", "\u3002", "\uff01", "\uff1f", "\uff1a", "\uff1b", ")", "}", "]",
                "\uff09", "["};
        String sep = "";
        for (int i = 0; i < seps.length; i++) {
            if (sentences.contains(seps[i])) {
                if (sep.length() != 0) {
                    sep += "|";
                }
                sep += Pattern.quote(seps[i]);
            }
        }
        String[] words;
        try {
            if (isEmpty(sep)) {
                return sentences.length();
            }
            words = sentences.split(sep);
            if (words.length == 0) {
                return sentences.length();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return sentences.length();
        }
        String start = words[words.length - 1];
        if (sentences.endsWith("\uff0c")) {
            return sentences.length() - start.length() - 1;
        } else {
            return sentences.length() - start.length();
        }
    }

    /**
     * Twelve digits, year first, to the minute in the default time zone, so values of the same
     * width sort as text in time order.
     */
    public static String compactTimestamp() {
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINESE);
        String formatDate = sdf.format(date);
        return formatDate;
    }

    public static String nowMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Uses value1's equals, so a String and a StringBuilder holding the same chars are not equal.
     */
    public static boolean equalsNullSafe(CharSequence value1, CharSequence value2) {
        return (value1 == null ? value2 == null : value1.equals(value2));
    }

    /**
     * When either side is null, cs1 == cs2 is true only if both are null; otherwise comparison is
     * passed to CharSequenceUtil.regionMatches2 with ignore-case set, both offsets 0 and the
     * longer of the two lengths.
     */
    public static boolean equalsIgnoreCaseChars(final CharSequence cs1, final CharSequence cs2) {
        if (cs1 != null && cs2 != null) {
            return CharSequenceUtil.regionMatches2(cs1, true, 0, cs2, 0, Math.max(cs1.length(), cs2.length()));
        }
        return cs1 == cs2;
    }

    /**
     * Hashes the bytes of the platform default charset, so digests of non-ASCII text depend on it.
     * Each byte is shifted into 0 to 255 and padded to two lowercase hex digits, giving 32 chars:
     * byte -1 becomes 255, "ff", and byte 10 becomes "0a". A null input throws inside the try, the
     * trace is printed, and "" is returned.
     */
    public static String md5Hex(String strSrc) {
        StringBuffer sb = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strSrc.getBytes());
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                int value = digest[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Gives the same hex text as md5Hex using a nibble lookup. b >>> 4 promotes the byte to a
     * sign-extended int, and & 0xf keeps just the high nibble of the byte. Example: byte 0xAB
     * (-85) gives 'a' from the shift and 'b' from the mask. Any failure returns "".
     */
    public static final String md5Digest(String strSrc) {
        char hexDigits[] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] bytes = strSrc.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                chars[k++] = hexDigits[b >>> 4 & 0xf];
                chars[k++] = hexDigits[b & 0xf];
            }

            return new String(chars);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * matches() needs the whole input to fit [0-9]*, so the empty string is accepted and only
     * ASCII digits count; a null input throws NullPointerException from the matcher.
     */
    public static boolean isDigits(String userPwd) {
        String regex = "[0-9]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(userPwd);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Blank input, including whitespace-only text, returns "" rather than itself. The outer loop
     * only finds the first char that needs escaping; text without any of the four is returned as
     * the same instance. Example: "a<b&c" becomes "a&lt;b&amp;c". Single quotes are left as they
     * are.
     */
    public static String escapeHtml(String s) {
        if (StringUtil.isBlank(s)) {
            return "";
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {

            char c = s.charAt(i);
            if (c == '<' || c == '>' || c == '&' || c == '"') {

                StringBuffer sb = new StringBuffer(s.substring(0, i));
                // 开始做替换
                switch (c) {
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                }
                // i moves past the first escaped char, and start marks the beginning of the next
                // run to copy unchanged.
                int start = ++i;
                // 扫描剩余部分
                for (; i < len; i++) {
                    c = s.charAt(i);
                    if (c == '<' || c == '>' || c == '&' || c == '"') {
                        sb.append(s.substring(start, i));
                        switch (c) {
                            case '<':
                                sb.append("&lt;");
                                break;
                            case '>':
                                sb.append("&gt;");
                                break;
                            case '&':
                                sb.append("&amp;");
                                break;
                            case '"':
                                sb.append("&quot;");
                                break;
                        }
                        start = i + 1;
                    }
                }
                // Copies the run after the last escaped char; it is absent when the text ended on
                // one.
                if (start < len) {
                    sb.append(s.substring(start));
                }

                s = sb.toString();
                // The inner loop has already consumed the rest of the text, so the outer scan
                // stops here.
                break;
            }
        }
        return s;
    }

    /**
     * Blank input gives "", so whitespace-only text is not returned as it is.
     */
    public static String unescapeHtml(String input) {
        if (StringUtil.isBlank(input)) {
            return "";
        }
        // Decoding is one pass because replaceEach never rescans its output. Example: "&amp;lt;"
        // becomes "&lt;", not "<".
        String s = StringUtil.replaceEach(input, new String[]{"&amp;", "&lt;", "&gt;", "&quot;"},
                new String[]{"&", "<", ">", "\""});
        return s;
    }

    /**
     * b & 0xff removes sign extension so -1 gives "ff", and single-digit results get a leading
     * zero, e.g. 10 gives "0a".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * True only for a char whose code lies from 4E00 to 9FA5 inclusive; matchesRegex compiles the
     * pattern on each call.
     */
    public static boolean isChineseChar(char c) {
        String REGEX_REPLACEMENT = "[\\u4E00-\\u9FA5]+";
        return matchesRegex(REGEX_REPLACEMENT, String.valueOf(c));
    }

    /**
     * Blank input is rejected before parsing, and surrounding whitespace is trimmed, so " 42 "
     * passes while "2147483648" overflows int and fails.
     */
    public static boolean isInteger(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Integer.parseInt(s.trim());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same checks as isInteger over the long range; "9223372036854775808" overflows and fails.
     */
    public static boolean isLong(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Long.parseLong(s.trim());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only true or false in any letter case after trimming, so "yes" and "1" give false.
     */
    public static boolean isBoolean(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            if (!"true".equalsIgnoreCase(s.trim()) && !"false".equalsIgnoreCase(s.trim())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Double.parseDouble also accepts forms such as "1e3", "NaN", "Infinity" and a type suffix as
     * in "1.5f", so these count as doubles.
     */
    public static boolean isDouble(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Double.parseDouble(s.trim());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * java.sql.Date.valueOf needs the yyyy-[m]m-[d]d layout; any other layout throws
     * IllegalArgumentException and gives false.
     */
    public static boolean isDate(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Date.valueOf(s.trim());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll over
     * and still parse, and parse(String) ignores text after a matching prefix.
     */
    public static boolean isDateTime(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            java.util.Date datetime = format.parse(s.trim());
            if (datetime != null) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    public static boolean isSqlDate(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Date.valueOf(s.trim());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * val is both the default and the result; any parse failure, a null s included, leaves the
     * default.
     */
    public static float toFloat(String s, float val) {
        try {
            val = Float.parseFloat(s);
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * No trimming here, so " 5" gives the default, unlike isInteger, which trims.
     */
    public static Integer toIntOrDefault(String x, int defVal) {
        try {
            defVal = Integer.parseInt(x);
        } catch (Exception ignore) {
        }
        return defVal;
    }

    /**
     * Parse failures are not caught: a bad or null element throws and no array is returned.
     */
    public static double[] toDoubleArray(String[] strArr) {
        int len = strArr.length;
        double[] dobArr = new double[len];
        for (int i = 0; i < len; i++) {
            dobArr[i] = Double.parseDouble(strArr[i]);
        }
        return dobArr;
    }

    /**
     * An empty array gives true since no element fails, and the first failing element ends the
     * scan; isAllBoolean and isAllLong follow the same rule.
     */
    public static boolean isAllInteger(String[] xArr) {
        for (int i = 0; i < xArr.length; i++) {
            if (!isInteger(xArr[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllBoolean(String[] xArr) {
        for (int i = 0; i < xArr.length; i++) {
            if (!isBoolean(xArr[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllLong(String[] xArr) {
        for (int i = 0; i < xArr.length; i++) {
            if (!isLong(xArr[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Character.isLetterOrDigit accepts letters and digits of any script, not only ASCII; null and
     * empty give false.
     */
    public static boolean isAlphanumeric(final CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isLetterOrDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isAlphanumeric, empty text gives true; only the ASCII space counts, not tabs or other
     * whitespace.
     */
    public static boolean isAlphanumericOrSpace(final CharSequence cs) {
        if (cs == null) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isLetterOrDigit(cs.charAt(i)) && cs.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    public static boolean isAlpha(final CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isLetter(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty text gives true, and only the ASCII space is allowed besides letters.
     */
    public static boolean isAlphaOrSpace(final CharSequence cs) {
        if (cs == null) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isLetter(cs.charAt(i)) && cs.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * isEmpty also rejects a String containing "null". Any char that is not an uppercase letter,
     * such as a digit or space, makes the result false, e.g. "ABC1".
     */
    public static boolean isUpperCase(final CharSequence cs) {
        if (cs == null || isEmpty(cs)) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isUpperCase(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rules as isUpperCase for lowercase, so "abc d" gives false because of the space.
     */
    public static boolean isLowerCase(final CharSequence cs) {
        if (cs == null || isEmpty(cs)) {
            return false;
        }
        final int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isLowerCase(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts text so its default-charset encoding fits in bytes. Blank input gives "", and text that
     * already fits is returned as it is. Otherwise chars are added one at a time until the running
     * byte count would pass the limit. Example with UTF-8: "abé" is 4 bytes, and with bytes 3 only
     * "ab" is kept, since é needs two more.
     */
    public static String truncateByBytes(String text, int bytes) {
        if (isBlank(text)) {
            return "";
        }
        int len = text.getBytes().length;

        if (len <= bytes) {
            return text;
        }
        // In a charset with at least one byte per char, at most bytes chars can fit, so cutting
        // here first shortens the loop without losing anything.
        if (text.length() >= bytes) {
            text = text.substring(0, bytes);
        }
        StringBuffer sb = new StringBuffer("");

        int tmpCount = 0;
        for (int i = 0; i < text.length(); i++) {
            String tmp = String.valueOf(text.charAt(i));
            tmpCount += tmp.getBytes().length;
            if (tmpCount > bytes) {
                break;
            }
            sb.append(tmp);
        }

        return sb.toString();
    }

    public static String toUpperCase(String text, Locale locale) {
        if (text == null) {
            return null;
        }
        return text.toUpperCase(locale);
    }

    public static String toUpperCaseDefault(String text) {
        if (text == null) {
            return null;
        }
        return text.toUpperCase(Locale.getDefault());
    }

    public static String toLowerCaseDefault(String text) {
        if (text == null) {
            return null;
        }
        return text.toLowerCase(Locale.getDefault());
    }

    /**
     * A zero bound means no bound on that side: min 0 checks only the maximum and max 0 only the
     * minimum. Example: ("abc", 2, 0) gives true. Blank text gives false whatever the bounds, and
     * with both bounds 0 every other text fails size <= 0.
     */
    public static boolean isLengthBetween(String text, int min, int max) {
        if (isBlank(text)) {
            return false;
        }

        final int size = text.length();

        if (min == 0) {
            return size <= max;
        } else if (max == 0) {
            return size >= min;
        } else {
            return size >= min && size <= max;
        }
    }

    /**
     * Removes trailing chars from the listed set, but the loop stops at index 0, so the first char
     * is kept. Example: "ab!!" gives "ab", and ",," gives ",". A single-char text from the set
     * gives null instead, and an empty text gives "".
     */
    public static String stripTrailingPunctuation(String text) {
        String newStr = text;

        if (text.length() == 1) {
            String one = ",!:;\uff0c\u3002\uff01\uff1f\uff1a\uff1b]";
            if (one.contains(text)) {
                return null;
            }
        }

        final String punctuationMarks = ",!:;\uff0c\u3002\uff01\uff1f\uff1a\uff1b]";
        int len = text.length();
        int index = len - 1;

        while (index > 0 && punctuationMarks.contains(text.charAt(index) + "")) {
            index--;
        }

        newStr = text.substring(0, index + 1);
        return newStr;
    }

    /**
     * Writes the shared static value that getCachedValue returns to every caller.
     */
    public static void setCachedValue(String value) {
        cachedValue = value;
    }

    public static String getCachedValue() {
        return cachedValue;
    }

    /**
     * Holds regex text only; toString returns the pattern, so a constant can be passed as
     * matchesRegex(RegexPattern.EMAIL.toString(), s). CHINESE_CHARACTER is the same pattern that
     * isChineseChar builds inline.
     */
    public enum RegexPattern {

        /**
         * EMAIL wants word chars, optionally joined by -, +, . or an apostrophe, then @, then word
         * runs joined by - or ., and at least one dot followed by a word run.
         */
        EMAIL("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"), CHINESE_CHARACTER("[\\u4E00-\\u9FA5]+");

        private String regex;

        RegexPattern(String regex) {
            this.regex = regex;
        }

        @Override
        public String toString() {
            return regex;
        }
    }

    /**
     * Compiles the pattern on every call and requires the whole input to match, not just a part of
     * it; an invalid regex throws PatternSyntaxException.
     */
    public static boolean matchesRegex(String regex, String input) {
        return Pattern.compile(regex).matcher(input).matches();
    }

    public static String trimIdeographicSpace(String s) {
        String scc = s.trim();
        while (scc.startsWith("\u3000")) {
            scc = scc.substring(1).trim();
        }
        while (scc.endsWith("\u3000")) {
            scc = scc.substring(0, scc.length() - 1).trim();
        }
        return scc;
    }
}
