/*
 * Reads the progress and state of a download from the static task map of
 * PluginDownloadServerService in the same process, without a binder call. It applies the same
 * fallbacks as DownloadForwardClient: 0 for progress and 6 for state when no task is found.
 */
package com.video.dalneno.videopaper.plugin.dowload;

import android.content.Context;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.BaseDownloadInfo;

public class DownloadTaskQuery {

    /**
     * One instance is kept; the constructor ignores its context, so the argument to getInstance
     * has no effect.
     */
    private static DownloadTaskQuery instance;

    private DownloadTaskQuery(Context context) {
    }

    public static DownloadTaskQuery getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskQuery(context);
        }
        return instance;
    }

    public BaseDownloadInfo getDownloadInfo(String identification) {
        // The map is null until a PluginDownloadServerService instance loads it in setDownloadDb,
        // and null again after that service's onDestroy, so this lookup returns null in both
        // cases.
        if (PluginDownloadServerService.mAllDownloadTasks != null)
            return PluginDownloadServerService.mAllDownloadTasks.get(identification);
        return null;
    }

    public int getProgress(String packageName) {
        try {
            BaseDownloadInfo info = getDownloadInfo(packageName);
            if (info != null) {
                return info.progress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * An unknown id, a null map or an exception all give state 6, which matches
     * DownloadForwardClient.getState.
     */
    public int getState(String packageName) {
        try {
            BaseDownloadInfo info = getDownloadInfo(packageName);
            if (info != null) {
                return info.getState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 6;
    }
}
