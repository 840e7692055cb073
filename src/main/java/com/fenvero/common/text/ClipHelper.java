/*
 * Builds Android Path shapes and can rasterize a path. It makes a regular polygon whose vertices
 * lie on a circle centred in a bounding rect, a centred circle and a rounded rect, each appended
 * to a caller-owned Path. renderToBitmap draws a path onto a new bitmap, and the log tag is the
 * only shared state.
 */
package com.fenvero.common.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

public class ClipHelper {
    private static final String TAG = "ClipHelper";

    /**
     * 绘制多边形
     *
     * @param path        Path
     * @param oval        the bounds of the shape, Usually a bounds of a bitmap
     * @param n           边数
     * @param rotateAngle 旋转角度
     */
    public static void setPolygon(Path path, RectF oval, int n, float rotateAngle) {
        Log.i(TAG, "setPolygon: rotateAngle=" + rotateAngle);
        float startX = (oval.right + oval.left) / 2;
        float startY = (oval.top + oval.bottom) / 2;
        // The radius comes from the width only, so for a non-square oval the vertices ignore the
        // height; with n of zero or less the loop adds nothing.
        float radius = (oval.right - oval.left) / 2;
        // 从正上方开始，在外接圆上依次取 n 个顶点
        for (int i = 0; i < n; i++) {
            // Vertex i sits at π·(2i/n − 0.5) radians; for n = 4 that gives −π/2, 0, π/2, π, i.e.
            // top, right, bottom, left in screen coordinates where y grows downward.
            float angle = Double.valueOf(Math.PI * (2.0f / n * i - 0.5)).floatValue();
            float x = startX + Double.valueOf(radius * Math.cos(angle)).floatValue();
            float y = startY + Double.valueOf(radius * Math.sin(angle)).floatValue();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        // Using matrix
        Matrix matrix = new Matrix();
        // The rotation is about the centre, and path.transform applies it to the whole path, so
        // contours already in the path before this call rotate too.
        matrix.postRotate(rotateAngle, startX, startY);
        path.transform(matrix);
    }

    /**
     * 角度的余弦值
     *
     * @param degree 角度
     */
    static float cosDegrees(int degree) {
        return (float) (Math.cos((degree * Math.PI) / 180));
    }

    /**
     * 角度的正弦值
     *
     * @param degree 角度
     */
    static float sinDegrees(int degree) {
        return (float) (Math.sin((degree * Math.PI) / 180));
    }

    public static void addCircleToPath(Path path, int width, int height) {
        float cX = width / 2f;
        float cY = height / 2f;
        // Using the smaller half-dimension keeps the circle inside the box; 200 by 100 gives
        // centre (100, 50) and radius 50.
        path.addCircle(cX, cY, Math.min(cX, cY), Path.Direction.CW);
    }

    public static void addRoundedRect(Path path, RectF oval, float r) {
        path.addRoundRect(oval, r, r, Path.Direction.CW);
    }

    public static void drawClip(Canvas canvas, Path clipPath, float width, int color, int layerFlag) {
        // 空实现
    }

    public static Bitmap renderToBitmap(Path path, Paint paint, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
