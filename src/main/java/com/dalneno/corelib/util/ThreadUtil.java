package com.dalneno.corelib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static ExecutorService executor;

    /**
     * Lazy creation is synchronized, so concurrent first calls share one pool.
     */
    public static synchronized void execute(Runnable command) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(command);
    }
}
