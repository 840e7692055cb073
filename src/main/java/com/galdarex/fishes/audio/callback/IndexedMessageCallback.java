/*
 * Callback that pairs an integer index with a string message.
 */
package com.galdarex.fishes.audio.callback;

public interface IndexedMessageCallback {
    void onIndexedMessage(int index, String message);
}
