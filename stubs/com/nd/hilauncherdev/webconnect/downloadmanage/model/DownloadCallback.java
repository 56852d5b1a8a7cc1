package com.nd.hilauncherdev.webconnect.downloadmanage.model;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the library's own download callback.
 */
public class DownloadCallback extends AbstractDownloadCallback {
}
