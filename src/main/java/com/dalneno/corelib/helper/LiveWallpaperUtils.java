/*
 * Helpers for this app's video live wallpaper: they pick the wallpaper service class for the
 * running app variant, check whether the current system live wallpaper belongs to this app family,
 * and open the system preview or chooser. setLiveWallpaper stores the wallpaper path and video URL
 * in preferences before launching anything. If that launch fails it falls back to the generic
 * chooser, and then to a toast.
 */
package com.dalneno.corelib.helper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.service.BaseWallpaperEngine;
import com.dalneno.corelib.util.AppIdentity;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.videopaper.sdk.R;

/**
 * 动态壁纸设置工具
 */
public class LiveWallpaperUtils {

    /**
     * Picks the wallpaper service class by app variant; when the context matches none of the three
     * identities, the result is the empty string.
     */
    public static String getLauncherClassName(Context context) {
        String videoLauncherClassName = "";
        boolean isRegionalApp = AppIdentity.isRegionalApp(context);
        if (isRegionalApp) {
            videoLauncherClassName = "com.dalneno.videopaper.service.VideoLauncher";
        } else if (AppIdentity.isLiteApp(context) || AppIdentity.isMainApp(context)) {
            videoLauncherClassName = "com.nd.hilauncherdev.videopaper.VideoLauncher";
        }
        return videoLauncherClassName;
    }

    public static boolean isLiveWallpaperActive(Context context) {
        // getWallpaperInfo is null while a static wallpaper is set, so this method then returns
        // false.
        WallpaperInfo currentWallInfo = WallpaperManager.getInstance(context)
                .getWallpaperInfo();
        if (currentWallInfo != null) {
            String currentWallPackageName = currentWallInfo.getPackageName();
            // This app's own wallpaper counts only while the engine reports itself alive.
            if (context.getPackageName().equals(currentWallPackageName) && BaseWallpaperEngine.isAlive) {
                return true;
            }
            // A wallpaper from the main or lite package counts as active without any engine check.
            if (AppConfig.PACKAGE_NAME_MAIN.equals(currentWallPackageName) || AppConfig.PACKAGE_NAME_LITE.equals
                    (currentWallPackageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getWallpaperPackageName(Context context) {
        String currentWallPackageName = null;
        WallpaperInfo currentWallInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (currentWallInfo != null) {
            currentWallPackageName = currentWallInfo.getPackageName();
        }
        return currentWallPackageName;
    }

    public static void setLiveWallpaper(Context context, String wallpaperPath, String videoUrl) {
        // Stored before any activity is launched, and kept even if every launch below fails.
        PreferenceHelper.getInstance(context).setWallpaperPath(wallpaperPath);
        PreferenceHelper.getInstance(context).setVideoUrl(videoUrl);

        Intent intent = new Intent();
        // Needed because the passed context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // The component package comes from the application context, while the class name
            // depends on the passed context's variant.
            String pkgName = AppContextHolder.getApplicationContext()
                    .getPackageName();
            String className = getLauncherClassName(context);
            intent.putExtra(WallpaperManager
                    .EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkgName, className));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //尝试再跳转一次最原始的动态壁纸选择界面
            try {
                // The same intent is reused, so its flag and component extra go along with the
                // chooser action.
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                context.startActivity(intent);
            } catch (Exception ee) {
                // The toast is posted through AppContextHolder rather than shown directly from
                // this call.
                AppContextHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppContextHolder.getContext().getString(R.string.phone_not_support_live_wallpaper));
                    }
                });
            }
        }
    }
}
