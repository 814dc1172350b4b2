/*
 * Holds one cached thread pool for background work, shared by every caller of getExecutor; idle
 * threads are reused and new ones are made as needed.
 */
package com.lorneren.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 后台线程池（daemon 线程，不阻止进程退出）
 */
public class ThreadPoolUtils {

    /**
     * Numbers threads from 1, so the first thread is named super-sdk-1.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "super-sdk-" + COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
