package com.video.felink.videopaper.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.helper.LiveWallpaperUtils;
import com.dalneno.videopaper.cache.VideoCacheUtil;

/** Sets a video that is subscribed already as the live wallpaper, from its file on the device. */
public class SubscribedVideoHelper {

    public static void handle(Context context, String videoUrl, String thumbUrl, String resId, String authorId,
                              String title, String description, String tag, String extra) {
        String path = VideoCacheUtil.findPlayableFile(resId, title, videoUrl);
        // When no playable file is found (null or empty path), the remote videoUrl is set instead,
        // so a wallpaper is set either way.
        LiveWallpaperUtils.setLiveWallpaper(context, TextUtils.isEmpty(path) ? videoUrl : path, videoUrl);
    }
}
