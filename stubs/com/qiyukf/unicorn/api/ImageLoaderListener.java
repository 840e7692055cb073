/* Stand-in for com.qiyukf.unicorn.api.ImageLoaderListener (NetEase Qiyu customer-service SDK, a service that can't be had here). */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);
}
