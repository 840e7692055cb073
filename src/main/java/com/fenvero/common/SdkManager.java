package com.fenvero.common;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.fenvero.common.deviceinfo.DeviceInfo;
import com.fenvero.common.handler.MainThreadPoster;
import com.fenvero.common.handler.MainThreadPosterUtils;
import text.util.chars.StringUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * Process-wide holder for the device config, the OAID and the Application; every request in this
 * package reads its config through getInstance().getConfig().
 */
public class SdkManager implements MainThreadPoster {
    public static final String TAG = "MySdk";
    private volatile static SdkManager instance;

    /**
     * Static, so the instance method setOaidAndConfig writes the same field that getOaid reads.
     */
    public static String oaid = null;

    private DeviceInfo config;
    private SdkManager() {}

    private Application application;

    private final int MAX_RETRY = 3;
    /**
     * Shared across all fetchOaid calls and never reset, so at most 3 retries happen over the life
     * of the instance, not 3 per call.
     */
    int retryCount = 0;
    public static String getOaid() {
        return oaid;
    }

    /**
     * Double-checked locking; it relies on instance being volatile so that no thread sees a
     * half-built SdkManager.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public static void setOaid(String oaid) {
        SdkManager.oaid = oaid;
    }

    public void setConfig(DeviceInfo config) {
        this.config = config;
    }

    public void setOaidAndConfig(String oaid, DeviceInfo config) {
        this.oaid = oaid;
        this.config = config;
    }

    /**
     * A non-empty OAID is stored on the config and passed to the callback. An empty one is retried
     * after 5 s, up to MAX_RETRY times. After that the callback is never invoked.
     */
    public void fetchOaid(Application application, OnGetOaidListener callback) {
        this.application = application;
        UMConfigure.getOaid(application, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                //获取oaid
                Log.d(TAG,"getUMOaid::"+ oaid);
                if (!StringUtil.isEmpty(oaid)){
                    try {
                        // Throws when setConfig has not run yet; the OAID is then dropped from the
                        // config, but the callback still receives it.
                        getConfig().setOaid(oaid);
                    } catch (Exception e) {
                        // getMessage() can be null, and calling toString() on it would throw
                        // inside the listener.
                        Log.e(TAG, e.getMessage().toString());
                    }
                    if (null != callback) {
                        callback.onGetOaid(oaid);
                    }
                } else {
                    // 重试次数未达到 MAX_RETRY 时才重试
                    Log.d(TAG,"mCurrentMaxOAID == "+retryCount);
                    // With MAX_RETRY = 3, the 4th empty result is the last attempt; 4 lookups are
                    // made in total.
                    if (retryCount < MAX_RETRY) {
                        // 重试次数加1
                        retryCount++;
                        // 5秒后再开始重试
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 再次调用 fetchOaid 方法重新获取
                                fetchOaid(application, callback);
                            }
                        }, 5 * 1000);
                    }
                }
            }
        });
    }

    /**
     * Never returns null. Callers must handle the exception raised before setConfig has been
     * called.
     */
    public DeviceInfo getConfig() throws Exception {
        if (config == null) {
            throw new Exception("config is null");
        }
        return config;
    }
    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
    /**
     * Cancel all pending posts.
     */
    @Override
    public void cancelAll(){
        MainThreadPosterUtils.cancelAll(this);
    }



    /**
     * Causes the Runnable to be added to the message queue.
     */
    @Override
    public boolean post(Runnable action){

        return MainThreadPosterUtils.postNow(this, action);
    }

    /**
     * Returns a handler object that can be used to directly send messages to this queue.
     */
    @Override
    public Handler getHandler(){
        return MainThreadPosterUtils.getHandler(this);
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run at a specific time given by uptimeMillis.
     */
    @Override
    public boolean postAtTime(Runnable action, long uptimeMillis){
        return MainThreadPosterUtils.postAtTime(this, action, uptimeMillis);
    }

    /**
     * Causes the Runnable to be added to the message queue, to be run after the specified amount of time elapses.
     */
    @Override
    public boolean postDelayed(Runnable action, long delayMillis){
        // The delayed runnable is keyed to this poster, so cancelAll also drops a pending OAID
        // retry.
        return MainThreadPosterUtils.postDelayedSafe(this, action, delayMillis);
    }

    /**
     * Remove any pending posts of Runnable r that are in the message queue.
     */
    @Override
    public void removeCallbacks(Runnable r){
        MainThreadPosterUtils.removeCallbacks(this, r);
    }
}
