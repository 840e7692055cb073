/*
 * Wraps a Glide request in a small builder. with creates a fresh loader on each call, an options
 * method chooses the RequestOptions, setModel chooses the source, and a load method hands both to
 * Glide. Every options method replaces the stored options rather than merging them, so only the
 * last one called takes effect.
 */
package com.galdarex.fishes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    Context context;
    private Object model;

    /**
     * Starts as null, and every load method passes it to apply unchanged, so an options method
     * should be called before loading.
     */
    private RequestOptions requestOptions;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader transform(Transformation<Bitmap> c) {
        setRequestOptions(RequestOptions.bitmapTransform(c));
        return this;
    }

    /**
     * Center-crops, caches in memory and on disk, turns off Glide's animation, and shows separate
     * drawables while loading and on failure.
     */
    public ImageLoader placeholderAndError(int placeholderId, int errorId) {
        setRequestOptions(
                RequestOptions
                        .centerCropTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .placeholder(placeholderId)
                        .error(errorId)
                        .dontAnimate()
        );
        return this;
    }

    /**
     * Uses the same drawable for loading and for failure, and applies no crop.
     */
    public ImageLoader placeholder(int id) {
        setRequestOptions(
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .placeholder(id)
                        .error(id)
                        .dontAnimate()
        );
        return this;
    }

    /**
     * Same as useDefaultOptions, except that the disk cache is neither read nor written.
     */
    public ImageLoader useLiteOptions() {
        setRequestOptions(
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .dontAnimate()
        );
        return this;
    }

    public ImageLoader useDefaultOptions() {
        setRequestOptions(
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .dontAnimate()
        );
        return this;
    }

    //	setModel should called before this
    public Target<Drawable> intoView(ImageView targetView) {
        // Returns null without loading when the view or the stored context is missing.
        if (targetView == null || context == null) return null;
        return Glide.with(this.context)
                .load(this.model)
                .apply(requestOptions)
                .into(targetView);
    }


    //	setModel should called before this
    public Target<Drawable> loadInto(Context context, Target<Drawable> target) {
        // Uses the context passed in, not the one given to with.
        return Glide.with(context)
                .load(this.model)
                .apply(requestOptions)
                .into(target);
    }


    //	setModel should called before this
    public RequestBuilder<Drawable> loadIntoTarget(Context context, RequestListener<Drawable> target) {
        // Only builds the request with the listener attached; no load starts until the caller
        // calls into on the returned builder.
        return Glide.with(context)
                .load(this.model)
                .apply(requestOptions)
                .listener(target);
    }

    public ImageLoader setModel(@androidx.annotation.Nullable Object model) {
        this.model = model;
        return this;
    }

    public ImageLoader setRequestOptions(@androidx.annotation.NonNull RequestOptions options) {
        this.requestOptions = options;
        return this;
    }

}
