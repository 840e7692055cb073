/*
 * Writes LRC lyric files. It turns intro, gap and outro times given in seconds into millisecond
 * timings, lets LrcText build the text, and saves the result as UTF-8. It can also read an
 * existing LRC file and rewrite it with every timestamp shifted. Input and output errors are
 * printed, not thrown.
 */
package lyric.convert;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

public class LrcFileUtil {

    public static void writeEvenLrc(String outputPath, int repeatCount, float introSec, float gapSec,
                                    float outroSec, String text, double totalDuration) {
        // Gaps fall only between repeats, so one repeat has none. Example: 3 repeats, intro 2 s,
        // gap 1 s, outro 1 s and a total of 20000 ms give gaps 2000, remain 15000 and a slice of
        // 5000 ms per repeat.
        double gaps = (Math.max(1, repeatCount) - 1) * gapSec * 1000.0f;
        double remain = totalDuration - (introSec * 1000.0f) - (outroSec * 1000.0f) - gaps;
        double slice = remain / Math.max(1, repeatCount);
        // A negative remainder clamps to 0, and buildLrc then writes only its opening blank line.
        long singleDuration = Math.max(0, Math.round(slice));

        // The whole text is one line whose length equals the block, so buildLrc uses a time scale
        // of 1.
        long[] lineDurations = new long[]{singleDuration};
        writeLrcFile(outputPath, Collections.singletonList(text), lineDurations, singleDuration, repeatCount,
                introSec, gapSec, (long) totalDuration, 0);
    }

    private static void writeText(String path, String text) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeLrcFile(String outputPath, List<String> lyricLines, long[] lineDurations,
                                    long blockDuration, int repeatCount, float introSec, float gapSec,
                                    long totalDuration, long timeOffset) {
        String lrc = LrcText.buildLrc(lyricLines, lineDurations, blockDuration, repeatCount,
                Math.round(introSec * 1000), Math.round(gapSec * 1000), totalDuration, timeOffset);
        writeText(outputPath, lrc);
    }

    public static void shiftLrcFile(String inputPath, String outputPath, long timeOffsetMs) {
        try {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(inputPath), "UTF-8"))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so CRLF input comes back with plain newlines.
                while ((line = br.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                writeText(outputPath, LrcText.shiftTimestamps(sb.toString(), timeOffsetMs));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One repeat with no intro, gap or outro makes the single block span the whole duration.
     */
    public static void writeSimpleLrc(String outputPath, String text, double totalDuration) {
        writeEvenLrc(outputPath, 1, 0, 0, 0, text, totalDuration);
    }
}
