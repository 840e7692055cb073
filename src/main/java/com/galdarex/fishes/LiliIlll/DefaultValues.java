/*
 * Holds a shared constant for the empty string value.
 */
package com.galdarex.fishes.LiliIlll;

public class DefaultValues {

    /** 空字符串 */
    public static final String EMPTY = "";
}
