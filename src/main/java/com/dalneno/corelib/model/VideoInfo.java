/*
 * A plain record of a subscribed video, with a factory that stamps the subscribe time and takes
 * the file suffix from the URL. saveWallpaperInfo builds a record from list data, may override its
 * type from a digit string, and hands it to SqliteSubscribeStore's insertIfAbsent.
 */
package com.dalneno.corelib.model;

import android.text.TextUtils;

import com.dalneno.corelib.subscribe.SqliteSubscribeStore;

/** A subscribed video, as the subscribe store keeps it. */
public class VideoInfo {

    public String videoId;
    public String userId;
    public String userName;
    public String userIcon;
    public int userVideoCount;
    public String videoThumb;
    public String videoUrl;
    public int videoLength;
    public String videoIdentifier;
    public String videoMd5;
    public String videoTitle;
    public String description;
    public String extra;
    public long subscribeTime;
    public int type;
    /** The extension of the video's file, from its URL; ".mp4" when the URL has none. */
    public String fileSuffix = ".mp4";

    public static VideoInfo create(String videoId, String userId, String videoThumb, String videoUrl,
                                   String videoTitle, String description, String videoIdentifier, String extra) {
        VideoInfo video = new VideoInfo();
        video.videoId = videoId;
        video.userId = userId;
        video.videoThumb = videoThumb;
        video.videoUrl = videoUrl;
        video.videoTitle = videoTitle;
        video.description = description;
        video.videoIdentifier = videoIdentifier;
        video.extra = extra;
        video.subscribeTime = System.currentTimeMillis();
        // Every created record starts as type 1; saveWallpaperInfo may replace the type
        // afterwards.
        video.type = 1;
        int dot = videoUrl == null ? -1 : videoUrl.lastIndexOf('.');
        // The suffix is taken only when the last dot comes after the last slash and isn't the
        // final character. "videos/clip.webm" (dot 11, slash 6, length 16) gives ".webm", while
        // "videos.v2/clip" (dot 6 before slash 9) and "clip." keep ".mp4".
        if (dot > videoUrl.lastIndexOf('/') && dot < videoUrl.length() - 1) {
            video.fileSuffix = videoUrl.substring(dot);
        }
        return video;
    }

    /** Keeps a wallpaper that was set from a list in the subscribe store, unless it is there already. */
    public static void saveWallpaperInfo(String videoId, String type, String videoTitle, String videoUrl,
                                         String fileName, String videoThumb, String description, String extra) {
        // userId is left empty, and fileName is stored as the identifier.
        VideoInfo video = create(videoId, "", videoThumb, videoUrl, videoTitle, description, fileName, extra);
        // Only an all-digit type replaces the default: "3" gives 3, while "" or "a3" keeps 1.
        if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
            video.type = Integer.parseInt(type);
        }
        SqliteSubscribeStore.getInstance().insertIfAbsent(video);
    }

    /**
     * Both the id and the URL must be non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoUrl);
    }
}
