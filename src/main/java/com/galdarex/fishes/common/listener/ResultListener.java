/*
 * Callback for a two-button dialog; receives which button closed it.
 */
package com.galdarex.fishes.common.listener;

/**
 * Reports which button of a dialog was pressed, as an index (0 or 1).
 */
public interface ResultListener {
    void onResult(int result);
}
