/*
 * Key generator and persister for wallpaper tasks. Its keys join resId and identifier with an
 * underscore, and saveResource stores a validated task as an encrypted JSON file at the task's
 * detail-key path.
 */
package com.dalneno.videopaper.cachekey;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.HashUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class WallpaperKeyGenerator extends BaseKeyGenerator<DownloadTask> {

    /**
     * Returns false when validation fails or when serialisation, encryption or the write throws.
     * Otherwise it returns whatever FileUtils.writeText reports.
     */
    public boolean saveResource(DownloadTask task) {
        if (!isResourceValid(task, true)) {
            return false;
        }

        String path = buildDetailKey(task.resId, task.identifier);
        try {
            // The file holds the hex DES ciphertext of the JSON text, not the JSON itself.
            return FileUtils.writeText(path, ResourceUtils.encrypt(toJson(task).toString()), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public String formatKey(String resId, String identifier) {
        return resId + "_" + identifier;
    }

    @Override
    public String formatAltKey(String resId, String identifier) {
        return "wallpaper_" + resId + "_" + identifier;
    }

    @Override
    public String hashKey(String resId, String identifier) {
        try {
            // For "42" and "abc" this hashes the UTF-8 bytes of "42_abc" to MD5 hex; an encoding
            // failure gives an empty string.
            return HashUtils.md5Hex((resId + "_" + identifier).getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getKeyPrefix() {
        return AppConfig.keyPrefix;
    }

    @Override
    public String getSourceKeyPrefix() {
        return AppConfig.sourceKeyPrefix;
    }

    @Override
    public String getDetailKeyPrefix() {
        return AppConfig.wallpaperDetailKeyPrefix;
    }

    public boolean isResourceValid(final DownloadTask task, boolean checkCacheExist) {
        if (task == null) {
            return false;
        }

        // The file-existence check in ResourceUtils.isValid runs against the prefixed buildKey
        // path, which is passed in as detailKey.
        final String sourceKey = buildSourceKey(task.resId, task.identifier);
        final String detailKey = buildKey(task.resId, task.identifier);
        return ResourceUtils.isValid(task, sourceKey, detailKey);
    }

    public JSONObject toJson(DownloadTask task) {
        return ResourceUtils.toJson(task);
    }
}
