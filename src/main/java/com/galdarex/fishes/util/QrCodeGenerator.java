/*
 * Turns a string into a QR image with ZXing. It encodes the string to a BitMatrix of exactly width
 * x height and copies it pixel by pixel into an ARGB bitmap. It then stamps the optional logo in
 * the centre and compresses the bitmap as PNG to the given path. Any failure is reported as false
 * rather than thrown, including an unknown colour name.
 */
package com.galdarex.fishes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code image, optionally with a logo in its middle, and saves it as a PNG file.
 */
public final class QrCodeGenerator {
    /**
     * Holds only static methods; the private constructor stops anyone from creating an instance.
     */
    private QrCodeGenerator() {
    }

    /**
     * Encodes content as a width x height QR code in the named colour (e.g. "black") on white,
     * puts logo (if any) in the middle at a fifth of the width, and writes it to filePath.
     * Returns false when the content is empty or encoding or writing fails.
     */
    public static boolean createQrImage(Context context, String color, String content, int width, int height,
                                        Bitmap logo, String filePath) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // High error correction keeps the code readable under the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A one-module quiet zone; ZXing stretches the symbol to fill the requested size, so a
            // small margin leaves more room for the modules.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // parseColor accepts names such as "red" or "#RRGGBB"; an unknown value throws, lands
            // in the catch below and returns false.
            int dark = Color.parseColor(color);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index, e.g. x = 3, y = 2 in a 400 px wide image is 2 * 400 + 3 =
                    // 803.
                    pixels[y * width + x] = matrix.get(x, y) ? dark : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo is scaled into a square a fifth of the width, e.g. 100 px in a 500 px
                // code, and centred by integer halves. It hides the modules beneath it, which
                // error correction level H can rebuild.
                int logoSize = width / 5;
                int left = (width - logoSize) / 2;
                int top = (height - logoSize) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
            }
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
