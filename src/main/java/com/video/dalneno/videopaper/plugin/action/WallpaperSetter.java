/*
 * Routes action-scheme URIs to the component that should handle them. handleUri checks the scheme
 * and parses the encoded authority into ActionData. applyAction then picks a main ApplyAction from
 * the current live wallpaper and installed packages, plus a second VideoListAction. The main
 * action is dispatched first, and the second only if the first declines. The remaining static
 * methods store the chosen video in PreferenceHelper and open the system live-wallpaper screens,
 * falling back to the chooser and then to a toast.
 */
package com.video.dalneno.videopaper.plugin.action;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.config.ReportConfig;
import com.dalneno.corelib.helper.LiveWallpaperUtils;
import com.dalneno.corelib.intent.ActionParser;
import com.dalneno.corelib.intent.ApplyAction;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.util.PackageUtils;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.corelib.util.ToastUtils;
import com.dalneno.lockscreen.LockScreenHelper;
import com.dalneno.videopaper.sdk.R;

import java.util.List;

public class WallpaperSetter extends ActionParser {

    /**
     * 处理scheme url
     *
     * @return 0:成功处理,-1:非法参数,-2:非视频壁纸请求
     */
    public static final int handleUri(Context context, Uri uri) {
        // Both the normal and the lock action schemes are accepted. Any other scheme, including a
        // null one, returns -2 before parsing.
        String scheme = uri.getScheme();
        String actionScheme = context.getString(R.string.action_scheme);
        String lockScheme = context.getString(R.string.action_scheme_lock);
        if (!actionScheme.equals(scheme) && !lockScheme.equals(scheme)) {
            return -2;
        }

        // The encoded authority is used so the JSON text reaches ActionParser undecoded. A parse
        // failure gives -1, and the same text is kept as actionSchemeUri for the chosen actions.
        final String content = uri.getEncodedAuthority();
        ActionData data = ActionParser.parse(content);
        if (data == null) {
            return -1;
        }

        return applyAction(context, data, content);
    }

    private static ApplyAction pickAction(Context context, ActionData data, String actionSchemeUri) {
        ApplyAction applyAction = null;
        // Packages are tried in a fixed order (main, second, third), and each needs an installed
        // version newer than 3038. The first match receives the request. With no match, this
        // package applies it itself through LocalVideoAction.
        if (PackageUtils.isInstalledVersionNewerThan(context, AppConfig.MAIN_PACKAGE, 3038)) {
            applyAction = new StaticImageAction(context, data, actionSchemeUri);
        } else if (PackageUtils.isInstalledVersionNewerThan(context, AppConfig.SECOND_PACKAGE, 3038)) {
            applyAction = new StaticImageAction(context, data, actionSchemeUri);
            ((StaticImageAction) applyAction).setTargetPackage(AppConfig.SECOND_PACKAGE);
        } else if (PackageUtils.isInstalledVersionNewerThan(context, AppConfig.THIRD_PACKAGE, 3038)) {
            applyAction = new StaticImageAction(context, data, actionSchemeUri);
            ((StaticImageAction) applyAction).setTargetPackage(AppConfig.THIRD_PACKAGE);
        } else {
            applyAction = new LocalVideoAction(context, data, actionSchemeUri);
        }
        return applyAction;
    }

    private static final int applyAction(Context context, ActionData data, String actionSchemeUri) {
        if (TextUtils.isEmpty(data.action))
            return -1;

        ApplyAction main = null;
        final String liveWallpaperPackageName = LiveWallpaperUtils.getWallpaperPackageName(context);
        // fromType is saved before any action is chosen, so it stays stored even when both
        // dispatches decline.
        PreferenceHelper.getInstance(context).setFromType(data.fromType);
        if (!TextUtils.isEmpty(liveWallpaperPackageName)) {
            // The main package is used only when its installed version is newer than 3038;
            // otherwise control falls through to the later checks. For example, if this app is the
            // main package it still gets a StaticImageAction, and if not, pickAction decides.
            if (liveWallpaperPackageName.equals(AppConfig.MAIN_PACKAGE)
                    && PackageUtils.isInstalledVersionNewerThan(context, AppConfig.MAIN_PACKAGE, 3038)) {
                main = new StaticImageAction(context, data, actionSchemeUri);
            } else if (liveWallpaperPackageName.equals(AppConfig.SECOND_PACKAGE)) {
                main = new StaticImageAction(context, data, actionSchemeUri);
                ((StaticImageAction) main).setTargetPackage(AppConfig.SECOND_PACKAGE);
            } else if (liveWallpaperPackageName.equals(AppConfig.THIRD_PACKAGE)) {
                main = new StaticImageAction(context, data, actionSchemeUri);
                ((StaticImageAction) main).setTargetPackage(AppConfig.THIRD_PACKAGE);
            } else if (AppConfig.MAIN_PACKAGE.equals(context.getPackageName())) {
                main = new StaticImageAction(context, data, actionSchemeUri);
            } else if (liveWallpaperPackageName.equals(context.getPackageName())) {
                main = new LocalVideoAction(context, data, actionSchemeUri);
            } else {
                main = pickAction(context, data, actionSchemeUri);
            }
        } else {
            main = pickAction(context, data, actionSchemeUri);
        }

        com.dalneno.corelib.intent.VideoListAction second = null;
        // Inside the main package, list requests go out as a RemoteVideoAction aimed at the main
        // package. Elsewhere the main package needs a version newer than 3038, while the second
        // and third need only be installed. With none of them, the local VideoListAction is used.
        if (AppConfig.MAIN_PACKAGE.equals(context.getPackageName())) {
            second = new RemoteVideoAction(context, data, actionSchemeUri);
        } else {
            if (PackageUtils.isInstalledVersionNewerThan(context, AppConfig.MAIN_PACKAGE, 3038)) {
                second = new RemoteVideoAction(context, data, actionSchemeUri);
            } else if (PackageUtils.isInstalled(context, AppConfig.SECOND_PACKAGE)) {
                second = new RemoteVideoAction(context, data, actionSchemeUri);
                ((RemoteVideoAction) second).setTargetPackage(AppConfig.SECOND_PACKAGE);
            } else if (PackageUtils.isInstalled(context, AppConfig.THIRD_PACKAGE)) {
                second = new RemoteVideoAction(context, data, actionSchemeUri);
                ((RemoteVideoAction) second).setTargetPackage(AppConfig.THIRD_PACKAGE);
            } else {
                second = new VideoListAction(context, data, actionSchemeUri);
            }
        }

        boolean isAccepted = false;
        isAccepted = main.dispatch();
        if (!isAccepted) {
            // The list handler runs only when main.dispatch returns false. isAccepted ends true if
            // either handler accepted.
            isAccepted = second.dispatch();
        }

        // On SDK levels below 16 the toast is shown after dispatching, whatever the outcome.
        if (AndroidVersion.getSdkInt() < 16)
            SystemUtil.showToast(context, R.string.toast_rom_version_too_low);
        return finishApply(context, data, isAccepted);
    }

    private static final int finishApply(Context context, ActionData data, boolean isAccepted) {
        // The lock-screen hook runs only for an accepted action.apply.lock request. A decline
        // returns -2, the same code handleUri uses for a foreign scheme.
        if (isAccepted && "action.apply.lock".equals(data.action))
            LockScreenHelper.onLockApplied(context);
        return isAccepted ? 0 : -2;
    }

    /**
     * 设置视频壁纸
     */
    public static void setVideoPaper(Context context, String localPath, String videoId) {
        // Below SDK 16 nothing is stored or sent.
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }
        ReportConfig.recordEvent(context, 10000005, "unit");
        // The live source is cleared, and the path is stored as both video and backup path before
        // applyByUri sends it on as an action.apply scheme.
        PreferenceHelper.getInstance(context).setLiveSource("");
        PreferenceHelper.getInstance(context).setVideoPath(localPath);
        PreferenceHelper.getInstance(context).setBackupPath(localPath);
        PreferenceHelper.getInstance(context).setVideoId(videoId);
        SchemeLauncher.applyByUri(context, localPath);
    }

    /**
     * 设置默认视频壁纸
     */
    public static boolean setDefaultLiveWallpaper(Context context) {
        // The component is this application's package with the class from
        // LiveWallpaperUtils.getLauncherClassName. The system screen receives it as the
        // preselected live wallpaper.
        return openLiveWallpaper(context, AppContextHolder.getApplicationContext().getPackageName(), LiveWallpaperUtils.getLauncherClassName(context));

    }

    /**
     * 打开动态壁纸页面
     */
    public static boolean openLiveWallpaper(Context context, String pkg, String cls) {
        boolean hasChooser = false;
        try {
            // The direct preview is tried only on SDK 16 or later, and only when
            // queryIntentActivities finds a handler.
            if (Build.VERSION.SDK_INT >= 16) {
                Intent tempIntent = new Intent();
                tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tempIntent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                tempIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(pkg, cls));
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(tempIntent, 0);
                if (list != null && list.size() > 0) {
                    context.startActivity(tempIntent);
                    hasChooser = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 抛出异常log,增加打开choose壁纸列表的方式
        if (!hasChooser) {
            // If the direct preview did not start, for whatever reason, the generic chooser is
            // tried. Exceptions it throws are caught here.
            try {
                hasChooser = openLiveWallpaperChooser(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When neither screen is available, the toast is posted through AppContextHolder and false
        // is returned.
        if (!hasChooser) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("手机不支持动态壁纸");
                }
            });
        }
        return hasChooser;
    }


    /**
     * 打开动态壁纸列表
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private static boolean openLiveWallpaperChooser(Context context) {
        Intent tempIntent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        boolean hasChooser = false;
        // The chooser is started only when some activity resolves it. Exceptions from
        // startActivity are left to the caller.
        List<ResolveInfo> list = packageManager.queryIntentActivities(tempIntent, 0);
        if (list != null && list.size() > 0) {
            context.startActivity(tempIntent);
            hasChooser = true;
        }
        return hasChooser;
    }

    /**
     * 设置视频壁纸
     */
    public static void applyLiveWallpaper(Context context, String data, String id) {
        // The path and id are saved first, so they remain stored even if both launches fail. The
        // path may be a remote one when SchemeLauncher found no cached file.
        PreferenceHelper.getInstance(context).setVideoPath(data);
        PreferenceHelper.getInstance(context).setLiveVideoId(id);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Unlike openLiveWallpaper, there is no SDK check or resolve query here. A missing
            // handler shows up as startActivity throwing.
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    new ComponentName(AppContextHolder.getApplicationContext().getPackageName(), LiveWallpaperUtils.getLauncherClassName(context)));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The same intent is reused with only its action changed, so the component extra
                // and the NEW_TASK flag are still attached.
                intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                context.startActivity(intent);
            } catch (Exception e1) {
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
