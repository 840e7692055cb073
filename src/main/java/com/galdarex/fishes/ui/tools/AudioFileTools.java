/*
 * Provides two static checks with no shared state. listFrameFiles checks the numbered frames of a
 * synthesis and returns them in order. checkAudioFile checks one finished file. Each stops at the
 * first problem.
 */
package com.galdarex.fishes.ui.tools;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks on the audio files a synthesis leaves behind: its numbered frame files and a merged or
 * copied result. Both throw IOException instead of returning a flag, so a caller's catch reports
 * the missing or broken audio.
 */
public final class AudioFileTools {

    /**
     * The constructor is private, so the class cannot be instantiated.
     */
    private AudioFileTools() {
    }

    /**
     * The frame files ".0.mp3" to "." + (frameCount - 1) + ".mp3" in dir, the names the
     * synthesizer writes, in frame order. A missing or empty frame, or no frame at all, throws.
     */
    public static List<File> listFrameFiles(File dir, int frameCount) throws IOException {
        // A count of zero or less throws before any file is looked at.
        if (frameCount < 1) {
            throw new IOException("No audio frames in " + dir);
        }
        List<File> files = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            // The names begin with a dot. For a frameCount of 3, the list is .0.mp3, .1.mp3 and
            // .2.mp3, and the first missing or empty one ends the scan.
            File file = new File(dir, "." + i + ".mp3");
            if (!file.isFile() || file.length() == 0) {
                throw new IOException("Missing audio frame " + file);
            }
            files.add(file);
        }
        return files;
    }

    /**
     * Throws unless file is a non-empty audio file that ffprobe reads with a positive duration.
     */
    public static void checkAudioFile(File file) throws IOException {
        // The cheap file checks come first, so ffprobe only runs on a file that exists and is not
        // empty.
        if (!file.isFile() || file.length() == 0) {
            throw new IOException("Missing audio file " + file);
        }
        MediaInformation info = FFprobe.getMediaInformation(file.getAbsolutePath());
        // The check fails when ffprobe returns no information, no duration, or a duration of zero
        // or less.
        if (info == null || info.getDuration() == null || info.getDuration() <= 0) {
            throw new IOException("Invalid audio file " + file);
        }
    }
}
