/*
 * Declares an empty class with no members of its own.
 */
package com.galdarex.fishes.util;

public class EmptyHolder {
}
