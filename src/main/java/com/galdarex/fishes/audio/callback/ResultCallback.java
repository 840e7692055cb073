/*
 * Result callback with one success hook and two failure overloads, taking one or two strings.
 */
package com.galdarex.fishes.audio.callback;

public interface ResultCallback {
    void onSuccess(String result);

    void onFailed(String error, String failureMessage);

    void onFailed(String message);
}
