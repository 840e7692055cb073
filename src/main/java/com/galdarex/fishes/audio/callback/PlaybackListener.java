/*
 * Listener for playback start, progress, stop and seek; each hook passes the current position and
 * the total.
 */
package com.galdarex.fishes.audio.callback;

public interface PlaybackListener {
    void onStart(int position, int total);

    void onProgressPosition(int position, int total);

    void onStop(int position, int total);

    void onSeek(int position, int total);
}
