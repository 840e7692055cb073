/*
 * Accepts a head/tail trim pair only when both are plain digit strings whose sum stays below the
 * duration.
 */
package com.galdarex.fishes.ui.tools;

/**
 * Checks the head and tail cut of RemoveHeadTailActivity: both texts must be whole, non-negative
 * millisecond counts, and together they must leave some audio of a file that is durationMs long.
 */
final class SplitValidator {

    private SplitValidator() {
    }

    static boolean isValidSplit(String headText, String endText, long durationMs) {
        if (durationMs <= 0 || headText == null || endText == null
                || !headText.matches("\\d{1,9}") || !endText.matches("\\d{1,9}")) {
            return false;
        }
        // Nine digits at most keep the sum far from overflow; 1000 + 2000 passes for 5000 ms, but
        // not for 3000.
        return Long.parseLong(headText) + Long.parseLong(endText) < durationMs;
    }
}
