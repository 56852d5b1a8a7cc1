/*
 * Static entry point over one shared wallpaper key generator and one shared video key generator,
 * so callers can save a wallpaper task or build keys without holding generator instances.
 */
package com.dalneno.videopaper.cachekey;

import com.dalneno.corelib.model.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class CacheKeys {

    private static WallpaperKeyGenerator wallpaperKeyGen = new WallpaperKeyGenerator();

    private static VideoKeyGenerator videoKeyGen = new VideoKeyGenerator();

    private static final Map<String, String> keyCache = new HashMap<>();

    public static boolean saveWallpaper(DownloadTask task) {
        return wallpaperKeyGen.saveResource(task);
    }

    public static String buildWallpaperKey(String resId, String identifier) {
        return wallpaperKeyGen.buildKey(resId, identifier);
    }

    public static String buildVideoKey(String resId, String identifier, String type) {
        return videoKeyGen.buildVideoKey(resId, identifier, type);
    }

    /**
     * Returns the wallpaper body with no prefix: "42" and "abc" give "42_abc".
     */
    public static String joinKeyParts(String resId, String identifier) {
        return wallpaperKeyGen.formatKey(resId, identifier);
    }

    /**
     * In the shown generators both branches read AppConfig.keyPrefix, so the result is the same
     * either way.
     */
    public static String selectKeyPrefix(boolean isVideo) {
        return isVideo ? videoKeyGen.getKeyPrefix() : wallpaperKeyGen.getKeyPrefix();
    }
}
