package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the in-process download manager: tasks by identification, run on the library's workers.
 */
public class DownloadManager extends AbstractDownloadManager {

    private static DownloadManager instance;
    private final Context context;
    private final Map<String, BaseDownloadInfo> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        return instance;
    }

    /** Answers the task of the identification, or null. */
    public void getNormalDownloadTask(String identification, ResultCallback callback) {
        if (callback != null) callback.getResult(identification == null ? null : tasks.get(identification));
    }

    public void modifyAdditionInfo(BaseDownloadInfo info) {
        BaseDownloadInfo known = tasks.get(info.getIdentification());
        if (known != null) known.setAdditionInfo(info.getAdditionInfo());
    }

    public void addNormalTask(BaseDownloadInfo info, ResultCallback callback) {
        BaseDownloadInfo known = tasks.get(info.getIdentification());
        if (known == null) {
            tasks.put(info.getIdentification(), info);
            known = info;
        }
        boolean added = BaseDownloadWorkerSupervisor.addDownloadTask(context, known);
        if (callback != null) callback.getResult(added);
    }

    public void pauseNormalTask(String identification, ResultCallback callback) {
        boolean paused = BaseDownloadWorkerSupervisor.pause(identification);
        if (callback != null) callback.getResult(paused);
    }

    public void continueNormalTask(String identification, ResultCallback callback) {
        BaseDownloadInfo info = tasks.get(identification);
        boolean added = info != null && BaseDownloadWorkerSupervisor.addDownloadTask(context, info);
        if (callback != null) callback.getResult(added);
    }
}
