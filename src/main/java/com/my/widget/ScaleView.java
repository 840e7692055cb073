/*
 * Draws a horizontal slider: a baseline at centerY with five tick marks labelled as speed
 * multipliers, a layered round thumb at thumbX, and a text readout derived from the thumb
 * position. onMeasure records viewWidth and centerY, which onDraw and onTouchEvent then read, so
 * drawing and touch handling depend on a measure pass having run first. A drag moves thumbX on
 * ACTION_MOVE and reports it as a percentage of the width on ACTION_UP. setProgress parks a
 * percentage in pendingProgress, and the next onDraw turns it into a thumb position.
 */
package com.my.widget;

import app.prefs.DisplayUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galdarex.fishes.R;

import java.math.BigDecimal;

public class ScaleView extends View{

    private Context context;
    private Paint linePaint,thumbPaint,textPaint;
    private boolean dragging;
    private int thumbX = 50;
    /**
     * Percentage waiting for onDraw to apply; -1 means nothing is pending, so a caller passing -1
     * is ignored.
     */
    private int pendingProgress = -1;
    private int viewWidth = 0;
    private int centerY = 0;

    public interface ScaleProgressListener{
        void onProgressCommitted(float value);
    }

    private ScaleProgressListener progressListener;

    public ScaleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Returns the height to report and, as a side effect, stores half of it in centerY, the y used
     * for the baseline, ticks and thumb; e.g. an exact height of 120 puts centerY at 60. In
     * AT_MOST mode the min leaves the offered size unchanged, and an unspecified spec takes
     * Integer.MAX_VALUE.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = Math.min(Integer.MAX_VALUE, size);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                size = Integer.MAX_VALUE;
        }
        centerY = size/2;
        return size;
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.speed_line));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.speed_text));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2f);
        textPaint.setTextSize(DisplayUtil.spToPx(14,context));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStrokeWidth(4f);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = Math.min(Integer.MAX_VALUE, size);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                size = Integer.MAX_VALUE;
        }
        // The first measure pass centres the thumb; later passes keep its position as the same
        // fraction of the width.
        if (viewWidth == 0) {
            thumbX = size/2;
        } else if (viewWidth != size) {
            // The long cast keeps thumbX * size from overflowing int for large widths; e.g. thumbX
            // 100 with the width going from 400 to 800 gives 100 * 800 / 400 = 200.
            thumbX = (int) ((long) thumbX * size / viewWidth);
        }
        viewWidth = size;
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // draw the center line
        canvas.drawLine(10, centerY, viewWidth - 10, centerY, linePaint);

        // For width 400 this gives step 90, so the first four ticks sit at x = 10, 100, 190 and
        // 280 and their labels at (step - 12) * i = 0, 78, 156 and 234; the fifth tick and label
        // are placed from the right edge instead.
        int step = viewWidth / 4 - 10;

        // apply the pending progress position
        if(pendingProgress != -1) {
            // Integer percentage of the width, e.g. 50 on a 400-wide view gives thumbX 200;
            // resetting to -1 keeps later draws from overwriting a drag.
            thumbX = pendingProgress * viewWidth / 100;
            pendingProgress = -1;
        }

        // Restored on every draw because the readout at the end of this method switches textPaint
        // to size 48, which would otherwise carry over to the tick labels on the next frame.
        textPaint.setTextSize(DisplayUtil.spToPx(14,context));
        String[] speed = {"0.6X", "0.8X", "1.0X", "1.2X", "1.4X"};
        // draw the line and label
        for(int i=0; i<4; i++) {
            canvas.drawLine(10+step*i, centerY, 10+step*i, centerY - 20, linePaint);
            canvas.drawText(speed[i], (step-12)*i, centerY + DisplayUtil.spToPx(28,context), textPaint);
        }
        canvas.drawLine(viewWidth-10, centerY, viewWidth-10, centerY-20, linePaint);
        thumbPaint.setColor(context.getResources().getColor(R.color.speed_text));
        canvas.drawText(speed[4], viewWidth-95, centerY + DisplayUtil.spToPx(28,context), textPaint);
        canvas.restore();

        // draw the thumb, point is in the center
        thumbPaint.setColor(-1);
        canvas.drawCircle(thumbX, centerY, 18, thumbPaint);


        thumbPaint.setColor(context.getResources().getColor(R.color.speed_outline));
        RectF rectF = new RectF(thumbX, centerY, thumbX + 1, centerY + 1);
        thumbPaint.setStrokeWidth(1f);
        canvas.drawArc(rectF, 0, 360, false, thumbPaint);

        thumbPaint.setColor(context.getResources().getColor(R.color.speed_line));
        canvas.drawCircle(thumbX, centerY, 20, thumbPaint);

        // (thumbX - 18) / 180 is integer division, so the readout only shows whole numbers: thumbX
        // 398 gives 380 / 180 = 2, printed as "2.0cm", and setScale only adds the one decimal
        // place. It is drawn at the fixed point (500, 400) whatever the view size.
        BigDecimal bigDecimal = new BigDecimal((thumbX-18)/180).setScale(1, BigDecimal.ROUND_HALF_UP);
        textPaint.setTextSize(48);
        canvas.drawText(bigDecimal.floatValue() + "cm", 500, 400, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // The thumb follows the finger offset 10 px to the left; a position past the right
                // edge snaps to viewWidth - 5, and one under spToPx(10, context) snaps to
                // spToPx(1, context).
                thumbX = (int) (event.getX() - 10f);
                // judge the maximum position
                if (thumbX > viewWidth) {
                    thumbX = viewWidth - 5;
                } else if (thumbX < DisplayUtil.spToPx(10,context)) {
                    thumbX = DisplayUtil.spToPx(1,context);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (progressListener != null) {
                    // Integer percentage, truncated before widening to float: thumbX 199 on a
                    // 400-wide view gives 19900 / 400 = 49, reported as 49.0.
                    progressListener.onProgressCommitted(thumbX*100/viewWidth);
                }
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * 设置刻度位置
     * @param progress 刻度位置，当前为百分比
     */
    public void setProgress(int progress) {
        pendingProgress = progress;
        invalidate();
    }

    public void setProgressListener(ScaleProgressListener listener) {
        this.progressListener = listener;
    }
}
