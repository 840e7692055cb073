/*
 * During a drag it fires once for each row passed, with old and new values one apart.
 */
package com.my.widget.wheelview;

/**
 * Told each time the wheel's current item changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
