package com.dalneno.corelib.util;

import com.dalneno.corelib.app.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Names of a video's files and download tasks. A task's identification is "key@resId", with
 * "#type" after it when the task carries a theme type.
 */
public class VideoParams {

    private static String hash(String text) {
        return HashUtils.md5Hex(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    /** The file key of a video: its id and a hash of its name or URL. */
    public static String buildKey(String resId, String name) {
        // Resid "12" and name "a.mp4" give "12_" followed by the 32-character MD5 hex of "a.mp4".
        return resId + "_" + hash(name);
    }

    public static String buildAtKey(String key, String resId) {
        return key + "@" + resId;
    }

    public static String buildThemeKey(String key, String resId, int themeType) {
        return buildAtKey(key, resId) + "#" + themeType;
    }

    /** The resId of an identification: what follows "@", up to "#". */
    public static String extractAfterAt(String identification) {
        // lastIndexOf, so a key that itself holds "@" still yields the resId; "" when there is no
        // "@".
        int at = identification == null ? -1 : identification.lastIndexOf('@');
        if (at < 0) return "";
        int hash = identification.indexOf('#', at);
        // "k@12#3" gives "12", and "k@12" gives "12" as well.
        return identification.substring(at + 1, hash < 0 ? identification.length() : hash);
    }

    /** The theme type after "#", or -1 when there is none. */
    public static int parseThemeType(String identification) {
        int hash = identification == null ? -1 : identification.lastIndexOf('#');
        // "k@12#3" gives 3; text after "#" that isn't a number also gives -1.
        return hash < 0 ? -1 : StringUtils.toInt(identification.substring(hash + 1), -1);
    }

    public static String buildFileName(String resId, String videoUrl) {
        return buildKey(resId, videoUrl) + ".mp4";
    }

    public static String getLocalPath(String fileName, String resId) {
        return AppConfig.VIDEO_DOWNLOAD_DIR + fileName;
    }

    public static String getDownloadPath(String fileName, String videoId, int dataType) {
        return AppConfig.VIDEO_DOWNLOAD_DIR + fileName;
    }

    public static String buildPrefixedKey(String contentId, String wallpaperId) {
        return AppConfig.keyPrefix + contentId + "_" + wallpaperId;
    }

    public static HashMap<String, String> buildVideoMap(int videoType, String resId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("videoType", String.valueOf(videoType));
        map.put("resId", resId);
        return map;
    }

    public static String buildVideoJson(int localCode, String resId) {
        try {
            return new JSONObject().put("localCode", localCode).put("resId", resId).toString();
        } catch (JSONException e) {
            // An empty object is the fallback.
            return "{}";
        }
    }
}
