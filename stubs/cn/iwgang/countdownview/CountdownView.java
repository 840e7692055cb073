/*
 * Stand-in for cn.iwgang.countdownview.CountdownView (not served by Maven Central): a TextView that counts
 * down from the time given to start(), shows the fields DynamicConfig asks for, and calls its end listener
 * when the time is up.
 */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the count as the text of a TextView, while the library's CountdownView is a plain View
 * that draws its own digits and suffixes.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DynamicConfig config = new DynamicConfig.Builder().build();
    private OnCountdownEndListener endListener;
    private long endAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remain = endAt - SystemClock.elapsedRealtime();
            if (remain <= 0) {
                running = false;
                show(0);
                if (endListener != null) endListener.onEnd(CountdownView.this);
                return;
            }
            show(remain);
            // next tick at the next whole second (or every 10 ms while milliseconds show)
            long delay = remain % 1000 == 0 ? 1000 : remain % 1000;
            handler.postDelayed(this, config.showMillisecond ? 10 : delay);
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void dynamicShow(DynamicConfig dynamicConfig) {
        if (dynamicConfig != null) this.config = dynamicConfig;
        if (!running) show(0);
    }

    /** Counts down from millis; 0 or less ends at once. */
    public void start(long millis) {
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + millis;
        running = true;
        tick.run();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.endListener = listener;
    }

    private void show(long remain) {
        long totalSeconds = remain / 1000;
        long days = totalSeconds / 86400;
        long hours = config.showDay ? (totalSeconds % 86400) / 3600 : totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        StringBuilder text = new StringBuilder();
        if (config.showDay) text.append(days).append("天");
        if (config.showHour) text.append(String.format(Locale.ROOT, "%02d", hours));
        if (config.showMinute) append(text, minutes);
        if (config.showSecond) append(text, seconds);
        if (config.showMillisecond) text.append('.').append(String.format(Locale.ROOT, "%02d", (remain % 1000) / 10));
        setText(text);
    }

    private static void append(StringBuilder text, long value) {
        if (text.length() > 0 && Character.isDigit(text.charAt(text.length() - 1))) text.append(':');
        text.append(String.format(Locale.ROOT, "%02d", value));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            handler.removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
