/*
 * An image view that draws a green corner frame where the user taps and asks a camera to focus and
 * meter on that spot. focusAt turns the touch point into a 200x200 box, maps it into the camera's
 * -1000 to 1000 area space using the screen size, and hands it to startFocus. startFocus sets the
 * focus and metering areas and starts autofocus. A focusing flag blocks new requests until
 * setFoucuing clears it, and clearFocus removes the frame.
 */
package com.galdarex.fishes.bl.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.galdarex.fishes.audio.callback.DoneCallback;

import java.util.ArrayList;
import java.util.List;

public class OverCameraView extends AppCompatImageView {

    private Rect focusRect;
    private Paint paint;

    private Context context;
    /**
     * Set true once autofocus starts. Within this class only setFoucuing sets it back, so the
     * caller must clear it or later focus requests are ignored.
     */
    private boolean focusing;

    public OverCameraView(Context context) {
        this(context, null);
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // 获取屏幕的宽度
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // focusAt divides touch coordinates by these screen dimensions.
        return wm.getDefaultDisplay().getWidth();
    }

    // 获取屏幕的高度
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private void init(Context context) {
        this.context = context;
        // 初始化画笔
        paint = new Paint();
        paint.setColor(Color.GREEN);
        // Stroke style with width 3, so each corner rect below is drawn as an outline thickened by
        // the stroke.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    /**
     * Draws only the four corners of focusRect, each as two bars 2px thick and 22px long, placed
     * just outside the box so that the box edge itself stays uncovered.
     */
    private void drawFocusRect(Canvas canvas) {
        if (focusRect == null) {
            // 没有聚焦区域，不需要作画
            return;
        }
        // 以下是画聚焦区域的4个角
        // 左下角
        canvas.drawRect(focusRect.left - 2,
            focusRect.bottom,
            focusRect.left + 20,
            focusRect.bottom + 2,
            paint
        );
        // Vertical bar of the bottom-left corner, running 20px up from the bottom along the
        // outside of the left edge.
        canvas.drawRect(focusRect.left - 2,
            focusRect.bottom - 20,
            focusRect.left,
            focusRect.bottom,
            paint
        );

        // 左上角
        canvas.drawRect(focusRect.left - 2,
            focusRect.top - 2,
            focusRect.left + 20,
            focusRect.top,
            paint
        );
        // Vertical bar of the top-left corner, running 20px down from the top along the outside of
        // the left edge.
        canvas.drawRect(focusRect.left - 2,
            focusRect.top,
            focusRect.left,
            focusRect.top + 20,
            paint
        );

        // 右上角
        canvas.drawRect(focusRect.right - 20,
            focusRect.top - 2,
            focusRect.right + 2,
            focusRect.top,
            paint
        );
        // Vertical bar of the top-right corner, along the outside of the right edge.
        canvas.drawRect(focusRect.right,
            focusRect.top,
            focusRect.right + 2,
            focusRect.top + 20,
            paint
        );

        // 右下角
        canvas.drawRect(focusRect.right - 20,
            focusRect.bottom,
            focusRect.right + 2,
            focusRect.bottom + 2,
            paint
        );
        // Vertical bar of the bottom-right corner, along the outside of the right edge.
        canvas.drawRect(focusRect.right,
            focusRect.bottom - 20,
            focusRect.right + 2,
            focusRect.bottom,
            paint
        );
    }

    public void focusAt(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y,
                        DoneCallback doneCallback) {
        // Half-width of the box in view pixels, so the frame is 200x200 and centred on the touch.
        int size = 100;
        focusRect = new Rect((int) (x - size),
            (int) (y - size),
            (int) (x + size),
            (int) (y + size)
        );

        // 按照比例把聚焦区域换算到相机坐标
        int ltX = focusRect.left * 2000 / getScreenWidth(context) - 1000;
        // Maps the range 0..screen size to -1000..1000 with integer division, e.g. on a 1080x1920
        // screen a tap at (540, 960) gives the box (-186, -105) to (185, 104).
        int ltY = focusRect.top * 2000 / getScreenHeight(context) - 1000;
        int rbX = focusRect.right * 2000 / getScreenWidth(context) - 1000;
        int rbY = focusRect.bottom * 2000 / getScreenHeight(context) - 1000;

        // 限制在(-1000,-1000)到(1000, 1000)的范围内
        ltX = ltX < -1000 ? -1000 : ltX;
        ltY = ltY < -1000 ? -1000 : ltY;
        // The left and top edges are clamped only from below, and the right and bottom edges only
        // from above. For example, a tap at (50, 50) on 1080x1920 gives left -50, then -92 - 1000
        // = -1092, which is clamped to -1000.
        rbX = rbX > 1000 ? 1000 : rbX;
        rbY = rbY > 1000 ? 1000 : rbY;

        // focusRect is already set, so the frame is drawn even when startFocus returns early.
        startFocus(camera, autoFocusCallback, new Rect(ltX, ltY, rbX, rbY), doneCallback);
        postInvalidate();
    }

    public void startFocus(Camera camera, Camera.AutoFocusCallback autoFocusCallback,
                           Rect focusRect, DoneCallback doneCallback) {
        // Ignores a request with no camera, or while a previous autofocus is still marked in
        // progress, and does not call doneCallback in that case.
        if (camera == null || focusing) {
            return;
        }
        try {

            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // Weight 1000 is the highest weight Camera.Area accepts; the same single area drives
            // both focus and metering.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusAreas(focusAreas);// 手动设置聚焦区域
            parameters.setMeteringAreas(focusAreas);// 手动设置测光区域

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); //定点focus就要设置为auto

            // Cancelling first stops any autofocus still running before the new areas are applied.
            camera.cancelAutoFocus();// 先取消之前的对焦
            camera.setParameters(parameters);
            camera.autoFocus(autoFocusCallback);// 设置回调
            // Set only after autoFocus returns, so a failure above leaves focusing false and goes
            // to doneCallback instead.
            focusing = true;
        } catch (Exception e) {
            doneCallback.onDone();
        }
    }

    /**
     * Clears the frame only; the focusing flag and the camera's areas are left as they are.
     */
    public void clearFocus() {
        focusRect = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 画聚焦框
        drawFocusRect(canvas);
        // The frame is drawn before super.onDraw, so the view's image content paints over it where
        // the two overlap.
        super.onDraw(canvas);
    }

    public void setFoucuing(boolean focusing) {
        this.focusing = focusing;
    }

    public boolean isFocusing() {
        return focusing;
    }
}
