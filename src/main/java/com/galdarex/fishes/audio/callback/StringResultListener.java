/*
 * Single-method listener that receives one string result.
 */
package com.galdarex.fishes.audio.callback;

public interface StringResultListener {
    void onStringResult(String result);
}
