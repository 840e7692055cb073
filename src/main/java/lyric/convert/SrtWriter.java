/*
 * Writes an SRT subtitle file that repeats a text several times within a total duration. "[N秒]"
 * pause markers become "*N秒*" and their time is removed from the total once per repeat. Each
 * repeat walks the text clause by clause and times each clause end by its character position
 * within the share for that repeat. The intro and the pauses so far are added to that time. Cues
 * are chained, so each one starts where the previous one ended.
 */
package lyric.convert;


import text.util.chars.StringUtil;

import android.annotation.SuppressLint;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class SrtWriter {
    /**
     * Casts to int the length of the first clause of the text from start onward.
     */
    private static int charUnitLength(String source, int start) {
        return (int) StringUtil.firstClauseLength(source.substring(start, source.length()));
    }

    public static void writeSrtFile(String outputPath, int repeatCount, float introSec, float gapSec, float outroSec, String text, double totalDuration) {
        List<String> subtitles = new ArrayList<>();
        text = text.replace("\r\n", ",").replace("\n", ",");

        Matcher timeMatcher = app.prefs.StringUtil.matchBracketSeconds(text);
        while (timeMatcher.find()) {
            // Each pause is subtracted once per repeat, because it plays in every repeat.
            totalDuration -= Double.parseDouble(timeMatcher.group(1)) * 1000 * repeatCount;
            text = text.replaceFirst("\\[" + timeMatcher.group(1) + "秒\\]", "*" + timeMatcher.group(1) + "秒*");
        }

        Matcher m = app.prefs.StringUtil.matchBracketKeyValue(text);
        while (m.find()) {
            String tmp = m.group();
            text = text.replace(tmp, tmp.substring(1, 2));
        }

        float introTime = introSec * 1000;
        float durationBetweenLines = gapSec * 1000;
        // Example: a total of 20000 ms, 2 repeats, gap 1 s, intro 2 s and outro 1 s give (20000 -
        // 1000 - 2000 - 1000) / 2 = 8000 ms per repeat.
        double duration = (totalDuration - (repeatCount - 1) * gapSec * 1000 - introTime - outroSec * 1000) / repeatCount;

        // Pause time is never reset, so each pause delays every later cue, including cues in later
        // repeats.
        int pauseDuration = 0;
        String currentTime = "00:00:00,000";

        // The loop runs repeatCount times. Inside it, repeatCount holds the number of repeats
        // still to come.
        while (--repeatCount >= 0) {
            int lastTime = 0;
            while (true) {
                int chunkEnd = lastTime + charUnitLength(text, lastTime);
                String chunk = text.substring(lastTime, chunkEnd);

                int punctuationLength = 0;
                Matcher pauseMatcher = app.prefs.StringUtil.matchStarSeconds(chunk);
                while (pauseMatcher.find()) {
                    pauseDuration += Double.parseDouble(pauseMatcher.group(1)) * 1000;
                    punctuationLength += 2;
                    chunk = chunk.replaceFirst("\\*" + pauseMatcher.group(1) + "秒\\*", "");
                }

                int wordOffset = chunkEnd - punctuationLength;
                // The fraction uses the length of the whole text. Example: a clause ending at 5 of
                // 10 characters with 8000 ms per repeat gives 4000 ms before the intro and pauses
                // are added.
                double time = duration * (wordOffset / (double) text.length());
                time = time + introTime + pauseDuration;

                // Clauses ending in a comma end on the rounded time, and all others end 50 ms
                // later.
                time = chunk.endsWith(",") ? Math.round(time) : Math.round(time + 50);
                String line = StringUtil.stripTrailingPunctuation(chunk);

                // A null stripped line adds no cue, and the next cue starts at the last end that
                // was written.
                if (line != null) {
                    String pair = String.format("%s --> %s\n%s", currentTime, formatSrtTime(time), line);
                    currentTime = formatSrtTime(time);
                    subtitles.add(pair);
                }

                lastTime = chunkEnd;
                if (chunkEnd + 1 > text.length()) {
                    if (repeatCount > 0) {
                        // Moving the intro forward by one share and one gap sets where the timings
                        // of the next repeat begin.
                        introTime += duration + durationBetweenLines;
                    }
                    break;
                }
            }
        }

        try {
            FileWriter fstream;
            fstream = new FileWriter(outputPath);
            BufferedWriter out = new BufferedWriter(fstream);
            int index = 0;
            while (index < subtitles.size()) {
                // Each cue is written as its index from 1, then the time pair and text, then a
                // blank line.
                fstream.write(index + 1 + "");
                fstream.write("\n");
                fstream.write(subtitles.get(index));
                fstream.write("\n");
                fstream.write("\n");
                ++index;
            }

            out.close();
            fstream.close();
        } catch (Exception e) {
        }
    }

    @SuppressLint("DefaultLocale")
    private static String formatSrtTime(double gate) {
        // Fractional milliseconds are truncated. Every field is padded to at least two digits,
        // milliseconds to three.
        int n = (int) gate;
        // Example: 3723456 ms gives 456 ms, 3 s, 2 min and 1 h, printed as "01:02:03,456". Hours
        // do not wrap.
        int msec = n % 1000;
        n = n / 1000;
        int sec = n % 60;
        n = n / 60;
        int min = n % 60;
        n = n / 60;
        int hour = n;
        return String.format("%s:%s:%s,%s",
                hour < 10 ? String.format("0%d", hour) : String.format("%d", hour),
                min < 10 ? String.format("0%d", min) : String.format("%d", min),
                sec < 10 ? String.format("0%d", sec) : String.format("%d", sec),
                String.format("%03d", msec));
    }
}
