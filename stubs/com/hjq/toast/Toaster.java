/*
 * Stand-in for com.hjq.toast.Toaster (Toaster, served only by JitPack): shows texts as Android toasts on the
 * main thread, from any thread, once init() has been given the application; a light style draws dark text
 * on a light background.
 */
package com.hjq.toast;

import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastStyle;

public final class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application application;
    private static boolean debugMode;
    private static IToastStyle style;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setStyle(IToastStyle toastStyle) {
        style = toastStyle;
    }

    public static void show(CharSequence text) {
        post(text, Toast.LENGTH_SHORT, 0);
    }

    public static void showLong(CharSequence text) {
        post(text, Toast.LENGTH_LONG, 0);
    }

    public static void show(int resId) {
        if (application == null) return;
        post(application.getText(resId), Toast.LENGTH_SHORT, 0);
    }

    public static void show(Object object) {
        post(object != null ? object.toString() : "null", Toast.LENGTH_SHORT, 0);
    }

    public static void delayedShow(Object object, long delayMillis) {
        post(object != null ? object.toString() : "null", Toast.LENGTH_SHORT, delayMillis);
    }

    private static void post(final CharSequence text, final int duration, long delayMillis) {
        if (application == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        if (text == null || text.length() == 0) return;
        if (debugMode) Log.d("Toaster", text.toString());
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, text, duration);
                if (style != null && style.isLight()) {
                    TextView view = new TextView(application);
                    view.setText(text);
                    view.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.WHITE);
                    int padding = (int) (12 * application.getResources().getDisplayMetrics().density);
                    view.setPadding(padding, padding / 2, padding, padding / 2);
                    toast.setView(view);
                }
                toast.show();
            }
        }, delayMillis);
    }
}
