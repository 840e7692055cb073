/* Stand-in for com.arthenica.mobileffmpeg.Config (mobile-ffmpeg, native ffmpeg for Android, not usable here): the statistics callback that FFmpeg.execute reports progress to. */
package com.arthenica.mobileffmpeg;

public class Config {
    private static volatile StatisticsCallback statisticsCallback;

    /** Output is always captured by this stand-in, so there is nothing to switch on. */
    public static void enableRedirection() {
    }

    /** Replaces the callback set before. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static StatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }
}
