/*
 * A mutable record of one video entry, with all fields public and filled in by callers: resource
 * identity, media addresses and sizes, author and social counts, course fields, playback state and
 * ad data. Its only logic turns the entry into its share form and tells app-download ads apart.
 */
package com.dalneno.corelib.model;

import android.text.TextUtils;

import com.dalneno.corelib.advert.AdvertAction;
import com.solvelia.ad.AdvertSDKManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of the lists and pages: what the servers and the play list give of it, and its state
 * on the page. The video's address is videoUrl, its id resId.
 */
public class DownloadTask {

    public String resId;
    public String identifier;
    public String md5;
    public int resType;
    public String title;
    public String description;
    public String extra;
    public String label;
    public String tag;
    public int typeId;
    public int status;
    public int resStatus;
    public boolean isPrivate;
    public int publicStatus;

    public String videoUrl;
    /**
     * downloadUrl2 and downloadInfo hold extra addresses beside videoUrl; nothing in this class
     * chooses between them.
     */
    public String downloadUrl2;
    public DownloadInfo downloadInfo;
    public String localPath;
    public String fileName;
    public String fileKey;
    public String iconUrl;
    public String thumbUrl;
    public String previewUrl;
    public String wallpaperUrl;
    public int width;
    public int height;
    public long size;
    public int timeLength;
    public boolean hasAudio;
    public int duration;

    public long userId;
    public long authorId;
    public long ownerId;
    public String publisherName;
    public String userIconUrl;
    public String authorName;
    public String secondaryName;
    public String userName;
    public int sex;
    public String fansNum;
    public boolean isFollowed;

    public int likeCount;
    public boolean isLiked;
    public String commentNum;
    public String shareNum;
    public String hotNumber;
    public long pageViews;
    public int isOriginal;
    public int isTopic;
    public int isTopicExample;
    /**
     * Both lists start empty rather than null, so callers can append to them or iterate without a
     * check.
     */
    public List<Topic> topics = new ArrayList<>();
    public ArrayList<String> hotComments = new ArrayList<>();

    public int courseNum;
    public String courseTitle;
    public String courseAuthor;
    public String courseIconUrl;

    public boolean hasVideoInfo;
    public boolean fullScreen;
    public int currentPlayState;

    public boolean isAd;
    public int adType;
    public AdvertSDKManager.AdvertInfo adInfo;
    public AdvertAction adOpener;

    public boolean isAd() {
        return isAd;
    }

    /** The video as a share carries it. */
    public VideoItem getVideoItem() {
        // Builds a new VideoItem that carries only resId, thumbUrl as imageUrl and title as name;
        // every other field keeps its default. VideoItem overrides this method to return itself.
        VideoItem item = new VideoItem();
        item.resId = resId;
        item.imageUrl = thumbUrl;
        item.name = title;
        return item;
    }

    /** An ad for an app to download. */
    public boolean isAppAd() {
        // Depends on adInfo alone, not on the isAd flag: a null adInfo or an empty downloadUrl
        // gives false.
        return adInfo != null && !TextUtils.isEmpty(adInfo.downloadUrl);
    }
}
