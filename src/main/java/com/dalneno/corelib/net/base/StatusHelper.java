package com.dalneno.corelib.net.base;

import android.content.Context;

import com.dalneno.corelib.helper.LiveWallpaperUtils;

public class StatusHelper {

    /** "1" while the video wallpaper is the live wallpaper, else "0". */
    public static String getEnableStatus(Context context) {
        return LiveWallpaperUtils.isLiveWallpaperActive(context) ? "1" : "0";
    }
}
