package com.dalneno.corelib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static ExecutorService executor;

    /**
     * Lazy creation is not synchronized, so concurrent first calls may each create a pool.
     */
    public static void execute(Runnable command) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(command);
    }
}
