/*
 * Lazily creates and hands out three process-wide executors: a single-threaded one, one fixed at
 * three threads, and a cached one. Each is built on its first request and the same instance is
 * returned afterwards. Creation is guarded by the class lock, so concurrent first calls share one
 * instance, and tasks from all callers share that pool.
 */
package com.mitalia.commonutils.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池使用的辅助类.
 */
public class ThreadPoolHelper {

    /**
     * With one worker, tasks submitted here run one at a time in submission order.
     */
    private static ExecutorService singleThreadExecutor; //单个线程处理线程池，注意该线程全局只保留一个线程.

    private static ExecutorService fixedThreadPool;

    private static final int FIXED_THREAD_POOL_COUNT = 3;

    private static ExecutorService cachedThreadPool;


    public static ExecutorService getInstanceSingleThreadExecutor() {
        synchronized (ThreadPoolHelper.class) {
            if (singleThreadExecutor == null) {
                singleThreadExecutor = Executors.newSingleThreadExecutor();
            }
        }
        return singleThreadExecutor;
    }

    public static ExecutorService getInstanceFixedThreadPool() {
        synchronized (ThreadPoolHelper.class) {
            if (fixedThreadPool == null) {
                fixedThreadPool = Executors.newFixedThreadPool(FIXED_THREAD_POOL_COUNT);
            }
        }
        return fixedThreadPool;
    }

    public static ExecutorService getInstanceCachedThreadPool() {
        synchronized (ThreadPoolHelper.class) {
            if (cachedThreadPool == null) {
                cachedThreadPool = Executors.newCachedThreadPool();
            }

        }
        return cachedThreadPool;
    }


}
