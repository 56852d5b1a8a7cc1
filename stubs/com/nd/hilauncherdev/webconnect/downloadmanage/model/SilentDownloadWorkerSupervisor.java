package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * silent tasks (no notification) run on the same workers as the others.
 */
public class SilentDownloadWorkerSupervisor {

    public static boolean addDownloadTask(Context context, BaseDownloadInfo info) {
        info.silent = true;
        return BaseDownloadWorkerSupervisor.addDownloadTask(context, info);
    }

    /** A visible task replaces a silent one of the same identification. */
    public static void cancelSimilarTask(BaseDownloadInfo info) {
        BaseDownloadWorkerSupervisor.pause(info.getIdentification());
    }

    /** Nothing is kept across services or waits for a network in this stand-in. */
    public static void processServiceCreate(Context context) {
    }

    public static void processNetworkChange(Context context) {
    }
}
