/*
 * Holds a global debug flag that gates debug output to Android Log, and sets the speech library's
 * LogUtil level to match.
 */
package com.baidu.translate.asr.util;

import android.util.Log;

import com.baidu.speech.utils.LogUtil;

public class Logger {
  private static boolean enabled = false;

  public static void setDebugEnabled(boolean e) {
    enabled = e;
    LogUtil.setLogLevel(e ? 4 : 7);
  }

  public static void info(String tag, String message) {
  }


  public static void debug(String tag, String message) {
    if (enabled) {
      Log.d(tag, message);
    }
  }
}
