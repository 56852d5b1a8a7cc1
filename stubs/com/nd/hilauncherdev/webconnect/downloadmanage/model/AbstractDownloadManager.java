package com.nd.hilauncherdev.webconnect.downloadmanage.model;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the answer type of the download manager's calls.
 */
public abstract class AbstractDownloadManager {

    public interface ResultCallback {
        void getResult(Object result);
    }
}
