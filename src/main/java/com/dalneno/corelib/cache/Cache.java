package com.dalneno.corelib.cache;

import java.io.File;

/** Files cached by URL. One entry is written at a time: startEdit, write or put, then commit. */
public interface Cache {

    File getFile(String url);

    /** True when an entry of the URL is there. */
    boolean contains(String url);

    /** True when the URL's entry is there and is a video. */
    boolean exists(String url);

    boolean remove(String url);

    /**
     * The URL passed here names the entry that the following writes and commit belong to.
     */
    void startEdit(String url);

    void write(byte[] data);

    void put(byte[] data);

    void commit();

    /**
     * Drops every entry, not only one URL's.
     */
    void clear();
}
