/*
 * Provides static session and default-video hooks whose bodies either do nothing or return
 * constants. isSupported is false, getDefaultText is empty and the default video id is 0.
 */
package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;

public class SessionHelper {

    public static void release(Context context) {
    }

    public static void start(Context context) {
    }

    public static String getDefaultText() {
        return "";
    }

    public static boolean isSupported() {
        return false;
    }

    public static void stop(Context context) {
    }

    public static String getDefaultVideoIdText(Context context) {
        return String.valueOf(getDefaultVideoId(context));
    }

    /**
     * Only an id of 0 matches, and getDefaultVideoIdText therefore returns "0".
     */
    public static boolean isDefaultVideoId(Context context, long videoId) {
        return videoId == getDefaultVideoId(context);
    }

    public static long getDefaultVideoId(Context context) {
        return 0L;
    }
}
