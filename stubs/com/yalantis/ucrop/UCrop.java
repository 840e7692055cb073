/*
 * Stand-in for com.yalantis.ucrop.UCrop (uCrop; Maven Central's newest, 2.2.0, is built on the old support library).
 * Only the members the app calls: of(source, destination) with an aspect ratio, a largest result size and options,
 * then start(activity), which opens UCropActivity for REQUEST_CROP. UCropActivity crops the picture and writes it to
 * the destination in the options' compression format and quality; its answer is read with getOutput (RESULT_OK) or
 * getError (RESULT_ERROR). The options' toolbar and status bar colours and bottom controls are kept, not shown.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String SOURCE = "ucrop.source";
    static final String OUTPUT = "ucrop.output";
    static final String ERROR = "ucrop.error";
    static final String ASPECT_X = "ucrop.aspect_x";
    static final String ASPECT_Y = "ucrop.aspect_y";
    static final String MAX_WIDTH = "ucrop.max_width";
    static final String MAX_HEIGHT = "ucrop.max_height";
    static final String FORMAT = "ucrop.format";
    static final String QUALITY = "ucrop.quality";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(SOURCE, source).putExtra(OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(ASPECT_X, x).putExtra(ASPECT_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(MAX_WIDTH, width).putExtra(MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(intent).setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    /** Where the cropped picture was written; null unless the crop succeeded. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(OUTPUT);
    }

    /** Why the crop failed; null unless it did. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(ERROR);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        public void setToolbarColor(int color) {
            bundle.putInt("ucrop.toolbar_color", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("ucrop.status_bar_color", color);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("ucrop.hide_bottom_controls", hide);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(QUALITY, quality);
        }
    }
}
