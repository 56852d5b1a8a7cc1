package com.nd.hilauncherdev.webconnect.downloadmanage.model;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the settings a download service gives the library: the broadcast action of the states, the
 * callback and the database class.
 */
public class DownloadServerService {
    public static String sBroadcastAction = "com.nd.hilauncherdev.APK_DOWNLOAD_STATE";
    public static AbstractDownloadCallback sDownloadCallback;
    public static String sDbClass;
}
