/*
 * Keeps one DownloadConfig for the whole process. The first init call stores the config and
 * creates its directory, along with any missing parent folders.
 */
package com.dalneno.corelib.util.download;

import android.content.Context;

import java.io.File;

/** Holds the download settings: the folder, made ready. */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    private DownloadConfig config;

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context, DownloadConfig config) {
        // Only the first config is kept, so a later init with other settings returns here and
        // changes nothing.
        if (this.config != null) return;
        this.config = config;
        if (config.directory != null) new File(config.directory).mkdirs();
    }
}
