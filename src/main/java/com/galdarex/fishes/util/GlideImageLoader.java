/*
 * Loads images for the UnicornImageLoader interface by decoding them with Glide. loadImage starts
 * an asynchronous bitmap request sized to the requested width and height, and hands the decoded
 * bitmap to the listener once it is ready.
 */
package com.galdarex.fishes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {
    /**
     * Always the application context, so Glide ties requests to the app's lifetime rather than to
     * any Activity's.
     */
    private Context context;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // Positive sizes pass straight to the target; for example, 200 by 100 makes Glide decode
        // the image to fit 200 by 100.
        int overrideWidth = width;
        int overrideHeight = height;
        // Invalid sizes fall back to the image's original size
        if (width <= 0 || height <= 0) {
            overrideWidth = Integer.MIN_VALUE;
            overrideHeight = Integer.MIN_VALUE;
        }

        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(new CustomTarget<Bitmap>(overrideWidth, overrideHeight) {
                    @Override
                    public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onLoadComplete(resource);
                        }
                    }

                    @Override
                    public void onLoadStarted(@androidx.annotation.Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@androidx.annotation.Nullable Drawable errorDrawable) {

                    }
                });
    }

    @Override
    public Bitmap loadImageSync(String s, int i, int i1) {
        return null;
    }
}
