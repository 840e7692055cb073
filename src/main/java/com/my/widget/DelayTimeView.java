/*
 * A horizontal slider that picks a delay along a line with five ticks labelled 0.1S to 10S.
 * Measuring sets the view width, puts the line a third of the way down and places the thumb.
 * onDraw draws the line, ticks, labels and thumb from those fields and stores the tick spacing.
 * Dragging moves the thumb, maps its position piecewise to progress, remembers its share of the
 * width for later measure passes and reports the value. Release or cancel reports the end of the
 * drag.
 */
package com.my.widget;

import app.prefs.DisplayUtil;
import app.prefs.StringUtil;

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

/**
 * 延时时间控件
 */
public class DelayTimeView extends View {
    Context context;

    //当前的延时时间，方便给外部调用
    int progress;
    //手指是否正在触摸，通过onTouchEvent 更新该变量
    private boolean touching = false;

    //Paint画笔
    private Paint linePaint, textPaint,thumbPaint;

    //View宽度
    private int width = 0;
    //直线的Y坐标
    private int lineY = 0;
    //滑块位置占控件宽度的百分比
    private int percent = -1;
    //滑块的X坐标
    private int thumbX = 10*5;
    //等分的每一块的宽度
    int segmentWidth;

    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public DelayTimeView(Context context) {
        this(context, null);
    }

    public DelayTimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DelayTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * 测量高度
     *
     * @param heightMeasureSpec height
     * @return result
     */
    private int measureHeight(int heightMeasureSpec) {

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST and EXACTLY both keep the given size; any other mode gives Integer.MAX_VALUE.
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                specSize = Math.min(Integer.MAX_VALUE, specSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                specSize = Integer.MAX_VALUE;
                break;
        }

        // The line sits a third of the way down, 50 for a height of 150, leaving room for the
        // labels below it.
        lineY = specSize / 3;

        return specSize;
    }

    /**
     * 方法内声明画笔
     */
    private void initPaints() {
        /*
         * 声明一个画笔，并设置画笔的颜色，抗锯齿，描线显示等
         */
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.delay_line));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.delay_text));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(DisplayUtil.spToPx(14, context));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStrokeWidth(4);
    }

    /**
     * 方法内测量宽度
     *
     * @param widthMeasureSpec width
     * @return result
     */
    private int measureWidth(int widthMeasureSpec) {
        //取出宽度的确切数值
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                specSize = Math.min(Integer.MAX_VALUE, specSize);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                specSize = Integer.MAX_VALUE;
                break;
        }

        width = specSize;
        // percent stays -1 until the first drag; after that, the thumb keeps that share of
        // whatever width is measured.
        if (percent != -1) {
            thumbX = (specSize * percent) / 100;
        } else {
            // Before any drag the thumb sits a quarter of the way along the line from 10 to width
            // - 10: a width of 420 gives x 400 and thumbX 110, the 0.5S tick.
            int x = specSize - 10 * 2;
            thumbX = (x / 4) + 10;
        }
        return specSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制一条直线
        canvas.save();

        canvas.drawLine(10, lineY, width - 10, lineY, linePaint);

        // Ticks sit at segmentWidth * i + 10, so a width of 420 gives a spacing of 100 and ticks
        // at 10, 110, 210, 310 and 410. The drag mapping reads this value, so it is zero until the
        // first draw.
        segmentWidth = width / 4 - 5;
        //绘制文字
        textPaint.setTextSize(DisplayUtil.spToPx(12, context));
        String[] texts = {"0.1S", "0.5S", "1S", "5S", "10S"};
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(segmentWidth * i + 10, lineY, segmentWidth * i + 10, lineY - 20, linePaint);
            if (i == 4) {
                // The last label starts at (segmentWidth - 12) * 4, which is 352 rather than 380
                // for a spacing of 100.
                canvas.drawText(texts[i], (segmentWidth - 12) * i, lineY + DisplayUtil.spToPx(18, context), textPaint);
            } else {
                canvas.drawText(texts[i], (segmentWidth - 5) * i, lineY + DisplayUtil.spToPx(18, context), textPaint);

            }
        }

        canvas.restore();

        //绘制滑块
        thumbPaint.setColor(Color.parseColor("#a7a7a7"));
        // The thumb is an outer disc of radius 18 with a disc of radius 8 on top in another
        // colour, centred where it meets the line.
        canvas.drawCircle(thumbX, lineY, 18, thumbPaint);
        thumbPaint.setColor(context.getResources().getColor(R.color.delay_outline));
        RectF rectF = new RectF(thumbX, lineY, thumbX+1, lineY+1);
        thumbPaint.setStrokeWidth(1);
        canvas.drawArc(rectF, 0, 360, false, thumbPaint);//绘制圆圈，不是圆环
        thumbPaint.setColor(context.getResources().getColor(R.color.delay_circle));
        canvas.drawCircle(thumbX, lineY, 8, thumbPaint);
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec  width
     * @param heightMeasureSpec height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Besides returning sizes, these calls set width, thumbX and lineY, which onDraw and
        // onTouchEvent read.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        //保存测量结果
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return false;
                }
                // The thumb follows the finger 10 px to its left and is then clamped: past the
                // width it goes to width - 22, and below 10 sp in px it stops there.
                thumbX = (int) (event.getX() - 10);
                if (thumbX > width) {
                    thumbX = width - 11 * 2;
                } else if (thumbX < DisplayUtil.spToPx(10, context)) {
                    thumbX = DisplayUtil.spToPx(10, context);
                }
                // Each tick maps to ten times its label in seconds (1, 5, 10, 50, 100), and each
                // segment divides its span into 4, 5, 40 or 50 steps. With a spacing of 100,
                // thumbX 60 gives 1 + 60 / 25 = 3.4, truncated to 3, and thumbX 250 gives 10 + 50
                // / 2.5 = 30.
                if (thumbX < segmentWidth * 1) {
                    float v = StringUtil.divideToFloat(segmentWidth + "", "4", 2);
                    progress = (int) (1 + StringUtil.divideToFloat(thumbX + "", v + "", 2));

                } else if (thumbX < segmentWidth * 2) {
                    float v = StringUtil.divideToFloat(segmentWidth + "", "5", 2);
                    progress = (int) (5 + StringUtil.divideToFloat((thumbX - segmentWidth) + "", v + "", 2));

                } else if (thumbX < segmentWidth * 3) {
                    float v = StringUtil.divideToFloat(segmentWidth + "", "40", 2);
                    progress = (int) (10 + StringUtil.divideToFloat((thumbX - segmentWidth * 2) + "", v + "", 2));

                } else if (thumbX < segmentWidth * 4 + 10) {
                    float v = StringUtil.divideToFloat(segmentWidth + "", "50", 2);
                    progress = (int) (50 + StringUtil.divideToFloat((thumbX - segmentWidth * 3) + "", v + "", 2));

                }

                // Saving the share lets a later measure pass keep the thumb in place when the
                // width changes; the check avoids dividing by zero before the first measure.
                if (width > 0)
                    percent = 100 * thumbX / width;
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
                invalidate();

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The release is reported only for a gesture that began with a down here, and only
                // once, because touching is cleared.
                final boolean wasTouching = touching;
                touching = false;
                if (wasTouching && progressListener != null) {
                    progressListener.onTouchUp();
                }
                break;
        }
        // Every event is consumed except a move with no down before it.
        return true;
    }

    public interface ProgressListener {
        /**
         * 滑块拖动时延时时间改变
         */
        void onProgressChanged(int value);

        /**
         * 滑块抬起
         */
        void onTouchUp();
    }
}
