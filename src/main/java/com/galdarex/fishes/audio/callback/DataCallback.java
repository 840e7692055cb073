/*
 * Callback pair that delivers either a byte array of data or an error string.
 */
package com.galdarex.fishes.audio.callback;

public interface DataCallback {
    void onData(byte[] data);

    void onFailed(String error);
}
