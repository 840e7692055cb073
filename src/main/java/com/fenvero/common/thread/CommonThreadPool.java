/*
 * Provides one process-wide thread pool, created when getInstance first loads the holder class.
 */
package com.fenvero.common.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CommonThreadPool extends ThreadPoolExecutor {

    public static CommonThreadPool getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final CommonThreadPool instance = new CommonThreadPool();
    }

    private CommonThreadPool() {
        // With 8 processors there are 16 core threads and up to 400 in total; extra threads start
        // only once 1000 tasks are queued, and beyond that execute throws
        // RejectedExecutionException.
        super(Runtime.getRuntime().availableProcessors() * 2,
                Runtime.getRuntime().availableProcessors() * 50,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(1000),
                new AbortPolicy());
    }
}
