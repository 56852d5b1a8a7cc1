package com.dalneno.corelib.net.base;

import android.content.Context;

import com.dalneno.corelib.service.BaseWallpaperEngine;

public class StatusHelper {

    /** "1" while the video wallpaper's engine runs, else "0". */
    public static String getEnableStatus(Context context) {
        // Reads a static flag, so it only reflects an engine running in this process.
        return BaseWallpaperEngine.isAlive ? "1" : "0";
    }
}
