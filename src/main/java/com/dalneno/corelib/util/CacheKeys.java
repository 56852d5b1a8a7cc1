/*
 * Builds cache key strings from the configured key prefix, the given name, an underscore and a
 * hash suffix.
 */
package com.dalneno.corelib.util;

import com.dalneno.corelib.app.AppConfig;

public class CacheKeys {

    public static String buildKey(String name) {
        String pkgHash = HashUtils.md5Twice("videopaper20170512");
        return getKeyPrefix() + name + "_" + pkgHash;
    }

    private static String getKeyPrefix() {
        return AppConfig.keyPrefix;
    }
}
