/*
 * Holds one process-wide cache front end: init hands the config's port and cache to the
 * CacheSession singleton, and getCachedPath answers path lookups from the config's cache.
 */
package com.dalneno.corelib.cache;

import java.io.File;

public class CacheManager {

    private boolean initialized = false;
    private CacheConfig config;

    public static CacheManager getInstance() {
        return Holder.instance;
    }

    public void init(CacheConfig config) {
        // A null config is ignored, leaving initialized false and the session unset.
        if (config == null) {
            return;
        }
        this.config = config;
        this.session = CacheSession.getInstance();
        session.setPort(config.port);
        session.setCache(config.cache);
        initialized = true;
    }

    private CacheSession session;

    public void flush() {
        session.flush();
    }

    public String getCachedPath(String url) {
        try {
            // A path is returned only when exists(url) agrees, which for DiskCache also means the
            // file has a video track; otherwise, or on any exception, the result is null.
            File cacheFile = config.getCache().getFile(url);
            if (config.getCache().exists(url)) {
                return cacheFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class Holder {
        public static final CacheManager instance = new CacheManager();
    }

}
