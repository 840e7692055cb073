/*
 * Closes a possibly null Cursor, swallowing any exception from close so callers continue.
 */
package com.baidu.translate.asr.util;

import android.database.Cursor;

public class CursorUtil {
  public static void closeQuietly(Cursor cursor) {
    if (cursor != null) {
      try {
        cursor.close();
      } catch (Exception e) {
        ignoreError(e);
      }
    }
  }

  private static void ignoreError(Throwable t) {
    // do nothing
  }
}
