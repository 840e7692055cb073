/*
 * Callback with separate warning and error hooks, each given a file path.
 */
package com.galdarex.fishes.audio.callback;

public interface PathCallback {
    void onWarning(String filePath);

    void onError(String filePath);
}
