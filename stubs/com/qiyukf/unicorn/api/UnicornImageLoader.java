/* Stand-in for com.qiyukf.unicorn.api.UnicornImageLoader (NetEase Qiyu customer-service SDK, a service that can't be had here): the app's image loader for the SDK. */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
