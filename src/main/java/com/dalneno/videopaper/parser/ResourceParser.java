/*
 * Turns server JSON into model objects: list entries and video details become DownloadTask,
 * comment entries become Comment. Missing fields fall back to the JSON library's opt defaults
 * (empty string, 0, false) instead of failing. Download URLs that arrive encoded can be decrypted
 * through decryptUrl.
 */
package com.dalneno.videopaper.parser;

import android.text.TextUtils;

import com.dalneno.corelib.model.DownloadInfo;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.Base64Codec;
import com.dalneno.corelib.util.DesUtils;
import com.dalneno.videopaper.model.Comment;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析网络返回数据
 */
public class ResourceParser {
    /**
     * Builds a DownloadTask from a list entry. Ad entries (IsAd 1) return early with only isAd
     * set, so every other field keeps its default.
     */
    public static DownloadTask parseResource(JSONObject json, boolean urlEncode) {
        if (json == null) {
            return null;
        }
        DownloadTask task = new DownloadTask();

        task.isAd = (json.optInt("IsAd") == 1);
        if (task.isAd) {
            return task;
        }

        // Reached only when IsAd is not 1, so adType here is 0, 2 or another value other than 1.
        task.adType = json.optInt("IsAd");
        task.resId = json.optString("ResId");
        task.identifier = json.optString("Identifier");
        task.title = json.optString("ResName");
        task.description = json.optString("ResDesc");
        task.width = json.optInt("Width");
        task.height = json.optInt("Height");
        task.iconUrl = json.optString("IconUrl");

        task.isTopic = json.optInt("IsTopic");

        task.hotNumber = json.optString("HotNumber");
        task.isOriginal = json.optInt("IsOriginal");
        task.isTopic = json.optInt("IsTopic");

        String previewUrlField = json.optString("PreviewUrl");
        int isTopicExample = json.optInt("IsTopicExample");
        if (!TextUtils.isEmpty(previewUrlField)) {
            // The field holds a wallpaper URL and a preview URL separated by a pipe: "w.mp4|p.jpg"
            // sets wallpaperUrl to "w.mp4" and previewUrl to "p.jpg". A value without a pipe sets
            // only wallpaperUrl.
            String[] urlArray = previewUrlField.split("\\|");
            if (urlArray != null && urlArray.length > 0) {
                task.wallpaperUrl = urlArray[0];
                if (urlArray.length > 1) {
                    task.previewUrl = urlArray[1];
                }
            }
        }

        task.size = json.optLong("ResSize");
        task.timeLength = json.optInt("VideoTimeLength");
        task.hasAudio = json.optBoolean("is_music");
        task.videoUrl = json.optString("DownloadUrl");

        // Skipping absent or JSON-null values keeps downloadUrl2 at its default, so the
        // DownloadInfo below is created only for a non-empty second URL.
        if (!json.isNull("DownloadUrl2")) {
            task.downloadUrl2 = json.optString("DownloadUrl2");
        }
        if (!TextUtils.isEmpty(task.downloadUrl2)) {
            task.downloadInfo = new DownloadInfo(task.downloadUrl2);
        }

        //解析PV字段
        task.pageViews = json.optLong("PageView");

        // Decryption runs after the field is read and replaces videoUrl in place; if decryption
        // fails, the original value stays.
        if (urlEncode) {
            task.videoUrl = decryptUrl(task.videoUrl);
        }

        task.resType = json.optInt("ResType");

        // 广告资源 (IsAd 为 2) 使用单独的资源类型
        if (task.adType == 2) {
            task.resType = 12;
        }

        task.likeCount = json.optInt("Dignum", 0);
        task.userIconUrl = json.optString("FaceIcon");
        task.userId = json.optLong("PandaUid");
        task.publisherName = json.optString("NickName");
        task.sex = json.optInt("Sex");
        task.commentNum = json.optString("CommentNum");

        task.isTopicExample = isTopicExample;

        return task;
    }

    /**
     * Builds a DownloadTask from a video-detail object; VideoPaperSdkManager.addVideoList uses it.
     * An exception stops parsing, but the partly filled task is still returned, so non-null input
     * never gives null.
     */
    public static DownloadTask parseVideoDetail(JSONObject json) {
        if (json == null) return null;
        DownloadTask task = new DownloadTask();
        try {
            // The numeric id becomes a string, and a missing id gives "0".
            task.resId = "" + json.optLong("id");
            task.thumbUrl = json.optString("coverImage");
            task.videoUrl = json.optString("videoUrl");
            task.title = json.optString("title");
            task.description = json.optString("description");
            task.courseNum = json.optInt("goodsNumber");
            task.commentNum = json.optString("commentsNumber");
            task.shareNum = json.optString("shareNumber");
            task.likeCount = json.optInt("likesNumber");

            JSONObject userObject = json.optJSONObject("user");
            if (userObject != null) {
                task.isFollowed = userObject.optBoolean("isFollow");
                task.fansNum = userObject.optString("follows");
                task.publisherName = userObject.optString("nickname");
                task.userIconUrl = userObject.optString("headImage");
            }

            JSONArray commentArray = json.optJSONArray("comments");
            if (commentArray != null && commentArray.length() > 0) {
                for (int i = 0; i < commentArray.length(); i++) {
                    // Each comment is flattened to "nickname:::content", so "u1" and "hi" give
                    // "u1:::hi". An element that is not an object throws and ends parsing, keeping
                    // the comments read so far.
                    task.hotComments.add(commentArray.getJSONObject(i).optString("nickname") + ":::" + commentArray.getJSONObject(i).optString("content"));
                }
            }
            JSONObject courseObject = json.optJSONObject("course");
            if (courseObject != null) {
                task.courseIconUrl = courseObject.optString("image");
                task.courseTitle = courseObject.optString("title");
                task.courseAuthor = courseObject.optString("nickname");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return task;
    }

    /**
     * Maps a comment entry field by field. The keys starting with "to" describe the user being
     * replied to, and absent fields take opt defaults.
     */
    public static Comment parseComment(JSONObject json) {
        if (json == null) return null;
        Comment comment = new Comment();
        comment.userId = json.optLong("commentpandauid");
        comment.avatarUrl = json.optString("faceicon");
        comment.nickname = json.optString("nickname");
        comment.replyId = json.optLong("topandauid");
        comment.replyAvatarUrl = json.optString("toufaceicon");
        comment.replyNickname = json.optString("tounickname");
        comment.timestamp = json.optLong("commenttimestamp");
        comment.content = json.optString("commentcontent");
        comment.commentId = json.optLong("commentid");
        comment.timesText = json.optString("commenttimestext");
        return comment;
    }

    /**
     * Reverses the URL encoding in four steps: URL-decode, Base64-decode to text, read that text
     * as hex bytes, then DES-CBC decrypt. Null or empty input and any failure return the input
     * unchanged, so callers cannot tell a failed decryption from plain input.
     */
    public static String decryptUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            try {
                byte[] base64Bytes = Base64Codec.decode(URLDecoder.decode(url, "utf-8"));
                String base64Text = new String(base64Bytes, "utf-8");
                byte[] desBytes = DesUtils.decryptCbc(DesUtils.KEY_DES, DesUtils.IV_DES, DesUtils.hexToBytes(base64Text));
                // The plaintext bytes are read with the platform default charset, unlike the UTF-8
                // used in the earlier steps.
                return new String(desBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
                return url;
            }
        }

        return url;
    }

}
