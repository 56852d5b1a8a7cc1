package com.nd.hilauncherdev.webconnect.downloadmanage.model;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the base of a service's download callback.
 */
public abstract class AbstractDownloadCallback {
}
