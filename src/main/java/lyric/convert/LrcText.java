/*
 * Builds LRC text from lyric lines. Each repeat of the block is placed after the intro and the
 * gaps, and each line gets a time share in proportion to its length. Each line is then split at
 * punctuation and "[N秒]" pause markers into sections that are timed one by one. It can also shift
 * every timestamp in existing LRC text by a fixed offset.
 */
package lyric.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC 文本拼装与时间标签平移。
 */
public final class LrcText {
    /**
     * Group 1 captures the seconds of a "[N秒]" pause marker. Otherwise group 2 captures text up to
     * the next punctuation mark or line break, and the trailing punctuation is consumed.
     */
    private static final Pattern linePattern = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒\\]|([^,，。!！?？:：;；\\r\\n]+)[,，。!！?？:：;；\\r\\n]*");
    /**
     * Matches "[key=value]" tags, and appendLyricLine keeps only the key.
     */
    private static final Pattern tagPattern = Pattern.compile("\\[([^=\\]]+)=([^\\]]+)\\]");

    private LrcText() {
    }

    public static String buildLrc(List<String> lyricLines, long[] lineLengths, long blockDurationMs, int repeat,
                                  long introMs, long gapMs, long totalMs, long timeOffsetMs) {
        StringBuilder lrc = new StringBuilder();
        appendTimeLine(lrc, 0, "");

        long totalLyricLength = 0;
        for (long len : lineLengths) {
            totalLyricLength += Math.max(0, len);
        }

        if (totalLyricLength <= 0 || totalMs <= 0) {
            return lrc.toString();
        }
        // A non-positive block length falls back to the summed line lengths, which gives a scale
        // of 1.
        if (blockDurationMs <= 0) {
            blockDurationMs = totalLyricLength;
        }

        double scale = (double) blockDurationMs / totalLyricLength;
        int loops = Math.max(1, repeat);

        for (int i = 0; i < loops; i++) {
            // Repeat i starts after the intro plus i blocks and i gaps. Repeats that start at or
            // past totalMs are dropped.
            long introOffset = introMs + i * (blockDurationMs + gapMs);
            if (introOffset >= totalMs) {
                break;
            }

            long accumulated = 0;
            for (int j = 0; j < lineLengths.length && j < lyricLines.size(); j++) {
                // Start and end are rounded from running totals, so rounding errors do not build
                // up over the lines.
                long start = introOffset + Math.round(accumulated * scale);
                accumulated += Math.max(0, lineLengths[j]);
                long end = introOffset + Math.round(accumulated * scale);

                if (start >= totalMs) {
                    break;
                }
                appendLyricLine(lrc, lyricLines.get(j), start, end - start, totalMs, timeOffsetMs);
            }

            long loopEnd = introOffset + blockDurationMs;
            // A blank line at the end of the block clears the display during the gap. Both cut-off
            // checks use unshifted times.
            if (loopEnd < totalMs) {
                appendTimeLine(lrc, timeOffsetMs + loopEnd, "");
            }
        }
        return lrc.toString();
    }

    public static String formatTimestamp(long ms) {
        ms = Math.max(0, ms);
        // Minutes do not wrap at 60, and negative input prints as zero. Example: 125432 ms gives
        // "02:05.432".
        long minutes = ms / 60_000;
        long seconds = (ms / 1000) % 60;
        long millis = ms % 1000;
        return String.format(Locale.US, "%02d:%02d.%03d", minutes, seconds, millis);
    }

    private static void appendLyricLine(StringBuilder lrc, String line, long start, long duration,
                                         long endLimit, long timeOffsetMs) {
        line = line == null ? "" : tagPattern.matcher(line).replaceAll("$1");
        // Putting commas around each pause marker makes linePattern match it as a section of its
        // own.
        line = line.replaceAll("(\\[\\d+(?:\\.\\d+)?秒\\])", ",$1,");

        List<String> sections = new ArrayList<>();
        List<Long> durations = new ArrayList<>();
        Matcher m = linePattern.matcher(line);
        long pauseTotal = 0;
        int textLength = 0;
        while (m.find()) {
            long section = (m.group(1) == null ? 0 : Math.round(Double.parseDouble(m.group(1)) * 1000));
            String text = (m.group(1) == null ? m.group(2).trim() : "");
            sections.add(text);
            durations.add(section);
            pauseTotal += section;
            textLength += text.length();
        }

        // The time left after pauses is spread over the text sections by character count.
        long slide = Math.max(0, duration - pauseTotal);

        if (sections.isEmpty()) {
            appendTimeLine(lrc, timeOffsetMs + start, "");
        }

        int wordOffset = 0;
        long pauseOffset = 0;
        for (int k = 0; k < sections.size(); k++) {
            long local = start + pauseOffset;
            // Example: "ab[1秒]cd" over 5000 ms gives "ab", a pause and "cd" with a slide of 4000.
            // They start 0, 2000 and 3000 ms after start, and the pause shows as a blank line.
            local += (textLength == 0) ? 0 : Math.round(slide * ((double) wordOffset / textLength));
            if (local >= endLimit || local >= start + duration) {
                break;
            }
            appendTimeLine(lrc, timeOffsetMs + local, sections.get(k));
            wordOffset += sections.get(k).length();
            pauseOffset += durations.get(k);
        }
    }

    public static String shiftTimestamps(String lrcContent, long timeOffsetMs) {
        Pattern timestampPattern = Pattern.compile("\\[(\\d{2,}):(\\d{2})\\.(\\d{2,3})\\]");
        Matcher matcher = timestampPattern.matcher(lrcContent);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String ms = matcher.group(3);
            // A two-digit fraction counts hundredths, so it is multiplied by 10. Shifted times
            // below zero print as 00:00.000.
            long original = Long.parseLong(matcher.group(1)) * 60_000 + Long.parseLong(matcher.group(2)) * 1000
                    + Long.parseLong(ms) * (ms.length() == 2 ? 10 : 1);
            String newTimestamp = "[" + formatTimestamp(original + timeOffsetMs) + "]";
            matcher.appendReplacement(result, newTimestamp);
        }
        matcher.appendTail(result);
        if (timeOffsetMs > 0) {
            return "[00:00.000]\n" + result;
        }
        return result.toString();
    }

    private static void appendTimeLine(StringBuilder lrc, long ms, String text) {
        lrc.append('[').append(formatTimestamp(ms)).append(']').append(text).append('\n');
    }
}
