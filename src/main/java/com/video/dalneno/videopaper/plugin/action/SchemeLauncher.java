/*
 * Builds action-scheme intents and sends them to the package named by
 * AppRecommendDialog.packageName, or falls back to the live-wallpaper screens in WallpaperSetter.
 * The URIs carry a single-quoted, JSON-like object as their authority. That object holds an act
 * value plus its argument.
 */
package com.video.dalneno.videopaper.plugin.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalneno.corelib.advert.VideoInfo;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.videopaper.cache.VideoCacheUtil;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.dialog.AppRecommendDialog;

import java.net.URLEncoder;

public class SchemeLauncher {

    /**
     * 打开或者应用视频壁纸
     */
    public static void openOrApply(Context context, String path, String title, String id, String adId, String packageName, String landingUrl, long sourceId, String sourceName) {
        // With no playable local file, the remote path is handed to applyLiveWallpaper.
        final String filePath = VideoCacheUtil.findPlayableFile(id, packageName, path);
        //判断本地是否有，是否该使用动态壁纸
        if (TextUtils.isEmpty(filePath) || !FileUtils.exists(filePath)) {
            WallpaperSetter.applyLiveWallpaper(context, path, id);
        } else {
            VideoInfo.create("" + id, "" + adId, title, path, packageName, landingUrl, sourceId, sourceName);
            // A cached local file exists here, so the request goes through setVideoPaper. That
            // method stores the local path and re-sends it as an action.apply scheme.
            WallpaperSetter.setVideoPaper(context, filePath, "" + id);
        }
    }

    /**
     * 打开用户详情
     */
    public static void openUserDetail(Context context, long userId) {
        try {
            String scheme = context.getString(R.string.action_scheme)
                    + "://{'act':'intent.user.detail', 'resId':'" + userId + "'}";
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            intent.setPackage(AppRecommendDialog.packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过scheme请求应用视频壁纸
     */
    public static void applyByUri(Context context, String path) {
        try {
            // The path is URL-encoded so slashes and spaces cannot break the URI. For example,
            // /sdcard/a b.mp4 becomes %2Fsdcard%2Fa+b.mp4.
            String scheme = context.getString(R.string.action_scheme)
                    + "://{'act':'action.apply', 'uri':'" + URLEncoder.encode(path) + "'}";
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            intent.setPackage(AppRecommendDialog.packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
