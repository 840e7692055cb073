/*
 * Draws a four-band slider whose five ticks are labelled 0, 0.5, 1, 10 and 20 followed by a string
 * resource, and converts between thumb position and value band by band in both directions.
 * onTouchEvent maps thumbX to currentValue and reports it with the type tag. setProgress maps a
 * decimal string back to thumbX with the same band constants, applied to ten times the input. step
 * is shared by measureWidth, onDraw, onTouchEvent and setProgress, each of which may compute it
 * from viewWidth. A setProgress call made before the width is known is parked and replayed from
 * measureWidth.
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
public class VolumeView extends View {

    // mode properties
    Context context;
    private Paint linePaint, thumbPaint, textPaint;
    int currentValue;

    // status properties
    private boolean dragging;
    private int thumbX = 50;
    private int pendingProgress = -1;
    /**
     * Decimal string from a setProgress call made while viewWidth was still 0; null when nothing
     * waits.
     */
    private String pendingValue;

    private int viewWidth = 0;
    private int centerY = 0;
    int step;
    private String type;
    /**
     * Only the exact string "enable" turns touch handling off; null or any other value leaves it
     * on.
     */
    private String touchMode;

    ////////////////////////////////////////////////////////////////
    // 添加一个滑动监听接口
    // 调用端需要实现的方法是获取到的滑动结果
    ////////////////////////////////////////////////////////////////
    public interface VolumeProgressListener {
        /**
         * Gets the tag from setType unchanged, null if it was never set, together with
         * currentValue after each accepted move.
         */
        void onTypeValueChanged(String type, int value);
        
        void onDragEnded();
    }

    private VolumeProgressListener progressListener;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
                // An unspecified height becomes three times spToPx(18, context); centerY sits at a
                // third of the height, e.g. 150 gives 50.
                size = 3 * DisplayUtil.spToPx(18, context);
        }
        centerY = size / 3;
        return size;
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.delay_line));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.delay_text));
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
        // 50 is the field's starting value, so this places the thumb on the middle tick only while
        // it is still there: width 420 gives 400 * 2 / 4 + 10 = 210.
        if(thumbX == 50){
            thumbX = (size - 20) * 2 / 4 + 10;
        }
        // The parked value is cleared before the call so setProgress does not park it again, and
        // step is computed here because onDraw has not yet run to set it.
        if(pendingValue != null && size > 0){
            String value = pendingValue;
            pendingValue = null;
            step = size / 4 - 7;
            setProgress(value);
        }
        return size;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // draw the center line
        canvas.drawLine(14, centerY, viewWidth - 14, centerY, linePaint);
        // For width 420, step is 98, which puts the ticks at x = 14, 112, 210, 308 and 406, the
        // last landing on the baseline's right end at viewWidth - 14.
        step = viewWidth / 4 - 7;

        // apply the pending progress position
        if (pendingProgress != -1) {
            thumbX = pendingProgress * viewWidth / 100;
            pendingProgress = -1;
        }

        textPaint.setTextSize(DisplayUtil.spToPx(12, context));
        String[] speed = {"0", "0.5", "1","10","20"+getContext().getString(R.string.倍)};

        // draw the line and label
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(14 + step * i, centerY, 14 + step * i, centerY - 20, linePaint);
            if(i == 4){
                canvas.drawText(speed[i], (step - 12) * i, centerY + DisplayUtil.spToPx(18, context), textPaint);
            }else{
                canvas.drawText(speed[i], (step - 5) * i, centerY + DisplayUtil.spToPx(18, context), textPaint);
            }
        }
        canvas.restore();


        // The thumb is stacked from the largest circle down, radius 19.5, then 18, then 13, so
        // each smaller one paints over the centre of the one before.
        thumbPaint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawCircle(thumbX, centerY, 19.5f, thumbPaint);
        thumbPaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawCircle(thumbX, centerY, 18, thumbPaint);

        thumbPaint.setColor(Color.parseColor("#ffffff"));
        RectF rectF = new RectF(thumbX-10, centerY, thumbX, centerY + 1);
        thumbPaint.setStrokeWidth(1f);
        canvas.drawArc(rectF, 0, 360, false, thumbPaint);

        thumbPaint.setColor(Color.parseColor("#467EFF"));
        canvas.drawCircle(thumbX, centerY, 13, thumbPaint);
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
        // enable 禁止滑动
        if("enable".equals(touchMode)){
            // Returning false, including on ACTION_DOWN, means the view does not take the gesture,
            // so no further events of it arrive here.
            return false;
        }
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
                    thumbX = viewWidth - 22;
                } else if (thumbX < DisplayUtil.spToPx(10, context)) {
                    thumbX = DisplayUtil.spToPx(10, context);
                }

                // 计算位置
                if (thumbX < step*1) {
                    // Each band spans one step of pixels, and its offset and rate constant match
                    // the ones setProgress uses on ten times its input: thumbX exactly 2 * step
                    // enters the third band with nothing left to scale and yields 10, the value
                    // setProgress("1") maps back to 2 * step.
                    float rate = StringUtil.divideToFloat(step+"", "5",2);
                    currentValue = (int) (StringUtil.divideToFloat(thumbX+"", rate+"",2));
                }else if((thumbX >= step*1) && (thumbX < step*2)){
                    float rate = StringUtil.divideToFloat(step+"", "5",2);
                    currentValue = (int) (StringUtil.divideToFloat((thumbX-step)+"", rate+"",2)+5);
                }else if((thumbX >= step*2) && (thumbX < step*3)){
                    float rate = StringUtil.divideToFloat(step+"", "90",2);
                    currentValue = (int) (StringUtil.divideToFloat((thumbX-step*2)+"", rate+"",2)+10);
                }else if((thumbX >= step*3) && (thumbX < step*4+10)){
                    // A position at or past step * 4 + 10 matches no band, so currentValue stays
                    // as it was; with step 98 that is x 402 and beyond.
                    float rate = StringUtil.divideToFloat(step+"", "100",2);
                    currentValue = (int) (StringUtil.divideToFloat((thumbX-step*3)+"", rate+"",2) + 100);
                }

                if (progressListener != null) {
                    progressListener.onTypeValueChanged(type,currentValue);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (progressListener != null) {
                    // onDragEnded carries no value; currentValue keeps the last one reported.
                    progressListener.onDragEnded();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setProgressListener(VolumeProgressListener listener) {
        this.progressListener = listener;
    }

    // 禁止可滑动
    public void setEnbleTouch(String touch){
        this.touchMode = touch;
    }

    /**
     * 初始化滑动位置
     * @param progress 滑动的位置
     */
    public void setProgress(String progress) {
        // Parsed before the width check, so a non-numeric string throws NumberFormatException, and
        // null throws NullPointerException, even when the value would have been deferred.
        float newProgress = Float.parseFloat(progress);
        if(viewWidth == 0){
            pendingValue = progress;
            return;
        }
        if(step == 0 ){
            // Computes step ahead of the first draw so the bands line up. The width has been
            // measured by this point.
            step = viewWidth / 4 - 7;
        }
        // 分段 0-0.5 0.5-1 1-10 10-20
        if(newProgress < 0.5){
            // Each band's offset cancels at its lower edge, so with step 98, "0.5" lands at 98,
            // "1" at 196 and "10" at 294. Negative input falls into this first band and gives a
            // negative thumbX.
            float rate = StringUtil.divideToFloat(step+"", "5",2);
            thumbX = (int) (newProgress*10 * rate);
        }else if(newProgress < 1){
            float rate = StringUtil.divideToFloat(step+"", "5",2);
            thumbX = (int) ((newProgress*10-5) * rate) + step;
        }else if(newProgress < 10){
            float rate = StringUtil.divideToFloat(step+"", "90",2);
            thumbX = (int) ((newProgress*10-10) * rate) + step * 2;
        }else if(newProgress <= 20){
            float rate = StringUtil.divideToFloat(step+"", "100",2);
            thumbX = (int) ((newProgress*10-100) * rate) + step * 3;
        }
        // Values above 20, and NaN, match no branch, so thumbX keeps its position although a
        // redraw is still requested.
        invalidate();
    }

    // 设置监听器类型 用于监听辨别
    public void setType(String type) {
        this.type = type;
    }
}
