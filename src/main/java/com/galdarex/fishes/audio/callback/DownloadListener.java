/*
 * Listener with an integer progress hook and a completion hook that carries a file path and a
 * success flag.
 */
package com.galdarex.fishes.audio.callback;

public interface DownloadListener {
    void onProgress(int progress);

    void onComplete(String filePath, boolean success);
}
