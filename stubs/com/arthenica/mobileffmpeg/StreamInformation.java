/* Stand-in for com.arthenica.mobileffmpeg.StreamInformation (mobile-ffmpeg, native ffmpeg for Android, not usable here): one stream of a media file. */
package com.arthenica.mobileffmpeg;

public class StreamInformation {
    private final String type;

    public StreamInformation(String type) {
        this.type = type;
    }

    /** "audio", "video", "subtitle", ... as ffprobe names it. */
    public String getType() {
        return type;
    }
}
