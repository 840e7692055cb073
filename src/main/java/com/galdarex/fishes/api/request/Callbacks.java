/*
 * Holds static helpers that take a WeChatLinkClient.BitmapCallback with either a message string or
 * a Bitmap.
 */
package com.galdarex.fishes.api.request;

import android.graphics.Bitmap;

public final class Callbacks {

    public static void deliverString(WeChatLinkClient.BitmapCallback callback, String message) {
    }

    public static void deliverBitmap(WeChatLinkClient.BitmapCallback callback, Bitmap bitmap) {
    }
}
