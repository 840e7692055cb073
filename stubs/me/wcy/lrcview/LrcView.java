/*
 * Stand-in for me.wcy.lrcview.LrcView (not served by Maven Central). Parses LRC text ("[mm:ss.xx]line",
 * several time tags per line allowed, tag-only lines like [ti:...] skipped), and for the time given to
 * updateTime() shows the line being sung between the lines before and after it. A tap on the view hands
 * the shown line's time to the play-click listener.
 */
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends TextView {
    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    private static final class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line other) {
            return Long.compare(time, other.time);
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private int currentLine = -1;
    private OnPlayClickListener playClickListener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playClickListener != null && currentLine >= 0) {
                    // The listener's boolean answer is ignored here, while in LrcView a true
                    // answer moves the view to the chosen line.
                    playClickListener.onPlayClick(lines.get(currentLine).time);
                }
            }
        });
    }

    /** Loads the lyric file; an unreadable file leaves the view empty. */
    public void loadLrc(File lrcFile) {
        String text = null;
        try {
            text = new String(Files.readAllBytes(lrcFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // no lyrics
        }
        lines.clear();
        if (text != null) lines.addAll(parse(text));
        currentLine = -1;
        show();
    }

    static List<Line> parse(String lrcText) {
        List<Line> result = new ArrayList<>();
        for (String raw : lrcText.split("\\r?\\n")) {
            Matcher matcher = TIME_TAG.matcher(raw);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (matcher.find() && matcher.start() == end) {
                long minutes = Long.parseLong(matcher.group(1));
                long seconds = Long.parseLong(matcher.group(2));
                String fraction = matcher.group(3);
                long millis = 0;
                if (fraction != null) {
                    millis = Long.parseLong(fraction);
                    if (fraction.length() == 1) millis *= 100;
                    else if (fraction.length() == 2) millis *= 10;
                }
                times.add(minutes * 60_000 + seconds * 1000 + millis);
                end = matcher.end();
            }
            if (times.isEmpty()) continue;
            String text = raw.substring(end).trim();
            for (long time : times) result.add(new Line(time, text));
        }
        Collections.sort(result);
        return result;
    }

    /** Shows the last line whose time is not after the given time (in ms). */
    public void updateTime(long time) {
        int index = -1;
        for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++) index = i;
        if (index != currentLine) {
            currentLine = index;
            show();
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.playClickListener = listener;
    }

    private void show() {
        if (lines.isEmpty()) {
            setText("");
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        int shown = Math.max(currentLine, 0);
        if (shown > 0) text.append(lines.get(shown - 1).text).append('\n');
        int start = text.length();
        text.append(lines.get(shown).text);
        if (currentLine >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (shown + 1 < lines.size()) text.append('\n').append(lines.get(shown + 1).text);
        setText(text);
    }
}
