/*
 * One process-wide cached thread pool behind a small proxy: execute hands a runnable to the pool,
 * which reuses idle threads and creates new ones with no upper bound.
 */
package com.lorsalin.takingtaxi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work such as socket connects.
 */
public class ThreadManager {
    private static final ThreadPoolProxy POOL = new ThreadPoolProxy();

    public static ThreadPoolProxy getPoolProxy() {
        return POOL;
    }

    public static class ThreadPoolProxy {
        private final ExecutorService executor = Executors.newCachedThreadPool();

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
