/*
 * Keeps the last 200 samples in a ring buffer that addSample fills from any thread and onDraw
 * reads on the UI thread. Both take the samples array's lock. Bars are drawn oldest first, so the
 * newest sits at the right edge.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scrolling level meter for recording: each added 16-bit sample becomes a vertical bar at the
 * right edge, older bars move left and drop off.
 */
public class WaveView extends View {
    private static final int MAX_SAMPLES = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final short[] samples = new short[MAX_SAMPLES];
    private int count;
    /**
     * Index the next sample is written to; once count reaches 200 it points at the oldest sample.
     */
    private int next;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF5588FF);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * May be called from any thread; the view redraws on the UI thread.
     */
    public void addSample(short sample) {
        synchronized (samples) {
            samples[next] = sample;
            // After 200 samples, writing wraps around and overwrites the oldest one.
            next = (next + 1) % MAX_SAMPLES;
            if (count < MAX_SAMPLES) count++;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) MAX_SAMPLES;
        float centerY = getHeight() / 2f;
        // Bars take 60% of their slot, e.g. 1.2 px for a 400 px view (step 2), with at least 1 px.
        paint.setStrokeWidth(Math.max(1f, step * 0.6f));
        synchronized (samples) {
            for (int i = 0; i < count; i++) {
                // Oldest first: with count 200 and next 5, i = 0 reads slot 5.
                short value = samples[(next - count + i + MAX_SAMPLES) % MAX_SAMPLES];
                // The short is widened to int before abs, so -32768 gives 32768 and exactly the
                // full half height; silence still draws a 1 px stub.
                float h = Math.max(1f, Math.abs(value) / 32768f * centerY);
                // The newest bar (i = count - 1) lands at width - step/2, and each older bar is
                // one step further left.
                float x = getWidth() - (count - i) * step + step / 2f;
                canvas.drawLine(x, centerY - h, x, centerY + h, paint);
            }
        }
    }
}
