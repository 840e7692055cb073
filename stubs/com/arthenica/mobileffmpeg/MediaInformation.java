/* Stand-in for com.arthenica.mobileffmpeg.MediaInformation (mobile-ffmpeg, native ffmpeg for Android, not usable here): what ffprobe tells of a media file. */
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaInformation {
    private final Long duration;
    private final List<StreamInformation> streams;
    private final Map<String, String> metadata;

    public MediaInformation(Long duration, List<StreamInformation> streams, Map<String, String> metadata) {
        this.duration = duration;
        this.streams = Collections.unmodifiableList(new ArrayList<>(streams));
        this.metadata = Collections.unmodifiableMap(new LinkedHashMap<>(metadata));
    }

    /** Duration in ms, or null when ffprobe gave none. */
    public Long getDuration() {
        return duration;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }

    /** The container's tags (title, artist, comment, ...). */
    public Set<Map.Entry<String, String>> getMetadataEntries() {
        return metadata.entrySet();
    }
}
