/*
 * Posts runnables to the main looper through one Handler, created on first use and reused.
 * isMainThread compares the caller's looper with the main looper.
 */
package com.baidu.translate.asr.util;

import android.os.Handler;
import android.os.Looper;

//运行在主线程
public class MainThreadUtil {
  private static Handler mainHandler;

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void runOnMainThread(Runnable runnable) {
    getMainHandler().post(runnable);
  }

  private static Handler getMainHandler() {
    if (mainHandler == null) {
      synchronized (MainThreadUtil.class) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }

    return mainHandler;
  }
}
