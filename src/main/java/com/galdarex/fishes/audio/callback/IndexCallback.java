/*
 * Single-method callback that passes back one integer index.
 */
package com.galdarex.fishes.audio.callback;

public interface IndexCallback {
    void onIndex(int index);
}
