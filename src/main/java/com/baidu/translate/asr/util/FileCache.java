/*
 * Resolves the TTS cache folder. The root is the app's external files folder when external storage
 * is mounted and that folder is available, otherwise the internal files folder, with tts/ beneath
 * it. Folder creation failures are only logged, and the path is returned anyway.
 */
package com.baidu.translate.asr.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /**此时tts文件夹在主缓存文件夹下*/
  public static String getTtsDir(Context context) {
    String cacheRoot = getCacheRoot(context);
    // cacheRoot always ends in "/", so this yields ".../tts/".
    File ttsDir = new File(cacheRoot + "tts/");
    if (!ttsDir.exists() && !ttsDir.mkdirs()) {
      Logger.info("FileCache", "tts 文件夹创建失败");
    }
    return ttsDir.getAbsolutePath();
  }

  private static String getCacheRoot(Context context) {
    // 优先使用外部存储
    String appFilesDir = null;
    if (isExternalStorageMounted()) {
      // getExternalFilesDir can return null, which falls through to internal storage.
      File externalFilesDir = context.getExternalFilesDir("");
      if (null != externalFilesDir) {
        appFilesDir = externalFilesDir.getAbsolutePath() + "/";
      }
    }

    // 最后使用内置存储
    if (appFilesDir == null) {
      appFilesDir = context.getFilesDir().getAbsolutePath() + "/";
    }

    // 创建缓存根目录
    File file = new File(appFilesDir);
    if (!file.exists() && !file.mkdirs()) {
      Logger.info("FileCache", "文件夹创建失败: " + appFilesDir);
    }

    return appFilesDir;
  }
}
