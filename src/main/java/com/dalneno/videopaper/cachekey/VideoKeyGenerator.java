/*
 * Key generator for videos: its keys carry an extra suffix segment, and its detail key hashes only
 * the resource id.
 */
package com.dalneno.videopaper.cachekey;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.util.HashUtils;

import java.io.UnsupportedEncodingException;

public class VideoKeyGenerator extends BaseKeyGenerator<Object> {

    public String joinParts(String resId, String identifier, String suffix) {
        return resId + "_" + identifier + "_" + suffix;
    }

    /**
     * Example: "42", "abc" and "hd" give the prefix followed by "42_abc_hd".
     */
    public String buildVideoKey(String resId, String identifier, String suffix) {
        return getKeyPrefix() + joinParts(resId, identifier, suffix);
    }

    @Override
    public String formatKey(String resId, String identifier) {
        return null;
    }

    @Override
    public String formatAltKey(String resId, String identifier) {
        return null;
    }

    @Override
    public String hashKey(String resId, String identifier) {
        try {
            // Unlike the wallpaper generator, the identifier is ignored, so every identifier of
            // one resource shares a detail key; an encoding failure yields an empty string.
            return HashUtils.md5Hex(resId.getBytes("utf-8"));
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
        // Of the three prefixes, only this detail prefix differs from the wallpaper generator.
        return AppConfig.videoDetailKeyPrefix;
    }
}
