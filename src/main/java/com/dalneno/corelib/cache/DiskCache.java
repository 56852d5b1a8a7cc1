/*
 * Wraps a DiskLruCache as a Cache keyed by HashUtils.md5Twice of the URL, with one write
 * transaction at a time: startEdit opens an editor on value 0, write and put append bytes to it,
 * and commit closes the stream and then commits or aborts. Most calls first reopen the underlying
 * cache if it is missing or closed, so it recovers after clear(). Lookups build the entry's file
 * path in the cache directory and check that file directly.
 */
package com.dalneno.corelib.cache;

import android.text.TextUtils;

import com.dalneno.corelib.util.HashUtils;
import com.dalneno.corelib.util.disk.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DiskCache implements Cache {

    private int appVersion;
    private DiskLruCache.Editor editor;
    private DiskLruCache cache;
    private File directory;
    private int valueCount;
    private long maxSize;
    private OutputStream outputStream = null;
    /**
     * True only while both an editor and its output stream are open; write and commit do nothing
     * otherwise.
     */
    private boolean editing = false;
    /**
     * Set by a failed write so that commit aborts the entry instead of committing partial data.
     */
    private boolean hasWriteError = false;


    public DiskLruCache getCache() {
        return cache;
    }

    public DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        initCache();
    }

    private void initCache() {
        try {
            cache = DiskLruCache.open(directory, appVersion, valueCount, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void ensureCache() {
        if (cache == null || cache.isClosed()) {
            initCache();
        }
    }

    public File getDirectory() {
        ensureCache();
        try {
            String dir = cache.getDirectory().getAbsolutePath();
            return new File(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public File getFile(String url) {
        ensureCache();
        String fileKey = "";
        try {
            // Names the file of value index 0, the only slot startEdit writes; an empty or null
            // url gives key "" and so the file ".0" in the cache directory.
            fileKey = toKey(url) + ".0";
            return new File(getDirectory(), fileKey);
        } catch (Exception e) {
            e.printStackTrace();
            fileKey = toKey(url);
        }
        return new File(getDirectory(), fileKey);
    }

    @Override
    public boolean remove(String url) {
        ensureCache();
        try {
            return cache.remove(toKey(url));
        } catch (IOException ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    public String toKey(String url) {
        String key = "";
        if (!TextUtils.isEmpty(url)) {
            key = HashUtils.md5Twice(url);
        }
        return key;
    }

    @Override
    public synchronized void startEdit(String url) {
        ensureCache();
        // A second startEdit before commit throws rather than dropping the open editor.
        if (editing)
            throw new IllegalStateException(
                    "previous transaction has not closed!");
        editor = null;
        editing = false;
        hasWriteError = false;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            editor = cache.edit(toKey(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (editor != null) {
            try {
                outputStream = editor.newOutputStream(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If edit returns null or throws, or the stream cannot be opened, editing stays false and
        // later writes are skipped without error.
        if (editor != null && outputStream != null) {
            editing = true;
        }
    }

    @Override
    public synchronized void write(byte[] buf) {
        ensureCache();

        // Writes are skipped when no transaction is open; a failed write is recorded as a write
        // error.
        if (!editing) {
            return;
        }

        try {
            outputStream.write(buf);
            // Each buffer is flushed right away, so an I/O failure surfaces on this call and is
            // recorded for commit.
            outputStream.flush();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            hasWriteError = true;
        }
    }

    @Override
    public void put(byte[] data) {
        write(data);
    }

    @Override
    public boolean contains(String url) {
        File file = getFile(url);
        // Only checks that the file is present, unlike exists, which also requires a video track.
        return file != null && file.isFile();
    }

    /** Deletes every entry; the cache opens again empty on its next use. */
    @Override
    public synchronized void clear() {
        ensureCache();
        try {
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editing = false;
    }

    @Override
    public synchronized void commit() {
        ensureCache();
        if (!editing) {
            return;
        }
        try {
            // The stream is closed before commit or abort so all written bytes reach the file;
            // editing is cleared afterwards even if these steps throw, letting a new startEdit
            // proceed.
            outputStream.close();
            if (hasWriteError) {
                editor.abort();
            } else {
                editor.commit();
            }
            cache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        editing = false;
    }

    @Override
    public boolean exists(String url) {
        ensureCache();
        File file = getFile(url);
        if (null != file && file.exists() && file.isFile()) {
            return IoUtils.isVideoFile(file.getAbsolutePath());
        }
        return false;
    }

}
