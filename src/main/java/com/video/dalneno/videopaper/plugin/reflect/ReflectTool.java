/*
 * Static entry points meant for reflective calls. They are thin wrappers over PreferenceHelper for
 * wallpaper settings, SqliteSubscribeStore for subscribed videos, VideoCacheUtil for playable
 * files and EventBus for playback and settings events. Playback commands carry no payload; they
 * are named events with a null Bundle, and listeners elsewhere act on them.
 */
package com.video.dalneno.videopaper.plugin.reflect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.model.VideoInfo;
import com.dalneno.corelib.subscribe.SqliteSubscribeStore;
import com.dalneno.corelib.util.ObjectUtils;
import com.dalneno.corelib.util.SystemUtil;
import com.dalneno.videopaper.cache.VideoCacheUtil;
import com.video.dalneno.videopaper.plugin.activity.CommonShareActivity;
import com.video.dalneno.videopaper.plugin.activity.PluginUriDispatchActivity;

import java.util.List;

public class ReflectTool {

    /**
     * 免费视频壁纸反射调用：设置当前锁屏壁纸为指定视频
     */
    public static void setVideoWallpaperForLock(String videoName,
                                                String videoPath) {
        try {
            // Only the name and the path are filled; the other six fields are empty strings.
            VideoInfo videoInfo = VideoInfo.create(videoName, "", "", videoPath, "",
                    "", "", "");
            // The system wallpaper preference is cleared first, then the same videoPath is written
            // as both the lock path and the video path. videoName is stored as the video id.
            PreferenceHelper.getInstance(AppContextHolder.getContext())
                    .setSystemWallpaper(""); // 系统壁纸置空
            PreferenceHelper.getInstance(AppContextHolder.getContext()).setLockVideoPath(videoPath);
            PreferenceHelper.getInstance(AppContextHolder.getContext()).setVideoPath(
                    videoPath);
            PreferenceHelper.getInstance(AppContextHolder.getContext()).setVideoId(
                    videoName);

            // The record is stored last, so an exception in any earlier step skips the insert
            // while leaving the preferences already written in place.
            SqliteSubscribeStore.getInstance().insertIfAbsent(videoInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有本地可以播放的视频
     */
    public static boolean hasLocalVideos() {
        List<VideoInfo> subscribeVideoList = SqliteSubscribeStore
                .getInstance().getAll();
        // A null or empty subscription list means no local videos, without any cache lookup.
        if (ObjectUtils.isEmpty(subscribeVideoList)) {
            return false;
        }
        for (VideoInfo videoInfo : subscribeVideoList) {
            // Returns on the first subscribed video that VideoCacheUtil reports playable, so the
            // list is only scanned fully when none is.
            if (VideoCacheUtil.hasPlayableFile(videoInfo.videoId,
                    videoInfo.videoTitle, videoInfo.videoUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 本地可以播放的视频数
     */
    public static int getLocalVideoCounts() {
        int counts = 0;
        List<VideoInfo> subscribeVideoList = SqliteSubscribeStore
                .getInstance().getAll();
        if (ObjectUtils.isEmpty(subscribeVideoList)) {
            return counts;
        }
        for (VideoInfo videoInfo : subscribeVideoList) {
            // Same test as hasLocalVideos but over the whole list; for example, five subscribed
            // videos with two cached files give 2.
            if (VideoCacheUtil.hasPlayableFile(videoInfo.videoId,
                    videoInfo.videoTitle, videoInfo.videoUrl)) {
                counts++;
            }
        }

        return counts;
    }

    /**
     * 下一个
     */
    public static void playNext() {
        // No data is attached; receivers of event_playlist_change decide which video comes next.
        EventBus.getInstance().sendEvent("event_playlist_change", (Bundle) null);
    }

    /**
     * 上一个
     */
    public static void playLast() {
        EventBus.getInstance().sendEvent("event_playlist_play_last", (Bundle) null);
    }

    /**
     * 获得当前分享链接地址
     */
    public static String getCurrentShareUrl(Context context) {
        String id = PreferenceHelper.getInstance(context)
                .getCurrentVideoId();
        // A URL is built only when the stored id parses as a long and is non-zero. For example,
        // "123" yields the share page with resid=123 appended, while "0", "abc" or an empty id
        // return null.
        if (!TextUtils.isEmpty(id)) {
            try {
                long lId = Long.parseLong(id);
                if (lId != 0L) {
                    String url = "http://videoshare.example/android/sharevideores.aspx?resid=" + lId;
                    return url;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public static String getCurrentId(Context context) {
        String id = PreferenceHelper.getInstance(context)
                .getCurrentVideoId();
        if (!TextUtils.isEmpty(id)) {
            try {
                // The parse only validates; the original string is returned, so "007" comes back
                // as "007" rather than "7".
                Long.parseLong(id);
                return id;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 当前播放视频封面图地址
     */
    public static String getCurrentThumb(Context context) {
        String currentId = PreferenceHelper.getInstance(context)
                .getCurrentVideoId();
        // The stored id is passed as read, including null or empty; the result is null when no
        // record matches.
        VideoInfo videoInfo = SqliteSubscribeStore.getInstance().findByVideoId(
                currentId);
        return videoInfo != null ? videoInfo.videoThumb : null;
    }

    /**
     * 双击事件触发
     */
    public static void setDoubleClickEnable(Context context, boolean args) {
        PreferenceHelper.getInstance(context).setDoubleClickEnable(args);
    }

    /**
     * 双击事件是否启用
     */
    public static boolean getDoubleClickEnable(Context context) {
        return PreferenceHelper.getInstance(context).isDoubleClickEnable();
    }

    /**
     * url转发触发相应用户界面
     */
    public static void doPluginUriDispatch(Context context, Intent intent) {
        if (context == null || intent == null)
            return;
        PluginUriDispatchActivity.filter(context, intent.getDataString());
    }

    /**
     * 设置视频壁纸声音
     */
    public static void setVideoWallpaperSound(Context context,
                                              boolean isNonSound) {
        // The preference is written before the event is sent, so anything reacting to
        // event_sound_switcher_changed reads the new value.
        PreferenceHelper.getInstance(context)
                .setSoundOn(isNonSound);
        EventBus.getInstance().sendEvent("event_sound_switcher_changed", (Bundle) null);
    }

    /**
     * 视频壁纸是否有声播放
     */
    public static boolean getVideoWallpaperSound(Context context) {
        return PreferenceHelper.getInstance(context)
                .isSoundOn();
    }

    /**
     * 是否循环播放
     */
    public static boolean getVideoWallpaperLoopplay(Context context) {
        return PreferenceHelper.getInstance(context)
                .isLoopOn();
    }

    /**
     * 发布事件
     */
    public static void publishEvent(String name, Bundle valueToSubscriber,
                                    boolean isRemove) {
        // Name, bundle and removal flag are passed to EventBus.dispatch unchanged.
        EventBus.getInstance().dispatch(name, valueToSubscriber, isRemove);
    }

    public static void starShareDialog(Context context, int showType, String topicDesc, String pictureUrl, String userName, String topicId) {

        Log.e("======", "======starShareDialog00-showType：" + showType + "--topicId:" + topicId);
        try {
            // The five values travel as extras under CommonShareActivity's keys; any exception
            // while building or starting is printed and swallowed.
            Intent intent = new Intent(context, CommonShareActivity.class);
            intent.putExtra(CommonShareActivity.SHOW_TYPE, showType);
            intent.putExtra(CommonShareActivity.SHARE_TOPIC_DESC, topicDesc);
            intent.putExtra(CommonShareActivity.SHARE_PICURL, pictureUrl);
            intent.putExtra(CommonShareActivity.SHARE_USERNAME, userName);
            intent.putExtra(CommonShareActivity.SHARE_TOPIC_ID, topicId);
            SystemUtil.startActivitySafely(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitEvent(Context context, int eventId) {

    }

    public static void submitEvent(Context context, int eventId, String arg) {

    }
}
