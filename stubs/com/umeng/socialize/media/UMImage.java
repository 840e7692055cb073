/* Stand-in for com.umeng.socialize.media.UMImage (Umeng analytics/share SDK, a service that can't be had here): an image to share, by URL, bitmap or bytes. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public final String url;
    public final Bitmap bitmap;
    public final byte[] bytes;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
        this.bytes = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
        this.bytes = null;
    }

    public UMImage(Context context, byte[] bytes) {
        this.url = null;
        this.bitmap = null;
        this.bytes = bytes;
    }
}
