/*
 * Callback for a choice list; receives the position of the picked option.
 */
package com.galdarex.fishes.common.callback;

/**
 * Reports the index of the option the user picked.
 */
public interface SelectCallback {
    void onSelected(int index);
}
