/*
 * Single-method callback with no arguments that signals that work is done.
 */
package com.galdarex.fishes.audio.callback;

public interface DoneCallback {
    void onDone();
}
