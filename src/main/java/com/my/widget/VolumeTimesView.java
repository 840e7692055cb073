/*
 * Draws a slider with five ticks labelled 1X to 5X and a round thumb, and turns the thumb position
 * into an integer value during a drag. onMeasure stores viewWidth and centerY and puts the thumb
 * on the second tick. onDraw computes step from the width, and onTouchEvent reads step to scale
 * the thumb position. Each accepted move reports currentValue through onValueChanged, while
 * ACTION_UP only calls onDragEnded.
 */
package com.my.widget;

import app.prefs.DisplayUtil;
import app.prefs.StringUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galdarex.fishes.R;

@SuppressWarnings("unused")
public class VolumeTimesView extends View {

    // mode properties
    Context context;
    private Paint linePaint, thumbPaint, textPaint;
    int currentValue;

    // status properties
    private boolean dragging;
    private int thumbX = 50;
    private int pendingProgress = -1;

    private int viewWidth = 0;
    private int centerY = 0;
    /**
     * Pixel gap between ticks; written by each onDraw and read by onTouchEvent to scale the thumb
     * position.
     */
    int step;

    ////////////////////////////////////////////////////////////////
    // 添加一个滑动监听接口
    // 调用端需要实现的方法是获取到的滑动结果
    ////////////////////////////////////////////////////////////////
    public interface VolumeTimesProgressListener {
        /**
         * Receives currentValue after every accepted move, so it fires many times during one drag.
         */
        void onValueChanged( int value);
        
        /**
         * Called on ACTION_UP without a value; the last onValueChanged value is the final one.
         */
        void onDragEnded();
    }

    private VolumeTimesProgressListener progressListener;

    public VolumeTimesView(Context context) {
        this(context, null);
    }

    public VolumeTimesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeTimesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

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
                // An unspecified height becomes three times spToPx(18, context), and centerY is
                // set to a third of whatever height results, e.g. 150 gives 50.
                size = 3 * DisplayUtil.spToPx(18, context);
        }
        centerY = size / 3;
        return size;
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.volume_line));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.volume_text));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2f);
        textPaint.setTextSize(DisplayUtil.spToPx(14, context));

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
        viewWidth = size;
        // Puts the thumb on the second tick: width 420 gives 400 / 4 + 10 = 110, matching 10 +
        // step with the step of 100 that onDraw computes. Every width pass repeats this, so a
        // remeasure moves a dragged thumb back there.
        thumbX = (size - 20) / 4 + 10;
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // draw the center line
        canvas.drawLine(10, centerY, viewWidth - 10, centerY, linePaint);

        // For width 420, step is 100, so ticks fall at x = 10, 110, 210, 310 and 410 and labels at
        // (step - 5) * i = 0, 95, 190 and 285, with the last at (step - 12) * 4 = 352.
        step = viewWidth / 4 - 5;

        // apply the pending progress position
        if (pendingProgress != -1) {
            thumbX = pendingProgress * viewWidth / 100;
            pendingProgress = -1;
        }

        textPaint.setTextSize(DisplayUtil.spToPx(12, context));
        String[] speed = {"1X", "2X", "3X", "4X","5X"};
        // draw the line and label
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(10 + step * i, centerY, 10 + step * i, centerY - 20, linePaint);
            if(i == 4){
                canvas.drawText(speed[i], (step - 12) * i, centerY + DisplayUtil.spToPx(18, context), textPaint);
            }else{
                canvas.drawText(speed[i], (step - 5) * i, centerY + DisplayUtil.spToPx(18, context), textPaint);
            }
        }
        canvas.restore();

        // draw the thumb, point is in the center
        thumbPaint.setColor(Color.parseColor("#a7a7a7"));
        canvas.drawCircle(thumbX, centerY, 18, thumbPaint);

        thumbPaint.setColor(context.getResources().getColor(R.color.delay_outline));
        RectF rectF = new RectF(thumbX, centerY, thumbX + 1, centerY + 1);
        // The stroke width stays at 1f for the inner circle and all later frames, since only
        // initPaints sets 4f.
        thumbPaint.setStrokeWidth(1f);
        canvas.drawArc(rectF, 0, 360, false, thumbPaint);

        thumbPaint.setColor(context.getResources().getColor(R.color.volume_line));
        canvas.drawCircle(thumbX, centerY, 8, thumbPaint);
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
                // 滚动至位置后记录位置
                thumbX = (int) (event.getX() - 10f);
                // judge the maximum position
                if (thumbX > viewWidth) {
                    // Past the right edge the thumb snaps to viewWidth - 22; below spToPx(10,
                    // context) it is held at that position, which sets the lowest value a drag can
                    // report.
                    thumbX = viewWidth - 22;
                } else if (thumbX < DisplayUtil.spToPx(10, context)) {
                    thumbX = DisplayUtil.spToPx(10, context);
                }
                // Both quantities are handed to StringUtil as decimal strings built by
                // concatenation, e.g. step 100 becomes "100"; the second call's float result gets
                // the offset 10 added before the int cast drops any fraction.
                float rate = StringUtil.divideToFloat(step+"", "10",2);
                currentValue = (int) (StringUtil.divideToFloat(thumbX+"", rate+"",2)+10);
                if (progressListener != null) {
                    progressListener.onValueChanged(currentValue);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (progressListener != null) {
                    // currentValue is left as it was, so it still holds the last reported value
                    // after the drag.
                    progressListener.onDragEnded();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setProgressListener(VolumeTimesProgressListener listener) {
        this.progressListener = listener;
    }
}
