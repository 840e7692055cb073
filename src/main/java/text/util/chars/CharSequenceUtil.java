/*
 * Index searches, char-array conversion and region comparison for any CharSequence. When the
 * argument is a String the String method is called directly; otherwise the code loops with charAt
 * or converts with toString.
 */
package text.util.chars;

/**
 * A collection of utility methods, all static.
 */
public class CharSequenceUtil {

    static int indexOf2(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    /**
     * The loop follows String.indexOf. A negative start is clamped to 0, and a start at or past
     * the length returns -1. A code point above 0xFFFF never equals a single char, so the loop
     * branch never finds it.
     */
    static int indexOfChar(CharSequence cs, int searchChar, int start) {
        if (cs instanceof String) {
            return ((String) cs).indexOf(searchChar, start);
        } else {
            final int sz = cs.length();
            if (start < 0) {
                start = 0;
            }
            for (int i = start; i < sz; i++) {
                if (cs.charAt(i) == searchChar) {
                    return i;
                }
            }
        }
        return -1;

    }

    static int lastIndexOf2(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().lastIndexOf(searchChar.toString(), start);
    }

    /**
     * Searches backwards. A negative start returns -1, and a start past the end is clamped to the
     * last index. For example, with length 5 and start 9 the loop scans from 4 down to 0.
     */
    static int lastIndexOfChar(CharSequence cs, int searchChar, int start) {
        if (cs instanceof String) {
            return ((String) cs).lastIndexOf(searchChar, start);
        } else {
            final int sz = cs.length();
            if (start < 0) {
                return -1;
            }
            if (start >= sz) {
                start = sz - 1;
            }
            for (int i = start; i >= 0; --i) {
                if (cs.charAt(i) == searchChar) {
                    return i;
                }
            }
        }
        return -1;

    }

    static char[] toCharArray2(CharSequence cs) {
        if (cs instanceof String) {
            return ((String) cs).toCharArray();
        } else {
            int sz = cs.length();
            char[] array = new char[cs.length()];
            for (int i = 0; i < sz; i++) {
                array[i] = cs.charAt(i);
            }
            return array;
        }
    }

    /**
     * Both branches end in String.regionMatches. Offsets that are negative or a region that runs
     * past either end give false.
     */
    static boolean regionMatches2(CharSequence cs, boolean ignoreCase,
            int thisStart, CharSequence substring, int start, int length) {
        final boolean b;
        if (cs instanceof String && substring instanceof String) {
            b = ((String) cs).regionMatches(ignoreCase, thisStart,
                    (String) substring, start, length);
        } else {
            b = cs.toString().regionMatches(ignoreCase, thisStart,
                    substring.toString(), start, length);
        }
        return b;
    }

    /**
     * Returns null for null input. A start outside 0..length throws IndexOutOfBoundsException.
     */
    public static CharSequence subSequence(CharSequence cs, int start) {
        return cs == null ? null : cs.subSequence(start, cs.length());
    }

}
