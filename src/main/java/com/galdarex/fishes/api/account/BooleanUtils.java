/*
 * Static or-helpers with a fixed number of arguments. Java evaluates every argument before the
 * call, so all condition expressions are computed even when an earlier one is true.
 */
package com.galdarex.fishes.api.account;

/**
 * Or-checks over a fixed number of conditions, used by the playback and purchase gates.
 */
public final class BooleanUtils {

    private BooleanUtils() {
    }

    /**
     * True when at least one of the three conditions holds.
     */
    public static boolean isAnyOfThree(boolean first, boolean second, boolean third) {
        return first || second || third;
    }

    /**
     * True when at least one of the five conditions holds.
     */
    public static boolean isAnyOfFive(boolean first, boolean second, boolean third, boolean fourth, boolean fifth) {
        return first || second || third || fourth || fifth;
    }
}
