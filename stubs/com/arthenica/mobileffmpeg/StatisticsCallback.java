/* Stand-in for com.arthenica.mobileffmpeg.StatisticsCallback (mobile-ffmpeg, native ffmpeg for Android, not usable here). */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
