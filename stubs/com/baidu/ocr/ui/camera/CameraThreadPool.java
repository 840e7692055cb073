/* Stand-in for com.baidu.ocr.ui.camera.CameraThreadPool (Baidu OCR SDK UI, not served by Maven Central): runs work on a background thread. */
package com.baidu.ocr.ui.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
