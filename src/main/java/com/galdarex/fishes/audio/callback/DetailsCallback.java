/*
 * Callback that reports an index out of a total, with text and a success flag.
 */
package com.galdarex.fishes.audio.callback;

public interface DetailsCallback {
    void onDetails(int index, int total, String text, boolean success);
}
