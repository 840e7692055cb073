/*
 * Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics/share SDK, a service that can't be had here). It keeps whether init() has run; there is no device
 * advertising id (OAID) service here, so getOaid answers an empty id on the main thread.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;
    private static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void enableImsiCollection(boolean enable) {
    }

    public static void enableImeiCollection(boolean enable) {
    }

    public static void enableIccidCollection(boolean enable) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void getOaid(Context context, final OnGetOaidListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid("");
            }
        });
    }
}
