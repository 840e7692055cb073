/*
 * Static helpers for string tests, conversion and formatting in an Android app: null-safe case
 * changes, blank and empty checks, parse-based type checks, token replacement and HTML escaping,
 * URL and charset conversion, MD5 hex, byte-size formatting, and splitting text at punctuation
 * into display lines. Most tests route through isBlank or isEmpty, and isEmpty also counts the
 * literal string "null" as empty, so that rule reaches every caller of isEmpty. The only shared
 * state is the static savedText, written by setSavedText and read by getSavedText. Other methods
 * hold no state between calls.
 */
package com.fenvero.common.text;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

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

public class AccountSession
{
	/**
	 * Byte-unit sizes are powers of 1024; HumanReadableSize tries them from largest to smallest.
	 */
	private static final long SIZE_TB = 1099511627776L;

	/**
	 * Process-wide value shared by every caller of setSavedText and getSavedText; it starts as an
	 * empty string.
	 */
	private static String savedText = "";

	private static final long SIZE_GB = 1073741824L;

	public static final String EMPTY = "";

	private static final long SIZE_MB = 1048576L;

	private static final long SIZE_KB = 1024L;

	public static String toUpperCase(String fullCapital, Locale locale)
	{
		if (null == fullCapital)
		{
			return null;
		}
		return fullCapital.toUpperCase(locale);
	}

	public static String toUpperCase(String s)
	{
		if (s == null)
		{
			return null;
		}
		else
		{
			return s.toUpperCase(Locale.getDefault());
		}
	}

	/**
	 * Returns true if the sequence is null, empty or only whitespace.
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean isBlank(CharSequence cs)
	{
		if (cs == null)
		{
			return true;
		}
		int length = cs.length();
		if (length == 0)
		{
			return true;
		}
		for (int i = 0; i < length; i++)
		{
			if (Character.isWhitespace(cs.charAt(i)) == false)
			{
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Surrounds every occurrence of the given tokens with start and end.
	 */
	public static String wrapTokens(String input, String[] mappings,
			String start, String end)
	{
		// Null input throws NullPointerException here. Mappings are tried in array order and the
		// first one found anywhere in the input wins, even if a later mapping occurs earlier. The
		// text before the match and the text after it are each wrapped recursively. Example: "a-b"
		// with mappings {"-"}, start "[" and end "]" gives "a[-]b".
		if (input.length() == 0)
		{
			return input;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < mappings.length; i++)
		{
			String replace = mappings[i];
			int pos = input.indexOf(replace);
			if (pos < 0)
			{
				continue;
			}
			String right;
			if (pos > 0)
			{
				String left = input.substring(0, pos);
				right = input.substring(pos + replace.length());

				String processed = wrapTokens(left, mappings, start, end);
				result.append(processed);
			}
			else
			{
				right = input.substring(replace.length());
			}
			result.append(start);
			result.append(replace);
			result.append(end);

			String pright = wrapTokens(right, mappings, start, end);
			result.append(pright);
			break;
		}
		// An empty builder means no mapping occurred in the input, so the input is returned
		// unchanged.
		if (result.length() == 0)
		{
			return input;
		}
		else
		{
			return result.toString();
		}
	}
	
	public static String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}
	
	

	/**
	 * Empty string ("") for null string
	 * 
	 * @param strIn
	 * @return
	 */
	public static String trimToEmpty(String strIn)
	{
		if (strIn == null)
		{
			return EMPTY;
		}
		else
		{
			return strIn.trim();
		}
	}

	/**
	 * Save the given string
	 * 
	 * @param newSavedText
	 */
	public static void setSavedText(String newSavedText)
	{
		savedText = newSavedText;
	}

	/**
	 * 将字符串中的html转义字符翻译回来。
	 * 
	 * @param input
	 */
	public static String unescapeHtml(String input)
	{
		// Whitespace-only input also gives an empty string. "&amp;" is listed first, so it is
		// replaced before the other entities. Example: "a &lt;b&gt;" gives "a <b>".
		if (isBlank(input))
		{
			return EMPTY;
		}
		String[] symbols = { "&amp;", "&lt;", "&gt;", "&quot;" };
		String[] values = { "&", "<", ">", "\"" };
		return replaceMappings(input, symbols, values);
	}

	/**
	 * Null-safe contains check
	 * 
	 * @param text
	 * @param search
	 * @return
	 */
	public static boolean containsNullSafe(String text, String search)
	{
		// When text is non-null and search is null, String.contains throws NullPointerException.
		if (text == null)
		{
			return search == null; // it matches if search is null too
		}
		else
		{
			return text.contains(search);
		}
	}

	/**
	 * 
	 * @Description: Returns true if the trimmed string is "true" or
	 *               "false", ignoring case
	 * @param str
	 * @return
	 */
	public static boolean isBoolean(String str)
	{
		// Whitespace-only input is rejected before trimming. " TRUE " counts as a boolean.
		if (isBlank(str))
		{
			return false;
		}
		try
		{
			// Only "true" or "false", in any case, count as a boolean.
			String s = str.trim();
			return "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * 
	 * @Description:Return true if all characters in argument are lower.
	 * @param str
	 * @return
	 */
	public static boolean isAllLowerCase(CharSequence str)
	{
		// Because isEmpty treats "null" as empty, the all-lowercase word "null" returns false.
		// Digits, spaces and punctuation are not lowercase, so "abc1" is false.
		if (str == null || isEmpty(str))
		{
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++)
		{
			if (Character.isLowerCase(str.charAt(i)) == false)
			{
				return false;

			}
		}
		return true;
	}

	/**
	 * Replaces every occurrence of mappings[i] with values[i].
	 */
	public static String replaceMappings(String input, String[] mappings,
			String[] values)
	{
		// Same split-and-recurse scheme as wrapTokens. values must be at least as long as
		// mappings. A replacement is never searched again, so "&amp;lt;" becomes "&lt;" and not
		// "<".
		if (input.length() == 0)
		{
			return input;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < mappings.length; i++)
		{
			String replace = mappings[i];
			int pos = input.indexOf(replace);
			if (pos < 0)
			{
				continue;
			}
			String right;
			if (pos > 0)
			{
				String left = input.substring(0, pos);
				right = input.substring(pos + replace.length());

				String processed = replaceMappings(left, mappings, values);
				result.append(processed);
			}
			else
			{
				right = input.substring(replace.length());
			}
			result.append(values[i]);

			String pright = replaceMappings(right, mappings, values);
			result.append(pright);
			break;
		}
		if (result.length() == 0)
		{
			return input;
		}
		else
		{
			return result.toString();
		}
	}

	/**
	 * Return true if all characters in argument are upper case.
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isAllUpperCase(CharSequence str)
	{
		// Like isAllLowerCase, the string "null" returns false here, and any non-letter makes the
		// result false.
		if (str == null || isEmpty(str))
		{
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++)
		{
			if (Character.isUpperCase(str.charAt(i)) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @Description: Return true if the argument parses as a long.
	 * @param str
	 * @return
	 */
	public static boolean isLong(String str)
	{
		if (isBlank(str))
		{
			return false;
		}
		try
		{
			// The value is trimmed first, so " 42 " passes. A leading sign is accepted. A value
			// outside the long range, such as "9223372036854775808", throws and returns false.
			Long.parseLong(str.trim());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Removes trailing punctuation; a single punctuation character gives null.
	 */
	public static String stripTrailingPunctuation(String input)
	{
		// The set holds ASCII ",!:;]" and their full-width forms plus "，。！？"; ASCII "." and "?"
		// are not in it.
		String punctuation = ",!:;，。！？：；]";
		if (input.length() == 1 && punctuation.contains(input))
		{
			return null;
		}
		// The loop stops at index 1, so the first character is never removed. "!!" gives "!" and
		// "ab,;" gives "ab". Empty input gives pos -1 and returns "".
		int pos = input.length() - 1;
		while (pos > 0)
		{
			if (punctuation.contains("" + input.charAt(pos)))
			{
				--pos;
			}
			else
			{
				break;
			}
		}
		return input.substring(0, pos + 1);
	}

	/**
	 * Returns defaultValue if value is empty
	 * 
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static <T extends CharSequence> T defaultIfEmpty(T value,
			T defaultValue)
	{
		// The string "null" also counts as empty and yields defaultValue.
		return isEmpty(value) ? defaultValue : value;
	}

	/**
	 * Unlike isAllLowerCase, this checks only null and length, so "null" returns true.
	 */
	public static boolean isAllLetters(CharSequence str)
	{
		if (str == null || str.length() == 0)
		{
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++)
		{
			if (Character.isLetter(str.charAt(i)) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Every occurrence is replaced by recursing on the text left and right of the first match.
	 * Example: "a.b.c" with "." and "-": the left "a" has no match, "-" is appended, and the right
	 * "b.c" recurses to "b-c", giving "a-b-c".
	 */
	public static String replaceString(String input, String usearch,
			String substitute)
	{
		if (input.length() == 0)
		{
			return input;
		}
		StringBuilder result = new StringBuilder();
		int pos = input.indexOf(usearch);
		if (pos < 0)
		{
			// No match leaves the builder empty, so the check below returns the input.
			;
		}
		else
		{
			String right;
			if (pos > 0)
			{
				String left = input.substring(0, pos);
				right = input.substring(pos + usearch.length());

				String processed = replaceString(left, usearch, substitute);
				result.append(processed);
			}
			else
			{
				right = input.substring(usearch.length());
			}
			result.append(substitute);

			String pright = replaceString(right, usearch, substitute);
			result.append(pright);
		}
		if (result.length() == 0)
		{
			return input;
		}
		else
		{
			return result.toString();
		}
	}

	/**
	 * Replaces every occurrence of any of the tokens with value.
	 */
	public static String replaceTokensWith(String input, String[] mappings,
			String value)
	{
		// Uses the same first-listed-mapping-wins recursion as replaceMappings, but every matched
		// token becomes the same value.
		if (input.length() == 0)
		{
			return input;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < mappings.length; i++)
		{
			String replace = mappings[i];
			int pos = input.indexOf(replace);
			if (pos < 0)
			{
				continue;
			}
			String right;
			if (pos > 0)
			{
				String left = input.substring(0, pos);
				right = input.substring(pos + replace.length());

				String processed = replaceTokensWith(left, mappings, value);
				result.append(processed);
			}
			else
			{
				right = input.substring(replace.length());
			}
			result.append(value);

			String pright = replaceTokensWith(right, mappings, value);
			result.append(pright);
			break;
		}
		if (result.length() == 0)
		{
			return input;
		}
		else
		{
			return result.toString();
		}
	}

	/**
	 * Length of the text up to its last delimiter
	 * 
	 * @param text
	 * @return
	 */
	public static int firstSentenceLength(String text)
	{
		// Each token is quoted before the tokens are joined as a regex, so every token is
		// taken literally.
		String[] sentenceEnd = { ",", "!", ":", ";", "，", "。", "！", "？", "：", "；",
				")", "}", "]", "）", "\\[" };
		// Only the delimiters present in the text join the alternation. The last entry is the two
		// characters backslash and "[", so a lone "[" is not a delimiter.
		String regex = "";
		int length = sentenceEnd.length;
		for (int i = 0; i < length; i++)
		{
			String ss = sentenceEnd[i];
			if (text.contains(ss))
			{
				if (regex.length() != 0)
					regex += "|";
				regex += Pattern.quote(ss);
			}
		}
		;
		try
		{
			if (isEmpty(regex))
			{
				return text.length();
			}
			// split drops trailing empty strings, so text made only of delimiters gives an empty
			// array and the full length is returned.
			String[] results = text.split(regex);
			if (results.length == 0)
			{
				return text.length();
			}
			// The length of the last piece is subtracted from the text length. Example: "ab,cd"
			// splits to ["ab","cd"], giving 5 - 2 = 3, the length of "ab,". For "ab，cd，" the
			// trailing empty piece is dropped, last is "cd", and the extra 1 gives 6 - 2 - 1 = 3.
			String last = results[results.length - 1];
			if (text.endsWith("，"))
			{
				return (text.length() - last.length() - 1);
			}
			else
			{
				return (text.length() - last.length());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return (text.length());
		}
	}
	
	

	/**
	 *Get Current time (TimeStamp）
	 */
	public static String currentTimestampString()
	{
		// Produces a 12-digit minute-precision stamp in the device's default time zone, so two
		// calls within the same minute give equal strings.
		long systemTime = System.currentTimeMillis();
		java.util.Date dtdate = new java.util.Date(systemTime);
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMddHHmm",
				Locale.CHINESE);

		return dtFormat.format(dtdate);
	}

	/**
	 * Blank input gives "" and other input is trimmed before decoding; see urlDecode.
	 */
	public static String decodeUtf8(String str)
	{
		return AccountSession.urlDecode(str, "UTF-8");
	}

	public static String repairUtf8Mojibake(String input)
	{
		if (isBlank(input))
		{
			return EMPTY;
		}
		try
		{
			// Each char is turned back into one ISO-8859-1 byte, and chars above U+00FF become
			// '?'. The bytes are then read as UTF-8. Example: "Ã©" becomes bytes C3 A9, which
			// decode to "é".
			String origin1 = new String(input.getBytes("ISO8859-1"), "UTF-8");
			return origin1;
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			return EMPTY;
		}
	}

	/**
	 *  Return true if all characters in the text are letters or digits
	 */
	public static boolean isAlphanumeric(CharSequence cs)
	{
		if (cs == null || cs.length() == 0)
		{
			return false;
		}
		int sz = cs.length();
		for (int i = 0; i < sz; i++)
		{
			if (Character.isLetterOrDigit(cs.charAt(i)) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns "" when the package manager cannot find this app's own package name.
	 */
	public static String getAppVersionName(Context context)
	{
		String version = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return version;
	}

	/**
	 * The delimiters are joined without quoting; every one of them is literal in a Java regex.
	 */
	public static int firstClauseLength(String text)
	{
		String[] sentenceEnd = { ",", "!", ":", ";", "，", "。", "！", "？", "：", "；", "]" };
		String regex = "";
		int length = sentenceEnd.length;
		for (int i = 0; i < length; i++)
		{
			String ss = sentenceEnd[i];
			if (text.contains(ss))
			{
				if (regex.length() != 0)
					regex += "|";
				regex += ss;
			}
		}
		;
		try
		{
			if (regex.length() == 0)
			{
				return text.length();
			}
			String[] results = text.split(regex);
			if (results.length == 0)
			{
				return text.length();
			}
			if (results != null)
			{
				// The first piece plus one counts the delimiter that ends it. Example: "ab,cd"
				// gives "ab" and returns 3; ",ab" gives "" and returns 1. Text with no delimiter
				// returns its full length.
				String last = results[0];
				return (1 + last.length());
			}
			else
			{
				return text.length();
			}

		}
		catch (Exception ex)
		{
			return text.length();
		}
	}

	public static String trimNullable(String str)
	{
		if (null == str)
		{
			return null;
		}
		else
		{
			return str.trim();
		}
	}

	/**
	 * Tests one char against RegexType.CHINESE_CHARACTER, the range U+4E00 to U+9FA5. The pattern
	 * is compiled on every call.
	 */
	public static boolean isChineseCharacter(char ch)
	{
		return AccountSession.matchesRegex(RegexType.CHINESE_CHARACTER.toString(), String.valueOf(ch));
	}

	public static String md5Hex(String text)
	{
		StringBuffer buffer = new StringBuffer("");
		try
		{
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// that charset.
			mdInst.update(text.getBytes());
			byte[] md = mdInst.digest();
			for (int i = 0; i < md.length; i++)
			{
				// Signed bytes are shifted to 0..255, and values below 16 get a leading zero so
				// each byte gives two hex digits. Example: -1 becomes 255, "ff"; 10 becomes "0a".
				// A failure, including null text, is caught and yields "".
				int value = md[i];
				if (value < 0)
				{
					value += 256;
				}
				if (value < 16)
				{
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(value));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * URLEncoder uses form encoding, so spaces become "+". Input is trimmed, and blank input gives
	 * "".
	 */
	public static String encodeUtf8(String input)
	{
		return AccountSession.urlEncode(input, "UTF-8");
	}

	/**
	 * Splits text at punctuation into pieces no longer than row, and each piece keeps the
	 * separator that followed it. originStr must be non-empty or substring(0, 1) throws. A leading
	 * punctuation character is dropped, and the shortened string is what the offsets below index
	 * into.
	 */
	public static List<String> wrapTextDotted(String originStr, int row)
	{
		Pattern pattern = Pattern.compile("[、.，。；？！,!\\?]");
		Matcher matcher = pattern.matcher(String.valueOf(originStr.substring(0, 1)));
		boolean b = matcher.find();
		if (b)
		{
			originStr = originStr.substring(1, originStr.length());
		}

		String str[] = originStr.split("[、.，。；？！,!\\?]");

		List<String> strTemp = new ArrayList<String>();
		for (int i = 0; i < str.length; i++)
		{
			if (str[i].length() > row)
			{
				int index1 = 0;
				// Splits a piece longer than row into windows of row chars, cutting each at its
				// last space, or hard at row when the window has none.
				String ss = str[i].substring(index1, index1 + row);

				while (index1 < str[i].length())
				{
					int index2 = index1 + row;

					if (index2 > str[i].length())
					{
						index1 = index2;
					} 
					else
					{
						int idx = ss.lastIndexOf(" ");
						if (idx < 0)
						{
							idx = row;
						}
						ss = ss.substring(0, idx);
						// The +1 skips the char at the split point; the loop below puts it back
						// after a hard cut.
						index1 = index1 + ss.length() + 1;
						strTemp.add(ss);

						index2 = index1 + row;

						if (index2 > str[i].length())
						{
							ss = str[i].substring(index1, str[i].length());
						}
						else {
							ss = str[i].substring(index1, index2);
						}
					}
				}

				// When the loop ends, index1 has moved one row past the last start, so subtracting
				// row returns it to where the unfinished tail begins.
				index1 = index1 - row;

				if (ss.length() < str[i].length())
				{
					strTemp.add(str[i].substring(index1, str[i].length()));
				}

			}
			else
			{
				strTemp.add(str[i]);
			}

		}

		List<String> newStrList1 = new ArrayList<String>();

		int strnLen = 0;

		// strnLen tracks the offset in originStr, so the character there, the separator that split
		// removed, is re-attached. Example: "ab,cd" with row 5 gives ["ab,","cd"]; "ab," gives
		// ["ab,"] because split drops the trailing empty piece.
		for (int i = 0; i < strTemp.size(); i++)
		{
			strnLen += strTemp.get(i).length();

			if (strnLen == originStr.length())
			{
				newStrList1.add(strTemp.get(i));
			}

			

			if (strnLen < originStr.length())
			{
				newStrList1.add(strTemp.get(i) + originStr.charAt(strnLen));
				strnLen++;
			}
		}
		return newStrList1;
	}

	/**
	 * java.sql.Date.valueOf accepts only a hyphenated year-month-day with no time part, after
	 * trimming. isSqlDate performs the same test.
	 */
	public static boolean isDateString(String input)
	{
		if (isBlank(input))
		{
			return false;
		}
		try
		{
			java.sql.Date.valueOf(input.trim());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static String HumanReadableSize(long rawSize)
	{
		// The largest unit not above the size is chosen. Example: 1536 gives "1.5 KB" and 1048576
		// gives "1 MB". The final 1L means any size of at least 1 gets a result, so null is never
		// returned.
		long[] magnitudes = { SIZE_TB, SIZE_GB, SIZE_MB, SIZE_KB, 1L };
		String[] suffixes = { "TB", "GB", "MB", "KB", "B" };

		// Zero and negative sizes both give "0 B".
		if (rawSize < 1L)
		{
			return "0 " + suffixes[suffixes.length - 1];
		}

		String result = null;
		for (int i = 0; i < magnitudes.length; i++)
		{
			if (rawSize >= magnitudes[i])
			{
				result = formatSize(rawSize, magnitudes[i], suffixes[i]);
				break;
			}
		}

		return result;
	}

	private static String formatSize(long rawSize, long magnitude, String suffix)
	{
		double sizeValue = (double) rawSize;
		if (magnitude > 1)
		{
			sizeValue = sizeValue / magnitude;
		}
		// "#.##" keeps at most two decimals and drops trailing zeros. It uses DecimalFormat's
		// default half-even rounding and the default locale's decimal separator.
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(sizeValue) + " " + suffix;
	}

	public static String urlEncode(String original, String encoding)
	{
		if (isBlank(original))
		{
			return EMPTY;
		}
		try
		{
			// An unknown charset name is caught and gives "".
			return URLEncoder.encode(original.trim(), encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			return EMPTY;
		}
	}

	public static boolean matchesRegex(String regex, String input)
	{
		// The whole input must match, not just a part. An invalid regex throws
		// PatternSyntaxException, and the pattern is compiled on every call.
		return Pattern.compile(regex).matcher(input).matches();
	}

	public static String toLowerCase(String input, Locale locale)
	{
		if (null == input)
		{
			return null;
		}
		return input.toLowerCase(locale);
	}

	/**
	 * An empty array returns true. A null or blank element fails isLong and returns false.
	 */
	public static boolean allAreLongs(String[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (!isLong(values[i]))
			{
				return false;
			}
		}
		return true;
	}

	public static float toFloatOrDefault(String input, float defaultValue)
	{
		float result = defaultValue;
		try
		{
			// A null input or unparsable text is caught, and defaultValue is returned.
			result = Float.parseFloat(input);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static String currentMillisString()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	// text wrapping algorithm
	public static List<String> wrapTextToWidth(String originStr, int row)
	{
		// Splits like wrapTextDotted, but ASCII "." is not a delimiter here. The pieces are then
		// packed into lines.
		String newStr = originStr;

		Pattern pattern = Pattern.compile("[、，。；？！,!\\?]");
		Matcher matcher = pattern.matcher(String.valueOf(newStr.substring(0, 1)));
		boolean b = matcher.find();
		if (b)
		{
			newStr = newStr.substring(1, newStr.length());
		}
		String str[] = newStr.split("[、，。；？！,!\\?]");

		List<String> strTemp = new ArrayList<String>();
		for (int i = 0; i < str.length; i++)
		{
			if (str[i].length() > row)
			{
				int index1 = 0;
				String ss = str[i].substring(index1, index1 + row);

				while (index1 < str[i].length())
				{
					int index2 = index1 + row;

					if (index2 > str[i].length())
					{
						index1 = index2;
					} 
					else
					{
						int idx = ss.lastIndexOf(" ");
						if (idx < 0)
						{
							idx = row;
						}
						ss = ss.substring(0, idx);
						index1 = index1 + ss.length() + 1;
						strTemp.add(ss);

						index2 = index1 + row;

						if (index2 > str[i].length())
						{
							ss = str[i].substring(index1, str[i].length());

						} 
						else
						{
							ss = str[i].substring(index1, index2);
						}
					}
				}

				index1 = index1 - row;

				if (ss.length() < str[i].length())
				{
					strTemp.add(str[i].substring(index1, str[i].length()));
				}

			} 
			else
			{
				strTemp.add(str[i]);
			}

		}

		String[] strNew;
		strNew = strTemp.toArray(new String[strTemp.size()]);
		StringBuilder result = new StringBuilder();
		List<String> newStrList = new ArrayList<String>();
		int strnLen = 0;

		for (int i = 0; i < strNew.length; i++)
		{

			// The current line is flushed when adding the next piece plus its separator would
			// reach row. Example: "ab,cd,ef" with row 6 gives ["ab,","cd,","ef"], because 3 + 2 +
			// 1 = 6 already reaches the limit.
			if (result.length() + strNew[i].length() + 1 >= row)
			{
				if (!isEmpty(result.toString()))
				{
					newStrList.add(result.toString());
					result.delete(0, result.length());
				}
			}

			result.append(strNew[i]);

			strnLen += strNew[i].length();

			// strnLen follows the offset in newStr so that the separator removed by split is
			// appended after its piece.
			if (strnLen < newStr.length())
			{
				result.append(newStr.charAt(strnLen));
				strnLen++;
			}
		}

		if (isNotEmpty(result.toString().trim()))
		{
			newStrList.add(result.toString());
		}

		return newStrList;
	}

	public static boolean isSqlDate(String input) {
		if (isBlank(input))
		{
			return false;
		}
		try
		{
			java.sql.Date.valueOf(input.trim());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Only the ASCII space is allowed besides letters, so tabs fail. Unlike isAllLetters, an empty
	 * sequence returns true.
	 */
	public static boolean isLettersOrSpaces(CharSequence str)
	{
		if (str == null)
		{
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++)
		{
			if (Character.isLetter(str.charAt(i)) == false)
			{
				if (str.charAt(i) != ' ')
				{
					return false;

				}
			}
		}
		return true;
	}

	/**
	 * Whitespace-only input and the string "null", after trimming, both give null.
	 */
	public static String trimToNull(String input)
	{
		String ts = AccountSession.trimNullable(input);
		return isEmpty(ts) ? null : ts;
	}

	public static boolean allAreIntegers(String[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (!isInteger(values[i]))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isDouble(String text) {
		if (isBlank(text))
		{
			return false;
		}
		try
		{
			// Double.parseDouble also accepts forms such as "NaN", "Infinity", "1e3" and "1.5f",
			// so they count as doubles.
			Double.parseDouble(text.trim());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * An empty sequence returns true and null returns false. The ASCII space is the only
	 * non-alphanumeric character allowed.
	 */
	public static boolean isLettersOrDigitsOrSpaces(CharSequence cs)
	{
		if (cs == null)
		{
			return false;
		}

		int sz = cs.length();
		for (int i = 0; i < sz; i++)
		{
			if (Character.isLetterOrDigit(cs.charAt(i)) == false)
			{
				if (cs.charAt(i) != ' ')
				{
					return false;

				}
			}
		}
		return true;
	}

	public static String formatNumber(Number number, int min, int max)
	{
		// The default-locale format includes grouping separators. Example: 1234.5 with min 2 and
		// max 2 gives "1,234.50" in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();

		numberFormat.setMinimumFractionDigits(min);
		numberFormat.setMaximumFractionDigits(max);

		return numberFormat.format(number);
	}

	public static String truncateToBytes(String text, int max)
	{
		if (isBlank(text))
		{
			return EMPTY;
		} 

		// Lengths are measured in bytes of the platform default charset, while the cut is made on
		// whole chars.
		if (text.getBytes().length > max)
		{
			String temp = "";
			// Each char is at least one byte, so more than max chars can never fit, and the text
			// is first cut to max chars.
			if (text.length() >= max)
			{
				temp = text.substring(0, max);
			}
			else
			{
				temp = text;
			}

			StringBuffer s = new StringBuffer(EMPTY);

			int ascnum = 0;
			// Chars are appended while the running byte total stays within max, so no char is
			// split. Example with UTF-8: "中文ab" and max 4; "中" takes 3 bytes and "文" would make 6,
			// so the result is "中".
			for (int i = 0; i < temp.length(); i++)
			{
				String s0 = String.valueOf(temp.charAt(i));
				ascnum += s0.getBytes().length;

				if (ascnum > max)
				{
					break;
				}

				s.append(s0);

			}

			return s.toString();
		}
		else
		{
			return text;
		}
	}

	/**
	 * Returns defaultValue if value is blank
	 * 
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static <T extends CharSequence> T defaultIfBlank(T value,
			T defaultValue)
	{
		// Whitespace-only text also yields defaultValue.
		return isBlank(value) ? defaultValue : value;
	}

	/**
	 * MD5 digest of the text as lowercase hex; empty on failure
	 * 
	 */
	public final static String md5HexFast(String text) {

		// Gives the same lowercase hex as md5Hex, using a lookup table instead of toHexString.
		char hexValue[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		try
		{
			byte[] btInput = text.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++)
			{
				byte byte0 = md[i];
				// >>> binds tighter than &, and the byte is widened with its sign, so masking with
				// 0xf keeps only the high nibble. Example: 0xAB (-85) gives 'a' and then 'b'.
				str[k++] = hexValue[byte0 >>> 4 & 0xf];
				str[k++] = hexValue[byte0 & 0xf];
			}
			return new String(str);
		}
		catch (Exception e)
		{
		}

		return EMPTY;
	}

	/**
	 * An empty array returns true.
	 */
	public static boolean allAreBooleans(String[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (!isBoolean(values[i]))
			{
				return false;
			}
		}
		return true;
	}

	public static List<String> wrapParagraphs(String originStr, int widthLimit)
	{
		// replace the blank space
		String newStr = originStr.replaceAll("\n", ",");
		// Line breaks become commas before this, so they act as delimiters. No-break spaces and
		// ideographic spaces become plain spaces, and "|&|" sequences are removed.
		newStr = newStr.replaceAll("\r\n", ",");
		newStr = newStr.replaceAll("\u00A0", " ");
		newStr = newStr.replaceAll("\u3000", " ");

		newStr = newStr.replaceAll("\\|&\\|", "");

		// parse the paragraphs
		Pattern pattern = Pattern.compile("[、.，。；？！,!\\?]");
		Matcher matcher = pattern.matcher(String.valueOf(newStr.substring(0, 1)));
		boolean b = matcher.find();
		if (b)
		{
			newStr = newStr.substring(1, newStr.length());
		}
		String str[] = newStr.split("[、.，。；？！,!\\?]");

		List<String> strTemp = new ArrayList<String>();
		for (int i = 0; i < str.length; i++)
		{
			strTemp.add(str[i]);
		}

		List<String> newStrList = new ArrayList<String>();
		StringBuilder result1 = new StringBuilder();
		int strnLen1 = 0;
		int strnLen2 = 0;

		// strnLen1 is the length of the current line and strnLen2 is the offset in newStr used to
		// restore each separator. A piece that would push the line past widthLimit starts a new
		// line. Example: "ab,cd,ef" with widthLimit 4 gives ["ab,","cd,","ef"].
		for (int i = 0; i < strTemp.size(); i++)
		{
			strnLen1 += strTemp.get(i).length();
			strnLen2 += strTemp.get(i).length();

			if (strnLen1 <= widthLimit)
			{
				if (strnLen2 < newStr.length())
				{
					result1.append(strTemp.get(i) + newStr.charAt(strnLen2));
				} 
				else
				{
					result1.append(strTemp.get(i));
				}
				strnLen1++;
				strnLen2++;

				if (i == strTemp.size() - 1)
				{
					newStrList.add(result1.toString());
				}
			}
			else
			{
				// When the first piece is already longer than widthLimit, this adds an empty
				// string before it.
				newStrList.add(result1.toString());
				strnLen1 = strTemp.get(i).length();

				result1 = new StringBuilder();
				if (strnLen2 < newStr.length())
				{
					result1.append(strTemp.get(i) + newStr.charAt(strnLen2));

				} 
				else
				{
					result1.append(strTemp.get(i));
				}
				strnLen1++;
				strnLen2++;

				if (i == strTemp.size() - 1)
				{
					newStrList.add(result1.toString());
				}
			}
		}
		return newStrList;
	}

	/**
	 * Strip symbols
	 * 
	 * @param img
	 * @return
	 */
	public static String stripSymbols(String img)
	{
		// A null input throws inside the try, and the catch returns null. "/" becomes a space
		// rather than being removed.
		try
		{
			img = img.replaceAll("\n", "");
			img = img.replaceAll("｀", ""); // 这写地方是全角的～~～~~~～～，不能乱改名称。
			img = img.replaceAll("～", "");
			img = img.replaceAll("！", "");
			img = img.replaceAll("@", "");
			img = img.replaceAll("＃", "");
			img = img.replaceAll("¥", "");
			img = img.replaceAll("％", "");
			img = img.replaceAll("……", "");
			img = img.replaceAll("&", "");
			img = img.replaceAll("＊", "");

			img = img.replaceAll("（", "");
			img = img.replaceAll("）", "");

			img = img.replaceAll("＋", "");
			img = img.replaceAll("—", "");
			img = img.replaceAll("、", "");
			img = img.replaceAll("，", "");
			img = img.replaceAll("[：]", "");
			img = img.replaceAll("？", "");
			img = img.replace('/', ' ');
			img = img.replaceAll("｜", "");
			img = img.replaceAll("\\.", "");
			img = img.replaceAll("[《]", "");
			img = img.replaceAll("[》]", "");
			img = img.replaceAll("[；]", "");
			img = img.replaceAll("[。]", "");
			img = img.replaceAll("'", "");

			img = img.replaceAll("~", "");
			img = img.replaceAll("!", "");
			img = img.replaceAll("@", "");
			img = img.replaceAll("#", "");
			img = img.replaceAll("$", "");
			img = img.replaceAll("%", "");
			img = img.replaceAll("&", "");
			img = img.replaceAll("/^", "");
			img = img.replaceAll("[:]", "");
			img = img.replaceAll("[?]", "");
			img = img.replaceAll("[*]", "");

			img = img.replaceAll("[(]", "");
			img = img.replaceAll("[)]", "");
			img = img.replaceAll("[-]", "");
			img = img.replaceAll("[+]", "");

			img = img.replaceAll("[|]", "");
			img = img.replaceAll("[<]", "");
			img = img.replaceAll("[>]", "");
			img = img.replaceAll("[;]", "");

		}
		catch (Exception ex)
		{
		}
		return img;
	}

	/**
	 * get Device system version 
	 */
	public static String getOsVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}


	// Conversion functions
	/**
	 * 
	 * @param input
	 * @param defaultValue
	 * @return Integer or default
	 */
	public static Integer toIntegerOrDefault(String input, int defaultValue)
	{
		// Integer.parseInt does not trim, so " 5" returns defaultValue. Null also falls back to
		// the default.
		int result = defaultValue;
		try
		{
			result = Integer.parseInt(input);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static boolean isDigits(String fullDigit)
	{

		// Only ASCII digits match, and "*" lets the empty string match, so "" returns true. A null
		// argument throws NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(fullDigit);
		if (!isNum.matches())
		{
			return false;
		}
		return true;
	}

	/**
	 * Parses each string as a double
	 * 
	 * @param values
	 * @return
	 */
	public static double[] toDoubleArray(String[] values)
	{
		// Nothing is caught: a non-numeric element throws NumberFormatException and a null element
		// throws NullPointerException out of this method.
		int length = values.length;
		double[] results = new double[length];
		for (int i = 0; i < length; i++)
		{
			results[i] = Double.parseDouble(values[i]);
		}
		return results;
	}

	public static String bytesToHex(byte[] hash)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			// Masking with 0xff gives the unsigned byte value, and single-digit results get a
			// leading zero, so each byte gives two hex chars.
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1)
			{
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static boolean isNotEmpty(CharSequence str)
	{
		return !isEmpty(str);
	}

	/**
	 * This uses s1's equals, so a String and a StringBuilder with the same characters are not
	 * equal.
	 */
	public static boolean equalsNullSafe(CharSequence s1, CharSequence s2)
	{
		if (s1 == null)
		{
			return s2 == null; // it matches if s2 is null too
		}
		else
		{
			return s1.equals(s2);
		}
	}

	/**
	 * A min or max of zero means that side is unbounded.
	 */
	public static boolean lengthBetween(String input, int min, int max)
	{
		// Blank input is always false. With min and max both 0, only length 0 would pass, so every
		// non-blank input fails. Example: "abc" with 0 and 5 is true.
		if (isBlank(input))
		{
			return false;
		}
		int length = input.length();
		if (min == 0)
		{
			return length <= max;
		}
		if (max == 0)
		{
			return length >= min;
		}
		return length >= min && length <= max;
	}

	/**
	 * The string "null" also gives "0".
	 */
	public static String defaultToZero(String text)
	{
		if (isEmpty(text))
		{
			return "0";
		}
		else
		{
			return text;
		}
	}

	public static String getSavedText()
	{
		return savedText;
	}

	public static String nullToEmpty(String orig)
	{
		return orig == null ? EMPTY : orig;
	}

	public static String defaultIfNull(String orig, String defaultvalue)
	{
		return orig == null ? defaultvalue : orig;
	}

	// Enum definitions
	public enum RegexType
	{
		/**
		 * Each constant holds a regex, and toString returns that regex instead of the constant
		 * name; use name() to get the name.
		 */
		EMAIL("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"),
		CHINESE_CHARACTER("[\\u4E00-\\u9FA5]+");

		private String pattern;

		private RegexType(String pattern)
		{
			this.pattern = pattern;
		}

		@Override
		public String toString()
		{
			return this.pattern;
		}

	}

	/**
	 * Return true if the argument parses as an int.
	 */
	public static boolean isInteger(String input)
	{
		if (isBlank(input))
		{
			return false;
		}
		try
		{
			// Trimmed before parsing, so " 7 " passes. Values outside the int range fail.
			Integer.parseInt(input.trim());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * The literal "null" also counts as empty.
	 */
	public static boolean isEmpty(CharSequence str)
	{
		// Only a String equal to "null" counts here, since equals on other CharSequence types such
		// as StringBuilder compares identity.
		return (str == null || str.length() == 0 || str.equals("null"));
	}

	public static boolean isAsciiDigit(char c1)
	{
		return ((c1 >= '0') && (c1 <= '9'));
	}

	/**
	 * Tests the numeric value 0..9, not a character, so isDigit('5') is false because '5' is 53.
	 */
	public static boolean isDigit(int c)
	{
		return (c >= 0 && c <= 9);
	}

	public static String toLowerCase(String input)
	{
		if (null == input)
		{
			return null;
		}
		else
		{
			// The default locale affects results, for example in Turkish "I" becomes a dotless i.
			return input.toLowerCase(Locale.getDefault());
		}
	}

	/**
	 * URL 解码
	 * 
	 * @return String
	 */
	public static String urlDecode(String input, String decoding)
	{
		if (isBlank(input))
		{
			return EMPTY;
		}
		try
		{
			// Form decoding turns "+" into a space. A malformed "%" escape throws
			// IllegalArgumentException, which is not caught here.
			decoding = URLDecoder.decode(input.trim(), decoding);
		}
		catch (UnsupportedEncodingException e)
		{
			decoding = EMPTY;
		}
		return decoding;
	}

	/**
	 * 将字符串中的html字符翻译为转义字符
	 * 
	 * @param input
	 */
	public static String escapeHtml(String input)
	{
		// Whitespace-only input gives "". Input with none of < > & " is returned unchanged, and
		// single quotes are not escaped.
		if (isBlank(input))
		{
			return EMPTY;
		}
		String result = input;
		int len, i, last;
		char curChar;
		StringBuffer buffer;
		len = result.length();
		for (i = 0; i < len; i++)
		{
			curChar = result.charAt(i);
			switch (curChar)
			{
			case '<':
			case '>':
			case '&':
			case '"':
				// When the first special char is found, the prefix is copied and the rest is
				// handled in the inner loop. last marks the start of the unescaped run still
				// pending. Example: "a<b" gives "a&lt;b".
				buffer = new StringBuffer(result.substring(0, i));
				switch (curChar)
				{
				case '"':
					buffer.append("&quot;");
					break;
				case '&':
					buffer.append("&amp;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				}
				i++;
				last = i;
				for (; i < len; i++)
				{
					curChar = result.charAt(i);
					switch (curChar)
					{
					case '<':
					case '>':
					case '&':
					case '"':
						buffer.append(result.substring(last, i));
						switch (curChar)
						{
						case '"':
							buffer.append("&quot;");
							break;
						case '&':
							buffer.append("&amp;");
							break;
						case '<':
							buffer.append("&lt;");

							break;
						case '>':
							buffer.append("&gt;");

							break;
						}
						last = i + 1;
						// This break leaves only the switch, so the scan continues to the end of
						// the input.
						break;
					}
				}
				if (last < len)
					buffer.append(result.substring(last));
				result = buffer.toString();
				break;
			}
		}
		return result;
	}

	public static boolean isDateTime(String input)
	{
		if (isBlank(input))
		{
			return false;
		}
		try
		{
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. parse also ignores any text after a valid prefix.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINESE);
			java.util.Date dt = df.parse(input.trim());
			if (dt != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static boolean isNotBlank(CharSequence cs)
	{
		return !AccountSession.isBlank(cs);
	}
}
