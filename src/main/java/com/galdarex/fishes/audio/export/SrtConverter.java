/*
 * Turns LRC-style lyrics into SRT subtitles. convertFile reads the input as UTF-8 and returns it
 * as is when it already passes as SRT; otherwise it writes convertLrcToSrt's result to a separate
 * file. Timestamps are sorted in a map so each cue ends where the next one begins, clipped to the
 * total duration.
 */
package com.galdarex.fishes.audio.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SrtConverter {

    /**
     * Matches [m:ss] or [m:ss.f] with one to three fraction digits; minutes may have any length,
     * seconds run 0 to 59.
     */
    private static final Pattern TIME_TAG_PATTERN =
            Pattern.compile("\\[(\\d+):([0-5]?\\d)(?:\\.(\\d{1,3}))?\\]");

    /**
     * A whole SRT timing line; groups 1 to 4 hold the start and groups 5 to 8 the end.
     */
    private static final Pattern SRT_TIME_PATTERN = Pattern.compile(
            "(\\d{2,}):([0-5]\\d):([0-5]\\d),(\\d{3})"
                    + "\\s*-->\\s*"
                    + "(\\d{2,}):([0-5]\\d):([0-5]\\d),(\\d{3})"
    );

    private SrtConverter() {
    }

    /**
     * Returns null for a missing, non-file or empty input, or when nothing converts; otherwise it
     * returns the input if it is already SRT, else the output.
     */
    static File convertFile(File input, File output, long totalDurationMs) throws IOException {
        if (input == null || !input.isFile() || input.length() == 0L) {
            return null;
        }

        StringBuilder source = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(input),
                StandardCharsets.UTF_8
        )) {
            char[] chunk = new char[4096];
            int count;
            while ((count = reader.read(chunk)) != -1) {
                source.append(chunk, 0, count);
            }
        }

        String content = source.toString();
        if (isValidSrt(content)) {
            return input;
        }

        String converted = convertLrcToSrt(content, totalDurationMs);
        if (converted.isEmpty()) {
            return null;
        }

        // Writing into the input would destroy the lyrics being read; comparing canonical paths
        // catches two spellings of the same file.
        if (input.getCanonicalFile().equals(output.getCanonicalFile())) {
            throw new IOException("字幕输出不能覆盖原文件");
        }
        File parent = output.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("无法创建字幕目录");
        }

        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(output),
                StandardCharsets.UTF_8
        )) {
            writer.write(converted);
        }
        return output;
    }

    static String convertLrcToSrt(String content, long totalDurationMs) {
        if (content == null || content.trim().isEmpty() || totalDurationMs <= 0) {
            return "";
        }

        // Keyed by start millis; because the TreeMap is sorted, higherKey finds the next cue's
        // start.
        TreeMap<Long, List<String>> cues = new TreeMap<>();
        String[] lines = content.replace("\uFEFF", "").split("\\r?\\n");

        for (String line : lines) {
            Matcher matcher = TIME_TAG_PATTERN.matcher(line);
            List<Long> times = new ArrayList<>();
            int lyricStart = 0;
            while (matcher.find()) {
                // Tags count only while they are stacked at the line start. Any non-space text
                // before a tag stops the scan, so later tags stay in the lyric text.
                String gap = line.substring(lyricStart, matcher.start());
                if (!gap.trim().isEmpty()) {
                    break;
                }
                lyricStart = matcher.end();

                try {
                    long minutes = Long.parseLong(matcher.group(1));
                    long seconds = Long.parseLong(matcher.group(2));
                    String fraction = matcher.group(3);
                    // Pads the fraction to milliseconds: "5" becomes 500, "12" becomes 120, "345"
                    // stays 345.
                    long millis = fraction == null
                            ? 0L
                            : Long.parseLong((fraction + "000").substring(0, 3));
                    long secondsInMillis = seconds * 1000L;
                    // Skips a tag whose minutes would overflow a long when converted to
                    // milliseconds.
                    if (minutes > (Long.MAX_VALUE - secondsInMillis - millis) / 60000L) {
                        continue;
                    }
                    // Example: [01:02.5] gives 60000 + 2000 + 500 = 62500 ms.
                    times.add(minutes * 60000L + secondsInMillis + millis);
                } catch (NumberFormatException ignored) {
                    // 跳过异常时间戳，继续读取剩余歌词。
                }
            }

            // The text starts after the last leading tag, so "[00:01][00:05]Hi" files Hi under
            // both 1000 and 5000.
            String text = line.substring(lyricStart).trim();
            for (Long time : times) {
                List<String> texts = cues.get(time);
                if (texts == null) {
                    texts = new ArrayList<>();
                    cues.put(time, texts);
                }
                // A tag with no text still creates its key, so it ends the cue before it;
                // identical text at one time is kept once.
                if (!text.isEmpty() && !texts.contains(text)) {
                    texts.add(text);
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        int index = 1;
        for (Map.Entry<Long, List<String>> cue : cues.entrySet()) {
            long start = cue.getKey();
            Long nextStart = cues.higherKey(start);
            // With duration 10000 and starts 1000 and 4000, the cues run 1000 to 4000 and 4000 to
            // 10000.
            long end = nextStart == null ? totalDurationMs : Math.min(totalDurationMs, nextStart);
            // Skips keys that start at or past the duration, and keys with no text; numbering
            // counts only the cues that are written.
            if (start >= totalDurationMs || end <= start || cue.getValue().isEmpty()) {
                continue;
            }

            builder.append(index++).append('\n')
                    .append(formatSrtTime(start)).append(" --> ")
                    .append(formatSrtTime(end)).append('\n');
            for (String text : cue.getValue()) {
                builder.append(text).append('\n');
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * True only if every block split by blank lines has a numeric index, a timing line whose end
     * is after its start, and nonempty text.
     */
    private static boolean isValidSrt(String content) {
        String normalized = content.replace("\uFEFF", "")
                .replace("\r\n", "\n")
                .trim();
        if (normalized.isEmpty()) {
            return false;
        }

        String[] blocks = normalized.split("\\n\\s*\\n");
        for (String block : blocks) {
            String[] blockLines = block.split("\\n", 3);
            if (blockLines.length < 3
                    || !blockLines[0].trim().matches("\\d+")
                    || blockLines[2].trim().isEmpty()) {
                return false;
            }

            Matcher matcher = SRT_TIME_PATTERN.matcher(blockLines[1].trim());
            if (!matcher.matches()) {
                return false;
            }
            try {
                long start = parseTimeMillis(matcher, 1);
                long end = parseTimeMillis(matcher, 5);
                if (end <= start) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: 01:02:03,456 gives 3600000 + 120000 + 3000 + 456 = 3723456 ms.
     */
    private static long parseTimeMillis(Matcher matcher, int groupOffset) {
        return Long.parseLong(matcher.group(groupOffset)) * 3_600_000L
                + Long.parseLong(matcher.group(groupOffset + 1)) * 60_000L
                + Long.parseLong(matcher.group(groupOffset + 2)) * 1_000L
                + Long.parseLong(matcher.group(groupOffset + 3));
    }

    private static String formatSrtTime(long timeMs) {
        // Hours do not wrap, so 90000000 ms prints as 25:00:00,000.
        long hours = timeMs / 3_600_000L;
        long minutes = timeMs / 60_000L % 60L;
        long seconds = timeMs / 1_000L % 60L;
        long millis = timeMs % 1_000L;
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, seconds, millis);
    }
}
