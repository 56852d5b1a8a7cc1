package com.dalneno.corelib.service;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/** The engine of the video wallpaper service; isAlive tells whether one is running in this process. */
public class BaseWallpaperEngine extends WallpaperService.Engine {

    public static volatile boolean isAlive;

    public BaseWallpaperEngine(WallpaperService service) {
        // Engine is an inner class of WallpaperService, so its constructor must be called on the
        // owning service instance.
        service.super();
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        isAlive = true;
    }

    @Override
    public void onDestroy() {
        // Cleared before the superclass tears down, so readers on other threads stop seeing an
        // engine first.
        isAlive = false;
        super.onDestroy();
    }
}
