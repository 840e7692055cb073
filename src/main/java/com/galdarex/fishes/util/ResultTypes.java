/*
 * Integer result codes; TextModerator reports TYPE_0 when text passes or is not checked and TYPE_1
 * when keywords were hit.
 */
package com.galdarex.fishes.util;

public interface ResultTypes {
    /**
     * TextModerator also sends TYPE_0 when the check service fails.
     */
    public static final int TYPE_0 = 0;
    /**
     * Sent together with the hit keyword list and a comma-joined keyword string.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    public static final int TYPE_17 = 17;
    public static final int TYPE_18 = 18;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
}
