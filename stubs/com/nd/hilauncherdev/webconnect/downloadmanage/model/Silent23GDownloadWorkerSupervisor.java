package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * silent tasks over a mobile network, started and stopped by their identification.
 */
public class Silent23GDownloadWorkerSupervisor {

    private static final Map<String, BaseDownloadInfo> tasks = new ConcurrentHashMap<>();

    /** Keeps the task; it starts now when isAddTask, else when controlSilent23GTask starts it. */
    public static boolean addDownloadTask(Context context, BaseDownloadInfo info, boolean isAddTask) {
        info.silent = true;
        tasks.put(info.getIdentification(), info);
        return !isAddTask || BaseDownloadWorkerSupervisor.addDownloadTask(context, info);
    }

    public static void controlSilent23GTask(Context context, String identification, boolean start) {
        if (start) continute(context, identification);
        else pause(identification, true);
    }

    public static void pause(String identification, boolean notify) {
        BaseDownloadWorkerSupervisor.pause(identification);
    }

    public static void continute(Context context, String identification) {
        BaseDownloadInfo info = tasks.get(identification);
        if (info != null) BaseDownloadWorkerSupervisor.addDownloadTask(context, info);
    }

    public static void cancel(Context context, String identification) {
        BaseDownloadWorkerSupervisor.cancel(context, identification);
        tasks.remove(identification);
    }

    /** Nothing is kept across services or waits for a network in this stand-in. */
    public static void processServiceCreate(Context context) {
    }

    public static void processNetworkChange(Context context) {
    }
}
