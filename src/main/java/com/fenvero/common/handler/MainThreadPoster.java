package com.fenvero.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程util
 */
public interface MainThreadPoster {
    /**
     * Interface fields are static, so every implementation shares this single main-looper Handler.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param task 需要在主线程执行的任务
     * @return 是否执行成功
     */
    boolean post(Runnable task);

    /**
     * @param task        需要在主线程执行的任务
     * @param delayMillis 延时时间
     * @return 是否执行成功
     */
    boolean postDelayed(Runnable task, long delayMillis);

    /**
     * @param task         需要在主线程执行的任务
     * @param uptimeMillis 执行的时间点（基于 SystemClock.uptimeMillis()）
     * @return 是否执行成功
     */
    boolean postAtTime(Runnable task, long uptimeMillis);

    /**
     * 移除某个任务
     *
     * @param task 需要移除的任务
     */
    void removeCallbacks(Runnable task);

    /**
     * 移除本对象发出的所有任务
     */
    void cancelAll();

    /**
     * 获取handler
     */
    Handler getHandler();
}
