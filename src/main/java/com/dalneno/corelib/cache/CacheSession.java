package com.dalneno.corelib.cache;

/**
 * Holds the video cache and its local port; flush ends the entry being written.
 */
public class CacheSession {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final CacheSession instance = new CacheSession();

    private int port;
    private Cache cache;

    public static CacheSession getInstance() {
        return instance;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    /** Ends the entry being written, so what was written so far is kept. */
    public void flush() {
        // Does nothing until setCache has been called.
        if (cache != null) {
            cache.commit();
        }
    }
}
