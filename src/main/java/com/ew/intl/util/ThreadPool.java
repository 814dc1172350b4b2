/*
 * The SDK's shared background executor: a cached pool of daemon threads, so background work
 * never keeps the process alive.
 */
package com.ew.intl.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();

    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ew-pool-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
