/* Stand-in for com.arthenica.mobileffmpeg.Statistics (mobile-ffmpeg, native ffmpeg for Android, not usable here): progress of a running command. */
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Media time processed so far, in ms. */
    public int getTime() {
        return time;
    }
}
