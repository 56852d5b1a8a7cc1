/*
 * Helpers for wallpaper cache records. They serialise a DownloadTask to the JSON record format,
 * check that a task has the fields and detail file a cached record needs, and DES-encrypt text to
 * hex for storage. WallpaperKeyGenerator chains them as validate, serialise, encrypt, then write.
 */
package com.dalneno.videopaper.cachekey;

import android.text.TextUtils;

import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.DesUtils;
import com.dalneno.corelib.util.FileUtils;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUtils {

    public static JSONObject toJson(DownloadTask task) {
        if (task == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("vid", task.resId);
            json.put("identifier", task.identifier);
            json.put("title", task.title);
            json.put("desc", task.description);
            json.put("width", task.width);
            json.put("height", task.height);
            json.put("thumbUri", task.iconUrl);
            json.put("previewUri", task.previewUrl);
            json.put("size", task.size);
            json.put("time", task.timeLength);
            json.put("wallpaperUri", task.wallpaperUrl);
            json.put("hasAudio", task.hasAudio);
            json.put("downloadUri", task.videoUrl);
            json.put("md5", task.md5);
            // The record type is always 3, whatever task.resType holds.
            json.put("resType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put drops the whole record instead of returning a partial object.
            return null;
        }

        return json;
    }

    public static boolean isValid(DownloadTask task, String sourceKey, String detailKey) {
        try {
            // Every listed field must be non-empty, the duration must be positive, and a file must
            // already exist at detailKey; any exception thrown by these checks also yields false.
            if (task == null || TextUtils.isEmpty(task.resId) || TextUtils.isEmpty(task.iconUrl)
                    || TextUtils.isEmpty(task.identifier) || task.timeLength <= 0
                    || TextUtils.isEmpty(task.wallpaperUrl)
                    || TextUtils.isEmpty(detailKey) || !FileUtils.exists(detailKey)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @SneakyThrows
    public static String encrypt(String text) {
        // A null text throws here. @SneakyThrows rethrows checked exceptions without declaring
        // them, so callers receive them unchecked.
        byte[] source = text.getBytes("UTF-8");
        return DesUtils.encryptCbcHex(DesUtils.KEY_DES, DesUtils.IV_DES, source);
    }
}
