package com.galdarex.fishes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.u4e281.Iu4e28L1I.Llu4e28iiL_2;
import com.bumptech.glide.u4e281.u4e28L.ILiL_2;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {
    private Context context;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        int overrideWidth = width;
        int overrideHeight = height;
        // Invalid sizes fall back to the image's original size
        if (width <= 0 || height <= 0) {
            overrideWidth = Integer.MIN_VALUE;
            overrideHeight = Integer.MIN_VALUE;
        }

        Glide.LIl1L丨(context)
                .iLi丨()
                .丨1(uri)
                .丨I(new Llu4e28iiL_2<Bitmap>(overrideWidth, overrideHeight) {
                    @Override
                    public void ILII丨1丨(@androidx.annotation.IiIllu4e28Li Bitmap resource, @androidx.annotation.IliIu4e28u4e28LIl ILiL_2<? super Bitmap> transition) {
                        // On a failed load the listener is never called, because the error and
                        // placeholder callbacks below do nothing.
                        if (listener != null) {
                            listener.onLoadComplete(resource);
                        }
                    }

                    @Override
                    public void ILiL(@androidx.annotation.IliIu4e28u4e28LIl Drawable placeholder) {

                    }

                    @Override
                    public void LiliIlll(@androidx.annotation.IliIu4e28u4e28LIl Drawable placeholder) {

                    }

                    @Override
                    public void i丨lliIi(@androidx.annotation.IliIu4e28u4e28LIl Drawable errorDrawable) {

                    }
                });
    }

    /**
     * Synchronous loading is not supported; this always returns null.
     */
    @Override
    public Bitmap loadImageSync(String s, int i, int i1) {
        return null;
    }
}
