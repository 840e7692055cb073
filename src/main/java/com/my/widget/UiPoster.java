/*
 * Runs Runnables on the thread whose Looper the shared static Handler was bound to when this class
 * was first initialized. Both posting methods wrap the Runnable in a message tagged MSG_RUN, and
 * MessageRunner unwraps and runs it.
 */
package com.my.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 通过Handler投递Runnable，在创建该Handler的线程上执行
 */
public class UiPoster {

    public static final int FRAME_DELAY = 16;

    private static final int MSG_RUN = 1000;
    private static final Handler handler = new MessageRunner();

    private UiPoster() {
        //禁止实例化该类
        throw new UnsupportedOperationException();
    }

    /**
     * 延迟投递Runnable
     *
     * @param runnable 包含需要运行的代码
     * @param gap      时间间隔, 单位毫秒
     */
    public static void postDelayed(Runnable runnable, long gap) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, gap);
    }

    public static void post(Runnable runnable) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        // Even a plain post waits FRAME_DELAY, 16 ms, instead of running on the next loop pass.
        handler.sendMessageDelayed(msg, FRAME_DELAY);
    }

    private static class MessageRunner extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RUN) {
                Object object = msg.obj;
                // A message with no Runnable attached is dropped without error.
                if (object != null) ((Runnable) object).run();
            }
        }
    }
}
