/*
 * Replaces MediaMetadataRetriever in the tool tests with answers from ffprobe, run through
 * ToolsDevice.probe on the file. setDataSource remembers the path, and extractMetadata probes it
 * for the duration or for a video stream. Any other key, empty probe output or any exception gives
 * null.
 */
package com.galdarex.fishes.ui.tools;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The device's media metadata reader for the tool tests: what ffprobe reads from the file. */
@Implements(MediaMetadataRetriever.class)
public class ProbedMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        // Only the path form of the data source is handled; later metadata calls probe this path.
        this.path = path;
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        try {
            switch (keyCode) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    String seconds = ToolsDevice.probe(new java.io.File(path), "format=duration");
                    // ffprobe reports seconds; the value is turned into rounded milliseconds, as
                    // "12.3456" becomes "12346", and empty output means no duration.
                    return seconds.isEmpty() ? null : String.valueOf(Math.round(Double.parseDouble(seconds) * 1000));
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                    // Only video streams are listed, so any output means the file has video
                    // ("yes") and none gives null.
                    return ToolsDevice.probe(new java.io.File(path), "stream=codec_type", "-select_streams", "v")
                            .isEmpty() ? null : "yes";
                default:
                    return null;
            }
        } catch (Exception e) {
            // A probe failure, a parse error or a missing path all give null, the same as an
            // absent key.
            return null;
        }
    }
}
