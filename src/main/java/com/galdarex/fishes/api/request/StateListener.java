/*
 * Listener for numbered state changes, STATE_1 to STATE_5, and for mode changes.
 */
package com.galdarex.fishes.api.request;

public interface StateListener {
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
    int STATE_4 = 4;
    int STATE_5 = 5;
    void onStateChanged(int wsState);
    void onModeChanged(int mode);
}
