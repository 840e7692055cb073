/*
 * Argument-free callback that signals that something has finished.
 */
package com.galdarex.fishes.audio.callback;

public interface FinishedCallback {
    void onFinished();
}
