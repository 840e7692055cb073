/*
 * Wraps one VideoView and loads a new file into it, leaving playback control to the caller.
 */
package com.galdarex.fishes.bl.tts;

import android.widget.VideoView;

/**
 * Loads a picked video into the screen's VideoView. play only hands the file to the view, which
 * prepares it (the screen's OnPreparedListener then reads the duration); starting, pausing and
 * seeking stay with the screen's play button, which also runs its progress timer.
 */
public class VideoManager {
    private final VideoView videoView;

    public VideoManager(VideoView videoView) {
        this.videoView = videoView;
    }

    public void play(String path) {
        // Stops and releases whatever the view was playing before a new path is set, so two files
        // are never open in the view at once.
        videoView.stopPlayback();
        videoView.setVideoPath(path);
        videoView.requestFocus();
    }
}
