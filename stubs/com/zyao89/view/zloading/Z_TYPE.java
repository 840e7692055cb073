/* Stand-in for com.zyao89.view.zloading.Z_TYPE (ZLoading, not served by Maven Central): the loading animation kinds. */
package com.zyao89.view.zloading;

/**
 * Only one kind here, unlike ZLoading's enum, which has many.
 */
public enum Z_TYPE {
    CIRCLE_CLOCK
}
