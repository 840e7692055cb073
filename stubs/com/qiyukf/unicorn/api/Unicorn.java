/*
 * Stand-in for com.qiyukf.unicorn.api.Unicorn (NetEase Qiyu customer-service SDK, a service that can't be had here).
 * init() keeps the options; setUserInfo keeps the visitor's profile here (null clears it) and reports success on the
 * main thread; the service itself can't be reached, so openServiceActivity opens nothing and only tells the user
 * that customer service is unavailable.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qiyukf.nimlib.sdk.RequestCallback;

public class Unicorn {
    private static Context appContext;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static volatile YSFUserInfo userInfo;

    /**
     * The appKey is ignored here and init always returns true. In the SDK, the key identifies the
     * app to the customer-service platform.
     */
    public static boolean init(Context context, String appKey, YSFOptions ysfOptions, UnicornImageLoader loader) {
        appContext = context.getApplicationContext();
        options = ysfOptions;
        imageLoader = loader;
        return true;
    }

    public static void setUserInfo(YSFUserInfo info, final RequestCallback<Void> callback) {
        userInfo = info;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, title + "暂不可用", Toast.LENGTH_SHORT).show();
    }
}
