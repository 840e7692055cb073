/*
 * Draws a filled disc with a ring around its edge: a full background ring, then, while progress is
 * above zero, a clockwise arc from the top covering progress out of max, with the number and a
 * percent sign in the middle. The constructor reads the size and colour attributes before building
 * the paints from them. Setters store a value and call postInvalidate, which schedules onDraw from
 * any thread; onDraw recomputes the centre from the current size each time.
 */
package com.my.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galdarex.fishes.R;

/**
 * 圆形进度控件
 */
public class CircleProgress extends View {
    //大圆半径
    private float circleRadius;
    //笔触宽度
    private float strokeWidth;
    //圆环颜色
    private int ringColor;
    //圆环背景颜色
    private int ringBgColor;
    //圆形颜色
    private int circleColor;

    private Paint circlePaint;

    private Paint bgRingPaint;
    //圆环半径
    private float arcRadius;
    //控件中心点
    private int centerX;
    private int centerY;

    private int max = 100;

    private int[] gradientColors;

    private int progress;

    private Paint ringPaint;
    private Paint textPaint;

    private float textWidth;
    private float textHeight;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initPaints, which copies the radius, stroke width and colours set here;
        // in the other order every paint would get zero values.
        readAttributes(context, attrs);
        initPaints();
    }


    private void initPaints() {
        //圆
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        //圆环背景
        bgRingPaint = new Paint();
        bgRingPaint.setAntiAlias(true);
        bgRingPaint.setColor(ringBgColor);
        bgRingPaint.setStyle(Paint.Style.STROKE);
        bgRingPaint.setStrokeWidth(strokeWidth);

        //圆环
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        //文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ringColor);
        textPaint.setTextSize(circleRadius / 2);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height, rounded up; onDraw moves the baseline a quarter of it below the centre
        // so the number sits near the middle.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TasksCompletedView, 0, 0);
        circleRadius = a.getDimension(R.styleable.TasksCompletedView_circleRadius, 80.0f);
        strokeWidth = a.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10.0f);

        circleColor = a.getColor(R.styleable.TasksCompletedView_circleColor, Color.WHITE);
        ringColor = a.getColor(R.styleable.TasksCompletedView_ringColor, Color.WHITE);
        ringBgColor = a.getColor(R.styleable.TasksCompletedView_ringBgColor, Color.WHITE);

        // A stroke is centred on its path, so adding half the stroke width puts the ring's inner
        // edge on the disc's edge: radius 80 and stroke 10 give an arc radius of 85 and a ring
        // covering 80 to 90.
        arcRadius = circleRadius + strokeWidth / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        //绘制圆型
        canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
        //绘制圆环背景
        RectF rectF = new RectF();
        rectF.left = centerX - arcRadius;//左上角x
        rectF.top = centerY - arcRadius;//左上角y
        rectF.right = centerX - arcRadius + arcRadius * 2;//右下角x
        rectF.bottom = centerY - arcRadius + arcRadius * 2;//右下角y
        canvas.drawArc(rectF, 0f, 360f, false, bgRingPaint);
        // At zero or below, neither the arc nor the text is drawn, leaving only the disc and the
        // background ring.
        if (progress > 0) {
            if (gradientColors != null && gradientColors.length > 1) {
                // Needs at least two colours, which are spread evenly round the centre; once set,
                // the shader stays on ringPaint for later frames.
                ringPaint.setShader(new android.graphics.SweepGradient(centerX, centerY, gradientColors, null));
            }
            //圆环
            RectF rect = new RectF();
            rect.left = centerX - arcRadius;//左上角x
            rect.top = centerY - arcRadius;//左上角y
            rect.right = centerX - arcRadius + arcRadius * 2;//右下角x
            rect.bottom = centerY - arcRadius + arcRadius * 2;//右下角y
            // Starts at -90 degrees, the top, and sweeps clockwise; the float cast avoids integer
            // division, so 25 of 100 gives 90 degrees, a quarter ring.
            canvas.drawArc(rect, -90f, (float) progress / max * 360f, false, ringPaint);


            String text = progress + "%";
            // The text starts half its measured width left of the centre, and it shows the raw
            // progress, which reads as a percent only while max is 100.
            textWidth = textPaint.measureText(text, 0, text.length());
            //绘制文字
            canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }
    }


    public void setValue(int progress) {
        setProgress(progress);
    }

    public void reset() {
        // Zero progress hides the arc and the number on the next draw.
        setProgress(0);
    }

    /**
     * The progress arc is painted with these colours swept round the centre instead of the one
     * ring colour.
     */
    public void setGradientColors(int[] colors) {
        gradientColors = colors;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
