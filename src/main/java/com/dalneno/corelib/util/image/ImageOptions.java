package com.dalneno.corelib.util.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/** How images are loaded and shown: cached in memory and on disk; avatars round. */
public class ImageOptions {

    /**
     * Installed as the loader's default by ImageCacheInitializer.init.
     */
    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static final DisplayImageOptions AVATAR = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    /**
     * The same object as AVATAR, so user icons are drawn round too.
     */
    public static final DisplayImageOptions USER_ICON = AVATAR;
}
