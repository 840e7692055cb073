/*
 * Keeps one shared thread pool sized from the processor count. With 8 processors, 16 core threads
 * run first, then up to 1000 tasks queue, then threads grow to 80, and further submissions throw
 * RejectedExecutionException.
 */
package com.galdarex.fishes.LiliIlll;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 有界线程池（作用：多线程任务，上限执行）
 */
public final class BoundedThreadPool extends ThreadPoolExecutor {

    private BoundedThreadPool() {
        super(
                Runtime.getRuntime().availableProcessors() * 2,
                Runtime.getRuntime().availableProcessors() * 10,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(1000),
                new AbortPolicy()
        );
    }

    /**
     * The pool is built only when getInstance first loads this holder class, and the JVM
     * initializes the class once.
     */
    private static class InstanceHolder {
        private static final BoundedThreadPool instance = new BoundedThreadPool();
    }

    public static BoundedThreadPool getInstance() {
        return InstanceHolder.instance;
    }
}
