package com.nd.hilauncherdev.framework.download;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the suffix of a file while it downloads.
 */
public class DownloadFileConfig {

    public static String getTempSuffix(boolean silent) {
        return silent ? ".silent.tmp" : ".tmp";
    }
}
