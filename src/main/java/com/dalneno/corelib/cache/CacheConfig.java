/*
 * Gathers the disk cache settings: a Builder resolves a cache directory, applies defaults and
 * opens a DiskCache at once, and CacheConfig copies those fields for CacheManager.init to read.
 * create(context) is the shortcut that takes only the defaults.
 */
package com.dalneno.corelib.cache;

import android.content.Context;
import android.os.Environment;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.util.AndroidVersion;

import java.io.File;

public class CacheConfig {

    Context context;
    String directory;
    int valueCount;
    long maxSize;
    Cache cache;
    int port;

    public CacheConfig(Builder builder) {
        context = builder.context;
        directory = builder.directory;
        valueCount = builder.valueCount;
        maxSize = builder.maxSize;
        cache = builder.cache;
        port = builder.port;
    }

    public Cache getCache() {
        return cache;
    }

    public static CacheConfig create(Context context) {
        return new CacheConfig(new Builder(context));
    }

    public static class Builder {
        Context context;
        String directory;
        int valueCount = 1;
        long maxSize;
        Cache cache;
        int port = 8899;

        public Builder(Context context) {
            // The application context is stored first because resolveDirectory may call
            // getCacheDir on it, and the DiskCache below takes its version code from it.
            this.context = context.getApplicationContext();
            this.directory = resolveDirectory();
            this.maxSize = 104857600L;
            this.valueCount = 1;
            // The cache is opened here in the constructor, so building a config already touches
            // the disk; the directory must be resolved before this line.
            this.cache = new DiskCache(new File(directory), AndroidVersion.getVersionCode(this.context), valueCount, maxSize);
        }

        private String resolveDirectory() {
            // External storage is chosen when it is mounted or when it cannot be removed; only a
            // removable card that is not mounted falls back to the app's internal cache directory.
            boolean useExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
            if (useExternalStorage) {
                return AppConfig.CACHE_DIR;
            } else {
                File internalFiles = context.getCacheDir();
                return internalFiles.getPath();
            }
        }

    }

}
