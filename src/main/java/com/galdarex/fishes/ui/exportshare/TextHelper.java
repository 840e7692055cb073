/*
 * Static string and number checks with no shared state.
 */
package com.galdarex.fishes.ui.exportshare;

public final class TextHelper {
    private TextHelper() {
    }

    /**
     * The fallback is returned for null, for whitespace, or for "null" in any case (e.g. " NULL
     * "); otherwise the value comes back untrimmed.
     */
    public static String defaultIfBlank(String value, String fallback) {
        if (value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim())) return fallback;
        return value;
    }

    /**
     * A blank text gives false. Otherwise non-blank ";" parts of value are counted, e.g. "a; ;b"
     * gives 2 and false, while a null value gives 0 and true.
     */
    public static boolean isSingleValue(String text, String value) {
        if (text == null || text.trim().isEmpty()) return false;
        int count = 0;
        if (value != null) {
            for (String part : value.split(";")) {
                if (!part.trim().isEmpty()) count++;
            }
        }
        return count <= 1;
    }

    /**
     * True only for a positive timestamp, an id of exactly 1 and a level from 0 to 2.
     */
    public static boolean isValidPayState(int timestamp, int id, int level) {
        return timestamp > 0 && id == 1 && level >= 0 && level <= 2;
    }
}
