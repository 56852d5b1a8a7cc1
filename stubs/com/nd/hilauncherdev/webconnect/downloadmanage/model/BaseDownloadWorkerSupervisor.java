package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * runs the download workers, two at a time; the others wait.
 */
public class BaseDownloadWorkerSupervisor {

    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
    private static final Map<String, BaseDownloadWorker> workers = new ConcurrentHashMap<>();
    private static final Map<String, Future<?>> waiting = new ConcurrentHashMap<>();

    /** Queues the task unless it is queued or running; false for a task already there. */
    public static boolean addDownloadTask(Context context, BaseDownloadInfo info) {
        String id = info.getIdentification();
        if (workers.containsKey(id)) return false;
        BaseDownloadWorker worker = new BaseDownloadWorker(context, info);
        workers.put(id, worker);
        info.setState(4);
        BaseDownloadWorker.send(context.getApplicationContext(), id, info.getDownloadUrl(), 4, info.progress);
        waiting.put(id, pool.submit(worker));
        return true;
    }

    public static boolean pause(String identification) {
        BaseDownloadWorker worker = workers.get(identification);
        if (worker == null) return false;
        worker.pause();
        return true;
    }

    /** Stops the task; true also when it was not running. */
    public static boolean cancel(Context context, String identification) {
        BaseDownloadWorker worker = workers.get(identification);
        if (worker != null) worker.cancel();
        return true;
    }

    /** Drops the tasks that have not started. */
    public static void clearWaitingQueue() {
        for (Map.Entry<String, Future<?>> entry : waiting.entrySet()) {
            if (entry.getValue().cancel(false)) workers.remove(entry.getKey());
        }
        waiting.clear();
    }

    static void finished(String identification, BaseDownloadWorker worker) {
        workers.remove(identification, worker);
        waiting.remove(identification);
    }
}
