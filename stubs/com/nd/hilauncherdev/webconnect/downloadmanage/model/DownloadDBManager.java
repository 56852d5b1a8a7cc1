package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the tasks of this process; the stand-in keeps them in memory only.
 */
public class DownloadDBManager {

    public static Map<String, BaseDownloadInfo> getDownloadLoadTask(Context context) {
        return new ConcurrentHashMap<>();
    }
}
