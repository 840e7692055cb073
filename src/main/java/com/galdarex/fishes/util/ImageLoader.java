package com.galdarex.fishes.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Iu4e28L1I_2;
import com.bumptech.glide.ilL1lLlu4e28_2;
import com.bumptech.glide.load.Iu4e28IL11.LiliIlll_2;
import com.bumptech.glide.load.u4e28L;
import com.bumptech.glide.u4e281.ILIIu4e281u4e28_2;
import com.bumptech.glide.u4e281.Iu4e28L1I.iu4e28lliIi;
import com.bumptech.glide.u4e281.LiLl1L_2;

/**
 * Fluent builder around a Glide request; each instance holds one model and one options object, and
 * every options method replaces the previous options instead of merging.
 */
public class ImageLoader {

    Context context;
    private Object model;

    private LiLl1L_2 requestOptions;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns a new loader per call, so settings never carry over between loads.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader transform(u4e28L<Bitmap> c) {
        setRequestOptions(LiLl1L_2.lIi丨1IlL(c));
        return this;
    }

    /**
     * Overwrites any options set earlier, including a transform, because setRequestOptions stores
     * only the last value.
     */
    public ImageLoader overrideSize(int w, int h) {
        setRequestOptions(
                LiLl1L_2
                        .il1丨iL()
                        .L丨丨lII丨II(LiliIlll_2.iiLl丨11LI)
                        .L丨l(false)
                        .llLIi(w)
                        .LIl1L丨(h)
                        .Li丨IIL1l()
        );
        return this;
    }

    public ImageLoader placeholder(int id) {
        setRequestOptions(
                new LiLl1L_2()
                        .L丨丨lII丨II(LiliIlll_2.iiLl丨11LI)
                        .L丨l(false)
                        .llLIi(id)
                        .LIl1L丨(id)
                        .Li丨IIL1l()
        );
        return this;
    }

    public ImageLoader useLiteOptions() {
        setRequestOptions(
                new LiLl1L_2()
                        .L丨丨lII丨II(LiliIlll_2.LliL)
                        .L丨l(false)
                        .Li丨IIL1l()
        );
        return this;
    }

    public ImageLoader useDefaultOptions() {
        setRequestOptions(
                new LiLl1L_2()
                        .L丨丨lII丨II(LiliIlll_2.iiLl丨11LI)
                        .L丨l(false)
                        .Li丨IIL1l()
        );
        return this;
    }

    //	setModel should called before this
    public iu4e28lliIi<Drawable> intoView(ImageView targetView) {
        // Returns null instead of loading when the view or the stored context is null, so callers
        // must handle a null result.
        if (targetView == null || context == null) return null;
        return ilL1lLlu4e28_2.LIl1L丨(this.context)
                .iiIlLlIIl(this.model)
                .iiLl丨11LI(requestOptions)
                .IIlL(targetView);
    }


    //	setModel should called before this
    public iu4e28lliIi<Drawable> loadInto(Context context, iu4e28lliIi<Drawable> target) {
        // Uses the context passed in, not the one given to with(), and has no null check on it.
        return ilL1lLlu4e28_2.LIl1L丨(context)
                .iiIlLlIIl(this.model)
                .iiLl丨11LI(requestOptions)
                .丨I(target);
    }


    //	setModel should called before this
    public Iu4e28L1I_2<Drawable> loadIntoTarget(Context context, ILIIu4e281u4e28_2<Drawable> target) {
        return ilL1lLlu4e28_2.LIl1L丨(context)
                .iiIlLlIIl(this.model)
                .iiLl丨11LI(requestOptions)
                .LLIL1il1(target);
    }

    /**
     * Must be called before any of the into/load methods; otherwise the request is built with a
     * null model.
     */
    public ImageLoader setModel(@androidx.annotation.IliIu4e28u4e28LIl Object model) {
        this.model = model;
        return this;
    }

    public ImageLoader setRequestOptions(@androidx.annotation.IiIllu4e28Li LiLl1L_2 options) {
        this.requestOptions = options;
        return this;
    }

}
