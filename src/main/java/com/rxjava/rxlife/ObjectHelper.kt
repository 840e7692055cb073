/*
 * Returns the value as non-null, or throws NullPointerException with the message.
 */
package com.rxjava.rxlife

import java.util.Objects

object ObjectHelper {

    @JvmStatic
    fun <T> requireNonNull(any: T?, message: String): T {
        Objects.requireNonNull(any, message)
        return any!!
    }
}
