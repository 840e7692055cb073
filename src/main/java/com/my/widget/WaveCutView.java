/*
 * Draws a rounded border, a row of 40 rounded bars in a repeating height pattern, and two bitmap
 * handles that the user drags sideways to pick a time range, with start and end times written
 * below. Pixels map linearly to seconds: the track starts at 22dp and its 40 segment widths span
 * totalDuration. setTotalDur and setRange feed that mapping, and the next onDraw places the
 * handles once. After that, onTouchEvent moves the handle edges and invalidates, onDraw turns the
 * positions back into leftSecond and rightSecond, and ACTION_UP reports them to the DragListener.
 */
package com.my.widget;

import app.prefs.DisplayUtil;
import app.prefs.StringUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galdarex.fishes.R;

public class WaveCutView extends View {
    /**
     * Kept for the dp-to-pixel conversions done on every draw.
     */
    Context context;
    /**
     * Rebuilt at the end of each onDraw; onTouchEvent uses both rects as the drag origin and the
     * hit area.
     */
    RectF leftHandleRect;
    RectF rightHandleRect;
    private static final int TIME_BAR_HEIGHT_DP = 20;

    /**
     * Eight bar heights in pixels; bar i uses index (i - 1) % 8, so the pattern repeats five times
     * over the 40 bars.
     */
    private int[] barHeights;
    /**
     * The literal 40 in onDraw's position-to-second formulas is this same count.
     */
    private final int segmentCount = 40;
    /**
     * Width of one bar slot: (viewWidth - 2 * handleWidth - 12dp) / 40, so with 1000, 50 and 36 px
     * it is 864 / 40 = 21.6 px.
     */
    private float segmentWidth;
    private Paint paint;
    /**
     * Vertical centre of the wave area above the 20dp time bar; 0 also means layout values still
     * need computing, and setLoad resets it to 0.
     */
    private int waveCenterY;

    //左矩形的左右边线
    float leftHandleLeft;
    //右矩形的左右边线
    float rightHandleLeft;
    /**
     * Minus the 22dp track start, this edge maps to the left time.
     */
    float leftHandleRight;
    //右矩形的左右边线
    float rightHandleRight;
    //滑动 手引指的宽度
    private int handleWidth;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;

    //能否滑动 波形 音量条的标识
    boolean draggingLeft;
    boolean draggingRight;
    /**
     * Previous touch x; each move is applied as the delta from it.
     */
    float lastTouchX;

    private DragListener dragListener;

    private TextPaint textPaint;
    String placeholderTime = "00:00";

    /**
     * Written by setRange as input, then overwritten by every onDraw from the handle positions, so
     * after a draw they hold the seconds that ACTION_UP reports.
     */
    int leftSecond, rightSecond;//选取片段的起止秒数
    float totalDuration;//播放音频 总时长 秒级
    String totalDurationText;//播放音频 总时长 秒级
    /**
     * Set only in onMeasure and only for EXACTLY specs; otherwise they keep their previous value,
     * which starts at 0.
     */
    int viewHeight, viewWidth;

    /**
     * True while setRange positions are waiting to be applied by the next onDraw.
     */
    boolean loaded = false;


    public WaveCutView(Context context) {
        super(context);
        initResources(context);
    }

    public WaveCutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public WaveCutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private void initResources(Context context) {
        this.context = context;
        // Reads as 26, 18, 18, 18, 18, 18, 26, 38 dp.
        barHeights = new int[]{DisplayUtil.dipToPx(context, 26), DisplayUtil.dipToPx(context, 18), DisplayUtil.dipToPx(context, 18), DisplayUtil.dipToPx(context, 18),
                DisplayUtil.dipToPx(context, 18), DisplayUtil.dipToPx(context, 18), DisplayUtil.dipToPx(context, 26), DisplayUtil.dipToPx(context, 38)};

        paint = new Paint();
        textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtil.dipToPx(context, 12));
        textPaint.setColor(Color.parseColor("#666666"));
        handleWidth = DisplayUtil.dipToPx(context, 17);

        // Decoded once here and stretched into the handle rects on each draw.
        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.cut_rect_left);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.cut_rect_right);
    }

    private float measureTextWidth(String text) {
        return textPaint.measureText(text);
    }

    /**
     * Two thirds of a segment width left empty after each bar; also the unit used for the minimum
     * spacing between handles.
     */
    private float gapWidth;

    /**
     * Does not invalidate; the seconds become handle positions on the next onDraw, which divides
     * by totalDuration, so setTotalDur should come first.
     */
    public void setRange(int left, int right) {
        leftSecond = left;
        rightSecond = right;
        loaded = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (loaded) {
            waveCenterY = (viewHeight - DisplayUtil.dipToPx(context, TIME_BAR_HEIGHT_DP)) / 2;
            segmentWidth = StringUtil.divideToFloat("" + (viewWidth - handleWidth * 2 - DisplayUtil.dipToPx(context, 12)), "40", 2);
            gapWidth = StringUtil.divideToFloat("" + segmentWidth * 2, "3", 2);

            // Example: leftSecond 30, totalDuration 120, segmentWidth 21.6 gives 30 * 864 / 120 =
            // 216 px, plus the 22dp track offset.
            leftHandleRight = leftSecond * (segmentWidth * 40) / totalDuration + DisplayUtil.dipToPx(context, 22);
            leftHandleLeft = leftHandleRight - handleWidth;
            rightHandleLeft = rightSecond * (segmentWidth * 40) / totalDuration + DisplayUtil.dipToPx(context, 22);
            rightHandleRight = rightHandleLeft + handleWidth;
            // Cleared so later draws keep the positions that dragging writes.
            loaded = false;
        } else {
            // First draw without setRange: handles go to the view edges, and the two labels then
            // report 0 and totalDuration through the clamps below.
            if (waveCenterY == 0) {
                waveCenterY = (viewHeight - DisplayUtil.dipToPx(context, TIME_BAR_HEIGHT_DP)) / 2;
                segmentWidth = StringUtil.divideToFloat("" + (viewWidth - handleWidth * 2 - DisplayUtil.dipToPx(context, 12)), "40", 2);
                gapWidth = StringUtil.divideToFloat("" + segmentWidth * 2, "3", 2);
                leftHandleLeft = 0;
                leftHandleRight = handleWidth;
                rightHandleLeft = viewWidth - handleWidth;
                rightHandleRight = viewWidth;
            }
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#467EFF"));
        paint.setStrokeWidth(DisplayUtil.dipToPx(context, 0.5f));

        // Border from 12dp to viewWidth - 10dp, ending above the time bar.
        RectF square = new RectF();
        square.left = DisplayUtil.dipToPx(context, 12);
        square.top = 0;
        square.right = viewWidth - DisplayUtil.dipToPx(context, 10);
        square.bottom = viewHeight - DisplayUtil.dipToPx(context, TIME_BAR_HEIGHT_DP);
        float radius = DisplayUtil.dipToPx(context, 5);
        canvas.drawRoundRect(square, radius, radius, paint);

        // A fresh Paint has the default fill style, so the bars below are filled, not stroked.
        paint = new Paint();

        // The first bar at 22dp always uses the 38dp height; it turns grey once the left handle's
        // left edge reaches the track start.
        if (leftHandleLeft >= DisplayUtil.dipToPx(context, 22)) {
            paint.setColor(Color.GRAY);
        } else {
            paint.setColor(Color.parseColor("#467EFF"));
        }

        RectF square1 = new RectF(DisplayUtil.dipToPx(context, 22), waveCenterY - DisplayUtil.dipToPx(context, 19),
                DisplayUtil.dipToPx(context, 22) + segmentWidth - gapWidth, waveCenterY + DisplayUtil.dipToPx(context, 19));
        canvas.drawRoundRect(square1, (segmentWidth - gapWidth) / 2, (segmentWidth - gapWidth) / 2, paint);

        for (int i = 1; i < segmentCount + 1; i++) {
            int index = (i - 1) % barHeights.length;
            // 计算每个矩形的矩形的范围
            float left = segmentWidth * i + DisplayUtil.dipToPx(context, 22);
            // A bar is blue only when its left edge lies strictly right of leftHandleLeft and
            // strictly left of rightHandleRight.
            if (leftHandleLeft >= left || left >= rightHandleRight) {
                paint.setColor(Color.GRAY);
                RectF square2 = new RectF(left, (waveCenterY) - barHeights[index] / 2,
                        left + segmentWidth - gapWidth, (waveCenterY) + barHeights[index] / 2);
                canvas.drawRoundRect(square2, left / 2, left / 2, paint);
            } else {
                paint.setColor(Color.parseColor("#467EFF"));
                RectF square2 = new RectF(left, (waveCenterY) - barHeights[index] / 2,
                        left + segmentWidth - gapWidth, (waveCenterY) + barHeights[index] / 2);
                canvas.drawRoundRect(square2, left / 2, left / 2, paint);
            }
        }
        // Inverse of the mapping in the loaded branch, truncated to whole seconds by the int cast.
        int leftTime = (int) ((totalDuration * (leftHandleRight - DisplayUtil.dipToPx(context, 22))) / (segmentWidth * 40));

        String leftTxt = StringUtil.formatDuration(leftTime);

        float txtWidth = measureTextWidth(leftTxt);
        // A handle edge left of the track start counts as second 0, and "00:00" is centred on that
        // edge.
        if (leftHandleRight < DisplayUtil.dipToPx(context, 22)) {
            leftSecond = 0;
            canvas.drawText("00:00", leftHandleRight - txtWidth / 2, viewHeight - DisplayUtil.dipToPx(context, 5), textPaint);
        } else {
            leftSecond = leftTime;
            // Label centred under the handle.
            canvas.drawText("" + leftTxt, (leftHandleRight - leftHandleLeft - txtWidth) / 2 + leftHandleLeft, viewHeight - DisplayUtil.dipToPx(context, 5), textPaint);
        }

        int rightTime = (int) ((totalDuration * (rightHandleLeft - DisplayUtil.dipToPx(context, 22))) / (segmentWidth * 40));
        String rightTxt = StringUtil.formatDuration(rightTime);
        float rightWidth = measureTextWidth(rightTxt);
        // Past the track end the right time clamps to the whole duration.
        if (rightHandleLeft > DisplayUtil.dipToPx(context, 22) + segmentWidth * 40) {
            String totalTime = StringUtil.formatDuration((int) totalDuration);
            rightSecond = (int) totalDuration;
            canvas.drawText(totalTime, rightHandleLeft - rightWidth / 2, viewHeight - DisplayUtil.dipToPx(context, 5), textPaint);
        } else {
            rightSecond = rightTime;
            canvas.drawText(rightTxt, (rightHandleRight - rightHandleLeft - rightWidth) / 2 + rightHandleLeft, viewHeight - DisplayUtil.dipToPx(context, 5), textPaint);
        }

        // Handles are drawn last so they cover the bars they overlap.
        paint.setColor(Color.WHITE);
        leftHandleRect = new RectF();
        leftHandleRect.set(leftHandleLeft, 0, leftHandleRight, viewHeight - DisplayUtil.dipToPx(context, TIME_BAR_HEIGHT_DP));
        canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, paint);

        rightHandleRect = new RectF();
        rightHandleRect.set(rightHandleLeft, 0, rightHandleRight, viewHeight - DisplayUtil.dipToPx(context, TIME_BAR_HEIGHT_DP));
        canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        // Only EXACTLY sizes are adopted.
        if (modeW == MeasureSpec.EXACTLY) {
            viewWidth = sizeW;
        }
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        if (modeH == MeasureSpec.EXACTLY) {
            viewHeight = sizeH;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // 检查是否触摸了左方块
                if (lastTouchX > leftHandleRect.left - handleWidth && lastTouchX < leftHandleRect.right + handleWidth) {
                    draggingLeft = true;
                }

                // 检查是否触摸了右方块
                if (lastTouchX > rightHandleRect.left - handleWidth && lastTouchX < rightHandleRect.right + handleWidth) {
                    draggingRight = true;
                }
                // 阻止父布局拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float deltaX = currentX - lastTouchX;

                if (draggingLeft) {
                    // Offset from the rect of the last draw, not from the current edge fields.
                    float newLeftHandleLeft = leftHandleRect.left + deltaX;
                    float newLeftHnadleRight = leftHandleRect.right + deltaX;
                    leftHandleLeft = newLeftHandleLeft;
                    leftHandleRight = newLeftHnadleRight;
                    // 限制移动边界：左方块不能左侧超过 0
                    if (leftHandleLeft < 0) {
                        leftHandleLeft = 0;
                        leftHandleRight = handleWidth;
                    }
                    //左右大框 元素数相差两个 segment
                    // 限制移动边界：左方块不能超过右侧，右侧至少保留两个 segment
                    if (leftHandleRight > rightHandleLeft - 2 * gapWidth) {
                        leftHandleRight = rightHandleLeft - 3 * gapWidth;
                        leftHandleLeft = leftHandleRight - handleWidth;
                    }
                    invalidate();
                } else if (draggingRight) {
                    float newRightSquareLeft = rightHandleRect.left + deltaX;
                    float newRightSquareRight = rightHandleRect.right + deltaX;
                    rightHandleLeft = newRightSquareLeft;
                    rightHandleRight = newRightSquareRight;
                    // 限制移动边界：右方块不能超过右侧边界
                    if (rightHandleRight > viewWidth) {
                        rightHandleRight = viewWidth;
                        rightHandleLeft = rightHandleRight - handleWidth;
                    }
                    //左右大框 元素数相差两个 segment
                    // 限制移动边界：右方块不能小于左侧，左侧至少保留两个 segment
                    if (rightHandleLeft < leftHandleRight + 2 * gapWidth) {
                        rightHandleLeft = leftHandleRight + 3 * gapWidth;
                        rightHandleRight = rightHandleLeft + handleWidth;
                    }
                    invalidate();
                }

                // Updated on every move so the next delta is incremental.
                lastTouchX = currentX;
                break;

            case MotionEvent.ACTION_UP:
                if (dragListener != null) {//松手后通知监听器选取的范围
                    // Reports the seconds computed by the most recent onDraw.
                    dragListener.onRangeSelected(leftSecond, rightSecond);
                }
                draggingLeft = false;
                draggingRight = false;
                // 允许父布局拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event is consumed so that later MOVE and UP events keep arriving here.
        return true;
    }


    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragListener {
        void onRangeSelected(int fromSecond, int toSecond);
    }

    /**
     * Zeroing waveCenterY forces the layout values to be recomputed; with false, the next draw
     * also moves the handles back to the view edges.
     */
    public void setLoad(boolean load) {
        loaded = load;
        waveCenterY = 0;
    }

    public void setTotalDur(float totDur) {
        // totalDuration is the divisor in every pixel-to-second conversion; the invalidate redraws
        // the labels with it.
        totalDuration = totDur;
        totalDurationText = StringUtil.formatDuration((int) (totDur));
        invalidate();
    }
}
