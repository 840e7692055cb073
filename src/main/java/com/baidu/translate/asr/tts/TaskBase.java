/*
 * Defines the life cycle of a task that works on a previous RecognitionResponse. setConfig
 * supplies settings that subclasses read during run, and execute or start launch the task with or
 * without a listener. destroy cancels with callbacks and then releases resources, while
 * stopQuietly only cancels without callbacks.
 */
package com.baidu.translate.asr.tts;

import android.content.Context;

import com.baidu.translate.asr.recognizer.RecognizeParams;
import com.baidu.translate.asr.recognition.RecognitionResponse;

public abstract class TaskBase {
    Context context;
    RecognizeParams taskConfig;

    TaskBase(Context context) {
        this.context = context;
    }

    protected abstract void release();

    protected abstract int run(RecognitionResponse previous, Listener listener);

    /**
     * 中断任务
     *
     * @param cancelCallback 是否取消回调
     */
    protected abstract void cancel(boolean cancelCallback);

    public final int execute(RecognitionResponse previous, Listener listener) {
        return run(previous, listener);
    }

    public final int start(RecognitionResponse previous) {
        return run(previous, null);
    }

    public final void setConfig(RecognizeParams taskConfig) {
        this.taskConfig = taskConfig;
    }

    /**
     * Cancel comes before release so no work is still running when resources are freed.
     */
    public final void destroy() {
        cancel(true);
        release();
    }

    final void stopQuietly() {
        cancel(false);
    }

    public interface Listener {
        void onSuccess(String result);

        void onError(String exception, int errorCode, String message);
    }
}
