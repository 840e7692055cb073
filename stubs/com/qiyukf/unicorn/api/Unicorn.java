/*
 * Stand-in for com.qiyukf.unicorn.api.Unicorn (NetEase Qiyu customer-service SDK, a service that can't be had here). init() keeps the options; the service can't be reached,
 * so setUserInfo fails (onFailed with code 408, on the main thread) and openServiceActivity only tells the
 * user that customer service is unavailable.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qiyukf.nimlib.sdk.RequestCallback;

public class Unicorn {
    public static final int CODE_UNREACHABLE = 408;

    private static Context appContext;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;

    public static boolean init(Context context, String appKey, YSFOptions ysfOptions, UnicornImageLoader loader) {
        appContext = context.getApplicationContext();
        options = ysfOptions;
        imageLoader = loader;
        return true;
    }

    public static void setUserInfo(YSFUserInfo userInfo, final RequestCallback<Void> callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(CODE_UNREACHABLE);
            }
        });
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, title + "暂不可用", Toast.LENGTH_SHORT).show();
    }
}
