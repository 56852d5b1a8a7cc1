/*
 * Two lazily created executors: a single-thread pool that runs tasks one at a time in submit
 * order, and an unbounded cached pool for tasks that may run in parallel. Both methods are
 * synchronized, so concurrent first calls create only one pool of each kind.
 */
package com.dalneno.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ExecutorService fixedPool;//串行执行线程池
    private static ExecutorService cachedPool;//并行执行线程池

    /**
     * 串行执行任务
     *
     * @param task 任务
     */
    public static synchronized void runSerial(Runnable task) {
        try {
            if (fixedPool == null) {
                try {
                    // If this fails, a cached pool is used instead, and tasks are no longer run
                    // one at a time.
                    fixedPool = Executors.newFixedThreadPool(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    fixedPool = Executors.newCachedThreadPool();
                }
            }
            // A rejected task is caught and dropped. runConcurrent has no such catch, so its
            // errors reach the caller.
            fixedPool.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 并行执行任务
     *
     * @param task 任务
     */
    public static synchronized void runConcurrent(Runnable task) {

        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }

        cachedPool.execute(task);
    }
}
