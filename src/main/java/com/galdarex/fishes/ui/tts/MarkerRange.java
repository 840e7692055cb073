/*
 * Checks that a text contains one start marker and one end marker enclosing between 1 and
 * MAX_LENGTH characters.
 */
package com.galdarex.fishes.ui.tts;

final class MarkerRange {
    static final String START_MARKER = "[*开始点*]";
    static final String END_MARKER = "[*结束点*]";
    static final int MAX_LENGTH = 300;

    private MarkerRange() {
    }

    static boolean hasMarkedRange(String inputText) {
        if (inputText == null) {
            return false;
        }

        int start = inputText.indexOf(START_MARKER);
        int end = inputText.indexOf(END_MARKER);
        if (start < 0 || end < 0) {
            return false;
        }
        // A second start or end marker anywhere in the text rejects it.
        if (inputText.indexOf(START_MARKER, start + START_MARKER.length()) >= 0) {
            return false;
        }
        if (inputText.indexOf(END_MARKER, end + END_MARKER.length()) >= 0) {
            return false;
        }

        // For "ab[*开始点*]hello[*结束点*]", start is 2, the content begins at 9 and the end marker sits
        // at 14, so 5 characters pass.
        return isRangeValid(start + START_MARKER.length(), end, inputText.length());
    }

    static boolean isRangeValid(int rangeStart, int rangeEnd, int inputLength) {
        return rangeStart >= 0
                && rangeEnd > rangeStart
                && rangeEnd <= inputLength
                && rangeEnd - rangeStart <= MAX_LENGTH;
    }
}
