/*
 * Looks up local copies of a video across several cache locations, each derived from the video
 * URL, the content id, or both ids. isCached and findPlayableFile check overlapping but different
 * sets of locations, each in its own order. isCached only tests existence, while findPlayableFile
 * returns the first path that passes FileUtils.isValid and exists.
 */
package com.dalneno.videopaper.cache;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.cache2.FileCacheManager;
import com.dalneno.corelib.cache2.DefaultCacheManager;
import com.dalneno.corelib.util.CacheKeys;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.HashUtils;
import com.dalneno.corelib.util.VideoParams;
import com.dalneno.corelib.cache.CacheManager;

/**
 * 视频缓存辅助类
 */
public class VideoCacheUtil {

    /**
     * 检查视频缓存是否存在
     */
    public static boolean isCached(String videoUrl, String contentId, String wallpaperId){
        // Checks stop at the first existing path. The URL itself is tested too, so a local file
        // path passed as videoUrl counts as cached.
        if (FileUtils.exists(getCacheFilePath(videoUrl, contentId, wallpaperId))) return true;
        if (FileUtils.exists(getUrlFilePath(videoUrl, contentId, wallpaperId))) return true;

        //查找 FileCache 缓存文件
        if (FileUtils.exists(FileCacheManager.getInstance().getPath(videoUrl))) return true;

        if (FileUtils.exists(CacheKeys.buildKey(contentId))) return true;
        if (FileUtils.exists(com.dalneno.videopaper.cachekey.CacheKeys.buildWallpaperKey(contentId, wallpaperId))) return true;
        if (FileUtils.exists(videoUrl)) return true;

        if (FileUtils.exists(getVideoPath(contentId))) return true;
        if (FileUtils.exists(getBackupVideoPath(contentId))) return true;

        return false;
    }

    /**
     * 获取主视频缓存地址
     */
    public static String getVideoPath(String wid){
        // For example, wid "42" gives AppConfig.VIDEO_DIR followed by "42.mp4"; the backup path
        // differs only in its directory.
        return AppConfig.VIDEO_DIR + wid + ".mp4";
    }
    
    /**
     * 获取备份视频缓存地址
     */
    public static String getBackupVideoPath(String wid){
        return AppConfig.BACKUP_VIDEO_DIR + wid + ".mp4";
    }

    /**
     * 全局缓存文件路径查询
     */
    private static String[] getCandidatePaths(String contentId, String wallpaperId, String videoUrl) {
        String cacheFilePath = getCacheFilePath(videoUrl, contentId, wallpaperId);
        String urlFilePath = getUrlFilePath(videoUrl, contentId, wallpaperId);

        // The order sets priority for findPlayableFile: the URL-hash cache file and id-keyed paths
        // first, then the cache managers' paths, then the main and backup mp4 files, and finally
        // the URL itself.
        return new String[]{
                cacheFilePath,
                urlFilePath,
                com.dalneno.videopaper.cachekey.CacheKeys.buildWallpaperKey(contentId, wallpaperId),
                FileCacheManager.getInstance().getPath(videoUrl),
                DefaultCacheManager.getInstance().getPath(videoUrl),
                CacheManager.getInstance().getCachedPath(videoUrl),
                getVideoPath(contentId),
                getBackupVideoPath(contentId),
                videoUrl
        };
    }
    
    /**
     * 查询有可用缓存
     */
    public static boolean hasPlayableFile(String contentId, String wallpaperId, String videoUrl){
        return findPlayableFile(contentId, wallpaperId, videoUrl) != null;
    }
    
    /**
     * 查找可用的视频缓存
     */
    public static String findPlayableFile(String contentId, String wallpaperId, String videoUrl) {
        String[] candidates = getCandidatePaths(contentId, wallpaperId, videoUrl);
        if (candidates != null && candidates.length > 0) {
            for (String item : candidates) {
                // isValid is checked before exists for each candidate; the first candidate passing
                // both is returned, and null means none did.
                if (FileUtils.isValid(item) && FileUtils.exists(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获取视频URL对应的缓存文件地址
     */
    public static String getCacheFilePath(String videoUrl, String contentId, String wallpaperId) {
        // The file name is HashUtils.md5Twice of the URL, so this path depends on the URL alone.
        return AppConfig.CACHE_FILE_DIR + HashUtils.md5Twice(videoUrl);
    }

    /**
     * 获取按内容ID和壁纸ID生成的缓存地址
     */
    public static String getUrlFilePath(String videoUrl, String contentId, String wallpaperId) {
        return VideoParams.buildPrefixedKey(contentId, wallpaperId);
    }

}
