/*
 * Keeps one shared TaskBase per appId in a static map; each is created lazily as a TranslateTask
 * and reconfigured with the newest params on every obtain.
 */
package com.baidu.translate.asr.tts;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.translate.asr.recognizer.RecognizeParams;

import java.util.HashMap;
import java.util.Map;

public class TaskManager {
    private static Map<String, TaskBase> tasks = new HashMap<>();

    public static void cancelAll() {
        for (String appId : tasks.keySet()) {
            TaskBase task = tasks.get(appId);
            if (null != task) {
                // Stops each task without callbacks but keeps it in the map for reuse.
                task.stopQuietly();
            }
        }
    }

    public static TaskBase obtain(Context context, RecognizeParams params) {
        // An empty appId yields null, and a null params throws.
        if (TextUtils.isEmpty(params.appId)) {
            return null;
        }

        TaskBase task = tasks.get(params.appId);
        if (task == null) {
            task = new TranslateTask(context);
            tasks.put(params.appId, task);
        }
        task.setConfig(params);
        return task;
    }

    /**
     * 释放所有资源.
     */
    public static void releaseAll() {
        for (String appId : tasks.keySet()) {
            TaskBase task = tasks.get(appId);
            if (null != task) {
                task.destroy();
            }
        }
        // Cleared after destroy so a later obtain creates fresh tasks.
        tasks.clear();
    }

}
