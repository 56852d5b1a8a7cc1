package com.nd.hilauncherdev.core;

import android.content.BroadcastReceiver;

/**
 * Stand-in for the launcher's download library (outside code that can't be had here): 
 * the base of the receivers a download service registers.
 */
public abstract class DownloadHiBroadcastReceiver extends BroadcastReceiver {
}
