/*
 * Exercises three caches: a DiskCache with its own byte limit, a DiskCache over
 * KeepRecentDiskLruCache, and WebViewCache's string store. The sizes are chosen so that eviction
 * hits a known entry at a known step. Entry contents are uniform bytes, so each read-back shows
 * which put wrote the file.
 */
package com.dalneno.corelib.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.cache2.KeepRecentDiskLruCache;
import com.dalneno.corelib.webview.cache.WebViewCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns length bytes, all equal to value, so an entry's content identifies the put that
     * wrote it.
     */
    private static byte[] bytes(int length, int value) {
        byte[] data = new byte[length];
        java.util.Arrays.fill(data, (byte) value);
        return data;
    }

    /**
     * The steps run in the order startEdit, write, commit, which is the sequence the DiskCache
     * checks rely on.
     */
    private static void put(DiskCache cache, String url, byte[] data) {
        cache.startEdit(url);
        cache.write(data);
        cache.commit();
    }

    @Test
    public void videoCacheReadsBackAndDropsTheOldestPastItsSize() throws Exception {
        // The last argument caps the cache at 100 bytes. Three 40-byte entries make 120, so the
        // oldest must go to get back to 80.
        DiskCache cache = new DiskCache(folder.newFolder(), 1, 1, 100);
        put(cache, "http://v/1.mp4", bytes(40, 1));
        put(cache, "http://v/2.mp4", bytes(40, 2));
        put(cache, "http://v/3.mp4", bytes(40, 3));
        assertFalse(cache.contains("http://v/1.mp4"));
        assertTrue(cache.contains("http://v/2.mp4"));
        assertArrayEquals(bytes(40, 3), Files.readAllBytes(cache.getFile("http://v/3.mp4").toPath()));
        // A write after commit, with no new startEdit and no commit, must leave entry 3 as it was
        // committed.
        cache.write(bytes(5, 9));
        assertArrayEquals(bytes(40, 3), Files.readAllBytes(cache.getFile("http://v/3.mp4").toPath()));
    }

    @Test
    public void fileCacheDropsTheOldestButKeepsTheTwoNewestEvenOverItsSize() throws Exception {
        DiskCache cache = new DiskCache(KeepRecentDiskLruCache.open(folder.newFolder(), 1, 1, 100));
        put(cache, "http://f/1", bytes(30, 1));
        put(cache, "http://f/2", bytes(30, 2));
        put(cache, "http://f/3", bytes(30, 3));
        // Four 30-byte entries make 120 bytes against the 100-byte limit, so entry 1 is dropped
        // and 90 bytes remain.
        put(cache, "http://f/4", bytes(30, 4));
        assertFalse(cache.contains("http://f/1"));
        assertTrue(cache.contains("http://f/2"));
        // This raises the total to 180 bytes. Dropping entries 2 and 3 leaves 120, still over 100,
        // but entries 4 and 5 are the two newest and stay.
        put(cache, "http://f/5", bytes(90, 5));
        assertFalse(cache.contains("http://f/3"));
        assertTrue(cache.contains("http://f/4"));
        assertArrayEquals(bytes(90, 5), Files.readAllBytes(cache.getFile("http://f/5").toPath()));
    }

    @Test
    public void webViewCacheReadsBackAStringAndTellsAMissingOne() {
        // The context is set first so WebViewCache.getInstance has an application context.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        WebViewCache cache = WebViewCache.getInstance();
        assertNull(cache.getString("page"));
        // A missing key gives null from getString but an empty string from getStringChecked with
        // false.
        assertEquals("", cache.getStringChecked("page", false));
        cache.putString("page", "<html/>");
        assertEquals("<html/>", cache.getString("page"));
    }
}
