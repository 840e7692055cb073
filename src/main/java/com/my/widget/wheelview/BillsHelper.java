/*
 * Started fires on finger down, before any movement; finished fires on up or cancel.
 */
package com.my.widget.wheelview;

/**
 * Scrolling listener of WheelView: told when a finger starts moving the wheel and when it lets go.
 */
public interface BillsHelper {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
