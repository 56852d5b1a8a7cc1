package com.dalneno.corelib.app;

import android.os.Environment;

import com.dalneno.videopaper.sdk.BuildConfig;

/**
 * Settings of the SDK: the product id, the packages it talks to, and its folders (each ends in "/").
 */
public class AppConfig {

    /** The product id that the host passes to VideoPaperSdkManager.init; the servers get it as PID. */
    public static int appId;

    /** Resource lists give their download URLs encrypted (ResourceParser.decryptUrl). */
    public static boolean sourceType = true;

    /**
     * PACKAGE_NAME_MAIN, VIDEO_PAPER_PACKAGE, primaryPackage and TARGET_PACKAGE_NAME all equal
     * MAIN_PACKAGE, so changing it changes all four.
     */
    public static final String MAIN_PACKAGE = "com.dalneno.videopaper";
    public static final String SECOND_PACKAGE = "com.nd.hilauncherdev";
    public static final String THIRD_PACKAGE = "com.dalneno.videopaper.lite";
    public static final String PACKAGE_NAME_MAIN = MAIN_PACKAGE;
    public static final String PACKAGE_NAME_LITE = THIRD_PACKAGE;
    public static final String VIDEO_PAPER_PACKAGE = MAIN_PACKAGE;
    public static final String primaryPackage = MAIN_PACKAGE;
    public static final String secondaryPackage = SECOND_PACKAGE;
    /** The app that runs this plug-in and serves its downloads. */
    public static final String HOST_PACKAGE_NAME = BuildConfig.APP_PKG_NAME;
    /** The app that the SDK recommends and installs. */
    public static final String TARGET_PACKAGE_NAME = MAIN_PACKAGE;

    /**
     * Worked out once, when the class loads. Every folder below is rootDir plus a name ending in
     * "/", so a file name is simply appended. For example, CACHE_FILE_DIR is rootDir +
     * "cache/file/".
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoPaper/";
    public static final String CACHE_DIR_NAME = "cache";
    public static final String CACHE_DIR = rootDir + CACHE_DIR_NAME + "/";
    public static final String CACHE_FILE_DIR = CACHE_DIR + "file/";
    public static final String logDir = rootDir + "log/";
    public static final String downloadDir = rootDir + "download/";
    /** Downloaded apks. */
    public static final String DOWNLOAD_DIR = rootDir + "apk/";
    /**
     * "video/" here and "videos/" in keyPrefix are two different folders.
     */
    public static final String VIDEO_DIR = rootDir + "video/";
    public static final String BACKUP_VIDEO_DIR = rootDir + "backup/";
    /** Downloaded videos: the key prefix of their files. */
    public static final String keyPrefix = rootDir + "videos/";
    public static final String VIDEO_DOWNLOAD_DIR = keyPrefix;
    public static final String sourceKeyPrefix = rootDir + "source/";
    public static final String videoDetailKeyPrefix = rootDir + "detail/video/";
    public static final String wallpaperDetailKeyPrefix = rootDir + "detail/wallpaper/";
    /** Videos saved to the album. */
    public static final String VIDEO_SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/VideoPaper/";

    /**
     * Built on each call, but always the same path as the constants.
     */
    public static String getTempDir() {
        return rootDir + "temp/";
    }
}
